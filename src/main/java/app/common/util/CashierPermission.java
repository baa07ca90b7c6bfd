/*
 * Decides whether a cashier may use a feature identified by a permission string, and exposes those
 * strings through getters on one shared instance. hasAuth looks up the permission list for the
 * cashier's role in RoleAuthRepository and grants a key only when that list holds it. A child key
 * such as saleEdit also needs its parent key, such as sale. hasCurrentAuth runs the same check for
 * the cashier read from RamState. The keys are the same strings UserRoleApi sends when saving a
 * cashier.
 */
package app.common.util;

import app.data.dao.RoleAuthRepository;

import cn.valririo.www.app.RamState;
import cn.valririo.www.vo.SdkCashier;

import app.log.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CashierPermission {

    /**
     * Permission keys are plain strings compared with equals against the role's list, and each
     * getter below returns one of them unchanged.
     */
    private static String createOrderAuth = "createOrder";

    private static String customerAuth = "customer";
    private static String customerEditAuth = "customerEdit";
    private static String customerRepaymentAuth = "customerRepayment";

    private static String productAuth = "product";
    private static String productEditAuth = "productEdit";
    private static String productReadAuth = "productRead";

    private static String billAuth = "bill";

    private static String saleAuth = "sale";
    private static String saleReadAuth = "saleRead";
    private static String saleCancelAuth = "saleCancel";
    private static String saleEditAuth = "saleEdit";
    private static String saleSellAuth = "saleSell";
    private static String saleReceiptAuth = "saleReceipt";
    private static String saleWriteAuth = "saleWrite";

    private static String pendingOrderAuth = "pendingOrder";
    private static String pendingOrderConfirmAuth = "pendingOrderConfirm";
    private static String pendingOrderEditAuth = "pendingOrderEdit";

    private static String settingAuth = "setting";
    private static String settingUserAuth = "settingUser";
    private static String settingPrintAuth = "settingPrint";

    /**
     * Single shared instance; the private constructor forces callers to go through this field.
     */
    public static final CashierPermission instance = new CashierPermission();

    private CashierPermission() {
    }

    /**
     * Returns false for a null cashier, a null or empty key, or a cashier whose enable flag is 0,
     * all before the repository is consulted.
     */
    public final boolean hasAuth(@Nullable SdkCashier cashier, @Nullable String auth) {
        if (cashier == null || (auth == null || auth.length() == 0)) return false;
        if (cashier.getEnable() == 0) return false;
        Logger.printConcatenated("user roleUid ===", cashier.getRoleUid());

        // The role's permission list is fetched on every call, and a key missing from it denies
        // access before any parent rule is looked at.
        var myAuthList = RoleAuthRepository.getInstance().getAuthsByRoleUid(cashier.getRoleUid());
        if (myAuthList.isEmpty() || !myAuthList.contains(auth)) return false;

        // 子权限还需要拥有对应的父权限
        if (auth.equals(customerEditAuth) || auth.equals(customerRepaymentAuth)) {
            // Example: a role holding customerEdit but not customer is refused here, while a role
            // holding both gets true.
            if (myAuthList.contains(customerAuth)) {
                return true;
            }
            return false;
        }

        if (auth.equals(productEditAuth) || auth.equals(productReadAuth)) {
            if (myAuthList.contains(productAuth)) {
                return true;
            }
            return false;
        }

        // Six sale child keys share the one parent sale, so a role with saleEdit and sale gets
        // true, and a role with saleEdit alone gets false.
        if (auth.equals(saleReadAuth) || auth.equals(saleCancelAuth)
                || auth.equals(saleEditAuth) || auth.equals(saleSellAuth)
                || auth.equals(saleReceiptAuth) || auth.equals(saleWriteAuth)) {
            if (myAuthList.contains(saleAuth)) {
                return true;
            }
            return false;
        }

        if (auth.equals(pendingOrderConfirmAuth) || auth.equals(pendingOrderEditAuth)) {
            if (myAuthList.contains(pendingOrderAuth)) {
                return true;
            }
            return false;
        }


        if (auth.equals(settingUserAuth) || auth.equals(settingPrintAuth)) {
            if (myAuthList.contains(settingAuth)) {
                return true;
            }
            return false;
        }

        // Keys outside the child groups, such as createOrder, bill and the parent keys themselves,
        // are granted once they are found in the list.
        return true;
    }

    /**
     * Reads the logged-in cashier on each call, so the answer follows whoever is logged in at that
     * moment; if the lookup returns null, hasAuth yields false.
     */
    public final boolean hasCurrentAuth(@Nullable String auth) {
        var cashier = RamState.cashierData.getLoginCashier();
        return hasAuth(cashier, auth);
    }

    @NotNull
    public final String getCreateOrderAuth() {
        return createOrderAuth;
    }

    @NotNull
    public final String getCustomerAuth() {
        return customerAuth;
    }

    @NotNull
    public final String getCustomerEditAuth() {
        return customerEditAuth;
    }

    @NotNull
    public final String getCustomerRepaymentAuth() {
        return customerRepaymentAuth;
    }

    @NotNull
    public final String getProductAuth() {
        return productAuth;
    }

    @NotNull
    public final String getProductEditAuth() {
        return productEditAuth;
    }

    @NotNull
    public final String getProductReadAuth() {
        return productReadAuth;
    }


    @NotNull
    public final String getBillAuth() {
        return billAuth;
    }

    @NotNull
    public final String getSaleAuth() {
        return saleAuth;
    }

    @NotNull
    public final String getSaleReadAuth() {
        return saleReadAuth;
    }

    @NotNull
    public final String getSaleCancelAuth() {
        return saleCancelAuth;
    }

    @NotNull
    public final String getSaleEditAuth() {
        return saleEditAuth;
    }

    @NotNull
    public final String getSaleSellAuth() {
        return saleSellAuth;
    }

    @NotNull
    public final String getSaleReceiptAuth() {
        return saleReceiptAuth;
    }

    @NotNull
    public final String getSaleWriteAuth() {
        return saleWriteAuth;
    }

    @NotNull
    public final String getPendingOrderAuth() {
        return pendingOrderAuth;
    }

    @NotNull
    public final String getPendingOrderConfirmAuth() {
        return pendingOrderConfirmAuth;
    }

    @NotNull
    public final String getPendingOrderEditAuth() {
        return pendingOrderEditAuth;
    }

    @NotNull
    public final String getSettingAuth() {
        return settingAuth;
    }

    @NotNull
    public final String getSettingUserAuth() {
        return settingUserAuth;
    }

    @NotNull
    public final String getSettingPrintAuth() {
        return settingPrintAuth;
    }

}
