package cn.valririo.www.android_phone_pos.base;

import android.view.View;
import android.view.WindowManager;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class PopBaseActivity extends BaseActivity {

    @Override
    protected void onResume() {
        super.onResume();
        // Any click that reaches the decor view cancels and closes the screen.
        getWindow().getDecorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Spreads the pop window over the whole screen, so a touch outside the content lands on the
     * decor view and closes the screen (see onResume).
     */
    protected void initPopWindow() {
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after every finish, including those from subclasses.
        overridePendingTransition(R.anim.slide_top_to_bottom, R.anim.slide_top_out_bottom);
    }

}
