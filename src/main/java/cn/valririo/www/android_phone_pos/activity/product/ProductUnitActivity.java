/*
 * Shows the enabled product units as a single-choice list and hands the tapped one back to the
 * caller. onCreate keeps only the DAO's units whose enable flag is 1. It then builds a list of
 * their names in the same order and pre-checks the row whose uid matches the incoming unit.
 * Because names and units share indexes, the tapped position indexes straight into units for the
 * result.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.database.ProductUnitDao;

/**
 * 选择商品单位（request 145）："unit" 当前单位。The enabled units are listed; a tap returns
 * RESULT_OK with the unit under "unit".
 */
public class ProductUnitActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_unit);

        SyncProductUnit current = (SyncProductUnit) getIntent().getSerializableExtra("unit");
        final List<SyncProductUnit> units = new ArrayList<>();
        // queryUnits is called with two nulls, and only units whose getEnable() is exactly 1 are
        // kept, so any other value hides the unit from the list.
        for (SyncProductUnit unit : ProductUnitDao.getInstance().queryUnits(null, null)) {
            if (unit.getEnable() == 1) {
                units.add(unit);
            }
        }
        List<String> names = new ArrayList<>(units.size());
        // Stays -1 when no unit was passed in or its uid matches none of the enabled units, and
        // then no row is pre-checked. If two units shared a uid, the later index would win.
        int checked = -1;
        for (int i = 0; i < units.size(); i++) {
            names.add(units.get(i).getName());
            if (current != null && current.getUid() == units.get(i).getUid()) {
                checked = i;
            }
        }

        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        ListView unitLs = findViewById(R.id.unit_ls);
        // With no enabled units the adapter is empty and empty_tv is shown in place of the list.
        unitLs.setEmptyView(findViewById(R.id.empty_tv));
        unitLs.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        unitLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        if (checked >= 0) {
            unitLs.setItemChecked(checked, true);
        }
        unitLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // position indexes units directly because names was filled from units in the same
                // order. The unit object itself, not its name, is returned.
                data.putExtra("unit", units.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
