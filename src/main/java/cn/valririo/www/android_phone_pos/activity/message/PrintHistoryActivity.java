package cn.valririo.www.android_phone_pos.activity.message;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.database.PrintHistoryDao;

/**
 * 打印记录: the print jobs kept in printHistory, newest first. Each row shows the time the job was
 * added and its summary. The cursor stays open while the list shows and is closed on destroy.
 */
public class PrintHistoryActivity extends BaseActivity {

    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (restored) {
            return;
        }
        ListView listView = new ListView(this);
        setContentView(listView);

        // queryAllSorted aliases uid as _id for the cursor adapter and sorts by addTime descending.
        cursor = PrintHistoryDao.getInstance().queryAllSorted(null, null);
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
                android.R.layout.simple_list_item_2, cursor,
                new String[]{"addTime", "printAbstract"},
                new int[]{android.R.id.text1, android.R.id.text2}, 0);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        super.onDestroy();
    }
}
