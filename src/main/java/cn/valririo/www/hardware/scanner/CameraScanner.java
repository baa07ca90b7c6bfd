package cn.valririo.www.hardware.scanner;

import android.app.Activity;
import android.content.Intent;

import cn.valririo.www.android_phone_pos.activity.comm.QrCodeActivity;

/**
 * Scanning with the device camera: the scan screen (QrCodeActivity) is opened for a result and
 * returns the code under the "qrCode" extra. Screens treat a camera scanner differently from a
 * hardware reader: there is no trigger key, so the focus calls are not made for it.
 */
public class CameraScanner extends ScanReader {

    /** Opens the scan screen; the code comes back in onActivityResult(requestCode). */
    public void launch(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, QrCodeActivity.class), requestCode);
    }

    @Override
    public String getName() {
        return "camera";
    }
}
