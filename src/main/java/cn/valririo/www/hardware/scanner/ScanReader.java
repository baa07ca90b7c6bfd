package cn.valririo.www.hardware.scanner;

/**
 * A barcode / card reader the screens take input from. A hardware reader with a trigger key is
 * told when the focus key goes down (startFocus) and up (stopFocus) with the screen's input value;
 * a camera scanner has no trigger (see CameraScanner).
 */
public abstract class ScanReader {

    private boolean focused;

    private int focusValue;

    /** The trigger key went down on a screen whose input value is value. */
    public void startFocus(int value) {
        focused = true;
        focusValue = value;
    }

    /** The trigger key went up; partial input is dropped by the screen. */
    public void stopFocus(int value) {
        focused = false;
        focusValue = value;
    }

    public boolean isFocused() {
        return focused;
    }

    public int getFocusValue() {
        return focusValue;
    }

    public abstract String getName();
}
