/*
 * Lets a customer spend uses of a pass product on one product or a combo, then returns the updated
 * pass product. onCreate reads the customer and pass product from the intent, works out the uses
 * left and wires a number keyboard. Its OK action validates the count, finds the product or combo
 * group and, after an optional password step, queries the customer's pass products. onHttpResponse
 * checks the fresh count and starts a sale in the backed-up session data. RefreshEvent type 19
 * checks out the ticket, and waitPay events finish the flow.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.checkout.promotion.PromotionRule;
import app.common.util.ActivityNavigator;
import app.common.util.ViewUtil;
import app.customer.CustomerHelper;
import app.data.dao.PassProductDao;
import cn.valririo.www.database.ProductDao;
import app.data.dao.PromotionComboDao;
import app.log.Logger;
import app.cart.ErrorReporter;
import app.cart.NetworkUtil;
import app.checkout.sale.CheckoutListener;
import app.checkout.sale.CheckoutTicket;
import app.util.DeviceUtil;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.valririo.www.android_phone_pos.activity.comm.GenNumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetworkErrorHandler;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.CustomerAttachedInfo;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkPromotionCombo;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkTicketPayment;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 使用计次商品
 */
public class UsePassProductActivity extends PopBaseActivity {
    /**
     * Filled by ButterKnife.bind in onCreate; the guider and print rows also route their clicks to
     * onClick.
     */
    @Bind(R.id.use_time_tv)
    TextView useTimeTv;
    @Bind(R.id.guider_tv)
    TextView guiderTv;
    @Bind(R.id.guider_ll)
    LinearLayout guiderLl;
    @Bind(R.id.print_cb)
    CheckBox printCb;
    @Bind(R.id.print_ll)
    LinearLayout printLl;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;
    @Bind(R.id.root_ll)
    LinearLayout rootLl;
    @Bind(R.id.pass_product_name_tv)
    TextView passProductNameTv;

    /**
     * Set in onCreate when customer pay auth is 1 and the customer has a password; the keyboard OK
     * action then opens the password screen instead of refreshing directly.
     */
    private boolean needsPassword = false;
    /**
     * Uses allowed now, compared against the entered count in the keyboard OK action.
     */
    private int remainingTimes;
    private GenNumberKeyboardFragment keyboardFragment;
    private SdkCustomer customer;
    private SdkProduct product;
    /**
     * Filled together by the keyboard OK action when getModifiedTime() is 0, and handed to combo
     * selection by openComboSelect.
     */
    private SdkPromotionComboGroup comboGroup;
    private List<SdkPromotionCombo> combos;

    /**
     * Taken from checkedPassProduct in onCreate; its quantity limit is overwritten from the server
     * count and again after a successful use.
     */
    private PromotionRule passProduct;
    private CheckedPassProduct checkedPassProduct;

    private List<SdkGuider> guiders;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pop_use_pass_product);
        ButterKnife.bind(this);

        registerBus();

        customer = (SdkCustomer) getIntent().getSerializableExtra("sdkCustomer");

        // The intent must carry a CheckedPassProduct under passProduct; if it holds no rule, a
        // toast is shown and the screen closes before any view setup.
        checkedPassProduct = (CheckedPassProduct) getIntent().getSerializableExtra("passProduct");
        passProduct = checkedPassProduct.getPassProduct();
        if (passProduct == null) {
            showToastRes(R.string.pass_product_not_found);
            finish();
            return;
        }

        // 每日、每周、每月限制使用次数
        if (passProduct.getMaxTimes() == 0) {
            // No period limit: the whole quantity limit may be spent, e.g. a limit of 10 allows
            // 10.
            remainingTimes = passProduct.getQuantityLimit();
        } else {
            // Period limit: getMinTimes() is the per-period count, so 5 per period with 3 already
            // counted leaves 2. The result can be zero or negative, and then any positive entry is
            // rejected.
            remainingTimes = passProduct.getMinTimes() - checkedPassProduct.getUseTimesFromCountStartTime();
        }

        passProductNameTv.setText(passProduct.getName());

        // 若存在会员且开启了消费需要密码功能，则需要验证密码
        if (RamState.userOption.getCustomerPayAuth() == 1 &&
                customer != null && !StringUtil.isEmpty(customer.getPassword())) {
            needsPassword = true;
        }

        // Placed in keyboard_fl and bound to useTimeTv below; its OK action drives the whole flow,
        // and onFirstFocus can press it from code.
        keyboardFragment = new GenNumberKeyboardFragment();
        keyboardFragment.setActionType(9);
        keyboardFragment.setInputType(1);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName()).commit();

        keyboardFragment.setActionListener(new GenNumberKeyboardFragment.ActionListener() {
            @Override
            public void onAction(String content) {
                // Checked first because the flow ends in a server query; without a network nothing
                // else runs and the failure is reported.
                if (!NetworkUtil.isNetworkAvailable()) {
                    NetworkErrorHandler.getInstance().handle(UsePassProductActivity.this);
                    ErrorReporter.report("次卡消费网络出错");
                    return;
                }

                String useTimesText = useTimeTv.getText().toString();
                if (StringUtil.isEmpty(useTimesText)) {
                    showToastRes(R.string.input_null);
                    return;
                }

                // Kept in the useTimes field, but onHttpResponse and finishUsePassProduct parse
                // the text view again instead of reading it.
                useTimes = Integer.parseInt(useTimesText);
                if (useTimes == 0) {
                    showToastRes(R.string.not_select_product);
                    return;
                }

                /*
                 * 首先判断是否超过
                 */
                if (useTimes > remainingTimes) {
                    // With no period limit a plain quantity error is shown. Otherwise the message
                    // names the period (cases 1, 2, 3 for day, week, month), then the limit, the
                    // uses counted and the remainder. A limit of 5 with 3 used and an entry of 4
                    // reports 5, 3 and 2.
                    if (passProduct.getMaxTimes() == 0) {
                        showToastRes(R.string.qty_error);
                    } else {
                        StringBuilder errMsg = new StringBuilder(32);
                        errMsg.append("超过使用次数：");
                        switch (passProduct.getMaxTimes()) {
                            case 1:
                                errMsg.append("每日限制使用");
                                break;
                            case 2:
                                errMsg.append("每星期限制使用");
                                break;
                            case 3:
                                errMsg.append("每月限制使用");
                                break;
                        }

                        errMsg.append(passProduct.getMinTimes()).append("次")
                                .append("，已经使用").append(checkedPassProduct.getUseTimesFromCountStartTime()).append("次")
                                .append("，剩余").append(remainingTimes).append("次");
                        showToastText(errMsg.toString());
                    }

                    return;
                }

                // getModifiedTime() of 0 selects the combo branch; any other value is used as the
                // uid of the single product to look up.
                if (passProduct.getModifiedTime() == 0) {
                    // 组合商品
                    List<SdkPromotionComboGroup> allComboGroups = RamState.sessionData.queryComboGroups(false);
                    // Looks for the group whose rule uid equals passProduct.getGroupId(). The
                    // first match that has combos is taken; a first match with no combos cancels
                    // the screen at once.
                    for (SdkPromotionComboGroup group : allComboGroups) {
                        if (group.getSdkPromotionRule().getUid() != passProduct.getGroupId()) {
                            continue;
                        }

                        List<SdkPromotionCombo> groupCombos = PromotionComboDao.getInstance().query("promotionComboGroupUid=?", new String[]{group.getUid() + ""});
                        Logger.printChunked("combos.size = " + groupCombos.size());
                        if (groupCombos.size() != 0) {
                            comboGroup = group;
                            combos = groupCombos;
                            break;
                        } else {
                            showToastRes(R.string.combo_product_not_exist);
                            finishWithCancel();
                            return;
                        }
                    }

                    // No matching group at all also cancels the screen.
                    if (comboGroup == null) {
                        showToastRes(R.string.combo_product_not_exist);
                        finishWithCancel();
                        return;
                    }
                } else {
                    // 单品
                    product = ProductDao.getInstance().queryFirst("uid=?", new String[]{passProduct.getModifiedTime() + ""});
                    // A missing single product only shows a toast and keeps the screen open,
                    // unlike the combo case, which cancels.
                    if (product == null) {
                        showToastText(getString(R.string.pass_product_not_found));
                        return;
                    }
                }

                // When a password is required, the password screen opens instead of refreshing.
                // Request 43 with RESULT_OK in onActivityResult also calls refreshPassProducts.
                if (needsPassword) {
                    ActivityNavigator.openCustomerPasswordPop(UsePassProductActivity.this, customer);
                } else {
                    refreshPassProducts();
                }
            }
        });
        keyboardFragment.bindInputView(useTimeTv);

        // 若是组合商品，则直接展开支付
        if (passProduct.getGroupId() != 0) {
            // Combo pass products skip count entry: the screen is hidden and onFirstFocus presses
            // OK on the keyboard.
            DeviceUtil.hideSoftKeyboard();
            rootLl.setVisibility(View.INVISIBLE);
            keyboardFl.setVisibility(View.INVISIBLE);
        }
    }

    @OnClick({R.id.close_ib, R.id.guider_ll, R.id.print_ll})
    public void onClick(View view) {
        // close_ib finishes without a result, guider_ll opens guider choice, and print_ll toggles
        // the checkbox so the whole row acts as its label.
        switch (view.getId()) {
            case R.id.close_ib:
                finish();
                break;
            case R.id.guider_ll:
                Intent i = new Intent(this, GuiderChooseActivity.class);
                // Sends the current selection so the chooser can show it; on first open guiders is
                // null and nothing is sent.
                if (guiders != null) {
                    i.putExtra("sdkGuiders", (Serializable) guiders);
                }
                ActivityNavigator.launchGuiderChoose(this, i);
                break;
            case R.id.print_ll:
                printCb.performClick();
                break;
        }
    }

    @Override
    protected boolean onFirstFocus() {
        // For combo pass products, runs the keyboard OK action as soon as the window first gains
        // focus.
        if (passProduct.getGroupId() != 0) {
            keyboardFragment.performOkClick();
        }

        return super.onFirstFocus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 41:
                if (resultCode == RESULT_OK) {
                    // Request 41 carries the chosen guiders. Names are joined with a comma and
                    // space and the trailing separator is removed, so A and B give "A, B"; an
                    // empty list clears the text.
                    guiders = (List<SdkGuider>) data.getSerializableExtra("sdkGuiders");

                    if (ListUtils.isNotEmpty(guiders)) {
                        StringBuilder sb = new StringBuilder(32);
                        for (SdkGuider guider : guiders) {
                            sb.append(guider.getName());
                            sb.append(", ");
                        }
                        sb.delete(sb.length() - 2, sb.length());
                        guiderTv.setText(sb.toString());
                    } else {
                        guiderTv.setText("");
                    }
                }
                break;
            case 43:
                // Request 43: OK runs the pass-product refresh. Any other result for a combo pass
                // product restores the session sale data and cancels; a single product stays on
                // screen.
                if (resultCode == RESULT_OK) {
                    refreshPassProducts();
                } else {
                    if (passProduct.getGroupId() != 0) {
                        RamState.sessionData.restoreSellingData();
                        finishWithCancel();
                    }
                }
                break;
            // Request 10: OK shows the waitPay loading dialog that onLoadingEvent listens for; a
            // cancel restores the session sale data and cancels.
            case 10:
                if (resultCode == RESULT_OK) {
                    loadingDialog = LoadingDialog.newInstance(tag + "waitPay", getString(R.string.paying));
                    loadingDialog.show(this);
                } else if (resultCode == RESULT_CANCELED) {
                    // 恢复销售数据状态
                    RamState.sessionData.restoreSellingData();

                    finishWithCancel();
                }
                break;
        }
    }

    /**
     * Last positive count accepted by the keyboard OK action.
     */
    private Integer useTimes;

    @Subscribe
    public void onHttpResponse(ApiRespondData apiRespondData) {
        String tag = apiRespondData.getTag();
        // Only responses whose tag this screen registered through addRequestTag are handled;
        // everything else on the shared bus is ignored.
        if (!requestTags.contains(tag)) {
            return;
        }

        Logger.printChunked("data.tag = " + tag + ", isSuccess = " + apiRespondData.isSuccess());

        // Dismissed for every handled response, success or failure, so the refresh loading never
        // stays up.
        dismissLoading();

        if (apiRespondData.isSuccess()) {
            if (tag.equals(this.tag + "customerAttachedInfo")) {
                CustomerAttachedInfo attachedInfo = (CustomerAttachedInfo) apiRespondData.getResult();
                List<SyncCustomerPassProduct> syncCustomerPassProducts = attachedInfo.getPassProducts();

                // Copied into an array so the same snapshot can be saved and rebuilt into rules if
                // the count falls short.
                int size = syncCustomerPassProducts.size();
                SyncCustomerPassProduct[] all = new SyncCustomerPassProduct[size];
                syncCustomerPassProducts.toArray(all);

                for (int i = 0; i < size; i++) {
                    SyncCustomerPassProduct passProduct = all[i];
                    // The matching server record is the one whose uid equals
                    // passProduct.getExpireTime(). If none matches, nothing more happens after the
                    // loading is dismissed.
                    if (passProduct.getUid().longValue() == UsePassProductActivity.this.passProduct.getExpireTime()) {
                        int useTime = Integer.parseInt(useTimeTv.getText().toString());
                        // If the server count is below the entry (e.g. 3 available, 5 entered),
                        // every record is saved and rebuilt into sorted rules. These are returned
                        // with result code 1 under updatePassProducts so the caller can refresh
                        // its list.
                        if (useTime > passProduct.getAvailableTimes()) {
                            showToastText(getString(R.string.pass_product_lack, passProduct.getAvailableTimes()));

                            for (int j = 0; j < size; j++) {
                                PassProductDao.getInstance().save(all[j]);
                            }

                            List<PromotionRule> promotionRules = CustomerHelper.buildPassProducts(all);
                            CustomerHelper.sortPassProducts(promotionRules);
                            Intent intent = new Intent();
                            intent.putExtra("updatePassProducts", (Serializable) promotionRules);
                            setResult(1, intent);

                            finish();

                            return;
                        }

                        // 可能有变动，更新缓存
                        UsePassProductActivity.this.passProduct.setQuantityLimit(passProduct.getAvailableTimes());
                        // Otherwise the cached quantity limit takes the server count and is
                        // persisted before the sale starts, so finishUsePassProduct subtracts from
                        // the fresh number.
                        PassProductDao.getInstance().update(UsePassProductActivity.this.passProduct);

                        // A non-zero getModifiedTime() sells the product found in onAction, using
                        // the entered count as quantity; zero opens combo selection.
                        if (UsePassProductActivity.this.passProduct.getModifiedTime() != 0) {
                            startProductPayment(product, new BigDecimal(useTime));
                        } else {
                            openComboSelect();
                        }
                        return;
                    }
                }
            }
        } else {
            if (tag.equals(this.tag + "customerAttachedInfo")) {
                showToastText(apiRespondData.getAllErrorMessage());
            }
        }
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        // Only waitPay events are handled. Code 1 saves the ticket without printing and finishes
        // with the new counts; code 2 clears the session sale and restores the backed-up one.
        if (event.getTag().equals(tag + "waitPay")) {
            if (event.getCallBackCode() == 1) {
                checkout.setNoPrint(true);
                checkout.saveTicket();
                finishUsePassProduct();
            } else if (event.getCallBackCode() == 2) {
                RamState.sessionData.clearSellingData();
                RamState.sessionData.restoreSellingData();
            }
        }
    }

    CheckoutTicket checkout;

    @Subscribe
    public void showResults(RefreshEvent event) {
        // Type 19 with a non-empty session product list turns the session sale into a ticket;
        // other types and an empty sale are ignored.
        if (event.getType() == 19) {
            List<Product> sellingProducts = RamState.sessionData.saleData.productList;
            if (ListUtils.isNotEmpty(sellingProducts)) {
                // Each checkout gets a new timestamp id as its external order id, and the ticket
                // starts with an empty payment list.
                RamState.sessionData.externalOrderId = NumberUtils.generateTimestampId();
                BigDecimal discount = RamState.sessionData.saleData.totalDiscount;

                ArrayList<SdkTicketPayment> payments = new ArrayList<>();

                checkout = new CheckoutTicket(RamState.sessionData.externalOrderId, discount, payments);

                // 3、set params
                List<Product> products = new ArrayList<>();
                Product productCopy;
                for (Product product : sellingProducts) {
                    // Products go onto the ticket through deepCopy. Guiders are attached only when
                    // the pass product is not a combo, i.e. its group id is 0.
                    productCopy = product.deepCopy();
                    // 单品
                    if (passProduct.getGroupId() == 0) {
                        productCopy.setSdkGuiders(guiders);
                    }
                    products.add(productCopy);
                }

                checkout.setProducts(products);
                // The customer is attached with all four amounts zero. Tax, service fee and
                // rounding are copied from the session discount result so the ticket shows the
                // same totals.
                checkout.applyCustomer(customer, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
                // 4、set print
                checkout.setPrintEnabled(printCb.isChecked());

                // for result display
                checkout.setTaxFee(RamState.sessionData.saleData.discountResult.getTaxFee());
                checkout.setServiceFee(RamState.sessionData.saleData.discountResult.getServiceFee());
                checkout.setRounding(RamState.sessionData.saleData.discountResult.getRounding());

                // 5、checkout
                checkout.checkout();

                // Only online payments upload. The listener posts waitPay LoadingEvents, status 2
                // on start and status 1 on finish, each on the UI thread and only while
                // loadingDialog is set.
                if (checkout.isOnlinePayment()) {
                    checkout.uploadTickets(new CheckoutListener() {
                        @Override
                        public void onStart() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        LoadingEvent loadingEvent = new LoadingEvent();
                                        loadingEvent.setTag(tag + "waitPay");
                                        loadingEvent.setStatus(2);
                                        loadingEvent.setMsg(getString(R.string.use_pass_product_fail));
                                        BusProvider.getInstance().post(loadingEvent);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFinish() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        LoadingEvent loadingEvent = new LoadingEvent();
                                        loadingEvent.setTag(tag + "waitPay");
                                        loadingEvent.setStatus(1);
                                        loadingEvent.setMsg(ViewUtil.getString(R.string.pass_product_success));
                                        BusProvider.getInstance().post(loadingEvent);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    private void finishUsePassProduct() {
        // Unregisters the bus first so no further responses or events reach this screen while it
        // finishes.
        unregisterBus();

        int total = passProduct.getQuantityLimit();
        int use = Integer.parseInt(useTimeTv.getText().toString());
        // For example, a quantity limit of 10 and an entry of 3 leave 7, which becomes the new
        // quantity limit below.
        int remain = total - use;

        // Clears the pass sale and puts back the sale that was backed up before it began.
        RamState.sessionData.clearSellingData();
        RamState.sessionData.restoreSellingData();

        // Uses are added to the period count only when a period limit exists.
        if (passProduct.getMaxTimes() != 0) {
            checkedPassProduct.setUseTimesFromCountStartTime(checkedPassProduct.getUseTimesFromCountStartTime() + use);
        }

        Intent intent = new Intent();
        passProduct.setQuantityLimit(remain);
        intent.putExtra("passProduct", checkedPassProduct);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void openComboSelect() {
        // Backs up the current session sale before switching it into pass mode, so the cancel and
        // finish paths can restore it. The pass product's getExpireTime() value is registered as
        // an expected uid.
        RamState.sessionData.backupSellingData();
        RamState.sessionData.saleData.passMode = 1;
        RamState.sessionData.saleData.customer = customer;
        RamState.sessionData.addExpectedUid(passProduct.getExpireTime());
        RamState.sessionData.saleData.promotionCombos = combos;
        ActivityNavigator.openComboSelect(UsePassProductActivity.this, comboGroup.getComboName(), combos,
                comboGroup.getComboPrice(), comboGroup.getComboPriceMax(), -1);
    }

    private void startProductPayment(SdkProduct product, BigDecimal qty) {
        // Unlike combo selection, the single product goes straight into the session sale with the
        // entered quantity, and the waitPay dialog is shown first.
        loadingDialog = LoadingDialog.newInstance(tag + "waitPay", getString(R.string.paying));
        loadingDialog.show(this);

        RamState.sessionData.backupSellingData();
        RamState.sessionData.saleData.passMode = 1;
        RamState.sessionData.saleData.customer = customer;
        RamState.sessionData.addExpectedUid(passProduct.getExpireTime());
        RamState.sessionData.addProduct(new Product(product, qty));
    }

    private void refreshPassProducts() {
        // Shows the loading that onHttpResponse dismisses and registers the customerAttachedInfo
        // tag so the reply passes the requestTags filter; requires a non-null customer.
        showLoadingRes(R.string.refresh_pass_product);
        String attachedInfoTag = tag + "customerAttachedInfo";
        CustomerHelper.queryAttachedInfoAll(tag, customer.getUid());
        addRequestTag(attachedInfoTag);
    }
}
