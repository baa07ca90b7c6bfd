/*
 * About screen: it shows the app version, opens the website and the help page through a chooser,
 * copies the displayed account text to the clipboard, opens the dialer with the displayed number
 * and checks for updates. requestSdkVersion sends the edition and installed version code to the
 * version endpoint. If the returned number is higher, UpdateDialog is shown and its onOpenSettings
 * callback starts downloadApk; otherwise the button is restyled as up to date. downloadApk starts
 * ApkDownloader and a ProgressDialog fed by its progress callbacks, and the bus event for a
 * finished download is passed back to that downloader.
 */
package cn.valririo.www.android_phone_pos.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2
import cn.valririo.www.android_phone_pos.activity.loginout.UpdateDialog
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.view.ProgressDialog
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.app.AppSettings
import app.log.Logger
import cn.valririo.www.download.ApkDownloadCompleteEvent
import cn.valririo.www.download.ApkDownloader
import cn.valririo.www.http.request.ApiClient
import cn.valririo.www.http.request.ApiCallback
import cn.valririo.www.http.ApiUrls
import cn.valririo.www.http.vo.ApiRespondData
import app.util.DeviceUtil
import cn.valririo.www.vo.SdkVersion
import com.squareup.otto.Subscribe

class WholesaleAboutActivity : BaseActivity() {

    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Set only by downloadApk and read by the download-complete event handler.
     */
    private var apkDownloader: ApkDownloader? = null

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wholesale_about)
        // Registers on the event bus so the @Subscribe method below receives
        // ApkDownloadCompleteEvent.
        registerBus()
        (findCachedView(R.id.rightIv) as ImageView).visibility = View.GONE
        (findCachedView(R.id.titleTv) as TextView).setText(getString(R.string.wholesale_about))
        (findCachedView(R.id.version_tv) as TextView).setText("V" + DeviceUtil.getVersionName())
        (findCachedView(R.id.official_website_ll) as LinearLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    val url = getString(R.string.web_site)
                    val intent = Intent("android.intent.action.VIEW")
                    intent.data = Uri.parse(url)
                    startActivity(Intent.createChooser(intent, getString(R.string.open_web)))
                } catch (e: Exception) {
                    e.printStackTrace()
                    showShortMessage(R.string.open_website_fail)
                }
            }
        })
        (findCachedView(R.id.help_ll) as LinearLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    val intent = Intent("android.intent.action.VIEW")
                    intent.data = Uri.parse("https://help.shopapp.example/kb/4002")
                    startActivity(Intent.createChooser(intent, getString(R.string.open_web)))
                } catch (e: Exception) {
                    e.printStackTrace()
                    showShortMessage(R.string.open_website_fail)
                }
            }
        })
        (findCachedView(R.id.wechat_account__ll) as LinearLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The text shown in the account field is copied as plain text, then a confirmation
                // is shown.
                val cmb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                val account: String = (findCachedView(R.id.wechat_account_tv) as TextView).getText().toString()
                val clip = ClipData.newPlainText("shopapp", account)
                cmb.setPrimaryClip(clip)
                showShortMessage(R.string.copy_success_hint)
            }
        })
        (findCachedView(R.id.tel_ll) as LinearLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    val dialIntent = Intent(Intent.ACTION_DIAL)
                    // ACTION_DIAL only fills in the dialer with the displayed number, so the user
                    // still places the call.
                    dialIntent.data = Uri.parse("tel:" + (findCachedView(R.id.tel_tv) as TextView).getText().toString())
                    startActivity(dialIntent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // If no dialer can be started, a one-button dialog warns the user.
                    val dialog = ConfirmDialog2.newInstance(R.string.tel_fail_warning)
                    dialog.setOneButton(true)
                    dialog.show(this@WholesaleAboutActivity)
                }
            }
        })
        (findCachedView(R.id.check_update_tv) as TextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                requestSdkVersion()
            }
        })
    }

    private fun requestSdkVersion() {
        // Capacity 4 for the two entries below.
        val params = HashMap<String, String>(4)
        params["edition"] = "android_pos_phone_" + AppSettings.appName
        params["clientVersion"] = DeviceUtil.getVerCode().toString()
        ApiClient.request(ApiUrls.buildApiUrl("version/get/"), this, params, SdkVersion::class.java, null, object : ApiCallback {
            override fun success(response: ApiRespondData<*>) {
                if (response.isSuccess) {
                    val version = response.result as? SdkVersion
                    if (version != null) {
                        // A missing or non-numeric number becomes 0 and is never treated as newer.
                        // Example: "120" against installed 118 shows the update dialog, while
                        // "abc" falls to the up-to-date branch.
                        if ((version.getNumber()?.toIntOrNull() ?: 0) > DeviceUtil.getVerCode()) {
                            val updateDialog = UpdateDialog.newInstance(version)
                            updateDialog.show(activityRef)
                            // The listener is attached after show; only the onOpenSettings
                            // callback acts.
                            updateDialog.setListener(object : BaseDialogFragment.ActionListener {

                                override fun onCancel2() {
                                }

                                override fun onQuit() {
                                }

                                // This callback is used as the update confirmation, and its intent
                                // argument is ignored.
                                override fun onOpenSettings(intent: Intent?) {
                                    downloadApk(version)
                                }
                            })
                        } else {
                            // The check button is turned gray and its text changed to say the
                            // version is current.
                            showShortMessage(R.string.version_new_already)
                            (findCachedView(R.id.check_update_tv) as TextView).setBackgroundResource(R.drawable.shape_radius_22dp_gray)
                            (findCachedView(R.id.check_update_tv) as TextView).setText(getString(R.string.wholesale_now_is_new_version))
                            (findCachedView(R.id.check_update_tv) as TextView).setTextColor(AndroidUtil.getColor(R.color.sub_title_text_color))
                        }
                    } else {
                        // Reached when the result is null or not an SdkVersion.
                        showShortMessage(R.string.version_new_null)
                    }
                } else {
                    // The server answered but reported failure; a transport error in error() shows
                    // the same text.
                    showToastText(getString(R.string.version_new_error))
                }
            }

            override fun error(response: ApiRespondData<*>?) {
                showToastText(getString(R.string.version_new_error))
            }

        })
    }

    private fun downloadApk(version: SdkVersion) {
        apkDownloader = ApkDownloader(activityRef)
        // Arguments are the download URL, the version number, a file path made from the APK
        // directory plus version.getNews(), and the directory itself.
        apkDownloader!!.download(version.getUrl(), version.getNumber(),
                DeviceUtil.getApkDirectory() + version.getNews(), DeviceUtil.getApkDirectory())
        val progressDialog = ProgressDialog.newInstance()
        progressDialog.show(activityRef)
        apkDownloader!!.setProgressListener(object : ApkDownloader.ProgressListener {
            override fun update(completed: Int, total: Int) {
                // Computed in Long because completed*100 can pass Int range, for example
                // 30,000,000*100. Integer division truncates, so 999 of 1000 gives 99, and the
                // dialog closes only when the value reaches exactly 100.
                val percent = completed.toLong() * 100 / total
                Logger.info("下载进度>>>>>" + percent + "%")
                progressDialog.setProgress(percent.toInt())
                if (percent == 100L) {
                    progressDialog.dismissAllowingStateLoss()
                }
            }

        })
    }

    /**
     * Bus subscriber that hands the completion to the downloader created in downloadApk.
     */
    @Subscribe
    fun onApkDownloadCompleteEvent(event: ApkDownloadCompleteEvent?) {
        apkDownloader!!.onDownloadComplete()
    }

    // Looks up a view once and keeps it for later calls
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A null lookup result is stored as null, so the next call tries findViewById again.
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }
}
