package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.common.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkSupplier;

/**
 * 供货商方式（request 163）："fromMain" 调用方。The supplier type of a stock-in: 0 none, 1 one
 * supplier for every line, 2 a supplier per line. Opened from the stock-in list (-1), the tapped
 * type comes back under "typeSupplier" with RESULT_OK; opened from the main menu (1), the stock-in
 * list opens with it (type 1 after its supplier is picked, request 168).
 */
public class FlowSupplierSettingActivity extends BaseActivity {

    private int fromMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_supplier_setting);
        fromMain = getIntent().getIntExtra("fromMain", -1);
        findViewById(R.id.close_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        ((ListView) findViewById(R.id.supplier_ls)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (fromMain != 1) {
                    setResult(RESULT_OK, new Intent().putExtra("typeSupplier", position));
                    finish();
                } else if (position == 1) {
                    ActivityNavigator.openFlowSupplierSelect(FlowSupplierSettingActivity.this, fromMain);
                } else {
                    ActivityNavigator.openFlowListNew(FlowSupplierSettingActivity.this, position, null);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 168 && resultCode == RESULT_OK) {
            ActivityNavigator.openFlowListNew(this, 1, (SdkSupplier) data.getSerializableExtra("supplier"));
            finish();
        }
    }
}
