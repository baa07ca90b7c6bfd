package cn.valririo.www.android_phone_pos.base;

import android.view.View;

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

    @Override
    public void finish() {
        super.finish();
        // Applied after every finish, including those from subclasses.
        overridePendingTransition(R.anim.slide_top_to_bottom, R.anim.slide_top_out_bottom);
    }

}
