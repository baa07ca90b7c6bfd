/*
 * Shows a popup where the user picks ticket tags, one row per tag group, starting from the
 * selection passed in the "userTicketTagList" extra. onCreate puts that selection into
 * selectedUserTicketTags and gives the same list object to TagPackageAdapter. Each chip's click
 * handler changes that list in place, so onClick's OK branch sees every toggle without copying
 * anything back. OK will not close while any group flagged required has no selected tag. Otherwise
 * it returns the list and echoes the "target" extra with RESULT_OK, while the delete button
 * returns RESULT_FIRST_USER with no data.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.log.Logger
import app.util.DeviceUtil
import cn.garravan.valririo.sync.entity.SyncUserTicketTag
import cn.garravan.valririo.sync.entity.SyncUserTicketTagGroup
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.RamState
import cn.valririo.www.view.PredicateLayout
import deadline.statebutton.StateButton

class PopCheckoutLabel : PopBaseActivity(), View.OnClickListener {
    /**
     * Created on the first findCachedView call; maps a view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Set in onCreate before the adapter is built. After that, the adapter is the only code that
     * changes it.
     */
    private lateinit var selectedUserTicketTags: ArrayList<SyncUserTicketTag>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pop_checkout_label)
        (findCachedView(R.id.title_tv) as TextView).setText(R.string.label)
        (findCachedView(R.id.del_btn) as StateButton).setOnClickListener(this)
        (findCachedView(R.id.ok_btn) as StateButton).setOnClickListener(this)

        // 读取传入的已选 tag
        val tagParam = intent.getSerializableExtra("userTicketTagList") as? ArrayList<SyncUserTicketTag>
        (tagParam ?: arrayListOf()).also { selectedUserTicketTags = it }

        val tagRcv = findCachedView(R.id.tag_rcv) as RecyclerView
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        tagRcv.layoutManager = manager
        // The adapter gets this exact list, not a copy, so chip taps show up directly in
        // selectedUserTicketTags.
        tagRcv.adapter = TagPackageAdapter(RamState.ticketTagGroups, RamState.ticketTags, selectedUserTicketTags)
        tagRcv.visibility = View.VISIBLE
    }

    override fun onClick(v: View?) {
        // Drops taps that come too close together, so a double tap cannot finish the activity or
        // set a result twice.
        if (DeviceUtil.isFastClick()) {
            return
        }

        when (v?.id) {
            R.id.del_btn -> {
                // RESULT_FIRST_USER lets the caller tell "delete" apart from both OK and a plain
                // cancel.
                setResult(RESULT_FIRST_USER)
                finish()
            }

            R.id.ok_btn -> {
                // 检查必选分组是否都已选
                val localTicketTagGroups = RamState.ticketTagGroups
                // Example: group uid 7 is required and every selected tag has groupUid 3.
                // firstOrNull returns null, so the code beeps, shows a toast and returns with the
                // popup still open.
                for (group in localTicketTagGroups) {
                    if (group.isRequired.toInt() == 1) {
                        val tag = selectedUserTicketTags.firstOrNull { it.groupUid == group.uid }
                        if (tag == null) {
                            DeviceUtil.playErrorBeep()
                            showToastText(getString(R.string.ticket_tag_must_be_selected_str, group.name))
                            return
                        }
                    }
                }

                val intent = Intent()
                intent.putExtra("userTicketTagList", selectedUserTicketTags)
                // Passes the caller's "target" back unchanged, or 0 if the caller sent none.
                intent.putExtra("target", getIntent().getIntExtra("target", 0))
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Checks the cache first and calls findViewById only on a miss. An id not found in the layout
     * ends in a NullPointerException at the final !!.
     */
    fun findCachedView(id: Int): View {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view!!
    }

    /**
     * Holds one row per tag group. Chip state is read from and written to selectTags by uid.
     */
    inner class TagPackageAdapter(
        private val tagGroups: List<SyncUserTicketTagGroup>,
        allTags: List<SyncUserTicketTag>,
        // 已选 tags 与 Activity 共享同一个 List 引用
        private val selectTags: MutableList<SyncUserTicketTag>
    ) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val adapterTagsMap: HashMap<SyncUserTicketTagGroup, List<SyncUserTicketTag>>

        /**
         * Groups the tags once, up front. Tags with a null groupUid are left out, and a tag goes
         * under every group whose uid matches its groupUid.
         */
        init {
            adapterTagsMap = HashMap<SyncUserTicketTagGroup, List<SyncUserTicketTag>>(5)
            for (group in tagGroups) {
                val groupUid = group.uid
                val groupTags = ArrayList<SyncUserTicketTag>(5)
                for (tag in allTags) {
                    if (tag.groupUid != null && groupUid == tag.groupUid) {
                        groupTags.add(tag)
                    }
                }
                adapterTagsMap[group] = groupTags
            }
        }

        override fun getItemCount(): Int {
            Logger.printChunked("getItemCount = " + tagGroups.size)
            return tagGroups.size
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            val holder = viewHolder as ViewHolder
            holder.bindData(position)
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = layoutInflater.inflate(R.layout.adapter_tag_package, null)
            return ViewHolder(view)
        }

        inner class ViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
            private lateinit var nameTv: TextView
            private lateinit var requiredTv: TextView
            private lateinit var tagLayout: PredicateLayout

            init {
                bindViews()
            }

            fun bindViews() {
                nameTv = rootView.findViewById<TextView>(R.id.name_tv)
                requiredTv = rootView.findViewById<TextView>(R.id.required_tv)
                tagLayout = rootView.findViewById<PredicateLayout>(R.id.tag_pl)
            }

            fun bindData(position: Int) {
                val group = tagGroups[position]
                nameTv.text = group.name
                requiredTv.visibility = View.VISIBLE
                // A required group shows "必选 ". Otherwise, groupType 0 shows "多选" and any other
                // value shows "单选".
                requiredTv.text = if (group.isRequired.toInt() == 1) "必选 " else (if (group.groupType.toInt() == 0) "多选" else "单选")
                Logger.printChunked("getName = " + group.name)

                val groupTags = adapterTagsMap[group]
                // Row views are recycled, so the old chips are cleared first; without this,
                // rebinding would stack chips from earlier groups.
                tagLayout.removeAllViews()
                if (groupTags != null) {
                    for (tag in groupTags) {
                        val tagView = layoutInflater.inflate(R.layout.adapter_remark_tag, null)
                        val tagTv = tagView.findViewById<TextView>(R.id.tag_tv)
                        tagTv.text = tag.name
                        // Matches by uid, not by reference. Tags read back from the Intent may be
                        // different instances from the ones in RamState.
                        tagTv.isSelected = selectTags.any { it.uid == tag.uid }

                        tagTv.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                val idx = selectTags.indexOfFirst { it.uid == tag.uid }
                                // The tag is already selected, so the tap deselects it, whatever
                                // the group type.
                                if (idx > -1) {
                                    selectTags.removeAt(idx)
                                    tagTv.isSelected = false
                                } else {
                                    // groupType 1 allows only one tag per group. Example: A is
                                    // selected and B is tapped. removedTags becomes [A], A leaves
                                    // the list, all chips in the row are unmarked, then B is added
                                    // and marked.
                                    if (group.groupType.toInt() == 1) {
                                        val removedTags = ArrayList<SyncUserTicketTag>(5)
                                        Logger.printChunked("groupUid = " + group.toString() + ".uid")
                                        for (selectedTag in selectTags) {
                                            if (selectedTag.groupUid != null && selectedTag.groupUid == group.uid) {
                                                removedTags.add(selectedTag)
                                            }
                                        }
                                        Logger.printChunked("delAttributes.size = " + removedTags.size)
                                        selectTags.removeAll(removedTags)

                                        val childCount = tagLayout.childCount
                                        // This also unmarks the tapped chip, which is marked again
                                        // just below.
                                        for (i in 0 until childCount) {
                                            val chipView = tagLayout.getChildAt(i)
                                            chipView.findViewById<TextView>(R.id.tag_tv).isSelected = false
                                        }
                                    }
                                    // For any groupType other than 1, the tag is simply appended,
                                    // so one group can hold several selected tags.
                                    selectTags.add(tag)
                                    tagTv.isSelected = true
                                }
                            }
                        })
                        tagLayout.addView(tagView)
                    }
                }
            }
        }
    }
}
