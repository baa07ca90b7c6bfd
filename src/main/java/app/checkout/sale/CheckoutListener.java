/*
 * Callback interface with one hook for the start of an operation and one for its finish.
 */
package app.checkout.sale;

public interface CheckoutListener {
    void onStart();
    void onFinish();
}
