/*
 * Base for support-library fragments hosted by BaseFragmentActivity. It tracks hidden and resumed
 * state, cancels its tagged network requests when destroyed, and leaves the event bus with its
 * view. onBackPressed passes the back key down a chain of nested children through
 * currentChildFragment. When the child does not consume the key, it pops this fragment's own child
 * back stack instead.
 */
package cn.valririo.www.android_phone_pos.base;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.ManagerApp;
import app.log.Logger;
import cn.valririo.www.otto.BusProvider;

import java.util.ArrayList;
import java.util.List;

public class BaseV4Fragment extends Fragment {

    /**
     * The child shown in this fragment's content container; onBackPressed refreshes it after a
     * pop.
     */
    protected BaseV4Fragment currentChildFragment;
    protected boolean popupShowing;

    protected String tag;

    //fragment页面布局View
    protected View contentView;
    protected boolean visible = true;
    protected boolean resumed = true;
    protected List<String> handlerTags = new ArrayList<>(4);
    protected int animType = 0;

    private boolean busRegistered = false;

    protected void registerBus() {
        busRegistered = true;
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = getClass().getSimpleName() + "-";


    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        Logger.debug("BaseFragment-->" + this + " onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        Logger.debug("BaseFragment-->" + this + " onPause");
    }

    @Override
    public void onDestroy() {
        for (String tag : handlerTags) {
            ManagerApp.getRequestQueue().cancelAll(tag);
        }
        handlerTags.clear();

        dismissPopup();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (busRegistered) {
            BusProvider.getInstance().unregister(this);
        }

        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.debug("BaseFragment-->" + this + " onHiddenChanged = " + hidden);
        visible = !hidden;
    }

    /**
     * Returns true when the back key was consumed here or deeper. Example: B was pushed over A on
     * the child back stack and B does not consume the key, so the stack pops to A,
     * currentChildFragment becomes A and true is returned; with no entries left it returns false
     * and the host handles back.
     */
    public boolean onBackPressed() {
        Logger.debug("BaseFragment onBackPressed currentFragment = " + currentChildFragment);
        if (currentChildFragment == null) {
            return false;
        }

        if (currentChildFragment.onBackPressed()) {
            return true;
        }

        FragmentManager fm = getChildFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            List<Fragment> fragments = fm.getFragments();
            for (Fragment fragment : fragments) {
                Logger.debug("BaseFragment onBackPressed fragment = " + fragment);
            }

            // Popped synchronously so findFragmentById below sees the container after the pop.
            fm.popBackStackImmediate();

            currentChildFragment = (BaseV4Fragment) fm.findFragmentById(R.id.content_ll);
            Logger.debug("BaseFragment onBackPressed currentFragment = " + currentChildFragment);
            return true;
        }

        return false;
    }

    public void dismissPopup() {
        ((BaseFragmentActivity) getActivity()).dismissPopup();
        popupShowing = false;
    }

    public void showMessageResource(int res, int duration) {
        ManagerApp.getInstance().showToast(res, duration);
    }

    public void showMessageText(String text, int duration) {
        ManagerApp.getInstance().showToast(text, duration);
    }

    public void showResourceMessage(int res) {
        showMessageResource(res, Toast.LENGTH_SHORT);
    }

    public void showTextMessage(String text) {
        showMessageText(text, Toast.LENGTH_SHORT);
    }
}
