/*
 * Shows a swipeable guide whose fourth page holds a video. Selecting that page starts the video
 * and selecting any other page stops it, and onResume restarts it if the activity comes back on
 * that page. Back closes the screen directly.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.os.Bundle
import android.view.KeyEvent
import android.widget.VideoView
import androidx.viewpager.widget.ViewPager
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import kotlinx.android.synthetic.main.activity_checkout_guide.*

class CheckoutGuideActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout_guide)

        // The video lookups search only the views the pager currently holds, and they do nothing
        // when none carries the "fsv" tag.
        svp.adapter = GuideAdapter(this)

        dots_indicator.setViewPager(svp)

        svp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            private var currentPage = -1

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                currentPage = position
                // The video sits on the fourth page
                if (position == 3) {
                    startVideo()
                } else {
                    stopVideo()
                }
            }

        })
    }

    private fun stopVideo() {
        val videoView = svp.findViewWithTag<VideoView>("fsv") ?: return
        if (videoView.isPlaying) {
            videoView.stopPlayback()
        }
    }

    private fun startVideo() {
        val videoView = svp.findViewWithTag<VideoView>("fsv") ?: return
        // The path is set on every start, so each visit to the page plays the raw video from the
        // beginning.
        videoView.setVideoPath("android.resource://$packageName/${R.raw.fr3}")
        videoView.start()
    }

    companion object {}

    override fun onResume() {
        hideSystemUi()
        // ViewPager calls onPageSelected only when the page changes, so this covers returning to
        // the activity while already on the video page.
        if (svp.currentItem == 3) {
            startVideo()
        }
        super.onResume()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
