/*
 * Offers two refund modes and returns the picked one as an int extra. Both buttons go through
 * choose, which sets the result and closes the screen.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 退货方式：按原单退货（"refundMode" 1）或无单退货（2）。The choice comes back with RESULT_OK
 * (request 171); close returns RESULT_CANCELED.
 */
public class PopRefundModeActivity extends PopBaseActivity {

    /**
     * These values are what the caller reads under "refundMode", so changing them changes what it
     * receives.
     */
    public static final int MODE_BY_TICKET = 1;
    public static final int MODE_WITHOUT_TICKET = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_refund_mode);

        findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close leaves without any refundMode extra.
                finishWithCancel();
            }
        });
        findViewById(R.id.by_ticket_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(MODE_BY_TICKET);
            }
        });
        findViewById(R.id.without_ticket_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(MODE_WITHOUT_TICKET);
            }
        });
    }

    /**
     * The result is set before finish, so the caller gets RESULT_OK together with the mode. The
     * screen closes after a single choice.
     */
    private void choose(int mode) {
        Intent data = new Intent();
        data.putExtra("refundMode", mode);
        setResult(RESULT_OK, data);
        finish();
    }
}
