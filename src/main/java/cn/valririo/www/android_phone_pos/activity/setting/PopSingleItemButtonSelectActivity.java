/*
 * Single-choice list pop-up with a confirm button. It builds the row labels from the
 * SingleItemSelectBean list in the intent and pre-checks the default position when it is in range.
 * On the button it returns the checked index together with the title it was given. Tapping a row
 * only checks it; nothing is returned until the button is pressed.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SingleItemSelectBean;

/**
 * 单选列表 + 确定按钮（request 215）："title"，"values"（SingleItemSelectBean 列表），
 * "defaultPosition"，"btnText" 按钮文字。A row is checked and confirmed with the button;
 * RESULT_OK carries "title" (to tell the lists of one screen apart) and "defaultPosition".
 */
public class PopSingleItemButtonSelectActivity extends PopBaseActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_single_item_button_select);

        final String title = getIntent().getStringExtra("title");
        // A missing list gives no rows, so the list is empty and the button can only show the
        // select_first message.
        List<SingleItemSelectBean> values = (List<SingleItemSelectBean>) getIntent().getSerializableExtra("values");
        int position = getIntent().getIntExtra("defaultPosition", -1);
        String btnText = getIntent().getStringExtra("btnText");

        List<String> names = new ArrayList<>();
        if (values != null) {
            for (SingleItemSelectBean bean : values) {
                // The bean's name is used when it is set or when there is no resource id.
                // Otherwise the string resource is used, so a bean with name null and resId 0
                // shows a null label.
                names.add(bean.getName() != null || bean.getResId() == 0 ? bean.getName() : getString(bean.getResId()));
            }
        }

        ((TextView) findViewById(R.id.title_tv)).setText(title);
        findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        final ListView itemLs = findViewById(R.id.item_ls);
        itemLs.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        itemLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // A position of -1 or one past the end leaves nothing checked instead of failing.
        if (position >= 0 && position < names.size()) {
            itemLs.setItemChecked(position, true);
            itemLs.setSelection(position);
        }
        Button okBtn = findViewById(R.id.ok_btn);
        // With no button text, the button keeps the text from the layout.
        if (!TextUtils.isEmpty(btnText)) {
            okBtn.setText(btnText);
        }
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This reads the list's checked state, which the single-choice mode keeps, not the
                // default that was passed in.
                int checked = itemLs.getCheckedItemPosition();
                if (checked == ListView.INVALID_POSITION) {
                    showShortMessage(R.string.select_first);
                    return;
                }
                Intent data = new Intent();
                // The title is echoed back so a caller that opens several lists can tell which one
                // answered.
                data.putExtra("title", title);
                data.putExtra("defaultPosition", checked);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
