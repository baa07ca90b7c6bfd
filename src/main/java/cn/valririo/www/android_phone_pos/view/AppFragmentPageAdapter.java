package cn.valririo.www.android_phone_pos.view;

import android.app.Fragment;
import android.app.FragmentManager;

import androidx.legacy.app.FragmentPagerAdapter;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Pages come from a list owned by the caller. A null list gives zero pages.
 */
public class AppFragmentPageAdapter extends FragmentPagerAdapter {
    public List<Fragment> fragments;
    private long baseItemId;
    private static final AtomicLong nextInstance = new AtomicLong();

    public AppFragmentPageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
        // The base is this instance's sequence number shifted above the int range of positions,
        // so each adapter gets its own id range.
        // Fragments cached under another adapter's ids are not reused.
        baseItemId = nextInstance.getAndIncrement() << 32;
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
     * 以实例序号为基数，使不同适配器实例的条目 id 不同
     */
    @Override
    public long getItemId(int position) {
        return baseItemId + position;
    }
}
