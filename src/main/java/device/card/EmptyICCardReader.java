/*
 * Placeholder PortDevice that does nothing: it is never ready or busy, reads an empty array and
 * returns a null name.
 */
package device.card;

import device.api.PortDevice;

/**
 * 空实现
 */

public class EmptyICCardReader implements PortDevice {
    @Override
    public void open() {
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public byte[] readData() {
        return new byte[0];
    }

    @Override
    public String getName() {
        // A null name makes ICCardManager discard this reader.
        return null;
    }
}
