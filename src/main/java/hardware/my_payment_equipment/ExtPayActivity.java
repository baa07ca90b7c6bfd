package hardware.my_payment_equipment;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

import app.log.Logger;
import cn.valririo.www.android_phone_pos.base.BaseExtPayActivity;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.payment_equipment.PayResult;
import cn.valririo.www.hardware.payment_equipment.PaymentCallback;
import cn.valririo.www.hardware.payment_equipment.PaymentData;
import cn.valririo.www.hardware.payment_equipment.PaymentEquipment;

/**
 * The external pay screen that ExtPayLauncher starts (always with request code 16841). The extra
 * "operation" says what to do: a payment ("payData", PaymentData; the operation is the caller's
 * request code), 16843 reverse ("reverseData"), 16844 query ("queryData"), 16846 refund
 * ("refundData"), 16847 settlement, 16848 reprint ("reprintData").
 * <p>
 * A payment goes to the payment equipment of the edition (ManagerApp.initHelper
 * .createPaymentEquipment). The result comes back under "payResultData" (PayResult): RESULT_OK
 * with resultCode 0 when the equipment reports SUCCESS, otherwise result 0 with resultCode -1 and
 * the reason. Without equipment, and for the operations the equipment interface has no call for,
 * the screen reports that the pay module could not be called, as the back key does.
 */
public class ExtPayActivity extends BaseExtPayActivity {

    public static final int OP_REVERSE = 16843;
    public static final int OP_QUERY = 16844;
    public static final int OP_REFUND = 16846;
    public static final int OP_SETTLEMENT = 16847;
    public static final int OP_REPRINT = 16848;

    private static final String PAY_MODULE_ERROR = "调用支付模块失败";

    private boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int operation = intent.getIntExtra("operation", 0);
        Serializable payData = intent.getSerializableExtra("payData");
        Logger.printChunked("ExtPayActivity operation = " + operation);

        PaymentEquipment equipment = ManagerApp.initHelper == null ? null
                : ManagerApp.initHelper.createPaymentEquipment(this);
        if (equipment == null || !(payData instanceof PaymentData)) {
            finishWithResult(RESULT_CANCELED, -1, PAY_MODULE_ERROR, null);
            return;
        }

        final PaymentData data = (PaymentData) payData;
        equipment.pay(data, new PaymentCallback() {
            @Override
            public void onPayment(String orderNo, String vendorOrderNo, final String state) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("SUCCESS".equalsIgnoreCase(state)) {
                            finishWithResult(RESULT_OK, 0, null, data);
                        } else {
                            finishWithResult(RESULT_CANCELED, -1, state, data);
                        }
                    }
                });
            }

            @Override
            public void onError(String orderNo, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishWithResult(RESULT_CANCELED, -1, message, data);
                    }
                });
            }
        });
    }

    private void finishWithResult(int activityResult, int resultCode, String message, PaymentData data) {
        if (finished) {
            return;
        }
        finished = true;
        PayResult payResult = new PayResult();
        payResult.setResultCode(resultCode);
        payResult.setStatus(resultCode == 0 ? 0 : -1);
        payResult.setErrorMsg(message);
        if (resultCode == 0 && data != null) {
            payResult.setPaidAmount(data.getAmount());
        }
        Intent result = new Intent();
        result.putExtra("payResultData", payResult);
        setResult(activityResult, result);
        finish();
    }
}
