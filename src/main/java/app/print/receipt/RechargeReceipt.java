/*
 * Builds receipt lines for a customer balance recharge, a refund, or a balance return, which is
 * chosen when rechargeAmount is negative. The constructor captures the amounts, the time and the
 * login cashier. The setters supply the charge rule, pay type, mode, guiders and shopping cards
 * before toPrintStrings; a null rule, guider list or card list is handled. toPrintStrings stores
 * the printer and a fresh LineWrapper, then joins the header, the operator block, the amount block
 * and a footer. The amount block derives the balance after the recharge from the rule's recharge
 * and gift targets, and lists the customer's usable shopping cards.
 */
package app.print.receipt;

import app.data.dao.PromotionCouponDao;
import app.data.dao.ShoppingCardDao;
import app.log.Logger;
import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.DateUtil;
import app.util.DeviceUtil;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;
import cn.garravan.valririo.sync.entity.SyncShoppingCardRule;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.ChargeRule;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkPromotionCoupon;
import cn.valririo.www.vo.SdkShoppingCard;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class RechargeReceipt extends ReceiptPrinterBase {

    private ChargeRule chargeRule;
    private List<SdkGuider> guiders;
    private SdkCustomer customer;
    private BigDecimal beforeAmount;
    private BigDecimal rechargeAmount;
    private BigDecimal giftAmount;
    private String time;
    /**
     * 0 selects recharge wording and 1 selects refund wording in both blocks; the default is 0.
     */
    private int mode = 0;
    private String payType;
    private List<SdkShoppingCard> shoppingCards;
    private SdkCashier cashier;
    private LineWrapper lineBuilder;

    public RechargeReceipt(CashierData cashierData, SdkCustomer customer, BigDecimal beforeAmount, BigDecimal rechargeAmount, BigDecimal giftAmount, String time) {
        this.customer = customer;
        this.beforeAmount = beforeAmount;
        this.rechargeAmount = rechargeAmount;
        this.giftAmount = giftAmount;
        this.time = time;
        this.cashier = cashierData.getLoginCashier().deepCopy();
    }

    private ArrayList<String> buildAmountLines() {
        ArrayList<String> strings = new ArrayList<>();

        strings.add(getResourceString(R.string.car_num_str) + customer.getNumber() + printer.newLineString);
        // The before-amount label follows mode even on the balance-return path.
        if (mode == 1) {
            strings.add(getResourceString(R.string.before_refund_money_str) + beforeAmount.setScale(2, RoundingMode.HALF_UP) + printer.newLineString);
        } else {
            strings.add(getResourceString(R.string.before_money_str) + beforeAmount.setScale(2, RoundingMode.HALF_UP) + printer.newLineString);
        }

        // A negative amount is a balance return. Only the signed amount and the pay type are
        // added, and the gift, target, after-balance and shopping-card lines are all skipped,
        // including the separator.
        if (rechargeAmount.compareTo(BigDecimal.ZERO) < 0) {
            //余额退款
            strings.add(getResourceString(R.string.customer_balance_return_amount) + rechargeAmount.setScale(2, RoundingMode.HALF_UP) + "(" + payType + ")" + printer.newLineString);
        } else {
            if (mode == 0) {
                strings.add(getResourceString(R.string.recharge_money_str) + rechargeAmount.setScale(2, RoundingMode.HALF_UP) + printer.newLineString);
            } else if (mode == 1) {
                strings.add(getResourceString(R.string.refund_money_str) + rechargeAmount.setScale(2, RoundingMode.HALF_UP) + printer.newLineString);
            }

            // Gift type 4 hides the plain gift amount, because that case prints a packs reward
            // line further down instead.
            if (chargeRule == null || chargeRule.getGiftType() != 4) {
                strings.add(getResourceString(R.string.gift_money_str) + giftAmount.setScale(2, RoundingMode.HALF_UP) + printer.newLineString);
            }
            Logger.error("chargeRule = " + chargeRule);
            Logger.error("sdkShoppingCards = " + shoppingCards);
            // finalAmount starts from customer.getMoney() and only gains the parts that go to the
            // general balance: the recharge when chargeType is 0, the gift when giftType is 0 or
            // 4, and both when there is no rule. For example, with money 100, recharge 50 and gift
            // 10: chargeType 0 with giftType 1 prints 150, chargeType 1 with giftType 0 prints
            // 110, and no rule prints 160.
            BigDecimal finalAmount = customer.getMoney();
            // 看充值到哪个里面去
            if (chargeRule != null) {
                if (chargeRule.getChargeType() == 0) {
                    finalAmount = finalAmount.add(rechargeAmount);
                    strings.add(getResourceString(R.string.recharge_money_to) + "[" + getResourceString(R.string.recharge_gen) + "]" + printer.newLineString);
                } else {
                    // Any chargeType other than 0 names the shopping-card rule as the recharge
                    // target.
                    strings.add(getResourceString(R.string.recharge_money_to) + "[" + chargeRule.getChargeShoppingCardRuleName() + "]" + printer.newLineString);
                }
                // 看赠送到哪个里面去
                if (chargeRule.getGiftType() == 0) {
                    finalAmount = finalAmount.add(giftAmount);
                    strings.add(getResourceString(R.string.gift_money_to) + "[" + getResourceString(R.string.recharge_gen) + "]" + printer.newLineString);
                } else if (chargeRule.getGiftType() == 1) {
                    strings.add(getResourceString(R.string.gift_money_to) + "[" + chargeRule.getGiftShoppingCardRuleName() + "]" + printer.newLineString);
                } else if (chargeRule.getGiftType() == 2) {
                    strings.add(getResourceString(R.string.customer_rewrad) + NumberUtils.formatDefault(chargeRule.getGiftPoint()) + getResourceString(R.string.customer_point) + printer.newLineString);
                } else if (chargeRule.getGiftType() == 3) {
                    // The coupon is looked up by uid. The first match's name is printed, and when
                    // nothing matches the line ends at the coupon label.
                    List<SdkPromotionCoupon> coupons = PromotionCouponDao.getInstance().query("uid=?", new String[]{chargeRule.getGiftCouponUid() + ""});
                    if (coupons != null && coupons.size() > 0) {
                        strings.add(getResourceString(R.string.customer_rewrad) + getResourceString(R.string.customer_coupons) + "[" + coupons.get(0).getName() + "]" + printer.newLineString);
                    } else {
                        strings.add(getResourceString(R.string.customer_rewrad) + getResourceString(R.string.customer_coupons) + printer.newLineString);
                    }
                } else if (chargeRule.getGiftType() == 4) {
                    finalAmount = finalAmount.add(giftAmount);
                    strings.add(getResourceString(R.string.customer_rewrad) + getResourceString(R.string.customer_packs) + printer.newLineString);
                }
            } else {
                // 如果没有充值规则的话，代表充值到 余额 里面去
                finalAmount = finalAmount.add(rechargeAmount).add(giftAmount);
            }

            if (mode == 0) {
                strings.add(getResourceString(R.string.after_money_str) + finalAmount.setScale(2, RoundingMode.HALF_UP) + printer.newLineString);
                strings.add(getResourceString(R.string.recharge_type_str) + payType + printer.newLineString);
            } else {
                strings.add(getResourceString(R.string.after_refund_money_str) + finalAmount.setScale(2, RoundingMode.HALF_UP) + printer.newLineString);
                strings.add(getResourceString(R.string.refund_type_str) + payType + printer.newLineString);
            }

            strings.add(lineBuilder.getSeparatorLine());

            if (shoppingCards != null && shoppingCards.size() > 0) {
                strings.add(getResourceString(R.string.have_shopping_cards) + printer.newLineString);
                for (SdkShoppingCard scItem : shoppingCards) {
                    String expDataTime = scItem.getExpireDateTime();
                    String currentTime = DateUtil.getCurrentDateTime();
                    // A card is skipped unless enabled is 1, its balance is above zero, and its
                    // expiry is empty or not before now. Expiry and the current time are compared
                    // as strings, so they must share a format that sorts in time order.
                    if (scItem.getEnable() != 1 || !(scItem.getBalance().compareTo(BigDecimal.ZERO) > 0) || !(StringUtil.isNullOrEmpty(expDataTime) || expDataTime.compareTo(currentTime) >= 0)) {
                        continue;
                    }
                    // A card is printed only if its rule is found with enable=1, and the first
                    // rule's name heads the card's lines.
                    List<SyncShoppingCardRule> shoppingCardRules = ShoppingCardDao.getInstance().query("uid=? AND enable=1", new String[]{scItem.getShoppingCardRuleUid() + ""});
                    if (shoppingCardRules.size() > 0) {
                        // The validity start falls back to the purchase time when no start-use
                        // time is set. Both dates are cut to their first 10 characters, and an
                        // empty expiry prints the unlimited text.
                        String statDate = scItem.getStartUseDateTime();
                        if (StringUtil.isNullOrEmpty(statDate)) {
                            statDate = scItem.getPurchaseDateTime();
                        }

                        if (!StringUtil.isNullOrEmpty(statDate) && statDate.length() > 10) {
                            statDate = statDate.substring(0, 10);
                        }

                        if (StringUtil.isNullOrEmpty(expDataTime)) {
                            expDataTime = getResourceString(R.string.exp_unlimited);
                        } else if (expDataTime.length() > 10) {
                            expDataTime = expDataTime.substring(0, 10);
                        }
                        strings.add(shoppingCardRules.get(0).getName() + "  " + getResourceString(R.string.balance_str) + scItem.getBalance() + printer.newLineString);
                        strings.add(getResourceString(R.string.validity_date) + statDate + " -- " + expDataTime + printer.newLineString);
                    }
                }

                // The closing separator is added whenever the list is non-empty, even if every
                // card was filtered out, which leaves the heading on its own.
                strings.add(lineBuilder.getSeparatorLine());
            }

        }

        return strings;
    }

    public String getPayType() {
        return payType;
    }

    public ArrayList<String> buildOperatorLines() {
        ArrayList<String> strings = new ArrayList<>();

        // The heading follows the same rule as the amount block: a negative amount gives the
        // balance-return title, otherwise mode 0 or 1 picks recharge or refund.
        if (rechargeAmount.compareTo(BigDecimal.ZERO) < 0) {
            strings.addAll(lineBuilder.getHeadingLines(getResourceString(R.string.customer_balance_return)));
        } else {
            if (mode == 0) {
                strings.addAll(lineBuilder.getHeadingLines(getResourceString(R.string.customer_recharge)));
            } else if (mode == 1) {
                strings.addAll(lineBuilder.getHeadingLines(getResourceString(R.string.customer_refund_str)));
            }
        }

        String cashierStr = cashier.getName() + "-" + cashier.getJobNumber();
        strings.add(getResourceString(R.string.cashier_str) + cashierStr + printer.newLineString);

        StringBuilder guidersString = new StringBuilder(32);
        // With no guiders, both halves print the null_str text.
        if (ListUtils.isNullOrEmpty(guiders)) {
            guidersString.append(getResourceString(R.string.null_str) + "/" + getResourceString(R.string.null_str));
        } else {
            for (SdkGuider guider : guiders) {
                guidersString.append(guider.getName() + "/" + guider.getJobNumber());
                guidersString.append(", ");
            }
            // 去掉最后一个逗号
            guidersString.delete(guidersString.length() - 2, guidersString.length());
        }
        strings.add(getResourceString(R.string.guider) + ": " + guidersString + printer.newLineString);

        strings.add(getResourceString(R.string.num_str) + DateUtil.getDateTimeSerialNumber() + printer.newLineString);
        // Unlike the receipt number, the printed time is the one passed to the constructor.
        strings.add(getResourceString(R.string.time_str) + ": " + time + printer.newLineString);
        strings.add(lineBuilder.getSeparatorLine());

        return strings;
    }

    public void setChargeRule(ChargeRule chargeRule) {
        this.chargeRule = chargeRule;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setGuiders(List<SdkGuider> guiders) {
        this.guiders = guiders;
    }

    public void setShoppingCards(List<SdkShoppingCard> shoppingCards) {
        this.shoppingCards = shoppingCards;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        lineBuilder = new LineWrapper(printer);

        ArrayList<String> strings = new ArrayList<>();
        strings.addAll(lineBuilder.getHeaderLines());
        strings.addAll(buildOperatorLines());
        strings.addAll(buildAmountLines());

        // The footer flag is false when DeviceUtil.isEnLocalVersion() is true, and true otherwise.
        if (DeviceUtil.isEnLocalVersion()) {
            strings.addAll(lineBuilder.getFooterLines(false));
        } else {
            strings.addAll(lineBuilder.getFooterLines(true));
        }

        return strings;
    }
}
