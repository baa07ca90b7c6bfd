/*
 * Shared click listener whose onClick does nothing; the bind activity attaches it to each printer
 * row's default label.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener {
    public static final EmptyClickListener instance = new EmptyClickListener();

    @Override
    public final void onClick(View v) {
    }

    EmptyClickListener() {
    }
}
