/*
 * Lists paired and nearby Bluetooth devices, lets the user pair with one, and opens an RFCOMM
 * socket to it as the app's Bluetooth printer. onViewCreated binds the views. Only when no other
 * Bluetooth device type is enabled does it call setupBluetooth, which fills the shared devices
 * list from bonded devices, registers a broadcast receiver and starts a discovery that times out
 * after 20 seconds. The receiver adds devices it finds, restarts discovery when the adapter turns
 * on, and connects once the device picked for pairing becomes bonded. connectPrinter publishes the
 * socket in RamState.socket, connects on a background executor, registers a BluetoothPrinter with
 * HardwareService and posts the result to the UI thread. onDestroyView clears the timeout and
 * unregisters the receiver.
 */
package cn.valririo.www.android_phone_pos.fragment

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.hardware.printer.BluetoothPrinter
import cn.valririo.www.hardware.printer.PrintSupport
import cn.valririo.www.hardware.printer.WholesaleBillPrintSelector
import cn.valririo.www.hardware.printer.WholesaleBillPrinter2
import cn.valririo.www.app.RamState
import cn.valririo.www.http.HttpExecutor
import app.log.Logger
import cn.valririo.www.mo.BluetoothDevice.BluetoothDeviceEnum
import cn.valririo.www.service.hardware.HardwareService
import cn.valririo.www.hangorder.PosSettings
import java.io.IOException

open class WholesaleBluetoothPrinterFinderFragment : BaseFragment() {

    /**
     * Set only by setupBluetooth. The receiver and connectPrinter dereference it with !!, so they
     * depend on setupBluetooth having run first.
     */
    private var bluetoothAdapter: BluetoothAdapter? = null
    /**
     * Also marks whether the receiver is registered. startScan registers only while it is null and
     * stopReceiver unregisters only while it is non-null, so the receiver is registered at most
     * once per view.
     */
    private var bluetoothFilter: IntentFilter? = null
    /**
     * Backing list for DeviceListAdapter and the item click handler. List view positions index
     * straight into it, so every change must be followed by notifyDataSetChanged.
     */
    private val devices: MutableList<BluetoothDevice> = mutableListOf()
    private var devicesAdapter: DeviceListAdapter? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The device for which pairing was requested. The bond-state broadcast connects only when the
     * bonded device has this address.
     */
    private var selectedDevice: BluetoothDevice? = null
    /**
     * The device type this screen manages; hasNoOtherBtPrinter and the enable checkbox both key on
     * it.
     */
    private val printerType = BluetoothDeviceEnum.POS_PRINTER

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater?.inflate(R.layout.wholesale_fragment_printer_finder, container, false)
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
        // When another device type already has Bluetooth enabled, setup is skipped and the list
        // stays empty.
        if (hasNoOtherBtPrinter()) {
            setupBluetooth()
        }
    }

    private fun bindViews() {
        contentView!!.findViewById<TextView>(R.id.cur_connect_tv).text = getString(R.string.wholeSale_cur_bluetooth)
        contentView!!.findViewById<TextView>(R.id.select_device_title_tv).text = getString(R.string.wholeSale_bluetooth_devices)
        contentView!!.findViewById<TextView>(R.id.device_scanning_tv).text = getString(R.string.wholeSale_bluetooth_devices_scanning)
        // An existing adapter is reused because devices lives on the fragment, not on the view.
        if (devicesAdapter == null) {
            devicesAdapter = DeviceListAdapter()
        }
        val devicesLs = contentView!!.findViewById<ListView>(R.id.devices_ls)
        devicesLs.adapter = devicesAdapter
        contentView!!.findViewById<ListView>(R.id.devices_ls).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val device = devices[position]
                // Tapping the saved printer while it is bonded and a socket exists only shows a
                // message, so the open connection is not replaced.
                if (device.address == PosSettings.getBtPrinterAddress()) {
                    if (device.bondState == BluetoothDevice.BOND_BONDED) {
                        if (RamState.socket != null) {
                            showResourceMessage(R.string.printer_has_connected)
                            return
                        }
                    }
                }

                // Unbonded devices start pairing and wait for the bond broadcast, while bonded
                // ones connect at once. BOND_BONDING matches neither branch, so a tap during
                // pairing does nothing.
                when (device.bondState) {
                    BluetoothDevice.BOND_NONE -> {
                        devicesAdapter!!.notifyDataSetChanged()
                        val createBondRes = createBond(device)
                        // A false result means pairing did not start. selectedDevice is then left
                        // as it was, so no automatic connect follows for this device.
                        if (!createBondRes) {
                            showResourceMessage(R.string.maybe_not_printer)
                        } else {
                            selectedDevice = device
                        }
                    }
                    BluetoothDevice.BOND_BONDED -> {
                        connectPrinter(device)
                    }
                }
            }
        }

        contentView!!.findViewById<CheckBox>(R.id.btCb).visibility = View.VISIBLE
        contentView!!.findViewById<CheckBox>(R.id.btCb).isChecked = PosSettings.getBtEnable()
        contentView!!.findViewById<CheckBox>(R.id.btCb).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The checkbox can be turned on only when no other Bluetooth device type is
                // enabled. Otherwise it is forced back off and a tip is shown.
                if (hasNoOtherBtPrinter()) {
                    val checked = contentView!!.findViewById<CheckBox>(R.id.btCb).isChecked
                    // The choice is saved through printerType, but the state shown at startup is
                    // read from PosSettings.getBtEnable.
                    printerType.saveBtEnable(checked)
                    contentView!!.findViewById<CheckBox>(R.id.btCb).isChecked = checked
                    if (checked) {
                        setupBluetooth()
                    } else {
                        // Unchecking only updates the label and refreshes the list. It neither
                        // closes RamState.socket nor stops discovery.
                        contentView!!.findViewById<TextView>(R.id.devices_name_tv).text = getString(R.string.wholeSale_disconnect)
                        contentView!!.findViewById<TextView>(R.id.devices_name_tv).isActivated = true
                        devicesAdapter?.notifyDataSetChanged()
                    }
                } else {
                    contentView!!.findViewById<CheckBox>(R.id.btCb).isChecked = false
                    showResourceMessage(R.string.setting_bluetooth_printer_tip)
                }
            }
        })
    }

    private fun hasNoOtherBtPrinter(): Boolean {
        Logger.logTagged("chl", "label >>>> ${PosSettings.getLabelSetting()}")
        Logger.logTagged("chl", "bt >>>> ${PosSettings.getBtEnable()}")
        // Counts the other device types whose Bluetooth flag is on. For example, with only
        // printerType enabled the count is 0 and this returns true; with one other type enabled
        // the count is 1 and it returns false.
        return BluetoothDeviceEnum.values().count { it != printerType && it.getBtEnable() } <= 0
    }

    // Pairing is started through the hidden BluetoothDevice.createBond method
    private fun createBond(device: BluetoothDevice): Boolean {
        // The method is looked up again on every call, and the boxed return value is cast straight
        // to Boolean.
        val createBondMethod = BluetoothDevice::class.java.getMethod("createBond")
        return createBondMethod.invoke(device) as Boolean
    }

    /**
     * startScan registers this for found-device, bond-state and adapter-state broadcasts. It runs
     * on the main thread, so it can touch views and devices directly.
     */
    private val bluetoothReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                val action = intent.action
                Logger.log("chl", "bluetoothReceiver action ===$action")
                when (action) {
                    BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                        Logger.log("chl", "ACTION_BOND_STATE_CHANGED device ===${device.name}")
                        // Only the device the user asked to pair connects automatically; bond
                        // changes of other devices are just logged.
                        selectedDevice?.let { sDevice ->
                            if (sDevice.address == device.address && device.bondState == BluetoothDevice.BOND_BONDED) {
                                connectPrinter(device)
                            }
                        }
                    }
                    BluetoothAdapter.ACTION_STATE_CHANGED -> {
                        // A missing extra gives 0, which matches neither STATE_ON nor STATE_OFF,
                        // so nothing happens.
                        val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)
                        // When setupBluetooth had to call enable, discovery is restarted here once
                        // the radio reports it is on.
                        if (state == BluetoothAdapter.STATE_ON) {
                            if (!bluetoothAdapter!!.isDiscovering) {
                                bluetoothAdapter!!.startDiscovery()
                            }
                        } else if (state == BluetoothAdapter.STATE_OFF) {
                            showTextMessage("蓝牙已关闭")
                            // The list is emptied when Bluetooth turns off, so it no longer offers
                            // devices that cannot be reached.
                            devices.clear()
                            devicesAdapter?.notifyDataSetChanged()
                        }
                    }
                    BluetoothDevice.ACTION_FOUND -> {
                        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                        Logger.log("chl", "bluetoothReceiver device ===${device.name}")
                        // BluetoothDevice equality compares addresses, so a device already added
                        // from the bonded set or from an earlier result is not listed twice.
                        if (!devices.contains(device)) {
                            devices.add(device)
                            // Covers a result that arrives before an adapter exists; the new
                            // adapter is attached to the list view here.
                            if (devicesAdapter == null) {
                                devicesAdapter = DeviceListAdapter()
                                val devicesLs = contentView!!.findViewById<ListView>(R.id.devices_ls)
                                devicesLs.adapter = devicesAdapter
                            } else {
                                devicesAdapter!!.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
        }
    }

    private fun setupBluetooth() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter != null) {
            // Bonded devices replace the list only when there is at least one; if there are none,
            // the previous contents stay.
            val bondedDevices = bluetoothAdapter!!.bondedDevices
            if (bondedDevices != null && bondedDevices.size > 0) {
                devices.clear()
                devices.addAll(bondedDevices.toMutableList())
                devicesAdapter!!.notifyDataSetChanged()
            }
            // Scanning starts before the adapter is enabled. If the adapter was off, the STATE_ON
            // broadcast starts discovery again.
            startScan()
            if (!bluetoothAdapter!!.isEnabled) {
                bluetoothAdapter!!.enable()
            } else {
                // The header shows the saved printer's name only when Bluetooth is already on. It
                // comes from the saved address alone and does not mean a connection is open.
                val btPrinterAdress = PosSettings.getBtPrinterAddress()
                if (!btPrinterAdress.isNullOrEmpty()) {
                    val btPrinterDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(btPrinterAdress)
                    if (btPrinterDevice != null) {
                        contentView!!.findViewById<TextView>(R.id.devices_name_tv).text = btPrinterDevice.name
                        contentView!!.findViewById<TextView>(R.id.devices_name_tv).isActivated = true
                    }
                }
            }
        } else {
            showResourceMessage(R.string.bluetooth_is_nonsupport)
        }
    }

    private fun startScan() {
        if (bluetoothAdapter != null) {
            if (bluetoothFilter == null) {
                bluetoothFilter = IntentFilter()
                // Inside apply, this is the filter itself, so the receiver is registered only
                // after all three actions are added.
                bluetoothFilter!!.apply {
                    addAction(BluetoothDevice.ACTION_FOUND)
                    addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                    addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
                    activity!!.registerReceiver(bluetoothReceiver, this)
                }
            }
            // Discovery and its timeout start only when no discovery is running. The pending
            // timeout is removed first, so at most one is ever queued.
            if (!bluetoothAdapter!!.isDiscovering) {
                bluetoothAdapter!!.startDiscovery()
                contentView!!.findViewById<ProgressBar>(R.id.scan_load_pb).setVisibility(View.VISIBLE)
                contentView!!.findViewById<TextView>(R.id.device_scanning_tv).setVisibility(View.VISIBLE)
                handler.removeCallbacks(scanTimeoutRunnable)
                handler.postDelayed(scanTimeoutRunnable, 20000)
            }
        }
    }

    private fun stopReceiver() {
        if (bluetoothFilter != null) {
            // activity!! requires the fragment to still be attached; onDestroyView calls this
            // before super.
            activity!!.unregisterReceiver(bluetoothReceiver)
            bluetoothFilter = null
        }
    }

    private fun connectPrinter(device: BluetoothDevice) {
        // The old socket is closed only when HardwareService reports it is not in use. Otherwise
        // it stays open and is simply replaced in RamState below.
        if (!HardwareService.getInstance().isSocketInUse()) {
            if (RamState.socket != null && RamState.socket!!.isConnected) {
                try {
                    RamState.socket!!.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        // The default UUID is replaced by the device's first advertised UUID on API level 15 or
        // later, unless the device is named "BT Printer". A device reporting two UUIDs uses the
        // first one; a device reporting none keeps the default.
        var uuid = HardwareService.defaultUuid
        if (Build.VERSION.SDK_INT >= 15) {
            if ("BT Printer" != device.name) {
                val ids = device.uuids
                if (ids != null && ids.size != 0) {
                    uuid = ids[0].uuid
                }
            }
        }
        // The socket is published before it connects, so other code can see an unconnected socket
        // while the background task runs.
        val socket = device.createRfcommSocketToServiceRecord(uuid)
        RamState.socket = socket
        // An ongoing discovery is cancelled before connecting, so the scan and the connection do
        // not overlap.
        if (bluetoothAdapter!!.isDiscovering) {
            bluetoothAdapter!!.cancelDiscovery()
        }
        if (RamState.socket != null) {
            showLoadingRes(R.string.printer_connectting)
            // connect blocks, so it runs on the HTTP executor. The loading popup opened just
            // before is dismissed on both the success and the failure path.
            HttpExecutor.getExecutor().execute(object : Runnable {
                override fun run() {
                    try {
                        socket.connect()
                        // The address is saved only after connect succeeds, so a failed attempt
                        // keeps the previously saved printer.
                        PosSettings.saveBtPrinterAddress(device.address)
                        PosSettings.savePrinterSetting("")

                        val printer = BluetoothPrinter()
                        // Each successful connect registers a new BluetoothPrinter carrying the
                        // two wholesale bill print jobs, both keyed with 0L.
                        HardwareService.getInstance().registerPrinter(printer)
                        printer.addJobKey(PrintSupport(WholesaleBillPrintSelector::class.java, 0L))
                        printer.addJobKey(PrintSupport(WholesaleBillPrinter2::class.java, 0L))
                        // activity?. skips the UI update if the fragment was detached in the
                        // meantime; the saved address and registered printer remain.
                        activity?.runOnUiThread(object : Runnable {
                            override fun run() {
                                contentView!!.findViewById<TextView>(R.id.devices_name_tv).text = device.name
                                contentView!!.findViewById<TextView>(R.id.devices_name_tv).isActivated = true
                                dismissPopup()
                                showResourceMessage(R.string.printer_connect_success)
                                devicesAdapter?.notifyDataSetChanged()
                            }
                        })
                    } catch (e: IOException) {
                        try {
                            socket.close()
                        } catch (ce: IOException) {
                            ce.printStackTrace()
                        }
                        // The identity check keeps this failed attempt from clearing a newer
                        // socket set by a later tap.
                        if (RamState.socket === socket) {
                            RamState.socket = null
                        }
                        activity?.runOnUiThread(object : Runnable {
                            override fun run() {
                                dismissPopup()
                                showResourceMessage(R.string.printer_connect_fail)
                            }
                        })
                        e.printStackTrace()
                    }
                }
            })
        }
    }

    /**
     * startScan posts this 20000 ms after discovery begins. It hides the progress views and stops
     * discovery if it is still running.
     */
    private val scanTimeoutRunnable: Runnable = object : Runnable {
        override fun run() {
            contentView!!.findViewById<ProgressBar>(R.id.scan_load_pb).setVisibility(View.GONE)
            contentView!!.findViewById<TextView>(R.id.device_scanning_tv).setVisibility(View.GONE)
            if (bluetoothAdapter != null) {
                if (bluetoothAdapter!!.isDiscovering) {
                    bluetoothAdapter!!.cancelDiscovery()
                }
            }
        }
    }

    override fun onPause() {
        Logger.logMessage("WholesaleBluetoothPrinterFinderFragment onPause")
        // Discovery is cancelled on pause, but the receiver stays registered until onDestroyView,
        // so broadcasts keep arriving while the screen is paused.
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter!!.isDiscovering) {
                bluetoothAdapter!!.cancelDiscovery()
            }
        }
        super.onPause()
    }

    override fun onDestroyView() {
        // Removing the timeout stops it from touching contentView after the view is gone.
        handler.removeCallbacks(scanTimeoutRunnable)
        stopReceiver()
        super.onDestroyView()
    }

    /**
     * Reads the fragment's devices list directly, so it shows whatever the click handler,
     * setupBluetooth and the receiver put there.
     */
    inner class DeviceListAdapter : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var currentView: View
            var viewHolder: ViewHolder
            if (convertView == null) {
                // A row is inflated only when no recycled view is supplied; a recycled row brings
                // its ViewHolder in its tag.
                currentView = LayoutInflater.from(activity).inflate(R.layout.wholesale_adapter_devices_list, parent, false)
                viewHolder = ViewHolder(currentView)
                currentView.tag = viewHolder
            } else {
                currentView = convertView
                viewHolder = convertView.tag as ViewHolder
            }

            viewHolder.bind(devices[position])
            return currentView
        }

        override fun getItem(position: Int): Any {
            return devices[position]
        }

        /**
         * Ids are positions, so they shift whenever devices is cleared or refilled.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return devices.size
        }
    }

    /**
     * Holds one row view and looks up its TextViews on every bind rather than caching them.
     */
    inner class ViewHolder(private val view: View) {

        fun bind(device: BluetoothDevice) {
            // A device without a name shows its address. The second line reads paired or pairing,
            // and is empty for unbonded devices.
            if (device.name.isNullOrEmpty()) {
                view.findViewById<TextView>(R.id.devices_name_tv).text = device.address
            } else {
                view.findViewById<TextView>(R.id.devices_name_tv).text = device.name
            }
            if (device.bondState == BluetoothDevice.BOND_BONDED) {
                view.findViewById<TextView>(R.id.devices_content_tv).text = getString(R.string.wholeSale_paired)
            } else if (device.bondState == BluetoothDevice.BOND_BONDING) {
                view.findViewById<TextView>(R.id.devices_content_tv).text = getString(R.string.wholeSale_pairing)
            } else {
                view.findViewById<TextView>(R.id.devices_content_tv).text = ""
            }
        }
    }
}
