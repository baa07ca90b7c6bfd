package com.chanven.lib.cptr;

import android.view.View;

/**
 * Stand-in for com.chanven.lib.cptr.PtrHandler of CommonPullToRefresh (chanven, JCenter only, not
 * on Maven Central): asked whether a pull may start, told when a refresh begins.
 */
public interface PtrHandler {

    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
