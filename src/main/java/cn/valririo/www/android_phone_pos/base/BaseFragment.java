/*
 * Base for framework fragments. It tracks hidden, resumed and restored state and collects request
 * tags whose network requests are cancelled when the fragment is destroyed. It can register on the
 * event bus, staying registered until its view is destroyed. Loading popups go through the host,
 * which has to be a BaseActivity because the casts are unchecked; toasts go through the app
 * object.
 */
package cn.valririo.www.android_phone_pos.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.ManagerApp;
import app.log.Logger;
import cn.valririo.www.otto.BusProvider;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends Fragment {

    protected String tag;
    //fragment页面布局View
    protected View contentView;
    /**
     * False while hidden through the fragment manager, set in onHiddenChanged; pause and resume do
     * not change it.
     */
    protected boolean visible = true;
    protected boolean resumed = true;
    /**
     * Request tags collected by addHandlerTag, without duplicates; onDestroy cancels each one in
     * the app request queue and empties the list.
     */
    protected List<String> handlerTags = new ArrayList<>(4);
    protected int animType = 0;
    protected boolean popupShowing;
    /**
     * True when onCreate received a saved state, i.e. the fragment was recreated.
     */
    protected boolean restored = false;
    protected boolean prepared = false;
    protected boolean loaded = false;
    private boolean busRegistered = false;
    /** The root view that the subclass's onCreateView inflates and returns. */
    protected View rootView;
    /** The fragment's request tag prefix (class name + "-"), usable before onCreate. */
    protected String logTag = getClass().getSimpleName() + "-";

    protected void addHandlerTag(String tag) {
        Logger.debug("addHandlerTag tag = " + tag);
        if (!handlerTags.contains(tag)) {
            handlerTags.add(tag);
        }
    }

    /** As addHandlerTag: requests under this tag are cancelled when the fragment is destroyed. */
    protected void addRequestTag(String tag) {
        addHandlerTag(tag);
    }

    protected void registerBus() {
        busRegistered = true;
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same value as logTag, assigned again here.
        tag = getClass().getSimpleName() + "-";
        if (savedInstanceState != null) {
            restored = true;
        }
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
            // Every pending request queued under a collected tag is cancelled before the fragment
            // goes away.
            ManagerApp.getRequestQueue().cancelAll(tag);
        }
        handlerTags.clear();

        // Also dismisses any loading popup this fragment left on the host.
        dismissPopup();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (busRegistered) {
            // Unregistered with the view, not in onDestroy, so bus events stop once the view is
            // gone.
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

    public void showLoading(String tip) {
        ((BaseActivity) getActivity()).showLoadingWithLog(tip);
        // Records that this fragment opened the popup; dismissPopup clears it.
        popupShowing = true;
    }

    public void showLoadingRes(int resId) {
        showLoading(getString(resId));
    }

    public void showDefaultLoading() {
        showLoadingRes(R.string.loading);
    }

    public void dismissPopup() {
        ((BaseActivity) getActivity()).dismissPopup();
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

    /** A short toast of the string resource. */
    public void showToast(int resId) {
        showResourceMessage(resId);
    }

    /** A short toast of the text. */
    public void showToast(String text) {
        showTextMessage(text);
    }

    public void showTextMessage(String text) {
        showMessageText(text, Toast.LENGTH_SHORT);
    }

    /**
     * The root view of this fragment; throws when it has none yet (before onCreateView returned a
     * view or after onDestroyView).
     */
    public final View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        }
        return view;
    }

    protected boolean isSafe() {
        // True only while attached to a live activity, not being removed and holding a view; check
        // it before touching views from late callbacks.
        return !isRemoving() && (getActivity() != null) && !isDetached() && isAdded() && getView() != null;
    }
}
