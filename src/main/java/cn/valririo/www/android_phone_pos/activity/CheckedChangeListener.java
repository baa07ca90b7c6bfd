/*
 * Shared stateless checkbox listener that stores a checked box as buy price preference 1 and an
 * unchecked one as 0 in WholesalePrefs.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.widget.CompoundButton;

import app.common.util.WholesalePrefs;

final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public static final CheckedChangeListener INSTANCE = new CheckedChangeListener();

    CheckedChangeListener() {
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        WholesalePrefs.INSTANCE.setBuyPricePreference(z ? 1 : 0);
    }
}
