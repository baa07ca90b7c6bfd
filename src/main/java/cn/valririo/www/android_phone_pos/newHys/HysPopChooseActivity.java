/*
 * Shows a popup where the user picks how a member logs in, then attaches the member it finds to
 * the current sale. onCreate sets the title from the intentType extra and builds one clickable row
 * per HysChooseType, but only for "login", using the options enabled in PosSettings. A row either
 * opens another login screen or runs the WeChat face flow. In that flow, face pay returns an
 * openid and the server is asked for a customer with it; when none is found, the mini program is
 * launched, and its result arrives later as an InputEvent on the bus. Both face paths end in
 * searchCustomerByTel, and wxFaceLoginResult and loginInProgress are the state shared across these
 * asynchronous callbacks.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.wmpf.PayFlowCallback;
import cn.valririo.www.android_phone_pos.activity.wmpf.WmpfApiHelper;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newHys.adapter.CustomerPopAdapter;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hangorder.PosSettings;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import app.log.Logger;
import cn.valririo.www.mo.HysChooseType;
import cn.valririo.www.mo.WxFaceLoginResult;
import cn.valririo.www.mo.WxFaceMiniAppResult;
import app.customer.CustomerHelper;
import app.http.queue.ResponseListener;
import cn.valririo.www.otto.CallActivityFinishEvent;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.service.log.LogService;
import app.util.DeviceUtil;
import app.util.ListUtils;
import app.util.StringUtil;
import app.json.JsonHelper;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerSearch;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Inherits registerBus, hideSystemUi, the loading dialogs and showShortMessage from
 * PopBaseActivity.
 */
public class HysPopChooseActivity extends PopBaseActivity {
    /**
     * Assigned by the ButterKnife binder during onCreate; they are package-private so that binder
     * can write them.
     */
    TextView titleTv;
    LinearLayout includeLl;
    ImageView closeIv;

    /**
     * Login options in display order; the list stays empty unless the intent asks for login.
     */
    private List<HysChooseType> chooseTypes = new ArrayList<>();

    /**
     * Kept from the face-pay success so findOrAddCustomer can send it once the mini program
     * reports back; it is null until a face login succeeds.
     */
    private WxFaceLoginResult wxFaceLoginResult;

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, not only on create, so the system UI is hidden again when this
        // screen comes back to the front.
        hideSystemUi();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hys_pop_choose);
        // Binding has to follow setContentView because it looks up views in the inflated layout,
        // and titleTv is used right after it.
        ButterKnife.bind(this);

        // The @Subscribe handlers below depend on this registration to receive events.
        registerBus();

        // getExtras returns null when the intent carries no extras, so the launcher must at least
        // pass intentType.
        Bundle bundle = getIntent().getExtras();
        String intentType = bundle.getString("intentType");
        if ("login".equals(intentType)) {
            titleTv.setText(getString(R.string.hys_login_type));
            loadChooseTypes();
        } else {
            titleTv.setText(getString(R.string.hys_pay_type));
        }

        // For a pay-type launch chooseTypes is empty, so the container gets no rows.
        if (ListUtils.isNotEmpty(chooseTypes)) {
            for (final HysChooseType type : chooseTypes) {
                // The row is inflated without a parent, so the layout params of its XML root are
                // not applied; addView gives it default ones.
                LinearLayout row = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.hys_pop_choose_item, null);
                ImageView iconIv = (ImageView) row.findViewById(R.id.icon_iv);
                TextView nameTv = (TextView) row.findViewById(R.id.name_tv);
                TextView subNameTv = (TextView) row.findViewById(R.id.usb_name_tv);
                iconIv.setBackground(getResources().getDrawable(type.getIcon()));
                nameTv.setText(type.getName());
                subNameTv.setText(type.getSubName());
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps that DeviceUtil counts as too close together are dropped, so one
                        // burst of taps cannot start two logins.
                        if (DeviceUtil.isFastClick()) {
                            return;
                        }
                        loginByType(type.getId());
                    }
                });
                includeLl.addView(row);
            }
        }
    }

    private void loginByType(int id) {
        // Type 4 is the WeChat face login, all others open their own login screen
        if (id != 4) {
            WeeboPayNavigator.startLoginActivity(this, id);
        } else {
            startWxFaceLogin();
        }
    }

    /**
     * Rebuilds the list from scratch. The member-code option (id 3) is always added, while face,
     * phone and card depend on their PosSettings flags, which gives the order 4, 1, 2, 3 when all
     * are enabled.
     */
    private void loadChooseTypes() {
        chooseTypes.clear();
        if (PosSettings.isWxFaceLoginEnabled()) {
            // The runtime is preloaded as soon as face login is offered, before the user picks it.
            WmpfApiHelper.preloadRuntime();
            chooseTypes.add(new HysChooseType(4, R.drawable.hys_ic_wxface, getString(R.string.hys_login_wxface), getString(R.string.hys_login_wxface_notice)));
        }
        if (PosSettings.isPhoneLoginEnabled()) {
            chooseTypes.add(new HysChooseType(1, R.drawable.hys_ic_phone_number, getString(R.string.hys_login_phone_number), getString(R.string.hys_login_phone_number_notice)));
        }

        if (PosSettings.isCardLoginEnabled()) {
            chooseTypes.add(new HysChooseType(2, R.drawable.hys_ic_card, getString(R.string.hys_login_card), getString(R.string.hys_login_card_notice)));
        }
        chooseTypes.add(new HysChooseType(3, R.drawable.hys_ic_membercode, getString(R.string.hys_login_member_code), getString(R.string.hys_login_member_code_notice)));
    }

    private void startWxFaceLogin() {
        // Without a face configuration in RamState, the flow stops at a "not configured" message.
        if (RamState.getWxFaceConfig() != null) {
            WmpfApiHelper.payByFace(RamState.getWxFaceConfig(), new PayFlowCallback() {
                @Override
                public void onError(final String message) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            if (StringUtil.isNotEmpty(message)) {
                                // Messages containing USER_CANCEL are not shown; any other
                                // non-empty message is.
                                if (!message.contains("USER_CANCEL")) {
                                    showShortMessage(message);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onSuccess(WxFaceLoginResult result) {
                    // Stored for the later findOrAddCustomer call in onKeyboardEvent, which runs
                    // after the mini program returns.
                    wxFaceLoginResult = result;
                    Logger.debug("dbg---->wxFaceLoginResult = " + result.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoadingDefault();
                            WmpfApiHelper.findCustomerByOpenId(HysPopChooseActivity.this, wxFaceLoginResult.getOpenid(), new ApiCallback() {
                                @Override
                                public void success(ApiRespondData data) {
                                    dismissLoading();
                                    Logger.debug("dbg---->findCustomerByOpenId = " + data.getRaw());
                                    // Only the first customer returned for the openid is used, and
                                    // its phone number drives the full search.
                                    List<SdkCustomer> sdkCustomers = JsonHelper.parseList(data.getRaw(), "result", SdkCustomer.class);
                                    if (ListUtils.isNotEmpty(sdkCustomers)) {
                                        searchCustomerByTel(sdkCustomers.get(0));
                                    } else {
                                        // No member bound to this face yet: open the mini program to register one
                                        WmpfApiHelper.launchWxaApp(new PayFlowCallback() {
                                            @Override
                                            public void onError(final String message) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showShortMessage(message);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onSuccess(WxFaceLoginResult result) {

                                            }
                                        });
                                    }
                                }

                                @Override
                                public void error(ApiRespondData data) {
                                    // The failure is written to the persistent log, shown to the
                                    // user, and its raw body is sent to debug output.
                                    LogService.getInstance().writeLog("WmpfApiHelper.findCustomerByOpenId 失败：" + data.getVolleyErrorMessage());
                                    dismissLoading();
                                    showShortMessage(data.getVolleyErrorMessage());
                                    Logger.debug("dbg---->findCustomerByOpenId = " + data.getRaw());
                                }
                            });
                        }
                    });

                }
            });
        } else {
            showShortMessage(R.string.hys_not_configured_wxface);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Target of the close icon through the binder's debouncing listener; it finishes without
     * setting a result.
     */
    public void onViewClicked() {
        finish();
    }

    /**
     * Closes this screen when some screen posts a finish event of type HysCustomerPayActivity;
     * events of other types are ignored.
     */
    @Subscribe
    public void callActivityFinishEvent(CallActivityFinishEvent event) {
        if ("HysCustomerPayActivity".equals(event.getType())) {
            finish();
        }
    }

    /**
     * Stops repeated type-10 events from starting more than one findOrAddCustomer request. It is
     * cleared on every final path: a failed parse or non-success status, an empty or failed
     * response, a request error, or the end of searchCustomerByTel.
     */
    private boolean loginInProgress = false;

    @Subscribe
    public void onKeyboardEvent(InputEvent event) {
        final String rawData = event.getData();
        // Type 10 carries the mini program's result after a member card was opened
        if (event.getType() == 10 && StringUtil.isNotEmpty(rawData)) {
            // The mini program is closed on every non-empty type-10 event, even a duplicate that
            // the flag check below then drops.
            WmpfApiHelper.closeWxApp();
            Logger.debug("dbg---->接收到开卡成功回调 data = " + rawData);

            if (loginInProgress) {
                return;
            }
            loginInProgress = true;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final WxFaceMiniAppResult wxFaceMiniAppResult = JsonHelper.parse(rawData, WxFaceMiniAppResult.class);
                    // Only a parsed result with status "success" continues; anything else just
                    // clears the flag.
                    if (wxFaceMiniAppResult != null && "success".equals(wxFaceMiniAppResult.getStatus())) {
                        showLoadingRes(R.string.hys_add_customer);
                        Logger.debug("dbg---->wxFaceMiniAppResult = " + wxFaceMiniAppResult.toString());
                        // Sends the stored face result together with the mini program's data, so
                        // it relies on startWxFaceLogin having succeeded earlier in this activity.
                        WmpfApiHelper.findOrAddCustomer(HysPopChooseActivity.this, wxFaceLoginResult, wxFaceMiniAppResult, new ApiCallback() {
                            @Override
                            public void success(ApiRespondData data) {
                                Logger.debug("dbg---->findOrAddCustomer success" + data.getRaw());
                                List<SdkCustomer> customers = JsonHelper.parseList(data.getRaw(), "result", SdkCustomer.class);
                                if (customers != null && ListUtils.isNotEmpty(customers)) {
                                    // The loading dialog stays up here; searchCustomerByTel
                                    // dismisses it and clears loginInProgress in both of its
                                    // callbacks.
                                    searchCustomerByTel(customers.get(0));
                                } else {
                                    // If the response succeeded but held no customer, the loading
                                    // dialog closes with no message; only a failed response
                                    // reports its errors.
                                    if (!data.isSuccess()) {
                                        LogService.getInstance().writeLog("WmpfApiHelper.findOrAddCustomer失败111 " + data.getVolleyErrorMessage());
                                        showShortMessage(data.getAllErrorMessage());
                                    }

                                    dismissLoading();
                                    loginInProgress = false;
                                }
                            }

                            @Override
                            public void error(ApiRespondData data) {
                                loginInProgress = false;
                                dismissLoading();
                                LogService.getInstance().writeLog("WmpfApiHelper.findOrAddCustomer失败222 " + data.getVolleyErrorMessage());
                                showShortMessage("pos/v1_02/Kiosk/FindOrAddCustomer " + data.getVolleyErrorMessage());
                                Logger.debug("dbg---->findOrAddCustomer error " + data.getRaw());
                            }
                        });
                    } else {
                        loginInProgress = false;
                    }
                }
            });
        }
    }

    /**
     * Lists several matching customers in a popup of fixed width; tapping a row dismisses the
     * popup and logs that customer in.
     */
    private void showCustomerPopup(final List<SdkCustomer> customers, View anchor) {
        View popupCustomerView = LayoutInflater.from(this).inflate(R.layout.hys_customer_choose_popwindow, null);
        float popWindowWidth = getResources().getDimension(R.dimen.hys_customer_pop_window_width);

        final PopupWindow popupWindow = new PopupWindow(
                popupCustomerView, (int) popWindowWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        ListView popCustomerList = (ListView) popupCustomerView.findViewById(R.id.pop_customer_ls);
        // Keeps focusable children from taking the item click, so onItemClick fires for a tap
        // anywhere on a row.
        popCustomerList.setItemsCanFocus(false);

        final CustomerPopAdapter customerPopAdapter = new CustomerPopAdapter(this, customers);
        popCustomerList.setAdapter(customerPopAdapter);

        popCustomerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                loginWithCustomer(customers.get(position));
            }
        });
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // Offsets are in pixels from the anchor's top-left screen position; an anchor at (300,
        // 100), for example, puts the popup at (220, 170).
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, location[0] - 80, location[1] + 70);
    }

    /**
     * Searches again by the given customer's phone number. One match logs in directly, more than
     * one opens the chooser anchored to titleTv, and none shows a not-exist message.
     */
    private void searchCustomerByTel(SdkCustomer customer) {
        CustomerHelper.searchCustomersByEqualsCondition(this, customer.getTel(), new ResponseListener() {
            @Override
            public void success(ApiRespondData data) {
                dismissLoading();
                // A callback to success can still carry a failed response, so isSuccess is checked
                // before the result is cast.
                if (data.isSuccess()) {
                    SdkCustomerSearch result = (SdkCustomerSearch) data.getResult();
                    if (result != null && ListUtils.isNotEmpty(result.getSdkCustomers())) {
                        List<SdkCustomer> customers = result.getSdkCustomers();
                        if (customers.size() > 1) {
                            showCustomerPopup(customers, titleTv);
                        } else {
                            loginWithCustomer(customers.get(0));
                        }
                    } else {
                        showShortMessage(R.string.hys_customer_not_exist);
                    }
                } else {
                    LogService.getInstance().writeLog("CustomerComm.searchCustomer 失败111：" + data.getVolleyErrorMessage());
                    showShortMessage(data.getVolleyErrorMessage());
                }

                // Cleared after every success-callback outcome, failed responses included, so a
                // later face login is not blocked.
                loginInProgress = false;
            }

            @Override
            public void error(ApiRespondData data) {
                loginInProgress = false;
                dismissLoading();
                LogService.getInstance().writeLog("CustomerComm.searchCustomer 失败222：" + data.getVolleyErrorMessage());
                showShortMessage(data.getVolleyErrorMessage());
            }
        });
    }

    /**
     * The customer is assigned before the two discount calls so that both work on the new member;
     * the method then returns RESULT_OK to the caller and closes.
     */
    private void loginWithCustomer(SdkCustomer loginMember) {
        RamState.sessionData.saleData.customer = loginMember;
        RamState.sessionData.refreshCustomerDiscount();
        RamState.sessionData.recalculateDiscount();

        showShortMessage(R.string.hys_login_success);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 2015 with RESULT_OK passes success up to the caller; any other result
        // leaves this screen open.
        if (requestCode == 2015 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
