/*
 * Lets the user search printers by typing and pick one from the results; OK passes the chosen name
 * to listener.onOpenSettings in the "printer" extra. Each non-empty text change starts a
 * CloudPrintApi.queryPrinterEnum call tagged with a new searchSeq value. Only the callback whose
 * tag matches the latest value updates the list or clears searching. printerNames, selectedPrinter
 * and printerAdapter are shared between those callbacks, the OK button and the adapter's rows.
 */
package cn.valririo.www.android_phone_pos.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import cn.valririo.www.android_phone_pos.wholesale.CloudPrintApi;
import app.util.DeviceUtil;
import app.util.StringUtil;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打印机搜索
 */
public class PrinterSearchDialog extends BaseDialogFragment {
    /**
     * True while a printer query is pending. Cancel and OK ignore taps until the latest query's
     * response or error clears it.
     */
    private boolean searching = false;
    /**
     * Incremented per query so older responses can be recognised. For example, typing "a" then
     * "ab" sends seq 1 then 2. If the reply for 1 arrives after 2 was sent, 1 != 2 and it is
     * dropped, and searching stays true until reply 2 or its error.
     */
    private int searchSeq = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        registerBus();
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.y = AndroidUtil.dp2px(100);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(R.layout.wholesale_dialog_printer_input_search, null, false);

        EditText contentEditText = (EditText) view.findViewById(R.id.contentEt);
        final Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        final Button okBtn = (Button) view.findViewById(R.id.okBtn);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        RecyclerView printerRv = (RecyclerView) view.findViewById(R.id.printerRv);

        LinearLayoutManager printerRvLm = new LinearLayoutManager(getActivity());
        printerRvLm.setOrientation(RecyclerView.VERTICAL);
        printerRv.setLayoutManager(printerRvLm);
        // The adapter is created here, so the adapter field is null until the dialog is built.
        printerRv.setAdapter(printerAdapter = new PrinterAdapter());

        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputStr = s.toString();
                // Clearing the text sends no query and leaves the current list, selection and
                // searching flag as they are.
                if (StringUtil.isNotEmpty(inputStr)) {
                    searching = true;
                    final int seq = ++searchSeq;
                    // The spinner stays visible until the callback for this same seq runs.
                    progressBar.setVisibility(View.VISIBLE);
                    CloudPrintApi.INSTANCE.queryPrinterEnum(inputStr, new CloudPrintApi.Callback() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            if (seq != searchSeq) {
                                return;
                            }
                            searching = false;
                            progressBar.setVisibility(View.GONE);
                            try {
                                int code = json.getInt("code");
                                String msg = json.getString("msg");
                                if (code == 200) {
                                    JSONArray data = json.getJSONArray("data");
                                    // An empty result array leaves the previous list on screen
                                    // rather than clearing it.
                                    if (data != null && data.length() > 0) {
                                        // The list is replaced, not merged, but selectedPrinter is
                                        // kept, so OK can still return a name that the new results
                                        // do not contain.
                                        printerNames.clear();
                                        for (int i = 0; i < data.length(); i++) {
                                            String name = data.getString(i);
                                            printerNames.add(name);
                                        }
                                        printerAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // For any code other than 200 the server's msg is shown and
                                    // the list is left unchanged.
                                    showTextMessage(msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A stale error is ignored for the same reason as a stale success. The
                            // current error only clears the busy state and shows no message.
                            if (seq != searchSeq) {
                                return;
                            }
                            searching = false;
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are swallowed while a query is pending, so the dialog cannot be closed
                // mid-search with this button.
                if (searching) {
                    return;
                }

                DeviceUtil.hideKeyboard(cancelBtn);
                dismissAllowingStateLoss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searching) {
                    return;
                }

                // A printer must have been tapped in some result list before OK can return
                // anything.
                if (selectedPrinter == null) {
                    showTextMessage("请先选择打印机!");
                    return;
                }

                DeviceUtil.hideKeyboard(cancelBtn);

                // The dialog is dismissed before the listener runs. Because
                // dismissAllowingStateLoss is used, this also works after the host's state has
                // been saved.
                dismissAllowingStateLoss();
                if (listener != null) {
                    Intent data = new Intent();
                    data.putExtra("printer", selectedPrinter);
                    listener.onOpenSettings(data);
                }
            }
        });

        dialog.setContentView(view);

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().getWindow().setLayout(AndroidUtil.getDimen(R.dimen.wholesale_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Holds the row name last tapped; it is null until the first tap.
     */
    private String selectedPrinter;
    private List<String> printerNames = new ArrayList<>();
    private PrinterAdapter printerAdapter;

    /**
     * Binds one row per entry of printerNames, and the row count always follows that list's size.
     */
    class PrinterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_input_search_cloud_printer, parent, false);
            return new PrinterViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PrinterViewHolder realHolder = (PrinterViewHolder) holder;
            realHolder.bind(printerNames.get(position));
        }

        @Override
        public int getItemCount() {
            return printerNames.size();
        }

        class PrinterViewHolder extends RecyclerView.ViewHolder {

            private final CheckBox checkBox;
            private final TextView nameView;

            public PrinterViewHolder(View itemView) {
                super(itemView);

                checkBox = itemView.findViewById(R.id.selectCb);
                nameView = itemView.findViewById(R.id.printerNameTv);
            }

            public void bind(final String printerName) {
                nameView.setText(printerName);
                // Rows are recycled, so the check state must be set on every bind, both checked
                // and unchecked. A recycled row would otherwise keep a stale tick.
                if (selectedPrinter != null) {
                    checkBox.setChecked(selectedPrinter.equals(printerName));
                } else {
                    checkBox.setChecked(false);
                }

                // The click listener is replaced on each bind because a recycled holder may now
                // show a different name.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedPrinter = printerName;
                        // Rebinding every row unticks the previous choice, so one name is checked
                        // at a time. Two rows with the same name would both show as checked.
                        PrinterAdapter.this.notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
