package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for com.chanven.lib.cptr.PtrClassicFrameLayout of CommonPullToRefresh (chanven, JCenter
 * only): the frame with the library's classic header; see PtrFrameLayout.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
