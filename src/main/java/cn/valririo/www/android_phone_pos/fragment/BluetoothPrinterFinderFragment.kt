package cn.valririo.www.android_phone_pos.fragment

/**
 * The Bluetooth page of the printer screen: finding, pairing and connecting a Bluetooth receipt
 * printer, as {@link WholesaleBluetoothPrinterFinderFragment} does.
 */
class BluetoothPrinterFinderFragment : WholesaleBluetoothPrinterFinderFragment()
