package cn.valririo.www.android_phone_pos.activity.main;

/**
 * Receives the products entered on the main screen (scanned, typed or tapped) for the current
 * mode. MainActivity declares a field of this type (inputHandler) but routes input through its
 * current MainMode, so no input method is declared here.
 */
public interface ProductInputHandler {
}
