/*
 * Placeholder ExtendedPortDevice whose open and close do nothing, which is never ready or busy and
 * reads an empty array for any track.
 */
package device.card;

import device.api.ExtendedPortDevice;

/**
 * 空实现
 */

public class EmptyMagcardReader implements ExtendedPortDevice {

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
    public byte[] readData(int track) {
        return new byte[0];
    }

    @Override
    public void close() {
    }

    @Override
    public String getName() {
        // A null name makes MagcardManager drop this reader, so startRead returns at once.
        return null;
    }
}
