/*
 * Hosts two printer-finder fragments, one for network printers and one for Bluetooth, inside
 * content_ll and switches between them from two tab rows. The activated state of each row marks
 * which tab is selected. onCreate first reuses any fragment the fragment manager already holds
 * under its class-name tag and creates a new one only if none is found. Because of this, the tag
 * given in switchFragment must stay equal to those lookups. Fine-location permission is requested
 * at start, and a denial only produces a short message.
 */
package cn.valririo.www.android_phone_pos.activity

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.fragment.WholesaleBluetoothPrinterFinderFragment
import cn.valririo.www.android_phone_pos.fragment.WholesaleNetPrinterFinderFragment
import cn.valririo.www.android_phone_pos.newWholesale.R

class WholesalePrinterActivity : BaseActivity(), View.OnClickListener {
    /**
     * Passed to requestPermissions with request code 200. Since it holds exactly one permission,
     * grantResults[0] is that permission's outcome.
     */
    private val locationPermissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

    private lateinit var netPrinterFinderFragment: WholesaleNetPrinterFinderFragment
    private lateinit var bluetoothPrinterFinderFragment: WholesaleBluetoothPrinterFinderFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wholesale_activity_printer)

        initView()

        // A fragment restored after recreation is found by the same tag switchFragment adds it
        // with, so a second copy is not stacked into content_ll.
        netPrinterFinderFragment = fragmentManager.findFragmentByTag(WholesaleNetPrinterFinderFragment::class.java.name) as? WholesaleNetPrinterFinderFragment
            ?: WholesaleNetPrinterFinderFragment()
        bluetoothPrinterFinderFragment = fragmentManager.findFragmentByTag(WholesaleBluetoothPrinterFinderFragment::class.java.name) as? WholesaleBluetoothPrinterFinderFragment
            ?: WholesaleBluetoothPrinterFinderFragment()

        (findViewById<LinearLayout>(R.id.net_printer_ll)).isActivated = true
        (findViewById<LinearLayout>(R.id.bluetooth_printer_ll)).isActivated = false
        // The network tab is the default. On a fresh start the Bluetooth fragment is not added
        // yet, so only the add step runs.
        switchFragment(netPrinterFinderFragment, bluetoothPrinterFinderFragment)

        // Code 200 must match the check in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, locationPermissions, 200)
        }
    }

    private fun initView() {
        val rightIv = findViewById<ImageView>(R.id.rightIv)
        rightIv.visibility = View.GONE

        val titleTv = findViewById<TextView>(R.id.titleTv)
        titleTv.text = getString(R.string.printer)

        val leftIv = findViewById<ImageView>(R.id.leftIv)
        leftIv.setOnClickListener(this)

        val netPrinterLl = findViewById<LinearLayout>(R.id.net_printer_ll)
        netPrinterLl.setOnClickListener(this)
        val bluetoothPrinterLl = findViewById<LinearLayout>(R.id.bluetooth_printer_ll)
        bluetoothPrinterLl.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view or an unlisted id matches no branch and does nothing.
        when (v?.id) {
            R.id.leftIv -> finishWithCancel()

            R.id.net_printer_ll -> {
                (findViewById<LinearLayout>(R.id.net_printer_ll)).isActivated = true
                (findViewById<LinearLayout>(R.id.bluetooth_printer_ll)).isActivated = false
                switchFragment(netPrinterFinderFragment, bluetoothPrinterFinderFragment)
            }
            R.id.bluetooth_printer_ll -> {
                (findViewById<LinearLayout>(R.id.net_printer_ll)).isActivated = false
                (findViewById<LinearLayout>(R.id.bluetooth_printer_ll)).isActivated = true
                switchFragment(bluetoothPrinterFinderFragment, netPrinterFinderFragment)
            }
        }
    }

    /**
     * All steps run in one transaction: hide previous if it is attached, then add target with its
     * class name as tag the first time, or show it afterwards. For example, on the first Bluetooth
     * tap the network fragment is hidden and the Bluetooth fragment is added. Later taps only hide
     * and show. commitAllowingStateLoss lets the commit go through after state is saved, at the
     * cost of that change possibly being lost on restore.
     */
    private fun switchFragment(target: BaseFragment, previous: BaseFragment) {
        val fragmentTransaction = fragmentManager.beginTransaction()
        if (previous.isAdded) {
            fragmentTransaction.hide(previous)
        }

        if (!target.isAdded) {
            fragmentTransaction.add(R.id.content_ll, target, target.javaClass.name).commitAllowingStateLoss()
        } else {
            fragmentTransaction.show(target).commitAllowingStateLoss()
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 200) {
            // An interrupted request delivers no results
            if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Reached only when the one requested permission comes back denied.
                showShortMessage("\u672a\u5f00\u542f\u5b9a\u4f4d\u6743\u9650,\u8bf7\u624b\u52a8\u5230\u8bbe\u7f6e\u53bb\u5f00\u542f\u6743\u9650")
            }
        }
    }
}
