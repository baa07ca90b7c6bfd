package cn.valririo.www.android_phone_pos.activity.loginout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.common.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 注册前选择行业（request 227）。The chosen industry is kept in {@link #chosenIndustry} for the
 * shop step of the registration, then the registration opens (request 3); the new account's
 * "account" and "password" are passed back with RESULT_OK so the login screen signs in.
 */
public class IndustryActivity extends BaseActivity {

    /** The industry names, as the user record carries them (see IndustryChecks). */
    public static final String[] INDUSTRIES = {
        "零售行业", "批发行业", "服装鞋帽", "母婴行业", "生鲜称重", "餐饮行业", "美业休闲", "生活服务版本"
    };

    /** The industry picked here, read by Regist2Activity; null when registration started elsewhere. */
    public static String chosenIndustry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_industry);

        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        ListView listView = findViewById(R.id.industry_ls);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, INDUSTRIES));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chosenIndustry = INDUSTRIES[position];
                ActivityNavigator.openRegist1(IndustryActivity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
