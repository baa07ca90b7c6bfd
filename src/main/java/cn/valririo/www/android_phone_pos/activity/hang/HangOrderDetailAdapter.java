/*
 * Binds a list of hang receipts to an expandable list, with each receipt a group and each of its
 * products a child. Group rows are plain TextViews built in code; child rows are inflated from
 * adapter_hang_product. The only changing state is the selected group/child pair. setSelection
 * stores it and getChildView compares it with each bound child, so a child is drawn selected only
 * while both indices match.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import app.util.NumberUtils;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;

/**
 * The receipts that share one hang id (groups) and their products (children) on the hang order
 * detail screen. A group shows the receipt's mark number and time; a child shows the product
 * name, "x" quantity and its remark (hidden when empty). The product chosen for an operation is
 * drawn selected until {@link #setSelection(int, int)} clears it with (-1, -1).
 */
public class HangOrderDetailAdapter extends BaseExpandableListAdapter {

    /**
     * The list is held by reference. A null list gives zero groups, but the other methods index it
     * directly.
     */
    private final List<HangReceipt> receipts;
    /**
     * -1 marks no selection; since no position is -1, the pair then matches no child.
     */
    private int selectedGroup = -1;
    private int selectedChild = -1;

    public HangOrderDetailAdapter(List<HangReceipt> receipts) {
        this.receipts = receipts;
    }

    /** Marks one product as selected (or none with -1, -1) and redraws. */
    public void setSelection(int groupPosition, int childPosition) {
        this.selectedGroup = groupPosition;
        this.selectedChild = childPosition;
        // Redraws every row, so the previously selected view loses its selected state and the new
        // one gains it.
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return receipts == null ? 0 : receipts.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A receipt whose product list is null shows no children.
        List<Product> products = receipts.get(groupPosition).getProducts();
        return products == null ? 0 : products.size();
    }

    @Override
    public HangReceipt getGroup(int groupPosition) {
        return receipts.get(groupPosition);
    }

    @Override
    public Product getChild(int groupPosition, int childPosition) {
        return receipts.get(groupPosition).getProducts().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds returns false, so the list does not keep them
        // across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView titleTv;
        // Only a TextView made here is reused; any other recycled view is replaced with a new one.
        if (convertView instanceof TextView) {
            titleTv = (TextView) convertView;
        } else {
            titleTv = new TextView(parent.getContext());
            // Converts 8 dp to pixels, for example 16 px at density 2.0.
            int pad = (int) (8 * parent.getResources().getDisplayMetrics().density);
            titleTv.setPadding(pad, pad, pad, pad);
            titleTv.setTextSize(16);
            titleTv.setTypeface(Typeface.DEFAULT_BOLD);
        }
        HangReceipt receipt = getGroup(groupPosition);
        StringBuilder title = new StringBuilder();
        if (!TextUtils.isEmpty(receipt.getMarkNO())) {
            title.append(receipt.getMarkNO());
        }
        if (!TextUtils.isEmpty(receipt.getDatetime())) {
            // The two-space separator is added only after a mark number. If both the mark number
            // and the time are empty, the title is blank.
            if (title.length() > 0) {
                title.append("  ");
            }
            title.append(receipt.getDatetime());
        }
        titleTv.setText(title.toString());
        return titleTv;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_hang_product, parent, false);
        }
        TextView nameTv = view.findViewById(R.id.name_tv);
        TextView qtyTv = view.findViewById(R.id.qty_tv);
        TextView remarkTv = view.findViewById(R.id.remark_tv);

        Product product = getChild(groupPosition, childPosition);
        // A product with no SdkProduct shows an empty name.
        nameTv.setText(product.getSdkProduct() == null ? "" : product.getSdkProduct().getName());
        qtyTv.setText("x" + NumberUtils.formatDefault(product.getQty()));
        String remark = product.getRemarks();
        // The remark view is hidden rather than just cleared because child views are recycled with
        // whatever visibility they last had.
        if (TextUtils.isEmpty(remark)) {
            remarkTv.setVisibility(View.GONE);
        } else {
            remarkTv.setVisibility(View.VISIBLE);
            remarkTv.setText(remark);
        }
        view.setSelected(groupPosition == selectedGroup && childPosition == selectedChild);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child clicks reach the list's child click listener.
        return true;
    }
}
