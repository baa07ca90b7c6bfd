/*
 * Lists product color/size groups in a RecyclerView, one row per group, each row showing the group
 * name, an "all" check toggle and a flow of size labels. The constructor sorts the full size list
 * into groupSizeMap once, by group uid. bind then reads that map together with the shared
 * selectColorSizes list, which both the group toggle and the label clicks change in place. After
 * each change the whole list goes to the SelectChangeListener and the row is rebound, so its icon
 * and labels are redrawn from the list. Entries flagged isUnRemove stay when their group is
 * unchecked, and clicks on them cannot deselect them.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.garravan.valririo.sync.entity.SyncProductColorSizeGroup;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.view.PredicateLayout;
import cn.valririo.www.vo.SdkProductColorSize;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class ColorSizeAdapter extends RecyclerView.Adapter<ColorSizeAdapter.ViewHolder> {

    private Activity activity;

    private ArrayList<SyncProductColorSizeGroup> colorSizeGroups;

    private final ColorSizeAdapter.SelectChangeListener selectChangeListener;

    /**
     * The caller's list is kept by reference and changed in place by the click handlers, so the
     * caller sees every change; the listener also receives this same list.
     */
    private ArrayList<SdkProductColorSize> selectColorSizes;

    /**
     * Keys are the group objects themselves, so the lookup in bind depends on
     * SyncProductColorSizeGroup's equals and hashCode. A group with no matching sizes maps to an
     * empty list.
     */
    private HashMap<SyncProductColorSizeGroup, ArrayList<SdkProductColorSize>> groupSizeMap;

    public ColorSizeAdapter(Activity activity,
            ArrayList<SyncProductColorSizeGroup> colorSizeGroups,
            ArrayList<SdkProductColorSize> allColorSizes,
            ArrayList<SdkProductColorSize> selectColorSizes,
            SelectChangeListener selectChangeListener) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(colorSizeGroups, "colorSizeGroups");
        Intrinsics.checkParameterIsNotNull(allColorSizes, "allColorSizes");
        Intrinsics.checkParameterIsNotNull(selectColorSizes, "selectColorSizes");
        Intrinsics.checkParameterIsNotNull(selectChangeListener, "selectChangeListener");
        this.activity = activity;
        this.colorSizeGroups = colorSizeGroups;
        this.selectColorSizes = selectColorSizes;
        this.selectChangeListener = selectChangeListener;
        groupSizeMap = new HashMap<>();
        for (SyncProductColorSizeGroup colorSizeGroup : this.colorSizeGroups) {
            Intrinsics.checkExpressionValueIsNotNull(colorSizeGroup, "colorSizeGroup");
            ArrayList<SdkProductColorSize> list = new ArrayList<>();
            for (SdkProductColorSize colorSize : allColorSizes) {
                Intrinsics.checkExpressionValueIsNotNull(colorSize, "colorSize");
                // A size joins each group whose getUid() compares equal here to its getGroupUid();
                // a size that matches no group appears in no row.
                if (colorSize.getGroupUid() == colorSizeGroup.getUid()) {
                    list.add(colorSize);
                }
            }
            groupSizeMap.put(colorSizeGroup, list);
        }
    }

    public final Activity getActivity() {
        return activity;
    }

    public final ArrayList<SyncProductColorSizeGroup> getColorSizeGroups() {
        return colorSizeGroups;
    }

    public final SelectChangeListener getSelectChangeListener() {
        return selectChangeListener;
    }

    public final ArrayList<SdkProductColorSize> getSelectColorSizes() {
        return selectColorSizes;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        holder.bind(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // The parent is passed only for layout params; attachToRoot is false because RecyclerView
        // attaches the view itself.
        final View view = LayoutInflater.from(activity).inflate(R.layout.adapter_color_size, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // One row per group, including groups that have no sizes.
        return colorSizeGroups.size();
    }

    public interface SelectChangeListener {
        /**
         * Called after every toggle with the full shared selection list, not just the entries that
         * changed.
         */
        void onSelectChanged(ArrayList<SdkProductColorSize> selectColorSizes);
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView checkIcon;
        private final TextView nameText;
        private final PredicateLayout sizeLayout;
        private final LinearLayout checkLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkParameterIsNotNull(itemView, "itemView");
            // Every lookup must find its view; a missing id throws NullPointerException while the
            // holder is built, so the fields are never null.
            View nameTv = itemView.findViewById(
                    R.id.nameTv);
            if (nameTv != null) {
                nameText = (TextView) nameTv;
                View allCheckIv = itemView.findViewById(
                        R.id.allCheckIv);
                if (allCheckIv != null) {
                    checkIcon = (ImageView) allCheckIv;
                    View colorSizePl = itemView.findViewById(
                            R.id.colorSizePl);
                    if (colorSizePl != null) {
                        sizeLayout = (PredicateLayout) colorSizePl;
                        View allCheckLl = itemView.findViewById(
                                R.id.allCheckLl);
                        if (allCheckLl != null) {
                            checkLayout = (LinearLayout) allCheckLl;
                        } else {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }

        @SuppressLint("InflateParams")
        public final void bind(final int position) {
            // The click handlers below capture this position, so their notifyItemChanged(position)
            // rebinds the index the row had when it was bound.
            final SyncProductColorSizeGroup colorSizeGroup = colorSizeGroups.get(position);
            Intrinsics.checkExpressionValueIsNotNull(colorSizeGroup, "colorSizeGroups[position]");
            final ArrayList<SdkProductColorSize> colorSizes = groupSizeMap.get(colorSizeGroup);
            nameText.setText(colorSizeGroup.getGroupName());
            // The group is checked only when it has sizes and all of them are selected
            boolean allSelected = false;
            boolean isEmpty = true;
            if (colorSizes != null) {
                isEmpty = colorSizes.isEmpty();
            }
            if (!isEmpty) {
                allSelected = true;
                Iterator<SdkProductColorSize> it = colorSizes.iterator();
                while (it.hasNext()) {
                    SdkProductColorSize size = it.next();
                    // contains relies on SdkProductColorSize equals, while the label highlighting
                    // below matches entries by name.
                    if (!selectColorSizes.contains(size)) {
                        allSelected = false;
                        break;
                    }
                }
            }
            checkIcon.setActivated(allSelected);

            // A new listener replaces the old one on every bind, so it always captures this row's
            // current colorSizes and position.
            checkLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View it) {
                    // The icon is flipped first, and its new state decides whether the group's
                    // sizes are added or removed. If colorSizes is null, the icon flips but the
                    // list is not changed and the listener is not called.
                    checkIcon.setActivated(!checkIcon.isActivated());
                    if (colorSizes != null) {
                        if (checkIcon.isActivated()) {
                            for (SdkProductColorSize size : colorSizes) {
                                // Sizes that are already selected are skipped, so no duplicates
                                // are added; with 3 sizes of which 1 is selected, 2 are appended.
                                if (!selectColorSizes.contains(size)) {
                                    selectColorSizes.add(size);
                                }
                            }
                        } else {
                            // Drops every entry equal to any of this group's sizes, except those
                            // flagged isUnRemove.
                            Iterator<SdkProductColorSize> selectIt = selectColorSizes.iterator();
                            while (selectIt.hasNext()) {
                                SdkProductColorSize selected = selectIt.next();
                                if (colorSizes.contains(selected) && !selected.isUnRemove()) {
                                    selectIt.remove();
                                }
                            }
                        }
                        selectChangeListener.onSelectChanged(selectColorSizes);
                        // The rebind recomputes the icon from the list. For example, if a group
                        // has 2 sizes that are both isUnRemove, unchecking removes neither, and
                        // the rebind turns the icon back on.
                        notifyItemChanged(position);
                    }
                }

            });

            // Labels are rebuilt from scratch on each bind, since a recycled holder may still hold
            // another group's labels.
            sizeLayout.removeAllViews();
            if (colorSizes != null) {
                for (final SdkProductColorSize colorSize : colorSizes) {

                    // Inflated with no parent, so the item root's layout params are not applied;
                    // PredicateLayout places the view.
                    final View view = LayoutInflater.from(activity).inflate(R.layout.adapter_color_size_item, null);

                    final TextView colorSizeText = view.findViewById(R.id.colorSizeTv);
                    // Holds the selected list entry whose name matches this label, or null if
                    // there is none; the click handler reads it to choose between removing and
                    // adding.
                    final Ref.ObjectRef<SdkProductColorSize> selectedRef = new Ref.ObjectRef<>();
                    selectedRef.element = null;

                    Intrinsics.checkExpressionValueIsNotNull(colorSizeText, "colorSizeTv");

                    Intrinsics.checkExpressionValueIsNotNull(colorSize, "colorSize");
                    colorSizeText.setText(colorSize.getName());

                    for (SdkProductColorSize selectColorSize : selectColorSizes) {
                        Intrinsics.checkExpressionValueIsNotNull(selectColorSize, "selectColorSize");
                        // Matching is by name, not equals. A selected entry from another group
                        // with the same name therefore also highlights this label, and that entry
                        // is the one removed on click.
                        if (Intrinsics.areEqual(colorSize.getName(), selectColorSize.getName())) {
                            colorSizeText.setSelected(true);
                            selectedRef.element = selectColorSize;
                            break;
                        }
                    }

                    colorSizeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View it) {
                            Intrinsics.checkExpressionValueIsNotNull(colorSizeText, "colorSizeTv");
                            // If the label is selected and its matched entry is isUnRemove, the
                            // click returns early, leaving both the label and the list unchanged.
                            if (colorSizeText.isSelected()) {
                                SdkProductColorSize selected = selectedRef.element;
                                if (selected != null && selected.isUnRemove()) {
                                    // 无法取消
                                    return;
                                }
                            }

                            Intrinsics.checkExpressionValueIsNotNull(colorSizeText, "colorSizeTv");
                            Intrinsics.checkExpressionValueIsNotNull(it, "it");
                            // it is the clicked label itself, so this flips its selected state;
                            // the rebind below then redraws the label from the list.
                            colorSizeText.setSelected(!it.isSelected());

                            // Toggles the name-matched list entry and reports the whole list to the
                            // listener. The row is rebound so the group's "all" icon follows.
                            if (selectedRef.element != null) {
                                // remove(Object) drops only the first equal entry. The entry added
                                // in the else branch is this group's own colorSize, which the next
                                // bind finds again by name.
                                selectColorSizes.remove(selectedRef.element);
                            } else {
                                selectColorSizes.add(colorSize);
                            }
                            selectChangeListener.onSelectChanged(selectColorSizes);
                            notifyItemChanged(position);
                        }
                    });

                    // Labels appear in the order of colorSizes, which keeps the order of
                    // allColorSizes passed to the constructor.
                    sizeLayout.addView(view);
                }
            }
        }
    }
}
