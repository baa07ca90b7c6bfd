/*
 * Shows APK download progress as a whole-number percentage in a progress dialog and dismisses the
 * dialog once progress reaches 100.
 */
package cn.valririo.www.android_phone_pos.activity

import cn.valririo.www.android_phone_pos.view.ProgressDialog
import app.log.Logger
import cn.valririo.www.download.ApkDownloader

internal class DownloadProgressListener(private val updateDialog: ProgressDialog?) :
    ApkDownloader.ProgressListener {
    override fun
            update(downloadBytes: Int, totalBytes: Int) {
        // Multiplying as Long keeps large sizes from overflowing Int; 512 of 2048 bytes gives 25.
        val progress: Long = (downloadBytes.toLong()) * 100L / totalBytes.toLong()
        Logger.d("下载进度>>>>>$progress%")
        updateDialog!!.setProgress(progress.toInt())
        if (progress == 100L) {
            updateDialog.dismissAllowingStateLoss()
        }
    }
}
