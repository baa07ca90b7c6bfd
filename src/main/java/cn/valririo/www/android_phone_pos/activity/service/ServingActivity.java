/*
 * Lists the dishes and messages held in GeTuiPushService's static lists and lets staff remove
 * dishes or clear messages. Each read or change of those lists here runs inside a synchronized
 * block on the list itself, since they are static and reachable from elsewhere. After each change,
 * refresh rebuilds the whole adapter from both lists, dishes first and messages after. So
 * positions below the dish count are dishes.
 */
package cn.valririo.www.android_phone_pos.activity.service;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.util.NumberUtils;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.mo.SdkKitchenProductItem;
import cn.valririo.www.service.push.GeTuiPushService;

/**
 * 上菜（request 55）：后厨推送的已做好的菜（GeTuiPushService.kitchenItems）。Tapping a dish marks
 * it served and removes it; leaving returns RESULT_OK so the sale screen refreshes its serving
 * badge. Other pushed messages are listed below the dishes and cleared with "clear".
 */
public class ServingActivity extends BaseActivity {

    private ListView itemLs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serving);

        itemLs = findViewById(R.id.item_ls);
        itemLs.setEmptyView(findViewById(R.id.empty_tv));
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back through the icon or the back key both answer RESULT_OK, whether or not
                // anything was removed.
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.clear_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (GeTuiPushService.messages) {
                    GeTuiPushService.messages.clear();
                }
                refresh();
            }
        });
        itemLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                synchronized (GeTuiPushService.kitchenItems) {
                    // Positions at or past the dish count are message rows, so tapping one changes
                    // nothing but still refreshes. The bound check runs under the same lock as the
                    // remove, so the count cannot change between them.
                    if (position < GeTuiPushService.kitchenItems.size()) {
                        GeTuiPushService.kitchenItems.remove(position);
                    }
                }
                refresh();
            }
        });
        refresh();
    }

    private void refresh() {
        List<String> rows = new ArrayList<>();
        synchronized (GeTuiPushService.kitchenItems) {
            for (SdkKitchenProductItem item : GeTuiPushService.kitchenItems) {
                // Each dish row is its name, two spaces, an x and the quantity as formatted by
                // NumberUtils.formatDefault.
                rows.add(item.getName() + "  x" + NumberUtils.formatDefault(item.getQty()));
            }
        }
        synchronized (GeTuiPushService.messages) {
            rows.addAll(GeTuiPushService.messages);
        }
        // rows is a new list built under the locks, so later changes to the shared lists show only
        // on the next refresh.
        itemLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}
