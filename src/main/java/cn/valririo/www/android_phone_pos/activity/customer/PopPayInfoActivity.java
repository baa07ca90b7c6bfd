/*
 * Shows a payment confirmation popup for a given amount and returns the cashier's choices to the
 * caller. onCreate reads the amount, print flag, guider mode and pay scene from the launching
 * intent, shows any previous guiders and picks a default payment method. Tapping the pay type or
 * guider rows opens chooser screens. onActivityResult accepts results for request codes 40 and 41,
 * which update the shared fields selectedPayMethod, singleGuider and guiders. Confirming packs
 * those fields and the print checkbox into a RESULT_OK intent; closing returns RESULT_CANCELED
 * with no data.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.util.ActivityNavigator;
import app.log.Logger;
import app.util.ListUtils;
import app.util.NumberUtils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.RamState;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 支付界面
 * 支持支付方式选择、金额显示、打印选项、导购员选择等功能。
 */
public class PopPayInfoActivity extends PopBaseActivity {

    @Bind(R.id.close_ib)
    ImageButton closeIb;//关闭
    @Bind(R.id.pay_type_ll)
    LinearLayout payTypeLl;//切换支付方式
    @Bind(R.id.guider_ll)
    LinearLayout guiderLl;//选择导购员
    @Bind(R.id.print_cb)
    CheckBox printCb;//是否打印
    @Bind(R.id.ok_tv)
    TextView okTv;//确定
    @Bind(R.id.pay_type_tv)
    TextView payTypeTv;//支付方式
    @Bind(R.id.guider_tv)
    TextView guiderTv;//导购员
    @Bind(R.id.print_ll)
    LinearLayout printLl;//布局
    @Bind(R.id.current_symbol_tv)
    TextView current_symbol_tv;//货币符号
    @Bind(R.id.amount_tv)
    TextView amount_tv;//金额显示

    /**
     * Read from the user options in onCreate and only logged in the code shown.
     */
    private Integer customerRechargeToHeadquarter;
    private boolean have2Print;
    private BigDecimal amount;
    /**
     * Chooses between one guider (singleGuider) and a list (guiders); it decides which field
     * results fill and which extra name is sent back.
     */
    private boolean singleSelect = true;
    /**
     * 导购员
     */
    private SdkGuider singleGuider;
    private List<SdkGuider> guiders;

    //当前支付场景
    private int payScene;

    /**
     * Stays null when no payment method is available for the amount; the pay type row and OK
     * button then show a toast instead of proceeding.
     */
    private SdkCustomerPayMethod selectedPayMethod = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_confirm_new);
        ButterKnife.bind(this);

        customerRechargeToHeadquarter = RamState.userOption.getCustomerRechargeToHeadquarter();

        // When these extras are absent, printing defaults to on, guider selection to single, and
        // the scene to 0.
        have2Print = getIntent().getBooleanExtra("have2Print", true);
        amount = (BigDecimal) getIntent().getSerializableExtra("amount");
        singleSelect = getIntent().getBooleanExtra("singleSelect", true);
        payScene = getIntent().getIntExtra("type", 0);
        printCb.setChecked(have2Print);
        // Scene 4 hides the guider row, so no previous guiders are loaded and the guider fields
        // stay null.
        if (payScene != 4) {
            List<SdkGuider> lastGuiders = (ArrayList) getIntent().getSerializableExtra("lastGuiders");
            if (ListUtils.isNotEmpty(lastGuiders)) {
                if (singleSelect) {
                    // In single mode only the first of the previous guiders is kept.
                    singleGuider = lastGuiders.get(0);
                    showSingleGuider();
                } else {
                    guiders = lastGuiders;
                    showGuiders();
                }
            }
        } else {
            guiderLl.setVisibility(View.GONE);
        }
        //显示金额
        current_symbol_tv.setText(AppConstants.currencySymbol);
        amount_tv.setText(NumberUtils.formatDefault(amount));

        Logger.printChunked("customerRechargeToHeadquarter = " + customerRechargeToHeadquarter);
        // Must come after amount and payScene are read, since the default method depends on both.
        choosePayMethod();
        if (selectedPayMethod != null) {
            payTypeTv.setText(selectedPayMethod.getDisplayName());
        } else {
            payTypeTv.setText(R.string.payment_not_support);
        }
    }

    /**
     * 选择默认支付方式
     */
    private void choosePayMethod() {
        List<SdkCustomerPayMethod> payMethods = new ArrayList<>(10);
        // Fills payMethods from the shared state; the third argument is true for every scene
        // except 1.
        RamState.collectRechargePayMethods(amount, payMethods, payScene != 1);

        if (payMethods.size() > 0) {
            //默认选择第一项
            selectedPayMethod = payMethods.get(0);

            // For a negative amount such as -5.00, the first method whose code is 1 replaces the
            // first-listed default; if none has code 1, the first method stays selected.
            if (amount.compareTo(BigDecimal.ZERO) < 0) {
                //金额为负时，优先选择编码为1的支付方式
                for (SdkCustomerPayMethod payMethod : payMethods) {
                    if (payMethod.getCode().intValue() == 1) {
                        selectedPayMethod = payMethod;
                        break;
                    }
                }
            }
        }
    }

    /**
     * 显示多个导购员的信息
     */
    private void showGuiders() {
        if (ListUtils.isNotEmpty(guiders)) {
            StringBuilder sb = new StringBuilder(32);
            for (SdkGuider guider : guiders) {
                sb.append(guider.getName());
                sb.append(", ");
            }
            // Drops the trailing separator: names A and B build "A, B, " and end as "A, B". The
            // list is non-empty here, so there are always two characters to remove.
            sb.delete(sb.length() - 2, sb.length());
            guiderTv.setText(sb.toString());
            guiderTv.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            // An empty or null list clears the text and resets the typeface, so bold shows only
            // when guiders are chosen.
            guiderTv.setText("");
            guiderTv.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * 显示单个导购员信息
     */
    private void showSingleGuider() {
        // A guider whose uid is 0 is displayed the same as no guider.
        if (singleGuider != null && singleGuider.getUid() != 0L) {
            guiderTv.setText(singleGuider.getName());
            guiderTv.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            guiderTv.setText("");
            guiderTv.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * 处理Activity返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 40 carries the chosen payment method in "payType"; 41 carries guiders in "singleGuider"
        // or "sdkGuiders" depending on singleSelect. Results other than RESULT_OK leave the
        // current choice unchanged.
        if (requestCode == 40) {
            if (resultCode == RESULT_OK) {
                selectedPayMethod = (SdkCustomerPayMethod) data.getSerializableExtra("payType");
                payTypeTv.setText(selectedPayMethod.getDisplayName());
            }
        } else if (requestCode == 41) {
            if (resultCode == RESULT_OK) {
                if (singleSelect) {
                    singleGuider = (SdkGuider) data.getSerializableExtra("singleGuider");
                    showSingleGuider();
                } else {
                    guiders = (List<SdkGuider>) data.getSerializableExtra("sdkGuiders");
                    showGuiders();
                }
            }
        }
    }

    @OnClick({R.id.close_ib, R.id.pay_type_ll, R.id.guider_ll, R.id.print_ll, R.id.ok_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
                // Returns no intent, so the choices made on this screen are discarded.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.pay_type_ll:
                if (selectedPayMethod != null) {
                    // Passes the amount, current method and scene; the new pick comes back through
                    // onActivityResult.
                    ActivityNavigator.openPayTypeChoose(this, amount, selectedPayMethod, payScene);
                } else {
                    showToastRes(R.string.payment_null_toast);
                    payTypeTv.setText(R.string.payment_not_support);
                }
                break;
            case R.id.guider_ll:
                Intent intent = new Intent(this, GuiderChooseActivity.class);
                // Single mode sends the current guider only when one is set; list mode always
                // sends the list, even if it is null.
                if (singleSelect) {
                    if (singleGuider != null) {
                        intent.putExtra("singleGuider", singleGuider);
                    }
                } else {
                    intent.putExtra("sdkGuiders", (Serializable) guiders);
                }
                intent.putExtra("singleSelect", singleSelect);
                ActivityNavigator.launchGuiderChoose(this, intent);
                break;
            case R.id.print_ll:
                // performClick toggles the checkbox, so tapping anywhere on the row flips the
                // print option.
                printCb.performClick();
                break;
            case R.id.ok_tv:
                if (selectedPayMethod == null) {
                    showToastRes(R.string.payment_null_toast);
                    return;
                }

                Intent result = new Intent();
                result.putExtra("payType", selectedPayMethod);
                if (singleSelect) {
                    // Only one of "singleGuider" or "sdkGuiders" is sent, matching singleSelect;
                    // its value can be null when no guider was chosen.
                    result.putExtra("singleGuider", singleGuider);
                } else {
                    result.putExtra("sdkGuiders", (Serializable) guiders);
                }
                // The checkbox is read at confirm time, so the result reflects any toggles made
                // after the initial have2Print value.
                result.putExtra("have2Print", printCb.isChecked());
                setResult(RESULT_OK, result);
                finish();
                break;
        }
    }
}
