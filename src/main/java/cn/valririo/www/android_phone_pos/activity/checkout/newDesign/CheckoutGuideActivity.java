/*
 * Shows a swipeable checkout guide in a ScrollControlViewPager with a dots indicator, and plays a
 * bundled video only while the fourth page (index 3) is selected. Page changes and onResume start
 * the video, and moving to any other page stops it. Both video methods find the VideoView by its
 * "fsv" tag inside the pager, so they do nothing while that page's view is not attached. View
 * lookups go through findCachedView, which remembers findViewById results per id.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;


import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.view.ScrollControlViewPager;

import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.util.HashMap;

public final class CheckoutGuideActivity extends BaseActivity {
    /**
     * Maps view ids to the views found by findCachedView; it is created on the first lookup.
     */
    private HashMap viewCache;

    /**
     * Static bridges that let the anonymous page listener reach the private video methods.
     */
    public static final void   access$pauseGuideVideo(CheckoutGuideActivity $this) {
        $this.stopVideo();
    }

    public static final void   access$playGuideVideo(CheckoutGuideActivity $this) {
        $this.startVideo();
    }

    private final void startVideo() {
        // The lookup returns null when no child of the pager carries the "fsv" tag, and the method
        // then does nothing.
        VideoView videoView = (VideoView) ((ScrollControlViewPager) CheckoutGuideActivity.this.findCachedView(R.id.svp)).findViewWithTag("fsv");
        if (videoView != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("android.resource://");
            sb.append(CheckoutGuideActivity.this.getPackageName());
            sb.append("/");
            // resource id of the guide video
            sb.append(2131755012);
            // Setting the path on every start reopens the video from the beginning, which is also
            // needed after stopPlayback has released the player.
            videoView.setVideoPath(sb.toString());
            videoView.start();
        }
    }

    private final void stopVideo() {
        VideoView videoView = (VideoView) ((ScrollControlViewPager) CheckoutGuideActivity.this.findCachedView(R.id.svp)).findViewWithTag("fsv");
        if (videoView != null) {
            // The isPlaying check skips stopPlayback when the video is already stopped or was
            // never started.
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_guide);
        ScrollControlViewPager scrollControlViewPager = (ScrollControlViewPager) findCachedView(R.id.svp);
        scrollControlViewPager.setAdapter(new GuideAdapter(this));
        ((DotsIndicator) findCachedView(R.id.dots_indicator)).setViewPager((ScrollControlViewPager) findCachedView(R.id.svp));
        ((ScrollControlViewPager) findCachedView(R.id.svp)).addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // the video page is the fourth one
                if (position == 3) {
                    CheckoutGuideActivity.access$playGuideVideo(CheckoutGuideActivity.this);
                } else {
                    CheckoutGuideActivity.access$pauseGuideVideo(CheckoutGuideActivity.this);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is the back key
        if (keyCode != 4) {
            return super.onKeyDown(keyCode, event);
        }
        // Returning true consumes the back key after finishing, so no further handling runs for
        // it.
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        applyImmersiveMode();
        ScrollControlViewPager scrollControlViewPager = (ScrollControlViewPager) findCachedView(R.id.svp);
        // onPageSelected does not fire again for an unchanged page, so returning to the activity
        // on the video page restarts the video here.
        if (scrollControlViewPager.getCurrentItem() == 3) {
            startVideo();
        }
        super.onResume();
    }

    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A lookup that found no view stores null, so the next call for that id searches the
        // hierarchy again.
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
