/*
 * Pop-up list of sort options passed in as a string array; tapping a row returns its index as
 * selectedPosition with result -1, the value of RESULT_OK, and closes. The caller supplies
 * selectedPosition, which marks the highlighted row, and TYPE, which picks the title: 0 gives the
 * sale report title, 1 the refund report title, and any other value, including the default -1 when
 * TYPE is absent, the sell-analysis title. The inner ViewHolder reads the outer array and selected
 * index directly.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import java.util.HashMap;

/**
 * 批发排序方式选择
 *
 */
public final class WholesaleSortTypeSelectActivity extends PopBaseActivity {

	public WholesaleSortTypeSelectActivity() {
	}

	private int selectedPosition;
	private String[] sortTypeArray;
	private int sortType;

	@Override
	protected void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		if (fromSavedState) {
			return;
		}
		setContentView(R.layout.activity_wholesale_sort_type_select);
		// Row 0 is highlighted when the caller passes no index.
		selectedPosition = getIntent().getIntExtra("selectedPosition", 0);
		// The caller must pass this array, because getItemCount and bindItem read it directly.
		sortTypeArray = getIntent().getStringArrayExtra("sortTypeArray");
		sortType = getIntent().getIntExtra("TYPE", -1);
		setupTitleAndList();
	}

	private void setupTitleAndList() {
		switch (sortType) {
			case 0:
				TextView title0 = (TextView) getCachedView(R.id.titleTv);
				title0.setText(getString(R.string.title_wholesale_report_detail_sale));
				break;
			case 1:
				TextView title1 = (TextView) getCachedView(R.id.titleTv);
				title1.setText(getString(R.string.title_wholesale_report_detail_refund));
				break;
			default:
				TextView title2 = (TextView) getCachedView(R.id.titleTv);
				title2.setText(getString(R.string.wholesale_product_sell_analyse));
				break;
		}

		ImageView rightIv = (ImageView) getCachedView(R.id.rightIv);
		rightIv.setVisibility(View.INVISIBLE);

		RecyclerView recycler_view = (RecyclerView) getCachedView(R.id.recycler_view);
		recycler_view.setLayoutManager(new LinearLayoutManager(this));
		RecyclerView recycler_view2 = (RecyclerView) getCachedView(R.id.recycler_view);
		recycler_view2.setAdapter(new SortTypeAdapter());
	}

	@Override
	protected void onResume() {
		super.onResume();
		applyStatusBarStyle();
	}

	public final class ViewHolder extends RecyclerView.ViewHolder {

		public ViewHolder(final View view) {
			super(view);
		}

		public final void bindItem() {
			View itemView = this.itemView;
			TextView name_tv = (TextView) itemView.findViewById(R.id.name_tv);
			// The adapter position indexes the array, so row i shows sortTypeArray[i].
			name_tv.setText(sortTypeArray[getAdapterPosition()]);

			View itemView2 = this.itemView;
			TextView name_tv2 = (TextView) itemView2.findViewById(R.id.name_tv);
			// Activated state marks only the row whose position equals the caller's selection.
			name_tv2.setActivated(selectedPosition == getAdapterPosition());

			this.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public final void onClick(final View view) {
					Intent intent = new Intent();
					// The position is read at click time; for example, tapping the third row
					// returns 2.
					intent.putExtra("selectedPosition", getAdapterPosition());
					setResult(-1, intent);
					finish();
				}
			});
		}
	}

	public final class SortTypeAdapter extends RecyclerView.Adapter<ViewHolder> {

		@Override
		public void onBindViewHolder(final ViewHolder holder, final int position) {
			holder.bindItem();
		}

		@Override
		public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
			View view = LayoutInflater.from(activeInstance).inflate(R.layout.item_sort_type_select, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public int getItemCount() {
			// One row per entry in the caller's array.
			return sortTypeArray.length;
		}
	}

	/**
	 * Finds a view with findViewById once and caches it by id; a null result counts as a miss and
	 * is looked up again.
	 */
	public View getCachedView(int i) {
		if (viewCache == null) {
			viewCache = new HashMap();
		}
		View view = (View) viewCache.get(i);
		if (view == null) {
			view = findViewById(i);
			viewCache.put(i, view);
		}
		return view;
	}

	private HashMap viewCache;
}
