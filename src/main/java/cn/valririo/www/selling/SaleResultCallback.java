/*
 * Callback with one method for a successful outcome and one for an error.
 */
package cn.valririo.www.selling;

public interface SaleResultCallback {
    void success();
    void error();
}
