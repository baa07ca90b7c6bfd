/*
 * Feeds an expandable list with restaurant areas as groups and their tables as children. Each
 * child is a checkable row that is ticked when the table is in the selected list. The adapter only
 * draws the ticks. The screen that owns it toggles tables in the list it handed over and then
 * redraws.
 */
package cn.valririo.www.android_phone_pos.activity.chineseFood.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;

/**
 * 负责的台位：区域为组，台位为子项，已选的台位打勾（点子项在页面里切换选中）。
 */
public class ChineseFoodInChargeTablesAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater inflater;
    private final List<SdkRestaurantArea> areas;
    /**
     * Held by reference and never copied, so the screen's own edits to the list show on the next
     * redraw.
     */
    private List<SdkRestaurantTable> selectedTables = new ArrayList<>();

    public ChineseFoodInChargeTablesAdapter(Context context, List<SdkRestaurantArea> areas) {
        this.inflater = LayoutInflater.from(context);
        // A null area list is treated as no areas, giving zero groups.
        this.areas = areas == null ? new ArrayList<SdkRestaurantArea>() : areas;
    }

    public void setSelectedTables(List<SdkRestaurantTable> selectedTables) {
        // Storing the list does not redraw anything, so the caller refreshes the list view
        // afterwards. Null becomes an empty list, so no table is ticked.
        this.selectedTables = selectedTables == null ? new ArrayList<SdkRestaurantTable>() : selectedTables;
    }

    @Override
    public int getGroupCount() {
        return areas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<SdkRestaurantTable> tables = areas.get(groupPosition).getSdkRestaurantTables();
        // An area whose table list is null reports no children, so no child row is asked for under
        // it.
        return tables == null ? 0 : tables.size();
    }

    @Override
    public SdkRestaurantArea getGroup(int groupPosition) {
        return areas.get(groupPosition);
    }

    @Override
    public SdkRestaurantTable getChild(int groupPosition, int childPosition) {
        return areas.get(groupPosition).getSdkRestaurantTables().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are the area and table uids, which hasStableIds declares stable across data changes.
        return areas.get(groupPosition).getUid();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).getUid();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
            : inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getGroup(groupPosition).getName());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
            : inflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        SdkRestaurantTable table = getChild(groupPosition, childPosition);
        CheckedTextView text = view.findViewById(android.R.id.text1);
        // Falls back to the table's name when no show name is set.
        text.setText(table.getShowName() != null ? table.getShowName() : table.getName());
        // Ticked according to the list's contains, that is, by equals on the table objects.
        text.setChecked(selectedTables.contains(table));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable for child clicks to reach the screen's toggle handler.
        return true;
    }
}
