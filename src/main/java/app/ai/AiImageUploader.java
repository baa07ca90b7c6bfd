/*
 * Handles the AI feature's file work. It tells which recognition mode is selected by comparing a
 * settings value with localized mode names, saves a face bitmap to a fixed path, and uploads files
 * to cloud storage in two steps: first an encrypted, signed request to a store API for upload
 * authorization, then the upload itself using the returned URL, date and authorization.
 * zipAndUploadImages packs the model picture directory into one zip, sends it through the
 * resumable path, and reports stages 10, 20 and 30 through notifyClientStatus. deleteImages
 * removes images from a connected device one id at a time by recursion. The static syncing flag is
 * set before the zip worker starts and cleared on its ending paths, so an overlapping call returns
 * early.
 */
package app.ai;

import android.graphics.Bitmap;
import android.os.Environment;

import app.cart.CompressConfig;
import app.cart.SettingsStore;
import app.data.dao.ImageRecordDb;
import app.data.dao.LearnedListManagementDb;
import app.customer.CustomerHelper;
import app.log.Logger;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import app.net.ThreadPools;
import cn.valririo.www.http.request.SignedApiRequest;
import app.http.queue.RequestHelper;
import app.http.queue.ResponseListener;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import calc.usb.UsbRodsManager;
import app.util.CryptoUtil;
import app.util.DateUtil;
import app.util.DeviceUtil;
import app.util.FileUtil;
import app.json.JsonHelper;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.json.JsonHelper;

import com.upyun.library.utils.UpYunUtils;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.FaceDetectEvent;
import cn.valririo.www.service.log.LogService;
import cn.valririo.www.vo.FileAuthSuccessResponse;
import cn.valririo.www.vo.ai.AiRespondData;

import com.android.volley.DefaultRetryPolicy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AiImageUploader {

    /**
     * Written by saveBitmap and read by uploadFaceImage, which uploads a renamed copy rather than
     * this file itself.
     */
    private static final String faceImagePath;
    private static final String uploadDir;
    public static final String modelPictureDir;

    static {
        // Runs before any path below is built from CompressConfig.rootDir, so the settings are
        // loaded first.
        SettingsStore.loadDefaults();
        SettingsStore.initDefaults();
        String photoResize = CompressConfig.rootDir + "/photoResize.jpg";
        String label = CompressConfig.rootDir + "/label";
        String cutoutDir = CompressConfig.rootDir + "/cutoutProduct";
        String newLabel = CompressConfig.rootDir + "/newLabel";
        faceImagePath = CompressConfig.rootDir + "face.jpg";
        uploadDir = CompressConfig.rootDir + "upload";
        // A dot-prefixed directory under the external storage root; zipAndUploadImages zips every
        // regular file directly inside it.
        modelPictureDir = Environment.getExternalStorageDirectory().toString() + "/.modelPicture";
        ArrayList<String> faces = new ArrayList(3);
    }

    /**
     * Set true by zipAndUploadImages on the calling thread and set false later, either on the pool
     * thread or inside the upload callback.
     */
    public static boolean syncing = false;
    /**
     * Mode names come from string resources when the class initializes, so ManagerApp must already
     * have an instance; the checks below compare AppSettings.printerBrandName against these
     * localized texts.
     */
    public static final String rodsMode2 = ManagerApp.getInstance().getString(R.string.recognition_mode_calculate_rods_2);
    public static final String rodsMode1 = ManagerApp.getInstance().getString(R.string.recognition_mode_calculate_rods_1);
    public static final String localAndroidMode = ManagerApp.getInstance().getString(R.string.recognition_mode_local_android);
    public static final String localHostMode = ManagerApp.getInstance().getString(R.string.recognition_mode_local_host);
    private static final String CALLBACK = "http://aitools.example/Callback/ShopClientNotify";

    static {
        ManagerApp.getInstance().getString(R.string.recognition_mode_quick_collect);
        ManagerApp.getInstance().getString(R.string.recognition_mode_natural_collect);
        ManagerApp.getInstance().getString(R.string.recognition_mode_close);
    }

    public static boolean isRodsMode1() {
        return AppSettings.printerBrandName.equals(rodsMode1);
    }

    public static boolean isRodsMode2() {
        return AppSettings.printerBrandName.equals(rodsMode2);
    }

    /**
     * True for either rods mode and false for both local modes.
     */
    public static boolean isCalcRodsMode() {
        return AppSettings.printerBrandName.equals(rodsMode2) || AppSettings.printerBrandName.equals(rodsMode1);
    }

    /**
     * A superset of isCalcRodsMode: if printerBrandName equals localHostMode, this returns true
     * while isCalcRodsMode returns false.
     */
    public static boolean isCalcModeEnabled() {
        return AppSettings.printerBrandName.equals(rodsMode1) || AppSettings.printerBrandName.equals(rodsMode2) || AppSettings.printerBrandName.equals(localAndroidMode) || AppSettings.printerBrandName.equals(localHostMode);
    }

    /**
     * Overwrites faceImagePath with a quality-100 JPEG. Any exception is printed and swallowed, so
     * callers get no sign of failure and uploadFaceImage may copy an older or missing file.
     */
    public static void saveBitmap(Bitmap bitmap) {
        try {
            FileOutputStream out = new FileOutputStream(faceImagePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 上传文件的方法
    private static void uploadFile(String authUrl,
                                   String cloudFileName,
                                   String cloudPath,
                                   String localFile,
                                   UploadCallback callback) {
        // Only a non-empty regular file is sent; otherwise the callback gets false with a null
        // message and no request is queued.
        File file = new File(localFile);
        if (file.exists() && file.isFile() && file.length() > 0) {
            // The same digest goes into the authorization parameters as ContentMd5 and is passed
            // again to the signed upload, so both requests describe the same bytes.
            final String fileMd5 = UpYunUtils.md5(file);
            // Copying ApiUrls.CachedValues into a new map keeps the extra keys out of the shared
            // map.
            HashMap<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
            params.put("FilePath", cloudPath);
            params.put("FileName", cloudFileName);
            params.put("ContentMd5", fileMd5);
            Logger.error("jcs---->", "fileMd5 == " + fileMd5);
            // The JSON of the parameters is encrypted with the account password and travels with
            // the plain parameters in the signed request.
            String encrypt = CryptoUtil.encrypt(JsonHelper.getGson().toJson(params), RamState.account.getPassword());
            SignedApiRequest encryptedRequest = new SignedApiRequest<ApiRespondData>(authUrl, params, null, null, encrypt,
                    new ResponseListener() {
                        @Override
                        public void success(ApiRespondData apiRespondData) {
                            // A response that fails to parse, or parses without a result, counts
                            // as failure; the server's error text is passed on and the local file
                            // is deleted.
                            FileAuthSuccessResponse response =
                                    JsonHelper.parse(apiRespondData.getRaw(), FileAuthSuccessResponse.class);
                            if (response != null) {
                                FileAuthSuccessResponse.Result result = response.getResult();
                                if (result != null) {
                                    Logger.error("jcs---->", "result.getUploadUrl() == " + result.getUploadUrl());
                                    //拿到授权后，执行上传请求
                                    CustomerHelper.sendSignedRequest(
                                            result.getUploadUrl(),
                                            localFile,
                                            fileMd5,
                                            result.getGmtDate(),
                                            result.getAuthorization(),
                                            new ResponseListener() {
                                                @Override
                                                public void success(ApiRespondData apiRespondData) {
                                                    Logger.error("jcs---->", "上传成功？ == " + apiRespondData.isSuccess());
                                                    notifyCallback(callback, apiRespondData.isSuccess(),
                                                            apiRespondData.getAllErrorMessage());
                                                    // The local file is removed whether the upload
                                                    // succeeded or not, so a retry needs a fresh local
                                                    // copy.
                                                    FileUtil.deleteFile(localFile);
                                                }

                                                @Override
                                                public void error(ApiRespondData apiRespondData) {
                                                    Logger.error("jcs---->", "上传成功？ == " + apiRespondData.isSuccess());
                                                    notifyCallback(callback, apiRespondData.isSuccess(),
                                                            apiRespondData.getAllErrorMessage());
                                                    FileUtil.deleteFile(localFile);
                                                }
                                            });
                                } else {
                                    notifyCallback(callback, false, apiRespondData.getAllErrorMessage());
                                    FileUtil.deleteFile(localFile);
                                }
                            } else {
                                notifyCallback(callback, false, apiRespondData.getAllErrorMessage());
                                FileUtil.deleteFile(localFile);
                            }
                        }

                        @Override
                        public void error(ApiRespondData apiRespondData) {
                            // On an authorization error the local file is kept, unlike the
                            // branches above.
                            notifyCallback(callback, false, apiRespondData.getAllErrorMessage());
                        }
                    });
            // Volley runs the request asynchronously, so uploadFile returns before any callback
            // fires; each path above ends in exactly one notifyCallback.
            ManagerApp.getRequestQueue().add(encryptedRequest);
        } else {
            notifyCallback(callback, false, null);
        }
    }

    /**
     * Synchronized on the class, so results from different threads are delivered one at a time; a
     * null callback is ignored, which uploadFaceImage relies on.
     */
    private static synchronized void notifyCallback(UploadCallback callback, boolean res, String errMsg) {
        if (callback != null) {
            callback.onResult(res, errMsg);
        }

    }

    /**
     * Argument order here is name, local file, remote path, while uploadFile takes name, remote
     * path, local file. The wrapper forwards only onResult, so the caller's onProgress is never
     * invoked through this path.
     */
    public static void uploadAiLog(String cloudFileName,
                                   String localFile,
                                   String cloudPath,
                                   UploadCallback callback) {

        String authUrl = ApiUrls.concatUrl(ApiUrls.StoreApiUrl,
                "pos/v1_02/UpyunUpload/AiLogRestApiAuthCode");
        uploadFile(authUrl, cloudFileName, cloudPath, localFile, new UploadCallback() {
            @Override
            public void onResult(boolean res, String errMsg) {
                if (callback != null) {
                    callback.onResult(res, errMsg);
                }
            }

            @Override
            public void onProgress(long progress) {

            }
        });
    }

    public static void uploadFaceImage(String faceId) {
        // A faceId of "0" means there is nothing to upload, so no copy or request is made.
        if ("0".equals(faceId)) {
            return;
        }

        // For account "Shop1" and face id "42" the remote name is "shop1&42&" plus the current
        // timestamp plus ".jpg", stored under a directory per lowercased account and current date.
        final String fileName = RamState.account.getAccount().toLowerCase() + "&" + faceId + "&" + DateUtil.currentTimestamp() + ".jpg";
        String remoteDir = "/customer_faces/faces/" + RamState.account.getAccount().toLowerCase() + File.separator + DateUtil.currentDate() + File.separator;
        // The generated id prefix gives each local copy its own name, so a later saveBitmap can
        // overwrite face.jpg while this copy is still uploading; uploadFile deletes the copy when
        // it is done.
        String newImageName = NumberUtils.generateTimestampId() + "_" + fileName;
        FileUtil.copyFile(faceImagePath, uploadDir, newImageName, true);
        String localImage = uploadDir + File.separator + newImageName;
        String faceUrl = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "pos/v1_02/UpyunUpload/AiRestApiAuthCode");

        uploadFile(faceUrl, fileName, remoteDir, localImage, null);
    }

    /**
     * Each uploadFile and resumeUploadFile call ends in one onResult; onProgress is called only by
     * resumeUploadFile, with a whole-number percentage.
     */
    public interface UploadCallback {
        void onResult(boolean res, String errMsg);

        void onProgress(long progress);
    }

    public static void notifyFaceDetect() {
        // The face-detect event is posted on the bus only when the app name matches; otherwise the
        // call does nothing.
        if ("artTraining".equals(AppSettings.appName)) {
            BusProvider.getInstance().post(new FaceDetectEvent());
        }
    }

    /**
     * Reports job progress for a uid to the callback endpoint. In this file 10 means started or
     * waiting, 20 success and 30 failure; the reply is only logged and never changes local state.
     */
    public static void notifyClientStatus(String uid, int status, String message) {
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("userId", RamState.userOption.getUserId());
        params.put("uid", uid);
        params.put("status", status);
        params.put("message", message);

        RequestHelper.postRequestWithRetry(CALLBACK, ManagerApp.getInstance(), params, null, 0,
                new ResponseListener() {
                    @Override
                    public void error(ApiRespondData apiRespondData) {
                        LogService.getInstance().log("aitools=======clientNotify失败，uid = " + uid);
                        Logger.printChunked("jcs---->ShopClientNotify...getRaw = " + apiRespondData.getRaw());
                    }

                    @Override
                    public void success(ApiRespondData apiRespondData) {
                        Logger.printChunked("jcs---->ShopClientNotify...isSuccess = " + apiRespondData.isSuccess());
                        Logger.printChunked("jcs---->ShopClientNotify...getRaw = " + apiRespondData.getRaw());
                        LogService.getInstance().log("aitools=======clientNotify isSuccess=" + apiRespondData.isSuccess());
                    }
                }, ApiRequest.retryPolicy5s2());
    }

    /**
     * Only one zip run can be active at a time. A second call while syncing marks the uid -1 and
     * returns without notifying the callback URL. Every terminal path of the worker clears
     * syncing, including the exception path, which sends failure status 30.
     */
    public static void zipAndUploadImages(final String uid) {
        // The busy path records -1 for this uid locally but sends no status to the endpoint.
        if (syncing) {
            LearnedListManagementDb.getInstance().updateStatus(uid, -1);
            return;
        }
        syncing = true;
        // Status 10 goes out on the caller's thread before any work starts, so the endpoint sees
        // the start even if the worker fails at once.
        notifyClientStatus(uid, 10, "");

        LogService.getInstance().log("aitools=======sync接收到zip包上传指令.....开始上传");
        // Zipping and uploading run on the CPU pool, so this method returns right after
        // scheduling.
        ThreadPools.getCpuPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    long start = System.currentTimeMillis();
                    Logger.printChunked("jcs---->开始压缩");
                    String directoryPath = modelPictureDir;
                    File directory = new File(directoryPath);

                    // 检查目录是否存在且为目录
                    if (directory.exists() && directory.isDirectory()) {
                        LogService.getInstance().log("aitools=======客户端正在压缩zip包...");
                        File[] files = directory.listFiles();
                        if (files.length > 0) {
                            // The zip path is fixed, so each run overwrites the previous archive;
                            // resumeUploadFile deletes it after its upload completes.
                            String outputZipPath = CompressConfig.rootDir + "aiImages.zip";
                            // Try-with-resources closes the zip stream on every path, including
                            // when a read throws.
                            try (ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(outputZipPath))) {

                            // 遍历目录下的所有文件并添加到zip
                            for (File file : files) {
                                // Subdirectories are skipped and entries are named by file name
                                // only, so the archive is flat.
                                if (file.isFile()) {
                                    ZipEntry zipEntry = new ZipEntry(file.getName());
                                    try (FileInputStream fileInputStream = new FileInputStream(file)) {
                                    zipOutputStream.putNextEntry(zipEntry);
                                    // Copies in 4096-byte chunks until read returns -1, so a file
                                    // of any size is streamed without loading it whole.
                                    byte[] buffer = new byte[4096];
                                    int len;
                                    while ((len = fileInputStream.read(buffer)) != -1) {
                                        zipOutputStream.write(buffer, 0, len);
                                    }
                                    fileInputStream.close();
                                    }
                                    // Each entry must be closed before putNextEntry opens the next
                                    // one.
                                    zipOutputStream.closeEntry();
                                    Logger.printChunked("jcs---->压缩中 = " + file.getAbsolutePath());
                                }
                            }
                            zipOutputStream.finish();
                            zipOutputStream.close();
                            }
                            LogService.getInstance().log("aitools=======压缩zip包完成，耗时：" + (System.currentTimeMillis() - start));
                            Logger.printChunked("jcs---->压缩完成：耗时 = " + (System.currentTimeMillis() - start));
                            //上传zip包
                            resumeUploadFile("aiImages.zip",
                                    "/calculateRodsPictures/" + RamState.account.getAccount().toLowerCase() + File.separator + DeviceUtil.getDeviceId() + File.separator,
                                    outputZipPath,
                                    new UploadCallback() {
                                        @Override
                                        public void onResult(boolean res, String errMsg) {
                                            // The local status becomes 1 whether or not the upload
                                            // succeeded; only the status sent out tells them
                                            // apart, for example res false gives 30 with the error
                                            // text appended.
                                            LearnedListManagementDb.getInstance().updateStatus(uid, 1);
                                            notifyClientStatus(uid, res ? 20 : 30, res ? "回传成功" : "回传失败:" + errMsg);
                                            // syncing stays true for the whole asynchronous upload
                                            // and is cleared only when the uploader reports its
                                            // result.
                                            syncing = false;
                                            LogService.getInstance().log("aitools=======zip包回传成功？" + res + " msg = " + errMsg);
                                        }

                                        @Override
                                        public void onProgress(long progress) {

                                        }
                                    });
                        } else {
                            // An empty directory sends failure 30 but leaves the local status
                            // unchanged, unlike the missing-directory branch below, which also
                            // records -1.
                            notifyClientStatus(uid, 30, "本地学习列表为空");
                            syncing = false;
                        }
                    } else {
                        LearnedListManagementDb.getInstance().updateStatus(uid, -1);
                        notifyClientStatus(uid, 30, "本地学习列表为空");
                        LogService.getInstance().log("aitools=======找不到zip包");
                        syncing = false;
                    }
                } catch (Exception e) {
                    // Any exception from zipping or from scheduling the upload ends the run as
                    // failure 30 with the exception message.
                    e.printStackTrace();
                    notifyClientStatus(uid, 30, "回传失败:" + e.getMessage());
                    syncing = false;
                }
            }
        });
    }


    /**
     * Consumes the caller's list in place, one id per round trip: each device callback calls this
     * method again with the shortened list. For ids [a, b], a is removed and deleted, then b, then
     * the empty list reports success.
     */
    public static void deleteImages(final String uid, List<String> ids) {
        if (ListUtils.isNotEmpty(ids)) {
            if (UsbRodsManager.getInstance().isConnected()) {
                // The id leaves the list before the device call, so an id whose delete fails is
                // not tried again.
                final String id = ids.remove(0);
                UsbRodsManager.getInstance().deleteFile(id, new UsbRodsManager.ResultCallback() {
                    @Override
                    public void error(String errMsg) {
                        // A failed delete is logged and skipped, and the run still ends with
                        // status 20 once the list is empty.
                        Logger.printChunked("jcs---->删除失败 = " + id + "  剩余：" + ids.size());
                        deleteImages(uid, ids);
                    }

                    @Override
                    public void success(AiRespondData errMsg) {
                        // The local image record is removed only after the device confirms the
                        // delete.
                        ImageRecordDb.getInstance().remove(id);
                        Logger.printChunked("jcs---->删除成功 = " + id + "  剩余：" + ids.size());
                        deleteImages(uid, ids);
                    }
                });
            } else {
                // With the device offline, the remaining ids stay in the list and status 10 is
                // sent; nothing here resumes the run when the device reconnects.
                notifyClientStatus(uid, 10, "计算棒离线，等待计算棒连接后执行");
            }
        } else {
            // Reached once every id has been handled: the local status becomes 1 and success 20 is
            // reported.
            LearnedListManagementDb.getInstance().updateStatus(uid, 1);
            notifyClientStatus(uid, 20, "执行操作成功");
        }
    }

    /**
     * Follows the same two-step flow as uploadFile but sends no content digest, always uses the AI
     * authorization endpoint, and uploads through the library's resumable uploader, which also
     * reports progress.
     */
    public static void resumeUploadFile(String cloudFileName, String cloudPath, String localFile, UploadCallback callback) {
        String uploadUrl = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "pos/v1_02/UpyunUpload/AiRestApiAuthCode");
        File file = new File(localFile);
        if (file.exists() && file.isFile() && file.length() > 0) {
            HashMap<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
            params.put("FilePath", cloudPath);
            params.put("FileName", cloudFileName);
            String encrypt = CryptoUtil.encrypt(JsonHelper.getGson().toJson(params), RamState.account.getPassword());
            SignedApiRequest encryptedRequest = new SignedApiRequest<ApiRespondData>(uploadUrl, params, null, null, encrypt,
                    new ResponseListener() {
                        @Override
                        public void success(ApiRespondData apiRespondData) {
                            FileAuthSuccessResponse response =
                                    JsonHelper.parse(apiRespondData.getRaw(), FileAuthSuccessResponse.class);
                            if (response != null) {
                                FileAuthSuccessResponse.Result result = response.getResult();
                                if (result != null) {
                                    Logger.error("jcs---->", "result.getUploadUrl() == " + result.getUploadUrl()
                                            + " getGmtDate = " + result.getGmtDate());
                                    //拿到授权后，执行上传请求
                                    com.upyun.library.common.ResumeUploader resumeUploader = new com.upyun.library.common.ResumeUploader(
                                            result.getUploadUrl(),
                                            result.getGmtDate(),
                                            result.getAuthorization()
                                    );

                                    resumeUploader.setOnProgressListener(new com.upyun.library.listener.UpProgressListener() {
                                        @Override
                                        public void onRequestProgress(long current, long all) {
                                            // Multiplying before dividing keeps the long math
                                            // exact enough: current 512 of all 2048 gives 51200 /
                                            // 2048 = 25 percent.
                                            callback.onProgress(100 * current / all);
                                            Logger.printChunked("jcs---->resumeUpload.." + (100 * current / all) + "%");
                                            Logger.printChunked("jcs---->resumeUpload.." + current + "::" + all);
                                        }
                                    });
                                    resumeUploader.upload(file, null, new com.upyun.library.listener.UpCompleteListener() {
                                        @Override
                                        public void onComplete(boolean result, String errMsg) {
                                            Logger.printChunked("jcs---->resumeUpload.." + result + ":" + errMsg);
                                            if (callback != null) {
                                                callback.onResult(result, errMsg);
                                            }
                                            // The local file is deleted after the uploader
                                            // finishes, whether it succeeded or failed.
                                            FileUtil.deleteFile(localFile);
                                        }
                                    });
                                } else {
                                    // On these failure paths the local file is kept; only the
                                    // completion handler above removes it.
                                    notifyCallback(callback, false, apiRespondData.getAllErrorMessage());
                                }
                            } else {
                                notifyCallback(callback, false, apiRespondData.getAllErrorMessage());
                            }
                        }

                        @Override
                        public void error(ApiRespondData apiRespondData) {
                            // An authorization error reports a null message here, while uploadFile
                            // passes on the server's error text.
                            notifyCallback(callback, false, null);
                        }
                    });
            // Volley's DefaultRetryPolicy arguments are a 5-minute timeout, zero retries and no
            // backoff, so the authorization request is sent once and may wait up to five minutes.
            encryptedRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 60 * 1000, 0, 0f));
            ManagerApp.getRequestQueue().add(encryptedRequest);
        } else {
            notifyCallback(callback, false, null);
        }
    }


}
