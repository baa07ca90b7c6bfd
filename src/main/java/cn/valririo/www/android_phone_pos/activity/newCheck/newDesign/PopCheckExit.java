/*
 * Shows the exit choice for a stock count and reports it only through the activity result code.
 * Each of the three buttons sets a result and closes; nothing is stored or cleared here.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.os.Bundle;
import android.view.View;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 退出盘点（request 193）："退出" returns RESULT_OK, "退出并清除缓存" returns result 1 (the checking
 * screen asks once more before clearing), cancel returns RESULT_CANCELED.
 */
public class PopCheckExit extends PopBaseActivity {

    /**
     * The calling screen reads 1 as exit-and-clear. It differs from RESULT_OK (-1) and
     * RESULT_CANCELED (0), so changing it to either of those would make two of the buttons report
     * the same choice.
     */
    public static final int RESULT_EXIT_AND_CLEAR = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_check_exit);

        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        findViewById(R.id.exit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.exit_clear_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_EXIT_AND_CLEAR);
                finish();
            }
        });
    }
}
