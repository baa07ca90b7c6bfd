package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkSyncIncomeExpenseStyle;
import app.data.dao.CashIncomeExpenseStyleDao;

/**
 * 收支项目选择（request 119）："selectedStyle" 当前项目。The enabled income / expense items are
 * listed; a tap returns RESULT_OK with the item under "selectedStyle".
 */
public class PopCashIncomeExpenseSelectorActivity extends PopBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_cash_income_expense_selector);

        SdkSyncIncomeExpenseStyle selected = (SdkSyncIncomeExpenseStyle) getIntent().getSerializableExtra("selectedStyle");
        final List<SdkSyncIncomeExpenseStyle> styles = new ArrayList<>(
            CashIncomeExpenseStyleDao.getInstance().query("enable=?", new String[]{"1"}));
        List<String> names = new ArrayList<>(styles.size());
        int checked = -1;
        for (int i = 0; i < styles.size(); i++) {
            names.add(styles.get(i).getContent());
            if (selected != null && selected.getUid() == styles.get(i).getUid()) {
                checked = i;
            }
        }

        findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        ListView styleLs = findViewById(R.id.style_ls);
        styleLs.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        styleLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        if (checked >= 0) {
            styleLs.setItemChecked(checked, true);
        }
        styleLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("selectedStyle", styles.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
