/*
 * Lets the user pick guiders from the in-memory list RamState.guiders and hands the choice back to
 * the caller as an activity result. The caller's intent carries the current selection, a
 * single-select flag, a title and a target number. The first entry of RamState.guiders always
 * stays at the top of the list as the entry that clears the selection. Typing a keyword rebuilds
 * the shown list and its adapter, and the adapter marks a row activated when its guider is in the
 * shared selection list. Each row tap updates that selection, then returns it at once with
 * RESULT_OK and closes the popup.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import app.log.Logger
import app.util.ListUtils

import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.RamState
import cn.valririo.www.vo.SdkGuider

import java.io.Serializable

open class PopGuiderChooseActivity : PopBaseActivity(), View.OnClickListener {

    /**
     * When true, a tap replaces the selection with the tapped guider instead of adding to it; it
     * comes from the "singleSelect" extra and defaults to false.
     */
    private var singleSelect = false

    /**
     * Selection read by the click handler, the adapter's row states and the returned result;
     * onCreate replaces a missing one with an empty list, so later code reaches it through !!.
     */
    private var selectedGuiders: MutableList<SdkGuider>? = null

    private var title: String? = null

    /**
     * Rows now shown: either the same list object as RamState.guiders or a filtered copy, and
     * always the list the current adapter was built from, so tap positions index into it.
     */
    private var filteredGuiders: MutableList<SdkGuider>? = null

    private var adapter: GuiderAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pop_guider_select_new)

        singleSelect = intent.getBooleanExtra("singleSelect", false)

        // A missing extra, or one of another type, gives null here instead of throwing.
        selectedGuiders = intent.getSerializableExtra("sdkGuiders") as? MutableList<SdkGuider>

        title = intent.getStringExtra("title")

        Logger.printChunked("selectedGuiders = $selectedGuiders")

        if (selectedGuiders == null) {
            selectedGuiders = ArrayList(4)
        }

        if (title.isNullOrEmpty()) {
            findViewById<TextView>(R.id.title_tv).setText(R.string.guider_selector_title)
        } else {
            findViewById<TextView>(R.id.title_tv).text = title
        }


        findViewById<ImageView>(R.id.back_ib).setOnClickListener(this)
        findViewById<ImageButton>(R.id.close_ib).setOnClickListener(this)

        filteredGuiders = RamState.guiders

        adapter = GuiderAdapter(filteredGuiders)
        findViewById<ListView>(R.id.item_ls).adapter = adapter
        findViewById<ListView>(R.id.item_ls).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val guider = filteredGuiders!![position]

                // Position 0 holds RamState.guiders[0] in both the full and the filtered list, so
                // tapping it empties the selection and the popup returns an empty list.
                if (position == 0) {
                    selectedGuiders!!.clear()
                } else {

                    if (singleSelect) {
                        selectedGuiders!!.clear()
                        selectedGuiders!!.add(guider)
                    } else {

                        // In multi-select, a selection holding only the first entry loses it
                        // before a real guider is added; e.g. [guiders[0]] plus a tap on guider A
                        // gives [A], not [guiders[0], A].
                        if (selectedGuiders!!.size == 1) {
                            if (selectedGuiders!![0] == RamState.guiders[0]){
                                selectedGuiders!!.removeAt(0)
                            }
                        }

                        // Skips duplicates, so tapping a guider that is already selected leaves
                        // the selection as it was; this handler never removes a single guider.
                        if (!selectedGuiders!!.contains(guider)) {
                            selectedGuiders!!.add(guider)
                        }
                    }
                }
                adapter?.notifyDataSetChanged()


                // Every tap ends the popup by running the OK branch, so each opening makes at most
                // one change.
                onClick(findViewById<TextView>(R.id.ok_tv))
            }
        }


        findViewById<EditText>(R.id.keyword_et).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(et: Editable) {
                val keyword = et.toString()
                if (TextUtils.isEmpty(keyword)) {
                    filteredGuiders = RamState.guiders
                    adapter = GuiderAdapter(filteredGuiders)
                    findViewById<ListView>(R.id.item_ls).adapter = adapter
                } else {
                    // Case-sensitive substring match on job number or name; e.g. keyword "01"
                    // keeps job numbers "A01" and "010" but not "A1".
                    filteredGuiders = ArrayList(RamState.guiders.size)

                    // Added without matching, so the clear entry stays at position 0 and the
                    // position-0 rule in the click handler still holds.
                    filteredGuiders?.add(RamState.guiders[0])
                    for (i in 1 until RamState.guiders.size) {
                        val guider = RamState.guiders[i]
                        if (guider.getJobNumber().contains(keyword) || guider.getName().contains(keyword)) {
                            filteredGuiders?.add(guider)
                        }
                    }

                    adapter = GuiderAdapter(filteredGuiders)
                    findViewById<ListView>(R.id.item_ls).adapter = adapter
                }
            }

        })

    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.back_ib,
            R.id.close_ib -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }

            // Emptying the field fires the watcher's empty branch, which restores the full list.
            R.id.clear_iv -> findViewById<EditText>(R.id.keyword_et).setText("")

            R.id.ok_tv -> {
                val intent = Intent()
                // Returns the same list object that was edited, which is empty after the first
                // entry was tapped.
                intent.putExtra("sdkGuiders", selectedGuiders as Serializable?)
                // Echoes the caller's "target" extra (default 0) so the caller can match this
                // result to its request.
                intent.putExtra("target", getIntent().getIntExtra("target", 0))
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    inner class GuiderAdapter(val guiders: List<SdkGuider>?) : BaseAdapter() {

        override fun getCount(): Int {
            return guiders!!.size
        }

        override fun getItem(position: Int): Any {
            return guiders!![position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
            var convertView = view
            var holder: Holder? = null

            if (convertView == null) {
                convertView = View.inflate(parent.context, R.layout.adapter_guider_box, null)
            }

            // The holder is kept in the row's tag so a recycled row reuses its looked-up views.
            if (convertView!!.tag != null) {
                holder = convertView.tag as Holder
            }

            if (holder == null) {

                holder = Holder(convertView)
            }

            // Text is rebound only when the recycled row last showed a different position.
            if (holder.position != position) {
                holder.bindView(position)
                convertView!!.tag = holder
            }

            Logger.printChunked("position = $position")

            val guider = guiders!![position]


            // Recomputed on every getView, even when no rebind happens, so notifyDataSetChanged
            // after a tap refreshes which rows are activated.
            holder.rootView.isActivated =
                if (ListUtils.isNotEmpty(selectedGuiders)) selectedGuiders!!.contains(guider) else false


            return convertView!!
        }

        inner class Holder(val rootView: View) {

            private val numTv: TextView
            private val nameTv: TextView

            /**
             * -1 means never bound, so the first getView for a holder always binds it.
             */
            var position = -1
                private set

            init {
                numTv = rootView.findViewById<View>(R.id.num_tv) as TextView
                nameTv = rootView.findViewById<View>(R.id.name_tv) as TextView
            }

            fun bindView(position: Int) {
                Logger.printChunked("bindView position = $position")

                val guider = guiders!![position]

                numTv.text = guider.jobNumber
                nameTv.text = guider.name

                this.position = position
            }
        }
    }
}
