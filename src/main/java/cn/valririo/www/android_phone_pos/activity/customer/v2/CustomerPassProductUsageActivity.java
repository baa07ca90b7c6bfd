/*
 * Shows one pass product of the current sale and can return it for use. The uid from the intent is
 * matched against the sale's checked pass products held in RamState. If nothing matches, a message
 * shows, the use button is hidden and the detail labels stay unfilled. A match fills the name, the
 * quantity limit as the remaining count and the memo as the expiry.
 */
package cn.valririo.www.android_phone_pos.activity.customer.v2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.checkout.promotion.PromotionRule;
import app.util.ListUtils;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.CheckedPassProduct;

/**
 * 次卡使用情况："passProducts" 次卡 uid，"showUseBtn" 是否显示“使用”。
 * The card is looked up among the current sale's pass products; "use" returns RESULT_OK with the
 * uid under "passProducts" (request 232).
 */
public class CustomerPassProductUsageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_pass_product_usage);

        // A missing extra gives 0.
        final long uid = getIntent().getLongExtra("passProducts", 0L);
        boolean showUse = getIntent().getBooleanExtra("showUseBtn", false);

        CheckedPassProduct found = null;
        if (ListUtils.isNotEmpty(RamState.sessionData.saleData.checkedPassProducts)) {
            for (CheckedPassProduct checked : RamState.sessionData.saleData.checkedPassProducts) {
                // The match compares the rule's getExpireTime() value with the uid, and the first
                // equal entry wins.
                if (checked.getPassProduct().getExpireTime() == uid) {
                    found = checked;
                    break;
                }
            }
        }

        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        View useBtn = findViewById(R.id.use_btn);
        if (found == null) {
            showShortMessage(R.string.pass_product_not_found);
            useBtn.setVisibility(View.GONE);
            // Returning here leaves the use button with no click listener, so this screen cannot
            // return a product.
            return;
        }
        PromotionRule rule = found.getPassProduct();
        ((TextView) findViewById(R.id.name_tv)).setText(rule.getName());
        ((TextView) findViewById(R.id.remain_tv)).setText(String.valueOf(rule.getQuantityLimit()));
        ((TextView) findViewById(R.id.expire_tv)).setText(TextUtils.isEmpty(rule.getMemo()) ? "-" : rule.getMemo());

        // A product is usable only if canUse equals 1 and the quantity limit is above 0. For
        // example, canUse 1 with a limit of 0 is not usable.
        boolean usable = found.getCanUse() == 1 && rule.getQuantityLimit() > 0;
        // If showUse is true but the product is not usable, the button shows disabled. A usable
        // product shows the button even when showUse is false.
        useBtn.setVisibility(showUse || usable ? View.VISIBLE : View.GONE);
        useBtn.setEnabled(usable);
        useBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("passProducts", uid);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
