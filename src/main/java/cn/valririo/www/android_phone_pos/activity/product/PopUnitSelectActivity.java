/*
 * Popup that lists product units and returns the one the user taps. onCreate reads the current
 * selection from the "args_select_unit" extra and builds the list from RamState.productUnits,
 * leaving out units whose enable value is -1. It then sets up a RecyclerView whose adapter
 * activates the check icon on the selected unit's row. Tapping a row returns that unit under the
 * same extra key with RESULT_OK and closes the popup; the back and close buttons close it with
 * RESULT_CANCELED. loadUnits must run before setupRecycler, because the adapter is built over the
 * list that loadUnits fills.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.ViewUtil;
import app.util.ListUtils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.view.EmptyView;
import cn.valririo.www.android_phone_pos.view.RecyclerViewItemDecoration;
import cn.valririo.www.app.RamState;
import cn.valririo.www.view.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class PopUnitSelectActivity extends PopBaseActivity {

    @Bind(R.id.unit_recycler_view)
    RecyclerView unitRecyclerView;

    @Bind(R.id.empty_view)
    EmptyView emptyView;

    /**
     * 列表项集合
     */
    private List<SyncProductUnit> units;

    /**
     * 当前选择的单位
     */
    private SyncProductUnit selectedUnit;

    private UnitAdapter unitAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_unit_select);
        // Binding has to happen first, because loadUnits sets visibility on unitRecyclerView and
        // emptyView.
        ButterKnife.bind(this);

        if (getIntent() != null) {
            // If the extra is absent, selectedUnit stays null and no row is drawn as checked.
            selectedUnit = (SyncProductUnit) getIntent().getSerializableExtra("args_select_unit");
        }

        loadUnits();

        setupRecycler();

        emptyView.setEmptyText(getString(R.string.add_unit_first));
    }


    /**
     * 填充商品单位数据；
     */
    private void loadUnits() {
        units = new ArrayList<>();
        for (SyncProductUnit unit : RamState.productUnits) {
            // 排除 enable 为 -1 的单位
            if(unit.getEnable() != -1){
                units.add(unit);
            }
        }
        // Visibility is set once here. The list is not rebuilt later, so it reflects
        // RamState.productUnits as it was when the popup opened.
        if (ListUtils.isNotEmpty(units)) {
            unitRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            unitRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 构建recyclerview
     */
    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        unitRecyclerView.setLayoutManager(layoutManager);

        RecyclerViewItemDecoration itemDecoration = new RecyclerViewItemDecoration(2, ViewUtil.getDimenPixelSize(R.dimen.main_product_padding));
        unitRecyclerView.addItemDecoration(itemDecoration);

        unitAdapter = new UnitAdapter(units, unitRecyclerView);
        // The adapter holds its own selection reference. The activity field and the adapter field
        // must be updated together, as the click handler below does.
        unitAdapter.setSelectedUnit(selectedUnit);
        unitRecyclerView.setAdapter(unitAdapter);
        unitAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position is looked up in units, the same list that was handed to the adapter's
                // constructor.
                selectedUnit = units.get(position);
                unitAdapter.setSelectedUnit(selectedUnit);
                unitAdapter.notifyDataSetChanged();
                Intent data = new Intent();
                // The unit object goes back as a serializable extra under the same key the caller
                // used to pass the initial selection.
                data.putExtra("args_select_unit", selectedUnit);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    @OnClick({R.id.back_iv, R.id.close_ib})
    public void onClick(View view) {
        // Both ids fall through to one cancel branch, and any other id does nothing.
        switch (view.getId()) {
            case R.id.back_iv:
            case R.id.close_ib:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
        }

    }

    /**
     * Adapter with one row type. Each row shows a unit's name and activates the check icon when
     * the row's unit equals the adapter's selectedUnit.
     */
    class UnitAdapter extends BaseRecyclerViewAdapter<SyncProductUnit> {
        private SyncProductUnit selectedUnit;

        public UnitAdapter(List<SyncProductUnit> list, RecyclerView recyclerView) {
            super(list, recyclerView);
        }

        public void setSelectedUnit(SyncProductUnit selectedUnit) {
            this.selectedUnit = selectedUnit;
        }

        @Override
        public void bindHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof Holder) {
                Holder h = (Holder) holder;
                h.bind(mDataList.get(position));
            }
        }

        @Override
        public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false, so the RecyclerView attaches the row itself while the
            // parent's layout params still apply.
            View parentView = layoutInflater.inflate(R.layout.adapter_single_radio_50, parent, false);
            return new Holder(parentView);
        }

        @Override
        public int getViewType(int position) {
            // Every position reports view type 1, so all rows share one layout and holder type.
            return 1;
        }

        class Holder extends RecyclerView.ViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;

            @Bind(R.id.check_iv)
            ImageView checkIv;

            public Holder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            public void bind(SyncProductUnit unit) {
                nameTv.setText(unit.getName());
                if (unit != null) {
                    // Matching uses equals. Whether the unit read from the intent extra matches a
                    // list entry therefore depends on how SyncProductUnit defines equals.
                    if (unit.equals(selectedUnit)) {
                        checkIv.setActivated(true);
                    } else {
                        checkIv.setActivated(false);
                    }
                } else {
                    checkIv.setActivated(false);
                }

            }
        }
    }

}
