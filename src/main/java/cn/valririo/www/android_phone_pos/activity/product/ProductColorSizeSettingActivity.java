package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.data.dao.ProductColorSizeBaseDao;
import cn.garravan.valririo.sync.entity.SyncProductColorSizeBase;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkProductColorSize;

/**
 * 选择颜色（"intentType" 1）或尺码（2），request 178。"intentSelected" 已选的项。
 * The shop's colours or sizes are listed with the chosen ones checked; OK returns RESULT_OK with
 * "intentType" and the checked items under "intentSelected". Items the product already had keep
 * their "unRemove" mark and stay checked.
 */
public class ProductColorSizeSettingActivity extends BaseActivity {

    private final List<SdkProductColorSize> items = new ArrayList<>();
    private ListView itemLs;
    private int type;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_color_size_setting);

        type = getIntent().getIntExtra("intentType", 1);
        ArrayList<SdkProductColorSize> selected = (ArrayList<SdkProductColorSize>) getIntent().getSerializableExtra("intentSelected");
        if (selected == null) {
            selected = new ArrayList<>();
        }
        items.addAll(selected);
        for (SyncProductColorSizeBase base : ProductColorSizeBaseDao.getInstance().query("type=?", new String[]{String.valueOf(type)})) {
            if (indexOf(base.getUid()) < 0) {
                SdkProductColorSize item = new SdkProductColorSize();
                item.setId(base.getUid());
                item.setName(base.getName());
                item.setNumber(String.valueOf(base.getUid()));
                items.add(item);
            }
        }
        List<String> names = new ArrayList<>(items.size());
        for (SdkProductColorSize item : items) {
            names.add(item.getName());
        }

        ((TextView) findViewById(R.id.title_tv)).setText(type == 1 ? R.string.product_color : R.string.product_size);
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        itemLs = findViewById(R.id.item_ls);
        itemLs.setEmptyView(findViewById(R.id.empty_tv));
        itemLs.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        itemLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < selected.size(); i++) {
            itemLs.setItemChecked(i, true);
        }
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<SdkProductColorSize> chosen = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    if (itemLs.isItemChecked(i) || items.get(i).isUnRemove()) {
                        chosen.add(items.get(i));
                    }
                }
                Intent data = new Intent();
                data.putExtra("intentType", type);
                data.putExtra("intentSelected", chosen);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private int indexOf(long id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }
}
