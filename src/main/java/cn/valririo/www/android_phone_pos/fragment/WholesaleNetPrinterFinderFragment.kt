/*
 * Finds network printers on the device's local subnet and lets the user pick one. The subnet
 * prefix comes from the device IP, and each host from .2 to .255 is pinged on a separate scan
 * pool. A host that answers is kept only if it also accepts a TCP connection on port 9100, and the
 * results go to the list on the UI thread. loadNetworkInfo must run before scanSubnet, because it
 * sets subnetPrefix and the lateinit threadPoolProxy. Tapping a result stores the IP and registers
 * a fresh print task group with HardwareService.
 */
package cn.valririo.www.android_phone_pos.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.hangorder.PosSettings
import cn.valririo.www.hardware.printer.BasePrinter
import cn.valririo.www.hardware.printer.HardwareTaskGroup
import cn.valririo.www.hardware.printer.PrintSupport
import cn.valririo.www.hardware.printer.WholesaleBillPrintSelector
import cn.valririo.www.hardware.printer.WholesaleBillPrinter2
import app.net.ThreadPool
import cn.valririo.www.http.ThreadPoolProxyFactory
import app.log.Logger
import cn.valririo.www.service.hardware.HardwareService
import app.util.DeviceUtil
import kotlinx.android.synthetic.main.wholesale_adapter_devices_list.view.*
import kotlinx.android.synthetic.main.wholesale_fragment_printer_finder.*
import java.net.InetSocketAddress
import java.net.Socket

class WholesaleNetPrinterFinderFragment : BaseFragment() {

    private var runtime: Runtime? = null

    private var adapter: DeviceAdapter? = null

    /**
     * Read by DeviceAdapter and filled only on the UI thread once the whole scan has finished.
     */
    private val devices: MutableList<String> = ArrayList(3)

    private  var subnetPrefix: String? = null

    private  var localAddress: String? = null

    private  lateinit var threadPoolProxy: ThreadPool

    /**
     * Connect timeout for the port 9100 probe on each host, in milliseconds.
     */
    private  val timeoutMs = 3000


    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        contentView = inflater?.inflate(R.layout.wholesale_fragment_printer_finder, container, false)
        return contentView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupDeviceList()
        loadNetworkInfo()
        ThreadPoolProxyFactory.getDefaultThreadPoolProxy().execute {
            scanSubnet()
        }
    }

    private fun setupDeviceList(){
        val ip = PosSettings.getNetPrinterIp()
        // Shows the printer IP saved earlier in the header label before any scan results arrive.
        if (!ip.isNullOrEmpty()) {
            devices_name_tv.text = ip
        }

        adapter = DeviceAdapter()

        devices_ls.adapter = adapter

        // Stores the chosen IP and clears the alias before the new group is added. The group then
        // gets job keys for WholesaleBillPrintSelector and WholesaleBillPrinter2.
        devices_ls.setOnItemClickListener{ parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
            val ip = devices[position]
            devices_name_tv.text = ip
            val netPrintTaskGroup = HardwareTaskGroup(0)
            val hardwareService = HardwareService.getInstance()
            val printer : BasePrinter = netPrintTaskGroup
            hardwareService.removePrinter(printer);
            PosSettings.setNetPrinterIp(ip)
            PosSettings.setNetPrinterAlias("");
            HardwareService.getInstance().addPrinter(printer)
            netPrintTaskGroup.addJobKey(PrintSupport(
                WholesaleBillPrintSelector::class.java, 0L
            ))
            netPrintTaskGroup.addJobKey(PrintSupport(
                WholesaleBillPrinter2::class.java, 0L
            ))
            showResourceMessage(R.string.printer_connect_success)
        }
    }

    private fun loadNetworkInfo() {
        localAddress = DeviceUtil.getLocalIpAddress()
        Logger.debug("localAddress === $localAddress")
        if (!localAddress.isNullOrEmpty()) {
            subnetPrefix = localAddress!!.substring(0, localAddress!!.lastIndexOf(".") + 1)
        }
        threadPoolProxy = ThreadPoolProxyFactory.getIPScanThreadPoolProxy()
    }
    /**
     * Runs on a background thread and blocks until every probe task is done, checking the pool
     * every 500 ms.
     */
    private fun scanSubnet() {
        Logger.debug("扫描===ipScan")
        if (subnetPrefix != null) {
            runtime = Runtime.getRuntime()
            // Synchronized because many pool threads add to it at once; devices itself is only
            // touched on the UI thread.
            val inner = java.util.Collections.synchronizedList(ArrayList<String>(3))
            // Probes hosts .2 through .255, so .0 and .1 are never tried.
            for (i in 2..255) {
                val lastOctet = i
                val fetchUp = Runnable {
                    val scanIP = subnetPrefix + lastOctet // 构造完整的IP地址
                    if (localAddress == scanIP) {
                        //当前IP是自身IP，不ping了直接返回。（注意这里没有统计自身IP。）
                        return@Runnable
                    }
                    var process: Process? = null
                    try {
                        // One 8-byte ping with a 1 s reply wait and a 2 s overall deadline, in
                        // quiet mode.
                        val command = "ping -c 1 -s 8 -i 0.2 -W 1 -w 2 -q $scanIP"
                        process = runtime!!.exec(command)
                        // Blocks this pool thread until ping exits; exit code 0 means a reply came
                        // back.
                        val result = process.waitFor()
                        Logger.debug("正在扫描的IP地址为：${scanIP}返回值为：$result")
                        if (result == 0) {
                            Logger.debug("扫描成功,Ip地址为：$scanIP")
                            // 能连上 9100 端口才记为打印机
                            val devicesSocket = Socket()
                            // Throws if the port refuses or the 3000 ms timeout passes, so the
                            // catch skips the add and only hosts listening on 9100 are recorded.
                            devicesSocket.connect(InetSocketAddress(scanIP, 9100), timeoutMs)
                            inner.add(scanIP)
                            devicesSocket.close()
                        } else {
                            Logger.debug("$scanIP 扫描失败")
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    } finally {
                        process?.destroy()
                    }
                }
                threadPoolProxy.execute(fetchUp)
            }
            //停止接收新任务，下面轮询等待扫描任务全部结束
            threadPoolProxy.shutdown()
            while (true) {
                try {
                    // Becomes true only after the shutdown above and once all queued probes have
                    // finished.
                    val terminated: Boolean = threadPoolProxy.isTerminated
                    if (terminated) {
                        Logger.debug("扫描结束,总共成功扫描到 " + inner.size + " 个设备.")
                        //主动通知主线程刷新数据
                        activity?.runOnUiThread{
                            if(isSafe()) {
                                // Appends rather than replaces, and runs once per scan.
                                devices.addAll(inner)
                                //更新页面
                                scan_load_pb.visibility = View.GONE
                                device_scanning_tv.visibility = View.GONE
                                adapter?.notifyDataSetChanged()
                            }
                        }
                        Logger.debug("扫描===breakbreakbreakbreakbreakbreak")
                        return
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    Thread.sleep(500)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        } else {
            // Reached when no local IP was found, so no subnet can be scanned.
            showTextMessage("扫描失败")
        }
    }

    override fun onDestroyView() {
        // Stops the scan pool when the view goes away; the polling loop in scanSubnet returns only
        // once this pool reports isTerminated.
        threadPoolProxy.shutdownNow()
        super.onDestroyView()
    }

    inner class DeviceAdapter : BaseAdapter() {
        override fun getCount(): Int {
            return devices.size
        }

        override fun getItem(position: Int): Any {
            return devices[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Reuses recycled rows by keeping a NetViewHolder in the row's tag, so only new rows are
         * inflated.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val currentView: View
            val holder: NetViewHolder
            if (convertView == null) {
                currentView = LayoutInflater.from(activity).inflate(R.layout.wholesale_adapter_devices_list, parent, false)
                holder = NetViewHolder(currentView)
                currentView.tag = holder
            } else {
                currentView = convertView
                holder = convertView.tag as NetViewHolder
            }

            holder.bindDevice(devices[position])

            return currentView
        }
    }

    inner class NetViewHolder(private var view: View) {

        fun bindDevice(netDevice: String) {
            // devices_name_tv here resolves inside the row view, not to the fragment's header
            // label of the same name.
            view.devices_name_tv.text = netDevice
        }
    }

}
