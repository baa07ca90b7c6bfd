package device.api;

/**
 * The counter source and RFID reader used when no RFID (EPC) reader is attached. It reads nothing,
 * so every reading is 0, and starting, stopping or clearing it does nothing. WkSettingActivity
 * hides the EPC position row while this is the installed source.
 */
public class RfidReaderDevice implements CounterSource, RfidReader {

    @Override
    public int readCount() {
        return 0;
    }

    @Override
    public int readTotal() {
        return 0;
    }

    @Override
    public int readLimit() {
        return 0;
    }

    @Override
    public void startReading() {
    }

    @Override
    public void stopReading() {
    }

    @Override
    public void clear() {
    }
}
