/*
 * Lets the user edit the pictures of each product color passed in under "intentSelected", and
 * hands the edited list back under the same key when okBtn is pressed. A RecyclerView shows one
 * row per SdkProductColorSize. bindColorPictures builds each row's thumbnails from existImages and
 * from addImagePaths. Existing images mark the cover with isCover == 1, and local files mark it by
 * matching coverImagePath; addImageIds is kept index-aligned with addImagePaths. The add tile
 * stores its row in adapterPosition and opens PhotoPickerActivity with request code 79, and
 * onActivityResult and onImageGot then edit the entry at that stored row and refresh it.
 */
package cn.valririo.www.android_phone_pos.activity.product

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.common.util.ViewUtil
import app.log.Logger
import app.util.ImageUrlUtils

import com.squareup.otto.Subscribe

import cn.valririo.www.android_phone_pos.activity.comm.ImageGotEvent
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.PhotoPickerActivity
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.vo.SdkProductColorSize

import com.android.volley.toolbox.NetworkImageView

import kotlinx.android.synthetic.main.activity_color_picture.*

import me.grantland.widget.AutofitTextView

class ColorPictureActivity : BaseActivity() {

    /**
     * Replaced in onCreate by the list from the intent; edits change these entries in place, and
     * this same list is returned on OK.
     */
    private var selectColors = ArrayList<SdkProductColorSize>()
    private val pictureAdapter by lazy {
        PictureAdapter()
    }

    /**
     * Row whose add tile was last tapped, -1 until then; onActivityResult and onImageGot index
     * selectColors with it, so it must be set before the picker returns.
     */
    private var adapterPosition = -1

    private fun initViews() {
        val titleTv = findViewById<AutofitTextView>(R.id.title_tv)
        titleTv.text = getString(R.string.product_picture)

        pictureRv.layoutManager = LinearLayoutManager(this)
        pictureRv.adapter = pictureAdapter
        okBtn.setOnClickListener {
            val intent = Intent()
            // Returns the edited entries under the key they arrived with.
            intent.putExtra("intentSelected", selectColors)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }




    /**
     * Rebuilds a row's thumbnails from scratch on every call: it clears llColors, adds one tile
     * per existing image, then one per added path, then the add tile. Click handlers call this
     * method again after changing the entry, which redraws the strip with the new cover or list.
     */
    private fun bindColorPictures(position: Int,llColors: LinearLayout) {
        val size = selectColors[position]

        llColors.removeAllViews()
        val imgSize = size.existImages.size + size.addImagePaths.size
        if (imgSize > 0) {

            for (image in size.existImages) {
                val childView = LayoutInflater.from(this).inflate(R.layout.item_color_picture_edit, null)
                val productImageIv = childView.findViewById<NetworkImageView>(R.id.iv_product_image)
                val delIv = childView.findViewById<ImageView>(R.id.iv_product_del)
                val tvCover = childView.findViewById<TextView>(R.id.tv_cover)
                productImageIv.setDefaultImageResId(ViewUtil.getProductBgSmallRes())
                productImageIv.setErrorImageResId(ViewUtil.getProductBgSmallRes())
                productImageIv.setImageUrl(
                    ImageUrlUtils.toImageUrl(image.path),
                    ManagerApp.getImageLoader()
                )
                // Choosing an existing image as cover clears coverImagePath and flags only the
                // entries whose uid matches; tapping the current cover does nothing.
                productImageIv.setOnClickListener {
                    if (image.isCover != 1) {
                        size.coverImagePath = null
                        for (info in size.existImages) {
                            info.isCover = if (info.uid == image.uid) 1 else 0
                        }
                        bindColorPictures(position,  llColors)
                    }
                }

                delIv.setOnClickListener {
                    // The image moves to delImages instead of being dropped, so the entry still
                    // records the removal.
                    size.delImages.add(image)
                    size.existImages.remove(image)
                    // If the deleted image was the cover, the first added path takes over; with no
                    // added paths the color is left without a cover.
                    if (image.isCover == 1 && size.addImagePaths.isNotEmpty()) {
                        size.coverImagePath = size.addImagePaths[0]
                    }
                    bindColorPictures(position, llColors)
                }
                if (image.isCover == 1) {
                    tvCover.visibility = View.VISIBLE
                }
                llColors.addView(childView)
            }

            for (addPath in size.addImagePaths) {
                val childView = LayoutInflater.from(this).inflate(R.layout.item_color_picture_edit, null)
                val productImageIv = childView.findViewById<NetworkImageView>(R.id.iv_product_image)
                val delIv = childView.findViewById<ImageView>(R.id.iv_product_del)
                val tvCover = childView.findViewById<TextView>(R.id.tv_cover)
                if (addPath == size.coverImagePath) {
                    tvCover.visibility = View.VISIBLE
                }
                productImageIv.setLocalImage(true)

                val options = BitmapFactory.Options()
                // Decodes local files at a quarter of their width and height, e.g. a 4000x3000
                // photo becomes 1000x750, to keep thumbnails small in memory.
                options.inSampleSize = 4
                productImageIv.setImageBitmap(BitmapFactory.decodeFile(addPath, options))
                // Makes this added path the cover and clears every existing cover flag; the row is
                // redrawn through the adapter rather than by a direct rebind.
                productImageIv.setOnClickListener {
                    selectColors[position].coverImagePath = addPath
                    for (image in selectColors[position].existImages) {
                        image.isCover = 0
                    }
                    pictureAdapter.notifyItemChanged(position)
                }


                delIv.setOnClickListener {
                    // The index is read before removal because addImageIds runs parallel to
                    // addImagePaths; removing the id at the same index keeps both lists aligned.
                    val addIdx = size.addImagePaths.indexOf(addPath)
                    size.addImagePaths.remove(addPath)
                    size.addImageIds.removeAt(addIdx)
                    if (addPath == size.coverImagePath) {
                        // A deleted cover passes to the next remaining added path, or to none.
                        size.coverImagePath = if (size.addImagePaths.isNotEmpty()) size.addImagePaths[0] else null
                    }
                    bindColorPictures(position, llColors)
                }
                llColors.addView(childView)
            }

        }

        // The add tile appears only while the row has fewer than five pictures, labelled with a
        // count such as "3/5".
        if (imgSize == 0 || imgSize < 5) {
            val childView = LayoutInflater.from(this).inflate(R.layout.item_color_picture_add, null)
            val tvPhotoAdd = childView.findViewById<TextView>(R.id.tv_photo_add)
            tvPhotoAdd.text = "$imgSize/5"
            childView.setOnClickListener {
                adapterPosition = position

                // The picker limit subtracts only existing images because the current added paths
                // are sent as preselected; with 2 existing images the picker allows 3 selections
                // in total.
                val maxCount = 5 -
                        size.existImages.size
                val intent = Intent(this, PhotoPickerActivity::class.java)
                intent.putExtra(
                    "column",
                    5
                )
                intent.putExtra("MAX_COUNT", maxCount)
                intent.putExtra("SHOW_CAMERA", true)
                intent.putExtra("SHOW_GIF", true)
                intent.putStringArrayListExtra(
                    "SELECTED_PHOTOS",
                    ArrayList(size.addImagePaths)
                )

                intent.putIntegerArrayListExtra(
                    "SELECTED_PHOTO_IDS", size.addImageIds)
                // Request code 79 is the one onActivityResult matches.
                startActivityForResult(intent, 79)
            }
            llColors.addView(childView)
        }
    }


    inner class PictureAdapter : RecyclerView.Adapter<ViewHolder>() {
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = layoutInflater.inflate(R.layout.item_color_picture, parent, false)
            return ViewHolder(itemView)
        }

        override fun getItemCount() = selectColors.size

    }

    /**
     * Checks only the existImages flags; a cover chosen among added paths through coverImagePath
     * is not counted.
     */
    fun hasCoverImage(sdkProductColorSize: SdkProductColorSize): Boolean {
        for (image in sdkProductColorSize.existImages) {
            if (image.isCover == 1) {
                return true
            }
        }
        return false
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Shows the no-picture icon when the entry has no images, sets the color name, and leaves
         * the thumbnail strip to bindColorPictures.
         */
        fun bind() {
            val size = selectColors[adapterPosition]
            val imageCount = size.existImages.size + size.addImagePaths.size

            if (imageCount == 0) {
                itemView.findViewById<ImageView>(R.id.colorIv)
                    .setImageResource(R.drawable.icon_no_picture)
            } else {
                itemView.findViewById<ImageView>(R.id.colorIv)
                    .setImageResource(R.drawable.color_icon)
            }
            itemView.findViewById<TextView>(R.id.colorTv).let {
                it.text = size.name

            }

            val llColor = itemView.findViewById<LinearLayout>(R.id.colorLl)
            bindColorPictures(adapterPosition, llColor)

        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Replaces rather than appends the row's added paths and ids, since the picker was seeded
        // with the previous selection and returns the full set.
        if (requestCode == 79 && data != null) {
            val addImagePaths = data.getStringArrayListExtra("SELECTED_PHOTOS")
            selectColors[adapterPosition].addImagePaths.clear()
            selectColors[adapterPosition].addImagePaths.addAll(addImagePaths)

            val addImageIds = data.getIntegerArrayListExtra("SELECTED_PHOTO_IDS")
            selectColors[adapterPosition].addImageIds.clear()
            selectColors[adapterPosition].addImageIds.addAll(addImageIds)

            Logger.error("chl","======addImagePaths===size ===${selectColors[adapterPosition].addImagePaths.size}")

            val coverPhotoPath = data.getStringExtra("COVER_PHOTO_PATH")

            //未返回封面路径时，原有图片没有封面则取第一张新选的图片作封面
            if (coverPhotoPath.isNullOrEmpty()) {
                //原有的有没有封面
                if (!hasCoverImage(selectColors[adapterPosition])) {
                    // When the picker names no cover and no existing image is flagged, the first
                    // newly chosen path becomes cover; an empty selection leaves coverImagePath
                    // unchanged.
                    if (addImagePaths.size > 0) {
                        selectColors[adapterPosition].coverImagePath = addImagePaths[0]
                    }
                } else {
                    // An existing image is already flagged, so coverImagePath takes the returned
                    // null or empty value, which clears any cover among the added paths.
                    selectColors[adapterPosition].coverImagePath = coverPhotoPath
                }
            } else {
                selectColors[adapterPosition].coverImagePath = coverPhotoPath
            }
            pictureAdapter.notifyItemChanged(adapterPosition)

        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_color_picture)
        // Registration lets onImageGot receive ImageGotEvent through the bus.
        registerBus()
        // The cast assumes the caller put an ArrayList of SdkProductColorSize under this key.
        selectColors = intent.getSerializableExtra("intentSelected") as ArrayList<SdkProductColorSize>

        initViews()
    }

    @Subscribe
    fun onImageGot(event: ImageGotEvent) {
        // Only type 2 events are handled; they make the received path the cover of the row at
        // adapterPosition and move it to the front.
        if (event.type == 2) {
            val position: Int = event.index

            val path: String = event.path
            val imageId: Int = event.id
            selectColors[adapterPosition].coverImagePath = path
            for (image in selectColors[adapterPosition].existImages) {
                image.isCover = 0
            }
            val addImagePaths = selectColors[adapterPosition].addImagePaths
            // Removes the item at event.index from both parallel lists, then prepends the new path
            // and id; e.g. paths [a, b, c] with index 1 and path x become [x, a, c].
            addImagePaths?.removeAt(position)
            val imagePathList = ArrayList<String>()
            imagePathList.add(0, path)
            selectColors[adapterPosition].addImagePaths?.let { imagePathList.addAll(it) }
            selectColors[adapterPosition].addImagePaths = imagePathList
            val imageIds = selectColors[adapterPosition].addImageIds
            imageIds?.removeAt(position)
            val imageIdList = ArrayList<Int>()
            imageIdList.add(0, imageId)
            selectColors[adapterPosition].addImageIds?.let { imageIdList.addAll(it) }
            selectColors[adapterPosition].addImageIds= imageIdList
            pictureAdapter.notifyItemChanged(adapterPosition)
        }
    }

}
