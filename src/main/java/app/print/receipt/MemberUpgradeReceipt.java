/*
 * Prints a membership upgrade or renewal receipt. toPrintStrings stores the printer and creates
 * the LineWrapper, then joins the store header, the cashier block from buildCashierLines, the
 * member block from buildMemberLines and a footer. Both builders read printer and helper, so they
 * only work after toPrintStrings has set them.
 */
package app.print.receipt;

import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;

import app.util.DateUtil;
import app.util.DeviceUtil;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;

import java.util.ArrayList;

/**
 * 会员升级打印类
 */
public class MemberUpgradeReceipt extends ReceiptPrinterBase {
    /**
     * 业务类型
     * <p>默认值为0。1为会员续费。</p>
     */
    private int type = 0;
    /**
     * Rebuilt for the current printer on each toPrintStrings call.
     */
    private LineWrapper helper;
    /**
     * Supplied through setRechargeType before printing; if it is never set, string concatenation
     * prints the word null on the recharge line.
     */
    private String rechargeType;

    private SdkCustomerCategory customerCategory;
    private SdkCustomer customer;
    private SdkCashier cashier;

    /**
     * 构造
     * @param type 业务类型
     * @param cashier 收银员
     * @param customer 会员
     * @param customerCategory 会员分类
     */
    public MemberUpgradeReceipt(int type, SdkCashier cashier, SdkCustomer customer, SdkCustomerCategory customerCategory) {
        this.type = type;
        this.cashier = cashier;
        this.customer = customer;
        this.customerCategory = customerCategory;
    }

    private ArrayList<String> buildMemberLines() {
        ArrayList<String> results = new ArrayList<>();

        results.add(getResourceString(R.string.car_num_str) + customer.getNumber() + printer.lineBreak);
        SdkCustomerCategory beforeForm = customer.getSdkCustomerCategory();
        // A member with no current category shows "无" as the previous level.
        results.add(getResourceString(R.string.before_level_name) + (beforeForm != null ? beforeForm.getName() : "无") + printer.lineBreak);
        results.add(getResourceString(R.string.after_level_name) + customerCategory.getName() + printer.lineBreak);

        // The upgrade amount is the target category's purchase amount in plain notation, so 1E+2
        // prints as 100.
        results.add(getResourceString(R.string.money_to_upgrade) + customerCategory.getPurchaseAmount().toPlainString() + printer.lineBreak);
        results.add(getResourceString(R.string.recharge_type_str) + rechargeType + printer.lineBreak);

        results.add(helper.getDividerLine());

        return results;
    }

    public String getRechargeType() {
        return rechargeType;
    }

    public ArrayList<String> buildCashierLines() {
        ArrayList<String> results = new ArrayList<>();

        String upgradeStr = getResourceString(R.string.customer_pay_upgrade);
        // Type 1 switches the title from the upgrade text to the renewal text; any other value
        // keeps the upgrade title.
        if (type == 1) {
            upgradeStr = getResourceString(R.string.customer_pay_to_renew);
        }

        results.addAll(helper.buildTitleLines(upgradeStr));

        String name = cashier.getName();
        String jobNumber = cashier.getJobNumber();

        // The cashier appears as name and job number joined by a hyphen.
        results.add(getResourceString(R.string.cashier_str) + name + "-" + jobNumber + printer.lineBreak);
        results.add(getResourceString(R.string.num_str) + DateUtil.getSerialNumber() + printer.lineBreak);
        results.add(getResourceString(R.string.time_str) + ": " + DateUtil.getCurrentDateTime() + printer.lineBreak);

        results.add(helper.getDividerLine());

        return results;
    }

    public void setRechargeType(String rechargeType) {
        this.rechargeType = rechargeType;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        helper = new LineWrapper(printer);

        ArrayList<String> result = new ArrayList<>();

        result.addAll(helper.buildStoreHeader());
        result.addAll(buildCashierLines());
        result.addAll(buildMemberLines());
        // On models flagged by DeviceUtil.isSpecialModel, the footer is built with false instead
        // of true.
        if (DeviceUtil.isSpecialModel()) {
            result.addAll(helper.buildFooterLines(false));
        } else {
            result.addAll(helper.buildFooterLines(true));
        }

        return result;
    }
}
