/*
 * Shows every cashier record from TableSdkCashier in a vertical list and opens
 * WholesaleUserAddActivity, either blank from the right icon or with a tapped record, then merges
 * the returned record back into the list. onCreate only wires the title, buttons and layout
 * manager. The list and adapter are built later in onFirstFocus, so userList and userAdapter stay
 * uninitialized until then. onActivityResult replaces the row at the returned "userPosition", or
 * appends when that value is -1 or absent. findCachedView memoizes view lookups for both the
 * activity and the adapter.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.view.RecyclerViewItemDecoration
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.database.TableSdkCashier
import cn.valririo.www.view.BaseRecyclerViewAdapter
import cn.valririo.www.vo.SdkCashier
import java.io.Serializable

class WholesaleUserSettingActivity : BaseActivity() {
    /**
     * The ViewHolder reads rows straight from this list, so every change to it must be followed by
     * a matching notify call on userAdapter.
     */
    private lateinit var userList: MutableList<SdkCashier>
    private lateinit var userAdapter: UserAdapter
    /**
     * Created on first use. A lookup that returns null is stored as null, and the null check in
     * findCachedView then repeats findViewById on the next call.
     */
    private var viewCache: HashMap<Int, View?>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wholesale_activity_user_setting)
        initViews()
    }

    private fun initViews() {
        findCachedView(R.id.titleTv).let { it as TextView }.apply {
            text = getString(R.string.wholesale_user_setting)
        }
        findCachedView(R.id.leftIv).let { it as ImageView }.setOnClickListener{
            finishWithCancel()
        }

        findCachedView(R.id.rightIv).let { it as ImageView }.setOnClickListener{
            val intent = Intent(this@WholesaleUserSettingActivity, WholesaleUserAddActivity::class.java)
            // No extras are sent on this path; onActivityResult treats a missing "userPosition"
            // (default -1) as a new record and appends it.
            startActivityForResult(intent, REQUEST_ADD_USER)}

        val lm = LinearLayoutManager(this).apply {
            orientation = RecyclerView.VERTICAL
        }
        findCachedView(R.id.user_rv).let { it as RecyclerView }.layoutManager = lm
        findCachedView(R.id.user_rv).let { it as RecyclerView }.addItemDecoration(RecyclerViewItemDecoration(1,AndroidUtil.getDimen(R.dimen.wholesale_padding), AndroidUtil.getDimen(R.dimen.wholesale_padding), AndroidUtil.getColor(R.color.line2)))
    }

    override fun onFirstFocus(): Boolean {
        // The order matters: UserAdapter's constructor passes userList to its superclass, so
        // userList must be assigned before the adapter is created on the next line.
        userList = TableSdkCashier.getInstance().searchDatas(null, null)
        userAdapter = UserAdapter()
        userAdapter.setOnItemClickListener {
            val intent = Intent(this@WholesaleUserSettingActivity, WholesaleUserAddActivity::class.java).apply {
                // The clicked index travels with the record so the edit result can replace that
                // same row instead of appending.
                putExtra("cashier",userList[it] as Serializable)
                putExtra("userPosition", it)
            }
            startActivityForResult(intent, REQUEST_ADD_USER)}
        findCachedView(R.id.user_rv).let { it as RecyclerView }.adapter = userAdapter
        return super.onFirstFocus()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without data is ignored whatever its result code.
        if (data != null){
            if (requestCode == REQUEST_ADD_USER && resultCode == Activity.RESULT_OK) {
                // For example, editing row 3 returns 3 and replaces index 3. An add returns -1, so
                // with 5 rows the new record goes in at index 5.
                val position = data.getIntExtra("userPosition", -1)
                // The result must carry an SdkCashier under "cashier"; the non-null cast throws
                // otherwise.
                val user = data.getSerializableExtra("cashier") as SdkCashier
                if (position > -1) {
                    userList[position] = user
                    userAdapter.notifyItemChanged(position)

                } else {
                    // Read before add so it equals the index the appended element will occupy.
                    val newPosition = userList.size
                    userList.add(user)
                    userAdapter.notifyItemInserted(newPosition)
                }
            }
        }
    }

    fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![viewId]
        if (view == null) {
            view = findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view
    }

    /**
     * The superclass arguments are evaluated at construction, so the layout must already be set
     * and userList assigned when UserAdapter() runs.
     */
    inner class UserAdapter :BaseRecyclerViewAdapter<SdkCashier>(userList, findCachedView(R.id.user_rv) as RecyclerView){
        override fun createHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(mContext).inflate(R.layout.wholesale_adapter_user_setting, parent, false)
            return ViewHolder(view)
        }

        override fun bindHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).bindCashier(position)
        }

        override fun getViewType(position: Int): Int {
            // Every row shares one view type, so all holders come from the same layout.
            return 1
        }

        inner class ViewHolder(v:View):RecyclerView.ViewHolder(v) {
            fun bindCashier(position: Int){
                val user = userList[position]
                // roleUid 0 is assistant (gray), 1 is manager (yellow) and 2 is boss (orange). Any
                // other value falls back to the assistant look, the same as 0.
                when (user.roleUid) {
                    0L -> {
                        itemView.findViewById<TextView>(R.id.user_role_tv).setBackgroundResource(R.drawable.wholesale_bg_gradient_gray)
                        itemView.findViewById<TextView>(R.id.user_role_tv).text = getString(R.string.wholeSale_role_assistant)
                    }
                    1L -> {
                        itemView.findViewById<TextView>(R.id.user_role_tv).setBackgroundResource(R.drawable.wholesale_bg_gradient_yellow)
                        itemView.findViewById<TextView>(R.id.user_role_tv).text = getString(R.string.wholeSale_role_manager)
                    }
                    2L -> {
                        itemView.findViewById<TextView>(R.id.user_role_tv).setBackgroundResource(R.drawable.wholesale_bg_gradient_orange_2dp)
                        itemView.findViewById<TextView>(R.id.user_role_tv).text = getString(R.string.wholeSale_role_boss)
                    }
                    else -> {
                        itemView.findViewById<TextView>(R.id.user_role_tv).setBackgroundResource(R.drawable.wholesale_bg_gradient_gray)
                        itemView.findViewById<TextView>(R.id.user_role_tv).text = getString(R.string.wholeSale_role_assistant)
                    }
                }
                itemView.findViewById<TextView>(R.id.user_name_tv).text = user.name
                // Visibility is set in both branches because holders are recycled. Without
                // resetting it to VISIBLE, a row that once had no phone would stay hidden for a
                // later row that has one.
                if (user.tel.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.user_tel_tv).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(R.id.user_tel_tv).text = user.tel
                    itemView.findViewById<TextView>(R.id.user_tel_tv).visibility = View.VISIBLE

                }
                // Only an enable value of exactly 1 counts as enabled; every other value shows as
                // disabled. The activated state is also toggled so state-list resources on the
                // view can react.
                if (user.enable == 1){
                    itemView.findViewById<TextView>(R.id.user_status_tv).text = getString(R.string.wholesale_enabled)
                    itemView.findViewById<TextView>(R.id.user_status_tv).isActivated = true
                }else{
                    itemView.findViewById<TextView>(R.id.user_status_tv).text = getString(R.string.wholesale_disabled)
                    itemView.findViewById<TextView>(R.id.user_status_tv).isActivated = false
                }
            }
        }
    }

    companion object {
        /**
         * The same request code serves both add and edit launches; the returned "userPosition"
         * tells them apart.
         */
        private const val REQUEST_ADD_USER = 2006
    }
}
