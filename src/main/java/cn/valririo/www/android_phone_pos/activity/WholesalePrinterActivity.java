/*
 * Lets the user choose between a network printer finder and a Bluetooth printer finder, each a
 * fragment shown in content_ll while the other is hidden. onCreate reuses any fragment the
 * fragment manager already holds under its class name, otherwise creates new ones, then activates
 * the network row and shows the network fragment. Tapping a row moves the activated state and
 * swaps fragments through switchFragment, and the left icon cancels the screen. onCreate also asks
 * for fine location permission when it is missing, and the result callback warns the user if it
 * was refused.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;


import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.fragment.BluetoothPrinterFinderFragment;
import cn.valririo.www.android_phone_pos.fragment.WholesaleNetPrinterFinderFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class WholesalePrinterActivity extends BaseActivity implements View.OnClickListener {

    private HashMap viewCache;
    /**
     * Both fragment fields are set in onCreate and read in onClick, which throws if either is
     * still null.
     */
    private BluetoothPrinterFinderFragment bluetoothPrinterFinderFragment;
    private WholesaleNetPrinterFinderFragment netPrinterFinderFragment;

    /**
     * onCreate checks only the first entry, but passes the whole array to the permission request.
     */
    private final String[] locationPermissions = {"android.permission.ACCESS_FINE_LOCATION"};
    /**
     * Hides the right icon, sets the printer title and makes this activity the click listener for
     * the back icon and both printer rows, which are the ids onClick dispatches on.
     */
    private final void initViews() {
        ImageView imageView = (ImageView) findCachedViewById(R.id.rightIv);
        Intrinsics.checkExpressionValueIsNotNull(imageView, "rightIv");
        imageView.setVisibility(8);
        TextView textView = (TextView) findCachedViewById(R.id.titleTv);
        Intrinsics.checkExpressionValueIsNotNull(textView, "titleTv");
        textView.setText(getString(R.string.printer));
        ((ImageView) findCachedViewById(R.id.leftIv)).setOnClickListener(this);
        ((LinearLayout) findCachedViewById(R.id.net_printer_ll)).setOnClickListener(this);
        ((LinearLayout) findCachedViewById(R.id.bluetooth_printer_ll)).setOnClickListener(this);
    }

    /**
     * Shows the first fragment and hides the second in a single transaction. On first use the
     * first fragment is added with its class name as tag, the tag onCreate searches for to reuse
     * it after recreation; later calls only show it. Hiding is skipped when the second fragment
     * was never added. commitAllowingStateLoss lets the commit go through after state has been
     * saved, but the change may then be lost on restore.
     */
    private final void switchFragment(BaseFragment baseFragment, BaseFragment baseFragment2) {
        FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
        if (baseFragment2.isAdded()) {
            beginTransaction.hide(baseFragment2);
        }
        if (!baseFragment.isAdded()) {
            beginTransaction.add(R.id.content_ll, baseFragment, baseFragment.getClass().getName()).commitAllowingStateLoss();
        } else {
            beginTransaction.show(baseFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Looks up a view per id and caches it; findViewById runs only when the map holds no non-null
     * view for that id.
     */
    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    @Override
    public void onClick(View view) {
        // A null view or an unlisted id does nothing. Each row click activates its own row and
        // deactivates the other, so exactly one row looks selected, then shows its fragment and
        // hides the other. Tapping the row that is already active just shows the visible fragment
        // again.
        Integer valueOf = view != null ? Integer.valueOf(view.getId()) : null;
        if (valueOf == null || valueOf.intValue() != R.id.leftIv) {
            if (valueOf == null || valueOf.intValue() != R.id.net_printer_ll) {
                if (valueOf != null && valueOf.intValue() == R.id.bluetooth_printer_ll) {
                    LinearLayout linearLayout = (LinearLayout) findCachedViewById(R.id.net_printer_ll);
                    Intrinsics.checkExpressionValueIsNotNull(linearLayout, "net_printer_ll");
                    linearLayout.setActivated(false);
                    LinearLayout linearLayout2 = (LinearLayout) findCachedViewById(R.id.bluetooth_printer_ll);
                    Intrinsics.checkExpressionValueIsNotNull(linearLayout2, "bluetooth_printer_ll");
                    linearLayout2.setActivated(true);
                    BluetoothPrinterFinderFragment bluetoothPrinterFinderFragment2 = this.bluetoothPrinterFinderFragment;
                    if (bluetoothPrinterFinderFragment2 != null) {
                        WholesaleNetPrinterFinderFragment wholesaleNetPrinterFinderFragment = this.netPrinterFinderFragment;
                        if (wholesaleNetPrinterFinderFragment != null) {
                            switchFragment(bluetoothPrinterFinderFragment2, wholesaleNetPrinterFinderFragment);
                            return;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("netPrinterFinderFragment");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("bluetoothPrinterFinderFragment");
                        throw null;
                    }
                } else {
                    return;
                }
            } else {
                LinearLayout linearLayout3 = (LinearLayout) findCachedViewById(R.id.net_printer_ll);
                Intrinsics.checkExpressionValueIsNotNull(linearLayout3, "net_printer_ll");
                linearLayout3.setActivated(true);
                LinearLayout linearLayout4 = (LinearLayout) findCachedViewById(R.id.bluetooth_printer_ll);
                Intrinsics.checkExpressionValueIsNotNull(linearLayout4, "bluetooth_printer_ll");
                linearLayout4.setActivated(false);
                WholesaleNetPrinterFinderFragment wholesaleNetPrinterFinderFragment2 = this.netPrinterFinderFragment;
                if (wholesaleNetPrinterFinderFragment2 != null) {
                    BluetoothPrinterFinderFragment bluetoothPrinterFinderFragment3 = this.bluetoothPrinterFinderFragment;
                    if (bluetoothPrinterFinderFragment3 != null) {
                        switchFragment(wholesaleNetPrinterFinderFragment2, bluetoothPrinterFinderFragment3);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("bluetoothPrinterFinderFragment");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("netPrinterFinderFragment");
                    throw null;
                }
            }
        } else {
            // The back icon leaves through finishWithCancel.
            finishWithCancel();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.wholesale_activity_printer);
        initViews();
        // Looking each fragment up by its class-name tag first lets a recreated activity reuse the
        // fragments the manager restored. switchFragment then shows them rather than adding
        // duplicates.
        this.netPrinterFinderFragment = (WholesaleNetPrinterFinderFragment) getFragmentManager().findFragmentByTag(WholesaleNetPrinterFinderFragment.class.getName());
        if (this.netPrinterFinderFragment == null) {
            this.netPrinterFinderFragment = new WholesaleNetPrinterFinderFragment();
        }
        this.bluetoothPrinterFinderFragment = (BluetoothPrinterFinderFragment) getFragmentManager().findFragmentByTag(BluetoothPrinterFinderFragment.class.getName());
        if (this.bluetoothPrinterFinderFragment == null) {
            this.bluetoothPrinterFinderFragment = new BluetoothPrinterFinderFragment();
        }

        // The network row starts activated to match the fragment shown just below.
        LinearLayout linearLayout = (LinearLayout) findCachedViewById(R.id.net_printer_ll);
        Intrinsics.checkExpressionValueIsNotNull(linearLayout, "net_printer_ll");
        linearLayout.setActivated(true);
        LinearLayout linearLayout2 = (LinearLayout) findCachedViewById(R.id.bluetooth_printer_ll);
        Intrinsics.checkExpressionValueIsNotNull(linearLayout2, "bluetooth_printer_ll");
        linearLayout2.setActivated(false);
        WholesaleNetPrinterFinderFragment wholesaleNetPrinterFinderFragment = this.netPrinterFinderFragment;
        if (wholesaleNetPrinterFinderFragment != null) {
            BluetoothPrinterFinderFragment bluetoothPrinterFinderFragment2 = this.bluetoothPrinterFinderFragment;
            if (bluetoothPrinterFinderFragment2 != null) {
                // Network printer is the initial selection. On a first start the Bluetooth fragment
                // is not added yet, so only the add branch runs.
                switchFragment(wholesaleNetPrinterFinderFragment, bluetoothPrinterFinderFragment2);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("bluetoothPrinterFinderFragment");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("netPrinterFinderFragment");
            throw null;
        }

        // Requests fine location only when it is not granted, using request code 200, which
        // onRequestPermissionsResult matches.
        if (!(ContextCompat.checkSelfPermission(this, locationPermissions[0]) == PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, locationPermissions, 200);
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        Intrinsics.checkParameterIsNotNull(strArr, "permissions");
        Intrinsics.checkParameterIsNotNull(iArr, "grantResults");
        super.onRequestPermissionsResult(i, strArr, iArr);
        // grantResults is empty when the request was interrupted
        if (i == 200 && iArr.length > 0 && iArr[0] != 0) {
            showToastText("未开启定位权限,请手动到设置去开启权限");
        }
    }
}
