package device.api;

/**
 * An RFID (EPC) tag reader attached to the device, kept in RamState.rfidReader (RfidReaderDevice,
 * which reads nothing, when none is attached). startReading starts reading the tags in range,
 * stopReading stops it, and clear forgets the tags read so far, so the next reading counts from zero.
 */
public interface RfidReader {

    void startReading();

    void stopReading();

    void clear();
}
