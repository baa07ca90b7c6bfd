/*
 * Runs the checkout pop-up: it shows the sale total, lets dinner-mode shops switch between dine-in
 * and take-out, lists recommended products that can be added, and starts payment. The sale lives
 * in RamState.sessionData. Choosing take-out with a positive delivery fee adds a delivery Product
 * to its product list; removeDeliveryProduct takes it out again on dine-in, on close and at each
 * onCreate. Payment is started through HysPayNavigator or ExtPayLauncher, and onActivityResult
 * sends each returning request code on to the next screen or ends the pop-up. The amount text is
 * refreshed by the @Subscribe handler once registerBus has run in onCreate.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;

import app.log.Logger;

import cn.valririo.www.hangorder.PosSettings;

import app.checkout.sale.SellingManager;

import app.util.NumberUtils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.activity.checkout.ExtPayLauncher;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newHys.adapter.ProductCoverAdapter;
import cn.valririo.www.android_phone_pos.newHys.adapter.SpaceItemDecoration;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.RamState;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.payment_equipment.PayResultData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicketDeliveryType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 收款金额后续的弹窗集合
 */
public class HysRecommendActivity extends PopBaseActivity {
    @Bind(R.id.close_tv)
    TextView close_tv;
    @Bind(R.id.tv_total_amount)
    TextView amountTv;
    @Bind(R.id.choose_tv)
    TextView chooseTv;
    @Bind(R.id.tv_delivery)
    TextView tvDelivery;
    @Bind(R.id.ll_delivery)
    LinearLayout llDelivery;
    @Bind(R.id.cb_delivery_type)
    CheckBox deliveryTypeCb;
    @Bind(R.id.recommend_rv)
    RecyclerView recommendRv;
    @Bind(R.id.tv_delivery_type_left)
    TextView deliveryLeftTv;
    @Bind(R.id.tv_delivery_type_right)
    TextView deliveryRightTv;
    @Bind(R.id.tv_recommend)
    TextView recommendTv;
    @Bind(R.id.tv_takeout_cost)
    TextView takeOutCost;
    @Bind(R.id.ll_recommend)
    LinearLayout llRecommend;
    //是否堂食 还是外卖
    private SdkTicketDeliveryType deliveryType = SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType();
    private ProductCoverAdapter recommendAdapter;
    /**
     * Read once in onCreate; the dine-in/take-out row is shown and wired only when this is true.
     */
    private boolean dinnerMode;
    private double deliveryFee;
    @Bind(R.id.ll_dinner)
    LinearLayout llDinner;
    @Bind(R.id.delivery_fl)
    FrameLayout deliveryFl;
    /**
     * Static, so it outlives this activity and is shared by every instance. It is replaced only
     * when onCreate sees a positive fee. Removal finds it by DELIVERY_PRODUCT_UID, not by
     * reference.
     */
    public static Product deliveryProduct;
    public static long DELIVERY_PRODUCT_UID = 123123123L;
    private String selectedPayName = null;
    /**
     * Sized from the pay method count when the activity is constructed; hasMultiplePayNames
     * refills it, and the two find methods search it.
     */
    private List<String> payNames = new ArrayList<>(RamState.payMethods.size());
    private static List<Product> cachedProducts = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hys_pop2);
        ButterKnife.bind(this);
        registerBus();
        HysStyleHelper.styleButton(this, chooseTv);
        takeOutCost.setVisibility(View.GONE);
        // Runs before the fee is read, so a delivery line left in the shared sale by an earlier
        // pop-up is dropped first. The static deliveryProduct from that earlier run makes the null
        // check pass.
        removeDeliveryProduct();//重置配送商品

        // 获取餐饮模式
        dinnerMode = PosSettings.isDinnerMode();
        cachedProducts.clear();
        // The setting string must parse as a number; for example "5" gives 5.0, while a
        // non-numeric value throws NumberFormatException and stops onCreate.
        deliveryFee = Double.parseDouble(PosSettings.getDeliveryFee());
        // Sell price and buy price both equal the fee, and stock and quantity are both one, so
        // adding the product raises the total by exactly the fee. With a fee of zero no new
        // product is built and the old static one is kept.
        if (deliveryFee > 0) {
            SdkProduct sdkProduct = new SdkProduct(DELIVERY_PRODUCT_UID);
            sdkProduct.setSellPrice(BigDecimal.valueOf(deliveryFee));
            sdkProduct.setBuyPrice(BigDecimal.valueOf(deliveryFee));
            sdkProduct.setName(getString(R.string.hys_delivery_hint));
            sdkProduct.setBarcode("");
            sdkProduct.setIsPoint(0);
            sdkProduct.setStock(BigDecimal.ONE);
            deliveryProduct = new Product(sdkProduct, BigDecimal.ONE);
        }
        // Called before the checkbox listener is attached, so the text follows whatever checked
        // state the layout started with.
        refreshAmountText();
        HysStyleHelper.styleDeliveryToggle(this, deliveryLeftTv, deliveryRightTv);

        //显示配送
        if (dinnerMode) {
            llDinner.setVisibility(View.VISIBLE);
            deliveryLeftTv.setActivated(true);
            deliveryRightTv.setActivated(false);
            deliveryLeftTv.setTextColor(HysStyleHelper.highlightColor);
            // CompoundButton calls this only when the checked state really changes, so setting the
            // state it already has does nothing.
            deliveryTypeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {//外卖
                        deliveryLeftTv.setActivated(false);
                        deliveryLeftTv.setTextColor(getResources().getColor(R.color.hys_black));
                        deliveryRightTv.setActivated(true);
                        deliveryRightTv.setTextColor(HysStyleHelper.highlightColor);
                        deliveryType = SdkTicketDeliveryTypeEnum.TAKE.getSdkTicketDeliveryType();
                        if (deliveryFee > 0) {
                            takeOutCost.setVisibility(View.VISIBLE);
                            // With a fee of 5 the concatenation gives "5.0", because a Java double
                            // always converts to text with a decimal part; wrapRedText then puts
                            // it in red.
                            String html = getString(R.string.hys_delivery_hint) + "<br />" + wrapRedText(deliveryFee + "") + getString(R.string.hys_delivery_hint2);
                            takeOutCost.setText(Html.fromHtml(html));
                            // 加入配送商品
                            if (RamState.sessionData.saleData.products.contains(deliveryProduct)) {
                                return;
                            }
                            RamState.sessionData.saleData.products.add(deliveryProduct);
                            // The discount is recalculated after each add or remove of the
                            // delivery line so that saleData.totalDiscount includes or drops the
                            // fee.
                            RamState.sessionData.recalculateDiscount();
                        } else {
                            takeOutCost.setVisibility(View.GONE);
                            removeDeliveryProduct();
                        }
                    } else {//堂食
                        // Dine-in removes the delivery line whatever the fee is, then restores the
                        // left-side highlight.
                        takeOutCost.setVisibility(View.GONE);
                        removeDeliveryProduct();

                        deliveryLeftTv.setActivated(true);
                        deliveryLeftTv.setTextColor(HysStyleHelper.highlightColor);
                        deliveryRightTv.setActivated(false);
                        deliveryRightTv.setTextColor(getResources().getColor(R.color.hys_black));
                        deliveryType = SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType();
                    }
                }
            });

            // Each of the three views only changes the checkbox state; the listener above does the
            // real work, so tapping the side already selected does nothing.
            deliveryLeftTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deliveryTypeCb.setChecked(false);
                }
            });

            deliveryRightTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deliveryTypeCb.setChecked(true);
                }
            });


            deliveryFl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deliveryTypeCb.setChecked(!deliveryTypeCb.isChecked());
                }
            });
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recommendRv.setHasFixedSize(true);
        recommendRv.setLayoutManager(linearLayoutManager);
        // Only a horizontal gap of the hys_combo_space dimension is added between items.
        recommendRv.addItemDecoration(new SpaceItemDecoration(0, AndroidUtil.getDimenPx(R.dimen.hys_combo_space)));
        //展示推荐商品
        if (SellingManager.recommendProducts != null && SellingManager.recommendProducts.size() > 0) {
            llRecommend.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtil.getDimenPx(R.dimen.recommend_rv_height));
            // With one, two or three products the width is set to a fixed size; with four or more
            // it keeps MATCH_PARENT, so the list fills the row and scrolls.
            if (SellingManager.recommendProducts.size() == 1) {
                lp.width = AndroidUtil.getDimenPx(R.dimen.recommend_rv_width_1);
            } else if (SellingManager.recommendProducts.size() == 2) {
                lp.width = AndroidUtil.getDimenPx(R.dimen.recommend_rv_width_2);
            } else if (SellingManager.recommendProducts.size() == 3) {
                lp.width = AndroidUtil.getDimenPx(R.dimen.recommend_rv_width_3);
            }
            int margin = AndroidUtil.getDimenPx(R.dimen.recommend_rv_margin);
            lp.setMargins(0, margin, 0, margin);
            recommendRv.setLayoutParams(lp);
            // Quantities are set to zero on the shared SellingManager list, so each pop-up starts
            // with none of them chosen.
            for (int i = 0; i < SellingManager.recommendProducts.size(); i++) {
                Product product = SellingManager.recommendProducts.get(i);
                product.setQty(BigDecimal.ZERO);
            }
            // The adapter gets SellingManager.recommendProducts itself, and the request 2006
            // result later replaces items in it by position.
            recommendAdapter = new ProductCoverAdapter(this, SellingManager.recommendProducts);
            recommendRv.setAdapter(recommendAdapter);
        }

    }

    /**
     * 使用黑色字体封装文本内容
     *
     * @param content 需要封装的内容
     * @return 封装后的文本内容
     */
    private String wrapGrayText(String content) {
        // For example, wrapGrayText("x") returns "&nbsp<font color=\"#333333\">x&nbsp</font>",
        // which Html.fromHtml then renders.
        return "&nbsp" + "<font color=\"#333333\">" + content + "&nbsp</font>";
    }

    /**
     * 使用红色字体封装文本内容
     *
     * @param content 需要封装的内容
     * @return 封装后的文本内容
     */
    private String wrapRedText(String content) {
        return "&nbsp" + "<font color=\"#f44335\">" + content + "&nbsp</font>";
    }

    /**
     * Builds the total from saleData.totalDiscount. The HTML note about the fee is added only when
     * the fee is positive and take-out is checked; otherwise the text is plain.
     */
    private void refreshAmountText() {
        String amountContent;
        //包含外卖费用
        if (deliveryFee > 0 && deliveryTypeCb.isChecked()) {
            // With symbol "$", a total of 12.50 and a fee of 5, this gives "$" plus the formatted
            // 12.50, then a gray "(" + hys_contain_takeout + "5.0" + hys_delivery_hint2 + ")".
            amountContent =
                    AppConstants.currencySymbol + NumberUtils.formatAmount(RamState.sessionData.saleData.totalDiscount)
                            + wrapGrayText("(" + getResources().getString(R.string.hys_contain_takeout) + deliveryFee + getResources().getString(R.string.hys_delivery_hint2) + ")");
            amountTv.setText(Html.fromHtml(amountContent));
            return;
        }
        amountContent = AppConstants.currencySymbol + NumberUtils.formatAmount(RamState.sessionData.saleData.totalDiscount);
        amountTv.setText(amountContent);
    }


    /**
     * Returns true only when a product with the delivery UID was found and removed; it returns
     * false when deliveryProduct was never built or no such line exists.
     */
    public boolean removeDeliveryProduct() {
        if (deliveryProduct != null) {
            int size = RamState.sessionData.saleData.products.size();
            // The size is read once, but the loop returns right after the first removal, so one
            // call removes only the first delivery line and never reads past the shrunk list.
            for (int i = 0; i < size; i++) {
                if (RamState.sessionData.saleData.products.get(i).getSdkProduct().getUid() == DELIVERY_PRODUCT_UID) {
                    RamState.sessionData.saleData.products.remove(i);
                    RamState.sessionData.recalculateDiscount();
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        applyImmersiveMode();
    }

    /**
     * Close removes the delivery line before finishing, so an abandoned pop-up leaves no fee in
     * the sale.
     */
    @OnClick({R.id.close_tv, R.id.choose_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_tv:
                removeDeliveryProduct();
                finish();
                break;
            case R.id.choose_tv:
                SellingManager sellingManager = RamState.sessionData;  // 获取销售管理
                // The static recalculating flag blocks payment while a recalculation is running;
                // the click is simply ignored.
                if (SellingManager.recalculating) {
                    return;
                }
                // External pay uses the first customer pay method and a fresh order uid stored on
                // the session before launch; its result returns through request code 16841.
                if (AppSettings.useExternalPay) {
                    //选择支付方式
                    SdkCustomerPayMethod sdkCustomerPayMethod = ManagerApp.instance.getCustomerPayMethods().get(0);
                    // 执行支付
                    RamState.sessionData.externalOrderId = NumberUtils.generateUid();
                    ExtPayLauncher.startPaymentWithDelivery(
                            this,  // 当前活动实例
                            sellingManager.externalOrderId,
                            sellingManager.saleData.totalDiscount,  // 支付金额
                            sdkCustomerPayMethod,  // 支付方式
                            null, null, 16842,
                            deliveryType);


                } else {
                    // The order of checks matters. NETS shows the chooser in "nets" mode first.
                    // Otherwise the chooser appears only when third-party pay is on and more than
                    // one pay name exists. In every other case payment starts with no pay name.
                    if (PosSettings.isNetsPayEnabled()) {
                        HysPayNavigator.showPayTypeChooser(HysRecommendActivity.this, 2008, "nets");
                        return;
                    }


                    // 已开启第三方支付且存在多种支付方式时，先选择支付方式
                    if (PosSettings.isThirdPartyPayEnabled() && hasMultiplePayNames()) {
                        //选择支付方式
                        HysPayNavigator.showPayTypeChooser(HysRecommendActivity.this, 2008, "normal");
                    } else {
                        HysPayNavigator.startPay(HysRecommendActivity.this, deliveryType, null);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Subscribed through the bus; registerBus in onCreate must run before any events arrive.
     */
    @Subscribe
    public void onCaculateEvent(CaculateEvent event) {
        Logger.printChunked("HysRecommendActivity onCaculateEvent");

        // Sale mode 3 is skipped, and the text is refreshed only when the event has a non-null
        // resultPlus list.
        if (RamState.sessionData.saleMode != 3) {
            List<Product> resultPlus = event.getResultPlus();
            Logger.printChunked("resultPlus = " + resultPlus);
            if (resultPlus != null) {
                refreshAmountText();
            }

        }
    }

    /**
     * 判断支付方式是否存在2种以上
     */
    private boolean hasMultiplePayNames() {
        // Clears and rebuilds payNames from RamState.payMethods on every call, so the find methods
        // see the names as of the last call.
        payNames.clear();
        for (int i = 0; i < RamState.payMethods.size(); i++) {
            String payName = RamState.payMethods.get(i).getName();
            Logger.printChunked("payName....." + payName);
            payNames.add(payName);
        }
        return payNames.size() > 1;
    }

    /**
     * 寻找支付宝支付
     */
    private String findAliPayName() {
        // Returns the first name containing either marker string, and null when none matches or
        // payNames has not been filled yet.
        for (int i = 0; i < payNames.size(); i++) {
            String payName = payNames.get(i);
            if (payName.contains("支付宝") || payName.contains("AliPay")) {
                return payName;
            }
        }
        return null;
    }

    /**
     * 寻找微信支付
     */
    private String findWxPayName() {
        // Same scan as findAliPayName, but with the other pair of markers; a null result makes the
        // 2008 handler show the pay settings error.
        for (int i = 0; i < payNames.size(); i++) {
            String payName = payNames.get(i);
            if (payName.contains("微信") || payName.contains("WxPay")) {
                return payName;
            }
        }
        return null;
    }

    /**
     * The request code checks are separate ifs rather than else-ifs, so each returning result is
     * tested against every branch; codes that match none are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == HysPayNavigator.REQUEST_PAY && resultCode == RESULT_OK) {
            HysPayNavigator.toPaySuccess(this);
        }

        // Any result code from the success screen sets RESULT_OK and closes the pop-up.
        if (requestCode == HysPayNavigator.REQUEST_PAY_SUCCESS) {
            setResult(RESULT_OK);
            finish();
        }
        // 支付方式选择
        if (requestCode == 2008) {

            // The chooser's result code picks the route: -31 and -21 pay with the matched pay
            // name, -41 and -51 start NETS with "nets" and "nets_flash", and -71 starts device
            // pay, whose result returns as 2009.
            if (resultCode == -31) {
                selectedPayName = findAliPayName();
                if (selectedPayName != null) {
                    HysPayNavigator.startPay(HysRecommendActivity.this, deliveryType, selectedPayName);
                } else {
                    showToastText(getString(R.string.hys_tv_pay_setting_error));
                }
            } else

                // 微信支付
                if (resultCode == -21) {
                    selectedPayName =findWxPayName();
                    if (selectedPayName != null) {
                        HysPayNavigator.startPay(HysRecommendActivity.this, deliveryType,selectedPayName);
                    } else {
                        showToastText(getString(R.string.hys_tv_pay_setting_error));
                    }
                } else if (resultCode == -41) {
                HysPayNavigator.startNetsPay(HysRecommendActivity.this, deliveryType, "nets");
            } else

                // flash pay
                if (resultCode == -51) {
                    HysPayNavigator.startNetsPay(HysRecommendActivity.this, deliveryType, "nets_flash");
                }else


                if (resultCode == -71){
                    HysPayNavigator.startDevicePay(HysRecommendActivity.this, deliveryType,2009);
                }
        }

        if (requestCode == HysPayNavigator.REQUEST_NETS_PAY) {

            // A canceled NETS payment leaves the pop-up open for another try, while -212 returns
            // RESULT_CANCELED and closes it.
            if (resultCode == RESULT_OK) {
                HysPayNavigator.toPaySuccess(HysRecommendActivity.this);
            } else if (resultCode == RESULT_CANCELED) {

            } else if (resultCode == -212) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }

        if (requestCode == 2009) {
            if (resultCode == RESULT_OK) {
                HysPayNavigator.toPaySuccess(HysRecommendActivity.this);
            }
        }

        if (requestCode == 2006) {
            if (resultCode == RESULT_OK) {
                // Position defaults to -1 when it is missing, so the product is added to the sale
                // and shown in the list only when both the position and the product are present.
                // Its quantity is set to one before it is added.
                Product product = (Product) data.getSerializableExtra("product");
                int position = data.getIntExtra("position", -1);
                if(position != -1 && product != null) {
                    product.setQty(BigDecimal.ONE);
                    RamState.sessionData.addProduct(product);
                    recommendAdapter.getProducts().set(position, product);
                    recommendAdapter.notifyItemChanged(position);
                }
            }
        }

        if (requestCode == 16841) {
            Logger.printChunked("resultCode = " + resultCode);
            if (resultCode == RESULT_OK) {
                HysPayNavigator.toPaySuccess(this);
            } else {
                // A failed result reads its message from the "payResultData" extra and shows it as
                // a toast.
                PayResultData payResult = (PayResultData) data.getSerializableExtra("payResultData");
                showToastText(payResult.getMessage());
            }

        }
    }

}
