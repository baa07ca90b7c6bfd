/*
 * Launches the external payment screen for a sale's payment, query, refund, reprint, reversal or
 * settlement, and always asks for a result with request code 16841. Query, refund, reprint and
 * reversal first load the stored third-party payment records for the account from
 * ThirdPartyPaymentTable. They then fill a PaymentRequest variant from the first record and attach
 * the whole list. Payment builds a PaymentData from the caller's values without any table lookup,
 * and settlement sends only the operation. The "operation" extra tells the external screen which
 * action to run, and each action's data goes under its own extra key.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.app.Activity;
import android.content.Intent;

import app.data.dao.ThirdPartyPaymentTable;
import app.log.Logger;
import app.util.DeviceUtil;
import app.common.util.ViewUtil;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.hardware.payment_equipment.PaymentData;
import cn.valririo.www.hardware.payment_equipment.PaymentQueryData;
import cn.valririo.www.hardware.payment_equipment.PaymentRefundData;
import cn.valririo.www.hardware.payment_equipment.PaymentReprintData;
import cn.valririo.www.hardware.payment_equipment.PaymentRequest;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkTicketDeliveryType;

import hardware.my_payment_equipment.ExtPayActivity;

import java.math.BigDecimal;
import java.util.List;

public class ExtPayLauncher {
    /**
     * Asks the external screen for the state of an earlier payment on orderNo.
     */
    public static void startQuery(BaseActivity activity, String accountId, long orderNo) {
        // Selects only the account's records whose status column is 0.
        List<SdkThirdPartyPayment> payments = ThirdPartyPaymentTable.getInstance().queryPayments("sn=? AND status=?", new String[]{accountId, String.valueOf(0)});
        // With no matching record nothing is launched and no message is shown, so the caller gets
        // no result callback.
        if (payments.size() > 0) {
            Intent intent = new Intent(activity, ExtPayActivity.class);
            PaymentRequest queryData = new PaymentQueryData();
            // Only the first record supplies payUid and the two reserve fields, although every
            // matching record is attached by setPayments.
            queryData.setPayUid(payments.get(0).getPayUid());
            Logger.error("ext_pay", "pauUId === "+payments.get(0).getPayUid());
            queryData.setDeviceId(DeviceUtil.getDeviceId());
            queryData.setOrderNo(orderNo + "");

            queryData.setPayments(payments);

            queryData.setReserve1(payments.get(0).getReserve1());
            queryData.setReserve2(payments.get(0).getReserve2());

            intent.putExtra("queryData", queryData);
            intent.putExtra("operation", ExtPayActivity.OP_QUERY);
            // Every launch here uses this one request code, so a result handler cannot tell the
            // operations apart by request code alone.
            activity.startActivityForResult(intent, 16841);
        }
    }

    /**
     * Refunds amount on orderNo through the account's active record, with payCode marking the
     * refund type.
     */
    public static void startRefund(Activity activity, String accountId, long orderNo, BigDecimal amount, int payCode) {
        Logger.printChunked("startRefund");
        List<SdkThirdPartyPayment> payments = ThirdPartyPaymentTable.getInstance().queryPayments("sn=? AND status=?", new String[]{accountId, String.valueOf(0)});
        Logger.printChunked("thirdPartyPayments = " + payments);
        if (payments.size() > 0) {
            Intent intent = new Intent(activity, ExtPayActivity.class);
            PaymentRequest refundData = new PaymentRefundData();
            refundData.setOrderNo(orderNo + "");
            refundData.setAmount(amount);
            refundData.setPayUid(payments.get(0).getPayUid());

            refundData.setDeviceId(DeviceUtil.getDeviceId());
            // This changes the first loaded record object itself, so the attached list carries the
            // refund's pay code; it is also sent separately as refundType.
            payments.get(0).setPayCode(payCode);
            refundData.setPayments(payments);
            refundData.setReserve1(payments.get(0).getReserve1());
            refundData.setReserve2(payments.get(0).getReserve2());

            intent.putExtra("refundData", refundData);
            intent.putExtra("refundType", payCode);
            intent.putExtra("operation", ExtPayActivity.OP_REFUND);
            activity.startActivityForResult(intent, 16841);
        } else {
            ((BaseActivity) activity).showToastText(ViewUtil.getString2(R.string.online_refund_again_warn));
        }
    }

    /**
     * Reprint filters on sn alone, so records of any status qualify, unlike query, refund and
     * reverse.
     */
    public static void startReprint(Activity activity, String accountId, long orderNo, int payCode) {
        List<SdkThirdPartyPayment> payments = ThirdPartyPaymentTable.getInstance().queryPayments("sn=?", new String[]{accountId});
        Logger.printChunked("thirdPartyPayments = " + payments);
        if (payments.size() > 0) {
            Intent intent = new Intent(activity, ExtPayActivity.class);
            PaymentRequest reprintData = new PaymentReprintData();
            reprintData.setOrderNo(orderNo + "");
            reprintData.setPayUid(payments.get(0).getPayUid());
            reprintData.setDeviceId(DeviceUtil.getDeviceId());

            reprintData.setPayments(payments);
            reprintData.setReserve1(payments.get(0).getReserve1());
            reprintData.setReserve2(payments.get(0).getReserve2());

            intent.putExtra("reprintData", reprintData);
            intent.putExtra("reprintType", payCode);
            intent.putExtra("operation", ExtPayActivity.OP_REPRINT);
            activity.startActivityForResult(intent, 16841);
        }
    }

    /**
     * Reverses amount on orderNo; it is built like a refund but uses the base PaymentRequest type
     * and the reverse keys.
     */
    public static void startReverse(BaseActivity activity, String accountId, long orderNo, BigDecimal amount, int payCode) {
        Logger.printChunked("startReverse");
        List<SdkThirdPartyPayment> payments = ThirdPartyPaymentTable.getInstance().queryPayments("sn=? AND status=?", new String[]{accountId, String.valueOf(0)});
        Logger.printChunked("thirdPartyPayments = " + payments);
        if (payments.size() > 0) {
            Intent intent = new Intent(activity, ExtPayActivity.class);
            PaymentRequest reverseData = new PaymentRequest();
            reverseData.setOrderNo(orderNo + "");
            reverseData.setAmount(amount);
            reverseData.setPayUid(payments.get(0).getPayUid());

            reverseData.setDeviceId(DeviceUtil.getDeviceId());

            payments.get(0).setPayCode(payCode);
            reverseData.setPayments(payments);
            reverseData.setReserve1(payments.get(0).getReserve1());
            reverseData.setReserve2(payments.get(0).getReserve2());

            intent.putExtra("reverseData", reverseData);
            intent.putExtra("reverseType", payCode);
            intent.putExtra("operation", ExtPayActivity.OP_REVERSE);
            activity.startActivityForResult(intent, 16841);
        }
    }

    /**
     * Settlement carries no order, amount or payment record, only the operation code.
     */
    public static void startSettlement(Activity activity) {
        Intent intent = new Intent(activity, ExtPayActivity.class);
        intent.putExtra("operation", ExtPayActivity.OP_SETTLEMENT);
        activity.startActivityForResult(intent, 16841);
    }

    /**
     * Here the "operation" extra is the caller's requestCode rather than an ExtPayActivity
     * constant, while the activity request code is still 16841.
     */
    public static void startPayment(BaseActivity activity, long orderNo, BigDecimal amount, SdkCustomerPayMethod payMethod, String barcode, String authCode, int requestCode) {
        PaymentData payData = new PaymentData();

        payData.setAmount(amount);
        Logger.printChunked("payData.amount = " + payData.getAmount());
        payData.setOrderNo(orderNo + "");

        payData.setPayMethod(payMethod);
        // A null barcode is replaced with a fixed label; authCode is passed through unchanged,
        // null included.
        payData.setBarcode(barcode == null ? "示例移动收银" : barcode);
        payData.setAuthCode(authCode);

        Intent intent = new Intent(activity, ExtPayActivity.class);
        intent.putExtra("payData", payData);
        intent.putExtra("operation", requestCode);
        activity.startActivityForResult(intent, 16841);
    }

    /**
     * Same request as startPayment, plus the ticket delivery type under its own extra.
     */
    public static void startPaymentWithDelivery(BaseActivity activity, long orderNo, BigDecimal amount, SdkCustomerPayMethod payMethod, String barcode, String authCode, int requestCode, SdkTicketDeliveryType sdkTicketDeliveryType) {
        PaymentData payData = new PaymentData();

        payData.setAmount(amount);
        Logger.printChunked("payData.amount = " + payData.getAmount());
        payData.setOrderNo(orderNo + "");

        payData.setPayMethod(payMethod);
        payData.setBarcode(barcode == null ? "示例移动收银" : barcode);
        payData.setAuthCode(authCode);

        Intent intent = new Intent(activity, ExtPayActivity.class);
        intent.putExtra("payData", payData);
        intent.putExtra("operation", requestCode);
        intent.putExtra("sdkTicketDeliveryType", sdkTicketDeliveryType);
        activity.startActivityForResult(intent, 16841);
    }

}
