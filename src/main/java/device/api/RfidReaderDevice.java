package device.api;

/**
 * The counter source used when no RFID (EPC) reader is attached. It reads nothing, so every
 * reading is 0. WkSettingActivity hides the EPC position row while this is the installed source.
 */
public class RfidReaderDevice implements CounterSource {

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
}
