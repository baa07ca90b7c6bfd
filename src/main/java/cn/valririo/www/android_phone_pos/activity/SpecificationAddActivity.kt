/*
 * Edits a list of specification strings that is passed in and returned under the
 * INTENT_SPECIFICATION extra. The species list is shared by the adapter and every row holder. The
 * title's right action opens an input dialog whose text is appended to the list, and each row's
 * delete icon removes its own entry. Each change calls notifyDataSetChanged to rebuild the rows.
 * Leaving by the title's left action or the back key puts the edited list back on the launching
 * intent and returns it with RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.dialog.InputDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R

class SpecificationAddActivity : BaseActivity() {
    private lateinit var species: ArrayList<String>
    private lateinit var adapter: SpecAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (restored) {
            return
        }

        setContentView(R.layout.activity_specification_add)

        findViewById<TextView>(R.id.titleTv).setText(R.string.title_specification)

        // The caller must supply this extra, since !! throws if it is absent. This same list
        // object is edited in place and sent back.
        species = intent.getStringArrayListExtra("INTENT_SPECIFICATION")!!
        adapter = SpecAdapter()
        findViewById<ListView>(R.id.listView).adapter = adapter
    }

    override fun onTitleLeftClick(v: View?) {
        // The activity's own intent is reused as the result, with the edited list put back under
        // the same key.
        intent.putStringArrayListExtra("INTENT_SPECIFICATION", species)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back goes through the same path so the edits are returned rather than dropped; other
        // keys keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onTitleLeftClick(null)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onTitleRightClick(view: View?) {
        val inputDialogFragment = InputDialogFragment.newInstanceWithReminder(
                getString(R.string.title_specification_add), getString(R.string.reminder_specification))
        inputDialogFragment.show(activityRef)
        inputDialogFragment.setListener(object : BaseDialogFragment.ActionListener {
            override fun onQuit() {}

            override fun onOpenSettings(intent: Intent?) {
                if (intent == null) return
                // The dialog hands its text back under msg. A null intent or missing text adds
                // nothing, and duplicates are not checked.
                val spec = intent.getStringExtra("msg") ?: return
                species.add(spec)
                adapter.notifyDataSetChanged()
            }

            override fun onCancel2() {}
        })
    }

    inner class SpecAdapter : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var cv = convertView
            val holder: Holder
            if (cv == null) {
                cv = layoutInflater.inflate(R.layout.item_specification, parent, false)
                holder = Holder(cv)
            } else {
                // A recycled view without a tag gets a fresh holder, which is then stored on the
                // view below.
                holder = if (cv.tag == null) Holder(cv) else cv.tag as Holder
            }
            holder.bind(position, species[position])
            cv!!.tag = holder
            return cv
        }

        override fun getItemId(position: Int): Long = position.toLong()
        override fun getItem(position: Int): Any = species[position]
        override fun getCount(): Int = species.size
    }

    inner class Holder(view: View) {
        private val nameTv: TextView = view.findViewById(R.id.nameTv)
        private val deleteIv: ImageView = view.findViewById(R.id.deleteIv)
        fun bind(position: Int, specification: String) {
            // With a single entry the delete icon is hidden, so the list cannot be emptied from
            // this screen.
            if (species.size == 1) {
                deleteIv.visibility = View.INVISIBLE
            } else {
                deleteIv.visibility = View.VISIBLE
            }
            nameTv.text = specification
            // The position is captured when the row is bound. notifyDataSetChanged rebinds every
            // row, so the positions of later rows are refreshed after a removal.
            deleteIv.setOnClickListener {
                species.removeAt(position)
                adapter.notifyDataSetChanged()
            }
        }

    }

    companion object
}
