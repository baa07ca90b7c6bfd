package cn.valririo.www.android_phone_pos.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.SystemClock;

import androidx.legacy.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages come from a list owned by the caller. A null list gives zero pages.
 */
public class AppFragmentPageAdapter extends FragmentPagerAdapter {
    public List<Fragment> fragments;
    private long baseItemId;

    public AppFragmentPageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
        // The base is the thread's CPU time in ms, e.g. 5000, so pages 0..2 get ids 5000..5002.
        // Fragments cached under another adapter's ids are not reused.
        baseItemId = SystemClock.currentThreadTimeMillis();
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments == null ? null : fragments.get(position);
    }

    /**
     * 以创建时间为基数，使不同适配器实例的条目 id 不同
     */
    @Override
    public long getItemId(int position) {
        return baseItemId + position;
    }
}
