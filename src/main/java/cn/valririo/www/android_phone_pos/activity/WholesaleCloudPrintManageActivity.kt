/*
 * Shows the cloud printers stored in the local DAO and opens the bind screen to add a printer or
 * edit one. Adding from the title button and tapping a row both start
 * WholesaleBindCloudPrinterActivity with request code 2022; a row tap also passes the printer in
 * the "printer" extra. When that screen returns RESULT_OK, the list is queried again and the
 * adapter notified. Each row shows the printer's serverName and is activated only when bindStatus
 * is 1.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import app.data.dao.CloudPrinterDao
import cn.valririo.www.mo.SdkCloudPrinter
import kotlinx.android.synthetic.main.activity_wholesale_cloud_print_manage.*
import kotlinx.android.synthetic.main.adapter_cloud_printer.view.*

class WholesaleCloudPrintManageActivity : BaseActivity() {
    // Replaced as a whole on reload rather than changed in place; the adapter always reads
    // whichever list this field holds.
    private lateinit var cloudPrinters: List<SdkCloudPrinter>
    private lateinit var adapter: CloudPrinterAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wholesale_cloud_print_manage)
        initBaseView()

        titleTv.text = getString(R.string.wholeSale_cloud_print_manage)

        cloudPrinters = CloudPrinterDao.getInstance().queryPrinters(null, null)
        val layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        printerRv.layoutManager = layoutManager
        adapter = CloudPrinterAdapter()
        printerRv.adapter = adapter
    }

    override fun onTitleRightClick(titleRightTv: View?) {
        // Add and edit share request code 2022, so onActivityResult handles both the same way.
        startActivityForResult(Intent(this, WholesaleBindCloudPrinterActivity::class.java), 2022)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled result or any other request code leaves the current list as it is.
        if (requestCode == 2022 && resultCode == Activity.RESULT_OK) {
            cloudPrinters = CloudPrinterDao.getInstance().queryPrinters(null, null)
            adapter.notifyDataSetChanged()
        }
    }


    inner class CloudPrinterAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(activityRef).inflate(R.layout.adapter_cloud_printer, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            if (viewHolder is ViewHolder) {
                viewHolder.bindPrinter(position)
            }
        }

        override fun getItemCount(): Int = cloudPrinters.size

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bindPrinter(position: Int) {
                // The tap listener keeps this same object and passes it as the "printer" extra.
                val printe = cloudPrinters[position]
                itemView.nameTv.text = printe.serverName
                // Any bindStatus other than 1 leaves the name view not activated, so the layout
                // can style the two states differently.
                itemView.nameTv.isActivated = printe.bindStatus == 1

                itemView.setOnClickListener {
                    startActivityForResult(Intent(activityRef, WholesaleBindCloudPrinterActivity::class.java).apply {
                        putExtra("printer", printe)
                    }, 2022)
                }
            }

        }
    }

    companion object
}
