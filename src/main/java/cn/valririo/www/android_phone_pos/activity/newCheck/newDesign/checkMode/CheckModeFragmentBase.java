/*
 * Base fragment for the check modes: it holds a show-detail flag and an onCalculate hook that does
 * nothing here, for subclasses to override.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode;

import cn.valririo.www.android_phone_pos.base.BaseFragment;

public class CheckModeFragmentBase extends BaseFragment {
    protected boolean showDetail = false;

    public boolean getShowDetail() {
        return showDetail;
    }

    public void setShowDetail(boolean showDetail) {
        this.showDetail = showDetail;
    }

    public void onCalculate() {

    }
}
