/*
 * Lets the user add a cloud print server record, or edit one passed in as the "printer" intent
 * extra; add mode is chosen when that extra is missing. Server ID and key can be typed or filled
 * in from a scanned QR code. The refresh button fetches the server's printer list through
 * CloudPrinterApi and shows it in a RecyclerView. The first entry of that list supplies the model
 * and port when confirm inserts a record or when leaving the page updates one. Edit mode also
 * offers delete, and unbind or re-enable, each written through CloudPrinterDao before finishing
 * with RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.CloudPrinterApi;
import app.data.dao.CloudPrinterDao;
import app.log.Logger;
import app.util.CodecUtils;
import app.util.JsonUtil;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.dialog.PrinterSearchDialog;
import cn.valririo.www.android_phone_pos.dialog.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.mo.SdkCloudPrinter;
import cn.valririo.www.vo.WSYLGetPrinterListResponse;
import cn.valririo.www.vo.WSYLPrinter;

import com.andreabaccega.widget.FormEditText;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 绑定云打印机页面
 */
public final class WholesaleBindCloudPrinterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate from whether a printer extra arrived. It decides which button row, confirm
     * or delete, is shown.
     */
    private boolean isAddMode = true;
    /**
     * Read by each row binding; while it is true, the row's default label is hidden.
     */
    private boolean isDefaultPrinter = true;
    /**
     * Record being edited, or null in add mode. The delete, unbind, enable and saveAndFinish paths
     * act on this object.
     */
    private SdkCloudPrinter printer;
    /**
     * Last list fetched from the server, null until a fetch returns a non-zero total. A later
     * fetch with total 0 leaves the earlier list in place. The adapter holds this same list, so a
     * model changed in a row is what bindPrinter and saveAndFinish read.
     */
    private List<WSYLPrinter> printers;
    private PrinterAdapter adapter;

    public WholesaleBindCloudPrinterActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wholesale_bind_cloud_printer);

        // getSerializableExtra returns null when the caller passes no printer, and that null turns
        // on add mode.
        printer = (SdkCloudPrinter) getIntent().getSerializableExtra("printer");
        isAddMode = printer == null;
        TextView titleTv = (TextView) findCachedView(R.id.titleTv);
        titleTv.setText(getString(R.string.wholesale_bind_server));

        ImageView rightIv = (ImageView) findCachedView(R.id.rightIv);
        rightIv.setVisibility(View.GONE);

        // Add mode shows only the confirm row; edit mode shows only the row holding delete and
        // unbind.
        if (isAddMode) {
            ((LinearLayout) findCachedView(R.id.confirmLl)).setVisibility(View.VISIBLE);
            ((LinearLayout) findCachedView(R.id.delLl)).setVisibility(View.GONE);
        } else {
            ((LinearLayout) findCachedView(R.id.confirmLl)).setVisibility(View.GONE);
            ((LinearLayout) findCachedView(R.id.delLl)).setVisibility(View.VISIBLE);
        }

        // 填充
        populateFields();
        ((Button) findCachedView(R.id.delBtn)).setOnClickListener(this);
        ((Button) findCachedView(R.id.unBindBtn)).setOnClickListener(this);
        ((Button) findCachedView(R.id.confirmBtn)).setOnClickListener(this);
        ((LinearLayout) findCachedView(R.id.scan_ll)).setOnClickListener(this);
        ((ImageView) findCachedView(R.id.refreshTv)).setOnClickListener(this);

        // The list starts with no adapter; fetchPrinterList sets one after a successful fetch.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activeInstance);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        RecyclerView printerRv = (RecyclerView) findCachedView(R.id.printerRv);
        printerRv.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onTitleLeftClick(View v) {
        saveAndFinish();
    }

    /**
     * Returning true for KEYCODE_BACK stops the default finish from running, so saveAndFinish
     * alone sets the result code. The title's back button takes the same path.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveAndFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs only in edit mode. It copies the record into the form and locks ID and key, so only the
     * name can change.
     */
    private void populateFields() {
        if (printer != null) {
            ((FormEditText) findCachedView(R.id.serverNameEt)).setText(printer.getServerName());

            ((FormEditText) findCachedView(R.id.serverIdEt)).setText(printer.getServerId());

            FormEditText serverIdEt = (FormEditText) findCachedView(R.id.serverIdEt);
            serverIdEt.setEnabled(false);

            ((FormEditText) findCachedView(R.id.serverSecretKeyEt)).setText(printer.getServerSecretKey());

            FormEditText serverSecretKeyEt = (FormEditText) findCachedView(R.id.serverSecretKeyEt);
            serverSecretKeyEt.setEnabled(false);

            int bindStatus = printer.getBindStatus();
            // Status 1 means bound throughout this page. Any other value, for example 0 after
            // unbind, relabels the button as rebind.
            if (bindStatus != 1) {
                Button btn = ((Button) findCachedView(R.id.unBindBtn));
                btn.setText(R.string.wholesale_rebind_server);
            }
        }
    }

    /**
     * Saves only in edit mode with a non-empty name. Every other case finishes with
     * RESULT_CANCELED and writes nothing.
     */
    private void saveAndFinish() {
        if (printer != null) {
            FormEditText serverNameEt = (FormEditText) findCachedView(R.id.serverNameEt);
            String serverName = serverNameEt.getText().toString();
            // True when no list was fetched or it came back empty. Model and port then keep what
            // the record held.
            boolean hasPrinter = printers == null || printers.isEmpty();
            String model = printer.getModel();
            int port = printer.getPort();
            // When a list was fetched, entry 0 overrides the stored model and port.
            if (!hasPrinter) {
                model = printers.get(0).getDriver_name();
                port = printers.get(0).getPort();
            }
            // An empty name discards the model and port just picked as well, leaving the stored
            // record unchanged.
            if (serverName.length() > 0) {
                printer.setServerName(serverName);
                printer.setModel(model);
                printer.setPort(port);
                CloudPrinterDao.getInstance().update(printer);
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // A null view gives a null id, which falls through every branch below without any action.
        Integer id = v != null ? v.getId() : null;

        // Each test matches one button id. For example, a tap on refreshTv fails the first four
        // tests and fetches the list, while scan_ll opens the scanner at once.
        if (id == null || id != R.id.scan_ll) {
            if (id == null || id != R.id.delBtn) {
                if (id == null || id != R.id.unBindBtn) {
                    if (id == null || id != R.id.confirmBtn) {
                        if (id != null && id == R.id.refreshTv) {
                            fetchPrinterList();
                        }
                    } else {
                        bindPrinter();
                    }
                } else if (printer.getBindStatus() == 1) {
                    unbindPrinter();
                } else {
                    enablePrinter();
                }
            } else {
                deletePrinter();
            }
        } else {
            Intent intent = new Intent(activeInstance, WholesaleQrCodeActivity.class);
            intent.putExtra("type", WholesaleQrCodeActivity.Companion.getTypeCloudPrinter());
            // Request code 1009 is the one onActivityResult checks before reading the scanned
            // code.
            startActivityForResult(intent, 1009);
        }

    }

    /**
     * Checks name, then ID, then key, and stops with a toast at the first empty one.
     */
    private void bindPrinter() {
        FormEditText serverNameEt = (FormEditText) findCachedView(R.id.serverNameEt);
        String serverName = serverNameEt.getText().toString();
        FormEditText serverIdEt = (FormEditText) findCachedView(R.id.serverIdEt);
        String serverId = serverIdEt.getText().toString();
        FormEditText serverSecretKey = (FormEditText) findCachedView(R.id.serverSecretKeyEt);
        String serverSecretKeyStr = serverSecretKey.getText().toString();

        if (serverName.length() == 0) {
            showToastText("请先输入服务器名称");
            return;
        } else if (serverId.length() == 0) {
            showToastText("请先输入服务器ID");
            return;
        } else if (serverSecretKeyStr.length() == 0) {
            showToastText("请先输入服务器密钥");
            return;
        }

        // Rejects an ID and key pair that is already stored, so the same server is not inserted
        // twice; the name plays no part in this check.
        List<SdkCloudPrinter> cloudPrinters = CloudPrinterDao.getInstance().query("serverId=? AND serverSecretKey=?", new String[]{serverId, serverSecretKeyStr});
        if (cloudPrinters.size() > 0) {
            showToastText("该设备绑定!");
            return;
        }

        // With no fetched list, the new record gets a null model and port 1. Otherwise entry 0 of
        // the list sets both, including a model chosen in that row with the change button.
        boolean hasPrinter = printers == null || printers.isEmpty();
        String model = null;
        int port = 1;
        if (!hasPrinter) {
            model = printers.get(0).getDriver_name();
            port = printers.get(0).getPort();
        }

        // This local shadows the field, which stays null in add mode.
        SdkCloudPrinter printer = new SdkCloudPrinter();
        printer.setServerName(serverName);
        printer.setServerId(serverId);
        printer.setServerSecretKey(serverSecretKeyStr);
        printer.setModel(model);
        printer.setPort(port);
        // New records start bound (status 1).
        printer.setBindStatus(1);
        CloudPrinterDao.getInstance().insert(printer);
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Marks the record bound and saves at once, without asking for confirmation.
     */
    private void enablePrinter() {
        printer.setBindStatus(1);
        CloudPrinterDao.getInstance().update(printer);
        showToastText("绑定成功!");
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Nothing changes until the dialog reports a result. Cancelling leaves both the record and the
     * page as they are.
     */
    private void unbindPrinter() {
        BaseDialogFragment dialogFragment = WarningDialogFragment.Companion.create("确定要解绑该设备吗", "确定");

        dialogFragment.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onOpened() {
            }

            @Override
            public void onResult(Intent bundle) {
                // Status 0 keeps the record stored but unbound, so reopening it offers rebind.
                printer.setBindStatus(0);
                CloudPrinterDao.getInstance().update(printer);
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onCancelled() {
            }
        });

        dialogFragment.showFromActivity(activeInstance);
    }

    /**
     * Unlike unbind, confirming here removes the record from storage altogether.
     */
    private void deletePrinter() {
        BaseDialogFragment dialogFragment = WarningDialogFragment.Companion.create("确定要删除该设备吗", "确定");

        dialogFragment.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onOpened() {
            }

            @Override
            public void onResult(Intent bundle) {
                CloudPrinterDao.getInstance().delete(printer);
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onCancelled() {
            }
        });

        dialogFragment.showFromActivity(activeInstance);
    }

    /**
     * Returns silently, with no toast, when either ID or key is empty. Otherwise the loading
     * indicator stays up until the callback dismisses it on success or error.
     */
    private void fetchPrinterList() {
        FormEditText serverIdET = (FormEditText) findCachedView(R.id.serverIdEt);
        String serverId = serverIdET.getText().toString();
        FormEditText serverSecretKeyET = (FormEditText) findCachedView(R.id.serverSecretKeyEt);
        String serverSecretKey = serverSecretKeyET.getText().toString();
        if (serverId.length() <= 0 || serverSecretKey.length() <= 0) {
            return;
        }

        showLoading();

        CloudPrinterApi.INSTANCE.getPrinterList(serverId, serverSecretKey, new CloudPrinterApi.PrinterCallback() {
            @Override
            public void onSuccess(JSONObject jsonStr) {
                Logger.printConcatenated("xxx", "gson str == ", jsonStr.toString());
                Gson g = JsonUtil.getGson();
                WSYLGetPrinterListResponse res = g.fromJson(jsonStr.toString(), WSYLGetPrinterListResponse.class);
                dismissLoading();
                // A list is shown only when the code is 200 and data is present. A total of 0 only
                // shows a toast, keeping any list and adapter from an earlier fetch.
                if (res.getCode() == 200 && res.getData() != null) {
                    if (res.getData().getTotal() == 0) {
                        showToastText("没有可用打印机!");
                    } else {
                        // bindPrinter and saveAndFinish read entry 0 from this field. The new
                        // adapter holds the same list object.
                        printers = res.getData().getRow();
                        adapter = new PrinterAdapter(printers);
                        RecyclerView printerRv = (RecyclerView) findCachedView(R.id.printerRv);
                        printerRv.setAdapter(adapter);
                    }
                } else {
                    // Shows the server's message if it has one, and fixed failure text when it is
                    // null or empty.
                    String msg = res.getMsg();
                    if (msg == null || msg.length() == 0) {
                        msg = "获取打印机列表失败!";
                    }
                    showToastText(msg);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.printConcatenated("xxx", " error!!!");
                // Loading is dismissed on a network error too, so the indicator never stays up
                // after a failed request.
                dismissLoading();
                showToastText("获取打印机列表失败!");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1009 && resultCode == Activity.RESULT_OK) {
            String code = data.getStringExtra("qrCode");
            if (code.length() > 0 && code.contains("token=")) {
                // Adding 6, the length of "token=", starts the substring just after the "=". For
                // example, in "a?token=T" indexOf returns 2, so the token starts at index 8 and
                // runs to the end of the code.
                int startIndex = code.indexOf("token=") + 6;
                int endIndex = code.length();
                String codeSubstring = code.substring(startIndex, endIndex);
                // token 解码后格式为 serverId:serverSecretKey
                String decodeStr = CodecUtils.base64Decode(codeSubstring);
                // A limit of -1 keeps trailing empty parts. "id:" splits into ["id", ""], so size
                // 2 passes and the key field is set empty. "id" alone gives one part and returns
                // early. Parts after the second, as in "a:b:c", are ignored.
                List<String> arr = Arrays.asList(decodeStr.split(":", -1));
                if (arr.size() < 2) {
                    return;
                }
                String serverId = arr.get(0);
                String serverSecretKey = arr.get(1);
                ((FormEditText) findCachedView(R.id.serverIdEt)).setText(serverId);
                ((FormEditText) findCachedView(R.id.serverSecretKeyEt)).setText(serverSecretKey);
            }
        }
    }

    /**
     * Maps a view id to the view found for it; the map is created on first lookup.
     */
    private HashMap _$_findViewCache;

    /**
     * Looks each id up once and reuses the view afterwards. A null result is stored too, but since
     * get then returns null, the lookup simply runs again next time.
     */
    public View findCachedView(int viewId) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) _$_findViewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            _$_findViewCache.put(viewId, view);
        }
        return view;
    }

    /**
     * Lists the fetched printers. Rows edit the WSYLPrinter objects in place, so changes reach the
     * activity's printers list.
     */
    public final class PrinterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<WSYLPrinter> printers;

        public PrinterAdapter(List<WSYLPrinter> printers) {
            this.printers = printers;
        }

        @Nullable
        public final List<WSYLPrinter> getPrinters() {
            return this.printers;
        }

        @Override
        public int getItemCount() {
            // A null list shows no rows.
            return this.printers == null ? 0 : this.printers.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((PrinterViewHolder) holder).bind(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Passing false for attachToRoot leaves adding the row to the RecyclerView itself.
            View inflate = LayoutInflater.from(activeInstance).inflate(R.layout.adapter_search_cloud_printer, parent, false);
            return new PrinterViewHolder(inflate);
        }

        public final class PrinterViewHolder extends RecyclerView.ViewHolder {
            private final View rowView;

            public PrinterViewHolder(@NonNull View view) {
                super(view);
                rowView = view;
            }

            /**
             * Fills a row from the printer at this position. A port of 2 shows as "USB2", and a
             * null or empty driver name shows as a fixed unknown-device label.
             */
            public final void bind(final int position) {
                final WSYLPrinter printer = getPrinters().get(position);
                TextView nameTv = rowView.findViewById(R.id.nameTv);
                int port = printer.getPort();
                nameTv.setText("USB" + port);

                if (printer.getDriver_name() == null || printer.getDriver_name().length() == 0) {
                    TextView printerModelTv = rowView.findViewById(R.id.printerModelTv);
                    printerModelTv.setText("未知设备");
                } else {
                    TextView printerModelTv = rowView.findViewById(R.id.printerModelTv);
                    printerModelTv.setText(printer.getDriver_name());
                }

                // While isDefaultPrinter is true, every row hides its default label.
                if (isDefaultPrinter) {
                    TextView defaultTv = rowView.findViewById(R.id.defaultTv);
                    defaultTv.setVisibility(View.GONE);
                } else {
                    TextView defaultTv = rowView.findViewById(R.id.defaultTv);
                    defaultTv.setVisibility(View.VISIBLE);
                }

                // default print button
                TextView defaultTv = rowView.findViewById(R.id.defaultTv);
                // The default label still takes clicks, but they go to the no-op listener.
                defaultTv.setOnClickListener(EmptyClickListener.instance);

                // Change model button
                TextView changeTv = rowView.findViewById(R.id.changeTv);
                // Opens a model picker. A non-null result's "printer" extra becomes this printer's
                // driver name, and the row is rebound to show it. The position used is the one
                // captured when this row was bound.
                changeTv.setOnClickListener(view -> {
                    PrinterSearchDialog dialog = new PrinterSearchDialog();
                    dialog.setListener(new BaseDialogFragment.DialogListener() {
                        @Override
                        public void onOpened() {
                        }

                        @Override
                        public void onResult(Intent bundle) {
                            if (bundle != null) {
                                String printerModel = bundle.getStringExtra("printer");
                                printer.setDriver_name(printerModel);
                                notifyItemChanged(position);
                            }
                        }

                        @Override
                        public void onCancelled() {
                        }
                    });
                    dialog.showFromActivity(activeInstance);
                });
            }
        }
    }
}
