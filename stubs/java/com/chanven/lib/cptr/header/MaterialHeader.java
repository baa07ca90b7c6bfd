package com.chanven.lib.cptr.header;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * Stand-in for com.chanven.lib.cptr.header.MaterialHeader of CommonPullToRefresh (chanven,
 * JCenter only): the header shown while pulling, here a plain indeterminate progress bar.
 */
public class MaterialHeader extends ProgressBar {

    public MaterialHeader(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
