/*
 * Port device contract: open, ready and busy checks, read, and name.
 */
package device.api;

public interface PortDevice {
    void open();

    boolean isReady();

    boolean isBusy();

    byte[] readData();

    String getName();
}
