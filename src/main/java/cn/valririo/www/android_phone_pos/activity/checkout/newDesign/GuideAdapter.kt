/*
 * Feeds a ViewPager with a guide made of three picture pages followed by one video page.
 * instantiateItem inflates a page by position and inserts it into the pager, and destroyItem
 * removes that same view. Each page's button closes the hosting activity when it is a
 * BaseActivity.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.VideoView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import deadline.statebutton.StateButton

class GuideAdapter(private val context: Context) : PagerAdapter() {

    /**
     * Picture pages use these in order; the count adds one for the final video page.
     */
    private val drawableIds = intArrayOf(R.drawable.new_checkout_guide_1, R.drawable.new_checkout_guide_2,
            R.drawable.new_checkout_guide_3)

    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * Three drawables give 4 pages: positions 0 to 2 are pictures and 3 is the video.
     */
    override fun getCount(): Int = drawableIds.size + 1

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The literal 3 must match drawableIds.size, or a picture page would index past the array.
        if (position < 3) {
            val page = inflater.inflate(R.layout.adapter_checkout_guide_picture, container, false)
            val iKnown = page.findViewById<StateButton>(R.id.i_known_sb2)
            iKnown.setOnClickListener {
                if (context is BaseActivity) {
                    context.finish()
                }
            }
            try {
                // If decoding the image runs out of memory, the error is printed and the page is
                // shown without its image.
                val bitmap = BitmapFactory.decodeResource(context.resources, drawableIds[position])
                page.findViewById<ImageView>(R.id.iv).setImageBitmap(bitmap)
            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
            }

            (container as ViewPager).addView(page, 0)
            return page
        } else {
            val page = inflater.inflate(R.layout.adapter_checkout_guide_video, container, false)
            val iKnown = page.findViewById<StateButton>(R.id.i_known_sb)
            iKnown.setOnClickListener {
                if (context is BaseActivity) {
                    context.finish()
                }
            }

            val videoView = page.findViewById<VideoView>(R.id.fsv)
            // The VideoView is tagged "fsv", so anything that finds it by tag depends on this
            // exact string.
            videoView.tag ="fsv"


            (container as ViewPager).addView(page, 0)
            return page
        }

    }

    /**
     * instantiateItem returns the page view itself, so the key and the view are compared by
     * identity.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }
}
