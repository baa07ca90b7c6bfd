package cn.valririo.www.android_phone_pos.activity.main.mode;

import cn.valririo.www.mo.Product;

/**
 * A mode of the retail main screen (selling, stock checking, retail): the screen hands its
 * events to the current mode. A mode implements the events it reacts to; the others do nothing
 * (onBack and canSwitchMode answer false: not handled / not allowed).
 */
public interface MainMode {

    /** The retail main screen's name for onEnter when it opens: the first mode becomes current. */
    default void init() {
        onEnter();
    }

    /** The mode becomes current. */
    default void onEnter() {
    }

    /** Another mode takes over. */
    default void onExit() {
    }

    default void onReset() {
    }

    /** @return true when the mode handled the back key */
    default boolean onBack() {
        return false;
    }

    default void onCarClick() {
    }

    default void onProductClick(Product product) {
    }

    /** The retail main screen's name for onProductClick, for a product picked on another screen. */
    default void onProductSelected(Product product) {
        onProductClick(product);
    }

    /** The retail main screen's name for onProductClick, for a product tapped or scanned. */
    default void addProduct(Product product) {
        onProductClick(product);
    }

    default boolean canSwitchMode() {
        return false;
    }

    default void enterRetailMode() {
    }

    default void openShoppingCart() {
    }

    /** The mode's list button (discard or flow list) was clicked. */
    default void onListClick() {
    }

    /** The self-service screen's name for onEnter: the mode becomes current. */
    default void enter() {
        onEnter();
    }

    /**
     * The self-service screen's name for onExit.
     *
     * @return true when the mode was left (false keeps it current)
     */
    default boolean leave() {
        onExit();
        return true;
    }

    /** The mode's confirm button was clicked. */
    default void confirm() {
    }
}
