/*
 * Shows receipts by mark number in a grid, filters them as the user types on an in-app number
 * keyboard, and opens a chosen one in a detail screen. When AppSettings.ticketFunction is 0 the
 * data is read locally through HangReceiptHelper; otherwise a socket job is sent to a host and the
 * reply arrives as a HangEvent on the Otto bus. allReceipts holds the full set and receipts the
 * shown subset that MarkNoAdapter reads directly, so a change to receipts is followed by a new or
 * notified adapter. onFirstFocus also serves as the refresh entry, called again after the detail
 * screen returns or on resume when a refresh is pending.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.cart.HangReceiptHelper;

import app.common.util.ActivityNavigator;

import app.log.Logger;

import app.util.DeviceUtil;
import app.util.ListUtils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog2;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.HangTicket;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.service.hang.HangSocketClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HangGetActivity extends BaseActivity {

    @Bind(R.id.keyword_et)
    TextView keywordEt;
    @Bind(R.id.clear_iv)
    ImageView clearIv;
    @Bind(R.id.mark_no_gv)
    GridView markNoGv;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;

    /**
     * Types into keywordEt, and its key callback filters at once, on top of the debounced text
     * watcher.
     */
    private NumberKeyboardFragment keyboardFragment;
    /**
     * Subset currently shown; MarkNoAdapter indexes this list, so grid positions are positions in
     * it, not in allReceipts.
     */
    private ArrayList<HangReceipt> receipts = new ArrayList<>();
    private MarkNoAdapter adapter;
    /**
     * Full set from the last loadReceipts; filtering reads it and never changes it.
     */
    private List<HangReceipt> allReceipts = new ArrayList<>();
    /**
     * Replaced on every edit, because a cancelled java.util.Timer cannot schedule again.
     */
    private Timer searchTimer;
    private HangReceipt selectedReceipt;
    /**
     * Set when a refresh has to wait for onResume; see onActivityResult.
     */
    private boolean pendingRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hang_get);
        ButterKnife.bind(this);
        registerBus();

        // Created up front so the first afterTextChanged has a timer to cancel and onDestroy
        // always has one to cancel.
        searchTimer = new Timer("timer-search");

        keyboardFragment = new NumberKeyboardFragment();
        keyboardFragment.setInputType(1);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName()).commit();
        // Keys typed on the fragment land in keywordEt, whose text watcher then drives the clear
        // icon and the debounced filter.
        keyboardFragment.selectInputView(keywordEt);
        keyboardFragment.setListener(new NumberKeyboardFragment.KeyboardListener() {
            @Override
            public void onKeyAction(String input) {
                filterReceipts();
            }
        });

        keywordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the icon's space in the layout when the text is
                // empty.
                if (s.length() > 0) {
                    clearIv.setVisibility(View.VISIBLE);
                } else {
                    clearIv.setVisibility(View.INVISIBLE);
                }
                // 输入停止 500ms 后再过滤
                searchTimer.cancel();
                searchTimer = new Timer("timer-search");
                // The task runs on the timer's background thread, so filtering is posted to the UI
                // thread before it touches the list and grid.
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                filterReceipts();
                            }
                        });
                    }
                }, 500);
            }
        });

        markNoGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores a tap that follows another too quickly, so one cell does not open the
                // detail screen twice.
                if (DeviceUtil.isFastClick()) {
                    return;
                }
                openReceiptDetail(position);
            }
        });
    }

    /**
     * The index sent is the position in the filtered list: with the filter "2" showing only "12"
     * and "20", tapping the second cell sends 1 even if that receipt is fifth in allReceipts. The
     * detail screen's result returns to onActivityResult.
     */
    private void openReceiptDetail(int position) {
        Intent intent = new Intent(this, HangOrderDetailActivity.class);
        selectedReceipt = receipts.get(position);
        intent.putExtra("hangTable", selectedReceipt);
        intent.putExtra("hangReceiptIndex", position);
        ActivityNavigator.startIntentRequest52(this, intent);
    }


    /**
     * Replaces both lists and resets the grid to all receipts without reapplying the text in
     * keywordEt, so a reload shows everything until the next edit. receipts is a separate copy, so
     * clearing it in filterReceipts leaves allReceipts intact.
     */
    private void loadReceipts() {
        allReceipts = HangReceiptHelper.queryReceipts(null);

        receipts = new ArrayList<>(allReceipts);
        adapter = new MarkNoAdapter();
        markNoGv.setAdapter(adapter);
    }

    /**
     * Trims and lowercases the keyword and keeps receipts whose mark number contains it in any
     * case: "a1" keeps "A12" and "xa1" but not "A21". A blank keyword restores every receipt. A
     * fresh adapter is set instead of notifying the old one.
     */
    private void filterReceipts() {
        receipts.clear();
        String filter = keywordEt.getText().toString().trim().toLowerCase();
        if (filter.length() > 0) {
            for (HangReceipt receipt : allReceipts) {
                // Each receipt's mark number must be non-null here, or the loop throws.
                if (receipt.getMarkNO().toLowerCase().contains(filter)) {
                    receipts.add(receipt);
                }
            }
        } else {
            receipts.addAll(allReceipts);
        }
        adapter = new MarkNoAdapter();
        markNoGv.setAdapter(adapter);
    }

    /**
     * In local mode it loads at once. In host mode it clears the shared RamState.hangReceipts,
     * queues a type 1 HangTicket with mark number "0" on HangSocketClient and shows a loading
     * indicator; the grid is filled later in onHangEvent when the reply comes.
     */
    @Override
    protected boolean onFirstFocus() {
        if (AppSettings.ticketFunction == 0) {
            loadReceipts();
        } else {
            // 向主机请求挂单数据
            RamState.hangReceipts.clear();
            HangTicket hangTicket = new HangTicket();
            hangTicket.setAccount(RamState.account.getAccount());
            hangTicket.setType(1);
            hangTicket.setMarkNO("0");
            hangTicket.setSdkSocketOrder(null);
            HangSocketClient.addJob(hangTicket);
            showLoadingRes(R.string.get_host_hang);
        }

        return super.onFirstFocus();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Logger.printChunked("onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + intent);
        // Only request code 52 is handled. 440 passes the returned intent up to this activity's
        // caller and closes; 441 and 443 pass only the code and close. 442 refreshes at once in
        // local mode, but in host mode sets pendingRefresh so onResume sends the request, because
        // onHangEvent drops events while resumed is false and this callback runs before the
        // activity resumes.
        if (requestCode == 52) {
            if (resultCode == 440) {
                setResult(440, intent);
                finish();
            } else if (resultCode == 441) {
                setResult(441);
                finish();
            } else if (resultCode == 443) {
                setResult(443);
                finish();
            } else if (resultCode == 442) {
                if (AppSettings.ticketFunction == 0) {
                    onFirstFocus();
                } else {
                    pendingRefresh = true;
                }
            } else if (resultCode == 0) {
                // Result 0 flags the session, posts a CaculateEvent with an empty product list,
                // and redraws the grid without reloading.
                RamState.sessionData.isHangReceipt = true;
                ArrayList<Product> scanProducts = new ArrayList<>(10);
                CaculateEvent caculateEvent = new CaculateEvent(scanProducts);
                BusProvider.getInstance().post(caculateEvent);

                // adapter is set by then, since reaching the detail screen needs a tap on a grid
                // cell that an adapter supplied.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Clears the keyboard input and refills the shown list from RamState.hangReceipts instead of
     * allReceipts; the null check covers a tap before any load has set an adapter.
     */
    @OnClick({R.id.clear_iv})
    public void onClick(View view) {
        if (view.getId() == R.id.clear_iv) {
            keyboardFragment.clearInput();
            receipts.clear();
            receipts.addAll(RamState.hangReceipts);
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Handling is posted to the UI thread and skipped unless the activity is resumed and not
     * finishing; finishing is checked again inside because it can change before the runnable runs.
     */
    @Subscribe
    public void onHangEvent(final HangEvent event) {
        Logger.printChunked("HangGetActivity onHangEvent type = " + event.getType() + ", msg = " + event.getMsg());
        if (!isFinishing() && resumed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    int type = event.getType();
                    // Local mode: type 0 reloads, type 5 shows a toast and then reloads, and other
                    // types are ignored.
                    if (AppSettings.ticketFunction == 0) {
                        if (type == 0) {
                            loadReceipts();
                        } else if (type == 5) {
                            showToastRes(R.string.client_del_order);
                            loadReceipts();
                        }
                    } else {
                        // In host mode the loading indicator is dismissed for every event before
                        // the result is checked.
                        dismissLoading();
                        // With result 112233, a type 1 reply shows a toast and loads, and a type 4
                        // reply reloads only when the event lists deleted receipt uids.
                        if (event.getResult() == 112233) {
                            if (type == 1) {
                                showToastRes(R.string.get_host_hang_success);
                                loadReceipts();
                            } else if (type == 4) {
                                if (ListUtils.isNotEmpty(event.getDeleteReceiptUids())) {
                                    loadReceipts();
                                }
                            }
                        } else {
                            // For any other result, type 1 shows a single-button warning whose
                            // every listener callback dismisses it and closes this activity, while
                            // types 3 and 4 only show the message and keep the screen open.
                            if (type == 1) {
                                final WarningDialog2 warningDialog2 = WarningDialog2.newInstanceByMsg(event.getMsg());
                                warningDialog2.setSingleButtonMode(true);
                                warningDialog2.setListener(new BaseDialogFragment.DialogListener() {
                                    @Override
                                    public void onOpened() {
                                        warningDialog2.dismiss();
                                        HangGetActivity.this.finish();
                                    }

                                    @Override
                                    public void onResult(Intent data) {
                                        warningDialog2.dismiss();
                                        HangGetActivity.this.finish();
                                    }

                                    @Override
                                    public void onCancelled() {
                                        warningDialog2.dismiss();
                                        HangGetActivity.this.finish();
                                    }
                                });
                                warningDialog2.showFromActivity(HangGetActivity.this);
                            } else if (type == 3) {
                                WarningDialog2.newInstanceByMsg(event.getMsg()).showFromActivity(HangGetActivity.this);
                            } else if (type == 4) {
                                WarningDialog2.newInstanceByMsg(event.getMsg()).showFromActivity(HangGetActivity.this);
                            }
                        }
                    }
                }
            });
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before refreshing so a later resume does not send the request again.
        if (pendingRefresh) {
            pendingRefresh = false;
            onFirstFocus();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a pending filter task from posting work to a destroyed activity.
        searchTimer.cancel();
        super.onDestroy();
    }

    /**
     * Reads the outer receipts field on every call, so it follows in-place changes to that list
     * once notifyDataSetChanged runs.
     */
    class MarkNoAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public MarkNoAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return receipts.size();
        }

        @Override
        public Object getItem(int position) {
            return receipts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is given; the adapter_mark_no layout's root has to be a
         * TextView because the view is cast directly.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_mark_no, parent, false);
            }

            TextView markNoTv = (TextView) convertView;
            markNoTv.setText(receipts.get(position).getMarkNO());

            return convertView;
        }
    }

}
