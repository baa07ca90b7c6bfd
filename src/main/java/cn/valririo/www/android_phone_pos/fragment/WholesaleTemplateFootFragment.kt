/*
 * Shows the footer's template items in a vertical list and lets a row take a picked image. Tapping
 * a row's image records its position and opens a photo picker set to one photo. The picked path
 * then replaces that row's attribute. selectedIndex carries the row from the click to
 * onActivityResult, so the result is applied to the row tapped last. Items come from the fragment
 * arguments read in onCreateView, and the list is built in onViewCreated.
 */
package cn.valririo.www.android_phone_pos.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.PhotoPickerActivity
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.view.WholesaleTemplateSettingItemAdapter
import cn.valririo.www.vo.WholesalePrintTemplateItem
import java.math.BigDecimal

class WholesaleTemplateFootFragment : BaseFragment() {

    private var templateItems: ArrayList<WholesalePrintTemplateItem>? = null

    private lateinit var adapter: WholesaleTemplateSettingItemAdapter

    /**
     * Stays -1 until an image is tapped; it is set just before the picker starts.
     */
    private var selectedIndex = -1

    companion object {
        fun newInstance(templateItems: ArrayList<WholesalePrintTemplateItem>): WholesaleTemplateFootFragment {
            val countLock = WholesaleTemplateFootFragment()
            val args = Bundle()
            args.putParcelableArrayList("templateItemSetting", templateItems)
            countLock.arguments = args
            return countLock
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater?.inflate(R.layout.wholesale_fragment_template_setting_foot, container, false)

        if (arguments == null) {
            return null
        }

        // Same key that newInstance writes.
        templateItems = arguments!!.getParcelableArrayList("templateItemSetting")

        return contentView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = RecyclerView.VERTICAL
        view!!.findViewById<RecyclerView>(R.id.item_rv).layoutManager = layoutManager
        // Only the image click listener is attached; this list has no touch helper and no
        // remaining-percentage label.
        adapter = WholesaleTemplateSettingItemAdapter(activity, templateItems)
        view!!.findViewById<RecyclerView>(R.id.item_rv).adapter = adapter
        adapter.setImageClickListener(object : WholesaleTemplateSettingItemAdapter.ImageClickListener {
            override fun onImageClick(position: Int) {
                // Must be saved before launching, since the result callback gets only the request
                // code and the picked data.
                selectedIndex = position
                val photoPickerIntent = Intent(activity, PhotoPickerActivity::class.java)
                // Asks the picker to show the camera, to hide GIFs, and to allow one photo,
                // starting from empty selection lists.
                photoPickerIntent.putExtra("column", 4)
                photoPickerIntent.putExtra("MAX_COUNT", 1)
                photoPickerIntent.putExtra("SHOW_CAMERA", true)
                photoPickerIntent.putExtra("SHOW_GIF", false)
                val photos: ArrayList<String> = ArrayList<String>(1)
                val photoIds: ArrayList<String> = ArrayList<String>(1)
                photoPickerIntent.putExtra("SELECTED_PHOTOS", photos)
                photoPickerIntent.putExtra("SELECTED_PHOTO_IDS", photoIds)
                // The request code 79 must match the check in onActivityResult, or the result is
                // ignored.
                startActivityForResult(photoPickerIntent, 79)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 79) {
            // A cancelled picker, or one that returns no data or no photo, leaves the row unchanged.
            if (resultCode == Activity.RESULT_OK && data != null) {
                //选择图片
                val selectPhotos: ArrayList<String>? = data.getStringArrayListExtra("SELECTED_PHOTOS")
                if (selectPhotos.isNullOrEmpty()) return
                // Only one photo can be picked, so the first path becomes the row's attribute.
                templateItems!![selectedIndex].attribute = selectPhotos!![0]
                // Alongside the image path, the row's width is set to one.
                templateItems!![selectedIndex].width = BigDecimal.ONE
                // Redraws only the changed row.
                adapter.notifyItemChanged(selectedIndex)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
