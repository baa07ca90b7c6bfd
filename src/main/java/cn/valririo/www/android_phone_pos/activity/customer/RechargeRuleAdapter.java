/*
 * Binds a list of charge rules to radio rows and holds one selected rule, which getView reads to
 * show the check mark. Selection changes go through selectRule (or its alias) and clearSelection,
 * each of which refreshes the rows. selectRule also scrolls the bound list to the chosen rule.
 * Rules are matched by identity or by equal uid, so a different object with the same uid counts as
 * the same rule.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.util.NumberUtils;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.mo.ChargeRule;

import java.math.BigDecimal;
import java.util.List;

/**
 * The recharge rules (member recharge, shopping card purchase) as single-choice rows. At most one
 * rule is selected; tapping the selected rule again deselects it.
 */
public class RechargeRuleAdapter extends BaseAdapter {

    /**
     * May be null; getCount then reports zero, so getItem and getView are not called.
     */
    private final List<ChargeRule> chargeRules;
    /**
     * Optional and used only for scrolling; scrolling is skipped when it is null.
     */
    private final ListView listView;
    /**
     * Optional; it inflates rows and supplies the gift label. Without it, the parent's context and
     * an empty label are used.
     */
    private final BaseActivity activity;
    /**
     * Null means no rule is selected.
     */
    private ChargeRule selectedRule;

    public RechargeRuleAdapter(List<ChargeRule> chargeRules, ListView listView, BaseActivity activity) {
        this.chargeRules = chargeRules;
        this.listView = listView;
        this.activity = activity;
    }

    /**
     * Selects the rule, or deselects it when it is the selected one (or null).
     *
     * @return true when the rule is selected afterwards
     */
    public boolean selectRule(ChargeRule rule) {
        // Example: with rule A selected, selectRule(A) clears the selection and returns false, and
        // selectRule(B) selects B and returns true. selectRule(null) always clears.
        if (rule == null || isSelected(rule)) {
            selectedRule = null;
            notifyDataSetChanged();
            return false;
        }
        selectedRule = rule;
        notifyDataSetChanged();
        // A rule that is not in the list gives -1; it stays selected, but the list does not
        // scroll.
        int position = indexOf(rule);
        if (position >= 0 && listView != null) {
            listView.setSelection(position);
        }
        return true;
    }

    /**
     * The shopping card screen's name for {@link #selectRule(ChargeRule)}.
     */
    public boolean toggleSelected(ChargeRule rule) {
        return selectRule(rule);
    }

    public void clearSelection() {
        // The refresh is skipped when nothing was selected.
        if (selectedRule != null) {
            selectedRule = null;
            notifyDataSetChanged();
        }
    }

    public ChargeRule getSelectedRule() {
        return selectedRule;
    }

    private boolean isSelected(ChargeRule rule) {
        // Identity is checked first, then uid equality, which also matches a different object for
        // the same rule.
        return selectedRule != null && (selectedRule == rule || selectedRule.getUid() == rule.getUid());
    }

    private int indexOf(ChargeRule rule) {
        if (chargeRules == null) {
            return -1;
        }
        for (int i = 0, size = chargeRules.size(); i < size; i++) {
            // Returns the first match, using the same matching as isSelected.
            if (chargeRules.get(i) == rule || chargeRules.get(i).getUid() == rule.getUid()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return chargeRules == null ? 0 : chargeRules.size();
    }

    @Override
    public ChargeRule getItem(int position) {
        return chargeRules.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled and only a missing view is inflated. The text and the check state
            // are set on every call, so a reused row does not keep the previous rule's state.
            convertView = View.inflate(activity != null ? activity : parent.getContext(), R.layout.adapter_single_radio, null);
        }
        TextView nameTv = convertView.findViewById(R.id.name_tv);
        ImageView checkIv = convertView.findViewById(R.id.check_iv);

        ChargeRule rule = chargeRules.get(position);
        nameTv.setText(describe(rule));
        boolean selected = isSelected(rule);
        checkIv.setActivated(selected);
        // For unselected rows the check image is hidden outright, not just deactivated.
        checkIv.setVisibility(selected ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * "[card rule name] ¥100.00 + gift": the gift is an amount (giftType 0) or a shopping card.
     */
    private String describe(ChargeRule rule) {
        // Example: a card rule name, a required amount of 100, giftType 0 and a gift of 20 give
        // the name and two spaces, then the symbol with 100 formatted, then two spaces, the gift
        // label, a space and the symbol with 20.
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(rule.getChargeShoppingCardRuleName())) {
            sb.append(rule.getChargeShoppingCardRuleName()).append("  ");
        }
        sb.append(AppConstants.currencySymbol).append(NumberUtils.formatDefault(rule.getRequireAmount()));
        Integer giftType = rule.getGiftType();
        // A null gift type is treated like 0, an amount gift. A zero or missing gift amount adds
        // nothing.
        if (giftType == null || giftType.intValue() == 0) {
            BigDecimal giftAmount = rule.getGiftAmount();
            if (giftAmount != null && giftAmount.signum() > 0) {
                String giftLabel = activity != null ? activity.getString(R.string.customer_recharge_gift) : "";
                sb.append("  ").append(giftLabel).append(' ')
                        .append(AppConstants.currencySymbol).append(NumberUtils.formatDefault(giftAmount));
            }
        } else if (!TextUtils.isEmpty(rule.getGiftShoppingCardRuleName())) {
            // Any other gift type appends the gift card rule name and ignores any gift amount.
            sb.append("  + ").append(rule.getGiftShoppingCardRuleName());
        }
        return sb.toString();
    }
}
