package cn.valririo.www.android_phone_pos.activity.hang;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * 搜索台位取单（request 53）：the table pick-up list opened with the keyword box focused and the
 * soft keyboard up, so a table can be found by typing its name.
 */
public class HangTableSearchActivity extends HangTableGetActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keywordEt.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
}
