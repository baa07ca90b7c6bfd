/*
 * Port device contract with open, state checks, reads of a given size, and close.
 */
package device.api;

public interface ExtendedPortDevice {
    void open();

    boolean isReady();

    boolean isBusy();

    byte[] readData(int num);

    void close();

    String getName();
}
