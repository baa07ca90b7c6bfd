/*
 * Shows one row per customer tag group, each holding a chip for every tag in that group, and lets
 * taps toggle tags in a mapping list shared with the caller. The constructor loads groups and tags
 * once, adds a placeholder group at position 0 and buckets the tags by group uid into tagsByGroup.
 * Each tap edits selectedMappings, applies the single-choice and five-tag rules, updates chip
 * states and calls the listener. hasAllRequiredTags checks the same list against the required
 * groups before saving.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.util.ViewUtil;
import app.data.dao.CustomerTagGroupTable;
import app.data.dao.CustomerTagTable;
import app.log.Logger;
import app.util.DeviceUtil;

import cn.garravan.valririo.sync.entity.SyncCustomerTag;
import cn.garravan.valririo.sync.entity.SyncCustomerTagGroup;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.mo.CustomerTagMapping;
import cn.valririo.www.view.PredicateLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerTagGroupAdapter extends RecyclerView.Adapter<CustomerTagGroupAdapter.ViewHolder> {

    /**
     * Used for toasts and string lookups from the click handler and from the required-tag check.
     */
    private BaseActivity activity;
    private LayoutInflater inflater;
    /**
     * Owned by the caller and edited in place; the caller reads the result through its own
     * reference.
     */
    private List<CustomerTagMapping> selectedMappings;
    private List<SyncCustomerTagGroup> groups;
    private Map<SyncCustomerTagGroup, List<SyncCustomerTag>> tagsByGroup;
    private OnTagsChangedListener listener;

    public CustomerTagGroupAdapter(BaseActivity activity, List<CustomerTagMapping> selectedMappings) {
        this.activity = activity;
        this.selectedMappings = selectedMappings;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.groups = CustomerTagGroupTable.getInstance().queryGroups(null, null);
        // Tags without a group belong to this placeholder group with uid 0
        SyncCustomerTagGroup defaultGroup = new SyncCustomerTagGroup();
        defaultGroup.setUid(0L);
        defaultGroup.setName("默认分组");
        defaultGroup.setIsRequired((short) 0);
        defaultGroup.setGroupType((short) 0);
        // Inserted at index 0 so the placeholder row comes first.
        groups.add(0, defaultGroup);
        List<SyncCustomerTag> tagList = CustomerTagTable.getInstance().queryTags(null, null);
        tagsByGroup = new HashMap<>(5);
        // Every group, the placeholder included, gets an entry, even an empty list. Example: tags
        // with groupUid 0, 0 and 7 and a group with uid 7 give the placeholder two tags and group
        // 7 one; a tag whose groupUid matches no group is never shown.
        for (SyncCustomerTagGroup group : groups) {
            long groupUid = group.getUid();
            List<SyncCustomerTag> filterTags = new ArrayList<>(10);
            for (SyncCustomerTag tag : tagList) {
                if (groupUid == tag.getGroupUid()) {
                    filterTags.add(tag);
                }
            }
            tagsByGroup.put(group, filterTags);
        }
    }

    interface OnTagsChangedListener {
        void onTagsChanged();
    }

    /**
     * Returns false for the first required group (isRequired == 1) found with none of its tags
     * selected, after a device error signal and a toast naming it. When several groups are missing
     * a tag, HashMap key order decides which one is named. The placeholder is created with
     * isRequired 0 and so never fails; a required group with no tags at all always fails.
     */
    public boolean hasAllRequiredTags() {
        for (SyncCustomerTagGroup group : tagsByGroup.keySet()) {
            if (group.getIsRequired() == 1) {
                boolean hasTag = false;
                for (SyncCustomerTag tag : tagsByGroup.get(group)) {
                    // The break leaves only this inner loop; the outer loop keeps scanning, which
                    // changes nothing once hasTag is true.
                    for (CustomerTagMapping mapping : selectedMappings) {
                        if (mapping.getCustomerTagUid() == tag.getUid()) {
                            hasTag = true;
                            break;
                        }
                    }
                }
                if (!hasTag) {
                    DeviceUtil.signalError();
                    activity.showToastText(activity.getString(R.string.customer_tag_must_be_selected_str, group.getName()));
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_tag_group, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindGroup(position);
    }

    @Override
    public int getItemCount() {
        // Includes the placeholder group, so there is at least one row.
        Logger.printChunked("getItemCount = " + groups.size());
        return groups.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        private TextView nameTv;
        private TextView extTv;
        private PredicateLayout tagLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            findViews();
        }

        public void findViews() {
            nameTv = (TextView) rootView.findViewById(R.id.name_tv);
            extTv = (TextView) rootView.findViewById(R.id.ext_tv);
            tagLayout = (PredicateLayout) rootView.findViewById(R.id.tag_pl);
        }

        /**
         * Resets the extra text and the chip layout first because holders are reused for other
         * positions. Chips are activated from selectedMappings, so a rebound row reflects edits
         * made since.
         */
        public void bindGroup(int position) {
            final SyncCustomerTagGroup group = groups.get(position);
            nameTv.setText(group.getName());
            extTv.setText("");
            if (group.getIsRequired() == 1) {
                extTv.append(ViewUtil.getString2(R.string.must_choose_head));
            }
            // groupType 1 marks a single-choice group; any other value is treated as multi-choice.
            if (group.getGroupType() == 1) {
                extTv.append(ViewUtil.getString2(R.string.hys_combo_single));
            } else {
                extTv.append(ViewUtil.getString2(R.string.hys_combo_nulti));
            }
            List<SyncCustomerTag> data = tagsByGroup.get(group);
            tagLayout.removeAllViews();
            for (final SyncCustomerTag tag : data) {
                View tagView = inflater.inflate(R.layout.adapter_customer_tag_edit,
                        tagLayout, false);
                final TextView tagTv = (TextView) tagView.findViewById(R.id.tag_tv);
                tagTv.setText(tag.getName());
                for (CustomerTagMapping mapping : selectedMappings) {
                    if (mapping.getCustomerTagUid() == tag.getUid()) {
                        tagTv.setActivated(true);
                        break;
                    }
                }
                tagTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the tapped tag: when its uid is already in selectedMappings the
                        // mapping is removed, otherwise it is added subject to the rules below.
                        int index = -1;
                        for (int i = 0, size = selectedMappings.size(); i < size; i++) {
                            if (selectedMappings.get(i).getCustomerTagUid() == tag.getUid()) {
                                index = i;
                                break;
                            }
                        }
                        boolean remove = index > -1;
                        if (remove) {
                            selectedMappings.remove(index);
                            tagTv.setActivated(false);
                        } else {
                            // Single-choice group: drop any tag of this group that is already selected
                            if (group.getGroupType() == 1) {
                                // Example: group tags A and B with A selected; tapping B removes
                                // A's mapping and deactivates every chip in this row, then adds B
                                // and activates its chip.
                                List<CustomerTagMapping> delMapping = new ArrayList<>(5);
                                List<SyncCustomerTag> groupTags = tagsByGroup.get(group);
                                for (CustomerTagMapping mapping : selectedMappings) {
                                    long customerTagUid = mapping.getCustomerTagUid();
                                    for (SyncCustomerTag groupTag : groupTags) {
                                        if (groupTag.getUid() == customerTagUid) {
                                            delMapping.add(mapping);
                                        }
                                    }
                                }
                                Logger.printChunked("delMapping.size = " + delMapping.size());
                                selectedMappings.removeAll(delMapping);
                                int childCount = tagLayout.getChildCount();
                                for (int i = 0; i < childCount; i++) {
                                    TextView childTv = tagLayout.getChildAt(i).findViewById(R.id.tag_tv);
                                    childTv.setActivated(false);
                                }
                            }
                            // The limit is checked after the single-choice removal, so with five
                            // tags selected, one of them in this group, a swap inside the group
                            // still succeeds: 5 become 4, then 5 again. When the limit stops the
                            // add, the listener is not called.
                            if (selectedMappings.size() >= 5) {
                                activity.showToastRes(R.string.customer_tag_qty_warning);
                                return;
                            }
                            CustomerTagMapping tagMapping = new CustomerTagMapping();
                            tagMapping.setUserId(tag.getUserId());
                            tagMapping.setCustomerTagUid(tag.getUid());
                            selectedMappings.add(tagMapping);
                            tagTv.setActivated(true);
                        }
                        // Lets the activity redraw its selected-tags area after each change to the
                        // list.
                        if (listener != null) {
                            listener.onTagsChanged();
                        }
                    }
                });
                tagLayout.addView(tagView);
            }
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnTagsChangedListener(OnTagsChangedListener listener) {
        this.listener = listener;
    }
}
