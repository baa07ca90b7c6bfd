/*
 * Feeds a historic sale and its refunds into an expandable list, with one group per ticket and one
 * child per ticket item. Both lists are held by reference and only read. The group count is the
 * smaller of their sizes, so a ticket or item group without a partner is not shown. Group rows
 * show the type, serial, time and total. Child rows show the name, quantity, sell price and line
 * total, with amounts formatted by NumberUtils.formatDefault.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import app.util.NumberUtils;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;

/**
 * 历史单据的商品：每张单据一组（第 0 组是原单，其后是它的退货单），组下是该单的商品行。
 * tickets.get(i) and itemGroups.get(i) describe the same ticket.
 */
public class HistoryOrderItemAdapter extends BaseExpandableListAdapter {

    private final List<Ticket> tickets;
    private final List<List<SdkTicketItem>> itemGroups;

    public HistoryOrderItemAdapter(List<Ticket> tickets, List<List<SdkTicketItem>> itemGroups) {
        this.tickets = tickets;
        this.itemGroups = itemGroups;
    }

    @Override
    public int getGroupCount() {
        // For example, 3 tickets and 2 item groups give 2 groups.
        return Math.min(tickets.size(), itemGroups.size());
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return itemGroups.get(groupPosition).size();
    }

    @Override
    public Ticket getGroup(int groupPosition) {
        return tickets.get(groupPosition);
    }

    @Override
    public SdkTicketItem getChild(int groupPosition, int childPosition) {
        return itemGroups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, and hasStableIds returns false, so they are not kept across data
        // changes.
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
        // A recycled view is reused as it is. Every field is set again below, so nothing from the
        // previous ticket remains.
        View view = convertView != null ? convertView
            : LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_history_order_group, parent, false);
        // The type label depends only on position: group 0 is the sale and every later group is a
        // refund.
        SdkTicket ticket = getGroup(groupPosition).getSdkTicket();
        ((TextView) view.findViewById(R.id.type_tv)).setText(groupPosition == 0 ? R.string.history_order_sale : R.string.history_order_refund);
        ((TextView) view.findViewById(R.id.sn_tv)).setText(ticket.getSn());
        ((TextView) view.findViewById(R.id.time_tv)).setText(ticket.getDatetime());
        ((TextView) view.findViewById(R.id.amount_tv)).setText(AppConstants.currencySymbol + NumberUtils.formatDefault(ticket.getTotalAmount()));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
            : LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_history_order_item, parent, false);
        SdkTicketItem item = getChild(groupPosition, childPosition);
        ((TextView) view.findViewById(R.id.name_tv)).setText(item.getName());
        ((TextView) view.findViewById(R.id.qty_tv)).setText("x" + NumberUtils.formatDefault(item.getQuantity()));
        ((TextView) view.findViewById(R.id.price_tv)).setText(AppConstants.currencySymbol + NumberUtils.formatDefault(item.getSellPrice()));
        ((TextView) view.findViewById(R.id.amount_tv)).setText(AppConstants.currencySymbol + NumberUtils.formatDefault(item.getTotalAmount()));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are for display only, so child rows cannot be selected.
        return false;
    }
}
