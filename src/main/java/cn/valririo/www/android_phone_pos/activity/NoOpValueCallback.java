/*
 * Supplies one shared ValueCallback whose onReceiveValue ignores the string it is given, for
 * script calls whose result is not needed.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.webkit.ValueCallback;

final class NoOpValueCallback<T> implements ValueCallback<String> {
    public static final NoOpValueCallback INSTANCE = new NoOpValueCallback();

    NoOpValueCallback() {
    }

    @Override
    public final void onReceiveValue(String value) {
    }
}
