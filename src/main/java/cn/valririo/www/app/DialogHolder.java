package cn.valririo.www.app;

import android.app.Dialog;

/**
 * A dialog kept across screens (for example one prepared while the settings screen was away) so
 * the next screen can show it; null when there is none.
 */
public final class DialogHolder {

    public static Dialog dialog;

    private DialogHolder() {
    }
}
