/*
 * Feeds a list with a fixed set of stock-check summary rows, each pairing a label string with one
 * count. The counts and the extended flag are set at construction. extended gives five rows
 * (equal, more, less, lack, add); otherwise there are three (checked, lack, add). getView inflates
 * a row when none is recycled, takes or builds a holder that binds the two text views, and lets
 * the holder write the label and number for the position.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 盘点汇总数量的数据列表适配器
 */

public class SummaryAdapter extends BaseAdapter {

    /**
     * Holds one row's name and quantity views. It reads the adapter's counts and extended flag
     * directly, so it works only inside a constructed adapter.
     */
    class ViewHolder {
        @Bind(R.id.name_tv)
        TextView nameTv;
        @Bind(R.id.qty_tv)
        TextView qtyTv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * A position outside the row count matches no case and leaves the views untouched.
         */
        public void bindRow(int pos) {
            if (extended) {
                switch (pos) {
                    case 0:
                        nameTv.setText(R.string.stock_check_equals);
                        // The equal count is derived, not passed in: with checkedCount 10,
                        // moreCount 3 and lessCount 2, this row shows 5.
                        qtyTv.setText((checkedCount - moreCount - lessCount) + "");
                        break;
                    case 1:
                        nameTv.setText(R.string.stock_check_more);
                        qtyTv.setText(moreCount + "");
                        break;
                    case 2:
                        nameTv.setText(R.string.stock_check_less);
                        qtyTv.setText(lessCount + "");
                        break;
                    case 3:
                        nameTv.setText(R.string.stock_check_lack);
                        qtyTv.setText(lackCount + "");
                        break;
                    case 4:
                        nameTv.setText(R.string.stock_check_add);
                        qtyTv.setText(addCount + "");
                        break;
                }
            } else {
                switch (pos) {
                    case 0:
                        nameTv.setText(R.string.has_checked);
                        qtyTv.setText(checkedCount + "");
                        break;
                    case 1:
                        nameTv.setText(R.string.stock_check_lack);
                        qtyTv.setText(lackCount + "");
                        break;
                    case 2:
                        nameTv.setText(R.string.stock_check_add);
                        qtyTv.setText(addCount + "");
                        break;
                }
            }
        }
    }

    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Picks between the five-row and three-row layouts in both getCount and bindRow, so the two
     * must stay in step.
     */
    private boolean extended;
    private long checkedCount;
    private long lackCount;
    private long addCount;
    private long moreCount;
    private long lessCount;

    /**
     * The constructor takes moreCount and lessCount before lackCount and addCount, so callers must
     * pass the counts in this order.
     */
    public SummaryAdapter(Activity activity, boolean extended, long checkedCount, long moreCount, long lessCount, long lackCount, long addCount) {
        this.activity = activity;
        this.extended = extended;
        this.checkedCount = checkedCount;
        this.moreCount = moreCount;
        this.lessCount = lessCount;
        this.lackCount = lackCount;
        this.addCount = addCount;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Must equal the highest case in bindRow plus one: positions 0 to 4 when extended, 0 to 2
        // otherwise.
        return extended ? 5 : 3;
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no data object. Everything shown comes from the adapter's count fields.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = inflater.inflate(R.layout.adapter_ctg_check_ctg_status, parent, false);
        }
        // A holder stored in the row's tag is reused; otherwise a new one is bound to the row.
        ViewHolder holder = (ViewHolder) row.getTag();
        if (holder == null) {
            holder = new ViewHolder(row);
        }
        holder.bindRow(position);
        return row;
    }
}
