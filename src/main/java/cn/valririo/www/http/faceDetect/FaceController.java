/*
 * Static entry point for face recognition. It loads the face configuration, collects the face
 * group ids the current merchant may search, and sends a captured bitmap to the configured
 * platform. faceDetectInit runs on the CPU pool and calls initConfig to fill faceConfigModel. It
 * then either updates the local face DB or calls queryCustomerShareUserIds, whose callback runs
 * faceGroupSwitch to reset offset and group_ids and start getFaceGroups. getFaceGroups keeps only
 * ids that start with a share user id, or with the current user id when there are none. The
 * matches are appended to group_ids from pool threads. The is* checks and searchFaces all read
 * faceConfigModel, so they report the feature as off until initConfig has loaded it.
 */
package cn.valririo.www.http.faceDetect;

import android.graphics.Bitmap;
import android.os.Build;

import app.ai.AiImageUploader;
import app.data.dao.SyncApiConfigDb;
import app.log.Logger;
import cn.valririo.www.http.ApiUrls;
import app.net.ThreadPools;
import app.http.queue.RequestHelper;
import app.http.queue.ResponseListener;
import app.cart.SettingsStore;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.DeviceUtil;
import app.util.DateUtil;
import app.json.JsonHelper;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;

import cn.garravan.valririo.sync.entity.FaceConfigModel;
import cn.garravan.valririo.sync.entity.SyncApiConfig;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.faceTencent.GroupListResponse;
import cn.valririo.www.http.faceTencent.TencentFaceApi;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.RecognitionRemainingTime;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ToastEvent;
import cn.valririo.www.vo.FaceRecognitionLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceController {

    public static final int TARGET_WIDTH = 1280;//1280
    public static final int TARGET_HEIGHT = 720;//720
    public static final double THRESHOLD_CAPTURE_WIDTH_DIV = 0.2;//检测阈值比例系数
    /**
     * initConfig overwrites this with the default threshold from the loaded config.
     */
    public static float DEFAULT_THRESHOLD = 90;//推荐阈值，范围0-100
    public static int MARGIN_MIN_DIV = 8;//保持人脸截图在视频中的最小边距
    public static int DETECT_PHOTO_CNT = 3;//单次人脸检测时上传分析的照片数量

    /**
     * Start index of the next Tencent group-list page. It grows by 1000 after each page.
     */
    private static int offset;
    /**
     * faceGroupSwitch replaces this with a new empty list, which is then filled asynchronously. It
     * can therefore be partial while pages are still loading, and it stays null if faceGroupSwitch
     * never ran.
     */
    public static List<String> group_ids;//获取商户所有的组id
    /**
     * User ids whose groups may be searched. When null or empty, groups are matched by the current
     * user's id instead.
     */
    private static List<Integer> shareUserIds;
    /**
     * Null until initConfig parses a config; every support check treats null as disabled.
     */
    public static FaceConfigModel faceConfigModel;

    /**
     * When isOverTime is true, no log entry is added and only the cached base values are posted.
     * The remaining-recognition count in the reply is still stored.
     */
    public static void addCustomerImageRecognition(boolean isOverTime, String customerUid, int resultCode) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/imageRecognition/addCustomerImageRecognition");
        // Copies the shared cached values, so adding "logs" leaves them unchanged.
        Map<String, Object> map = new HashMap<>(ApiUrls.CachedValues);

        if (!isOverTime) {
            List<FaceRecognitionLog> recognitionLogs = new ArrayList<>();
            FaceRecognitionLog recognitionLog = new FaceRecognitionLog();
            recognitionLog.setCustomerUid(customerUid);
            recognitionLog.setResultCode(resultCode);
            recognitionLog.setDatetime(DateUtil.now());
            recognitionLog.setUserId(RamState.userOption.getUserId());
            recognitionLog.setUid(NumberUtils.generateTimestampId());
            recognitionLogs.add(recognitionLog);
            map.put("logs", recognitionLogs);
        }


        RequestHelper.postRequest(
                url,
                ManagerApp.getInstance(),
                map,
                RecognitionRemainingTime.class,
                null,
                new ResponseListener() {
                    @Override
                    public void error(ApiRespondData data) {
                        Logger.printChunked("addCustomerImageRecognition....response = " + data.getRaw());
                    }

                    @Override
                    public void success(ApiRespondData data) {
                        RecognitionRemainingTime recognitionRemainingTime = (RecognitionRemainingTime) data.getResult();
                        if (recognitionRemainingTime != null) {
                            SettingsStore.setImageRecognitionRemainingTimes(recognitionRemainingTime.getImageRecognitionRemainingTimes());
                            Logger.printChunked("addCustomerImageRecognition....response = " + recognitionRemainingTime.getImageRecognitionRemainingTimes());
                        }
                    }
                });
    }

    /**
     * The work is queued on the CPU pool, so this returns at once and faceConfigModel is filled
     * later.
     */
    public static void faceDetectInit() {
        ThreadPools.getCpuPool().execute(new Runnable() {
            @Override
            public void run() {
                // 针对x86架构 且非pos设备, 屏蔽人脸识别产品入口
                if (Build.CPU_ABI.contains("x86") && !DeviceUtil.isPosDevice()) {
                    // This branch runs on an x86 CPU that is not a POS device. initConfig is
                    // skipped, so faceConfigModel stays null. The toast is posted only if a face
                    // config row with typeNumber 1001 exists.
                    SyncApiConfigDb db = SyncApiConfigDb.getInstance();
                    List<SyncApiConfig> configs = db.query("typeNumber=?", new String[]{"1001"});
                    if (ListUtils.isNotEmpty(configs)) {
                        ToastEvent toastEvent = new ToastEvent();
                        toastEvent.setErrorMsg(ManagerApp.getInstance().getString(R.string.cpu_not_support));
                        BusProvider.getInstance().post(toastEvent);
                    }
                } else {
                    initConfig();
                    if (faceConfigModel != null) {
                        // Platform 3 without calc-rods mode updates the local face DB. Any other
                        // loaded config loads share user ids and then group ids.
                        if (isCalculateRodsFace()) {
                            ValririoCalculateRodsFaceApi.updateFaceDb();
                        } else {
                            queryCustomerShareUserIds();
                        }
                    }
                }
            }
        });
    }

    /**
     * Must run before paging starts: paging relies on offset starting at 0 and on group_ids being
     * a non-null list.
     */
    public static void faceGroupSwitch() {
        offset = 0;
        group_ids = new ArrayList<>();
        getFaceGroups();
    }

    public static void getFaceGroups() {
        // Requires faceConfigModel to be non-null. Platform 1 pages through the Tencent group
        // list; any other platform makes a single ValririoFaceApi call.
        if (faceConfigModel.getFacePlatform() == 1) {
            TencentFaceApi.getGroupList(offset, faceConfigModel, new ResponseListener() {
                @Override
                public void error(ApiRespondData data) {

                }

                @Override
                public void success(ApiRespondData data) {
                    final GroupListResponse groupListResponse = JsonHelper.parseField(data.getRaw(), "Response", GroupListResponse.class);
                    // An empty page ends paging, even when GroupNum is larger.
                    if (groupListResponse != null && ListUtils.isNotEmpty(groupListResponse.GroupInfos)) {
                        ThreadPools.getCpuPool().execute(new Runnable() {
                            @Override
                            public void run() {
                                List<String> matchedGroupIds = new ArrayList<>();
                                if (ListUtils.isNotEmpty(shareUserIds)) {
                                    for (GroupListResponse.GroupInfo groupInfo : groupListResponse.GroupInfos) {
                                        for (Integer shareUserId : shareUserIds) {
                                            // This is only a prefix test, so share id 12 also
                                            // matches a group id starting with "120". The break
                                            // stops a group from being added twice when several
                                            // share ids match it.
                                            if (groupInfo.GroupId.startsWith(shareUserId + "")) {
                                                Logger.printChunked("dev---->group_id=" + groupInfo.GroupId);
                                                matchedGroupIds.add(groupInfo.GroupId);
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    String prefix = RamState.userOption.getUserId() + "";
                                    for (GroupListResponse.GroupInfo groupInfo : groupListResponse.GroupInfos) {
                                        if (groupInfo.GroupId.startsWith(prefix)) {
                                            Logger.printChunked("dev---->group_id=" + groupInfo.GroupId);
                                            matchedGroupIds.add(groupInfo.GroupId);
                                        }
                                    }
                                }
                                group_ids.addAll(matchedGroupIds);
                                // With GroupNum 2500, pages are fetched at offsets 0, 1000 and
                                // 2000. After the third page, offset is 3000, which is not below
                                // 2500, so paging stops.
                                offset = offset + 1000;
                                if (groupListResponse.GroupNum != null && groupListResponse.GroupNum > offset) {
                                    // The next page is requested from this pool thread, and its
                                    // results append to the same group_ids.
                                    getFaceGroups();
                                }
                            }
                        });
                    }
                }
            });
        } else {
            ValririoFaceApi.getGroupList(new ResponseListener() {
                @Override
                public void success(ApiRespondData data) {
                    if (data.isSuccess()) {
                        // This list is not paged; all returned ids are filtered in one pass.
                        final List<String> groupIds = ((ValririoApiRespond.Data) data.getResult()).getGroup_ids();
                        if (ListUtils.isNotEmpty(groupIds)) {
                            ThreadPools.getCpuPool().execute(new Runnable() {
                                @Override
                                public void run() {
                                    List<String> matchedGroupIds = new ArrayList<>();
                                    if (ListUtils.isNotEmpty(shareUserIds)) {
                                        for (String groupId : groupIds) {
                                            for (Integer shareUserId : shareUserIds) {
                                                if (groupId.startsWith(shareUserId + "")) {
                                                    Logger.printChunked("dev---->group_id=" + groupId);
                                                    matchedGroupIds.add(groupId);
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        String prefix = RamState.userOption.getUserId() + "";
                                        for (String groupId : groupIds) {
                                            if (groupId.startsWith(prefix)) {
                                                Logger.printChunked("dev---->group_id=" + groupId);
                                                matchedGroupIds.add(groupId);
                                            }
                                        }
                                    }
                                    group_ids.addAll(matchedGroupIds);
                                }
                            });
                        }
                    }
                }

                @Override
                public void error(ApiRespondData data) {

                }
            });
        }
    }

    /**
     * Only the first config row with typeNumber 1001 is read. If no row exists or its JSON is
     * empty, faceConfigModel and DEFAULT_THRESHOLD keep their previous values.
     */
    public static void initConfig() {
        List<SyncApiConfig> faceConfigs = SyncApiConfigDb.getInstance().query(
                "typeNumber=?", new String[]{"1001"});
        if (ListUtils.isNotEmpty(faceConfigs)) {
            String json = faceConfigs.get(0).getCustomJson();
            if (StringUtil.isNotEmpty(json)) {
                faceConfigModel = JsonHelper.getGson().fromJson(json, FaceConfigModel.class);
                if (faceConfigModel != null) {
                    DEFAULT_THRESHOLD = faceConfigModel.getDefaultThreshold();
                    Logger.printChunked("dev---->IsOpen= " + faceConfigModel.getIsOpen() + "FacePlatform= " + faceConfigModel.getFacePlatform());
                }
            }
        }
    }

    /**
     * 进行平台化计算人脸存储
     */
    public static boolean isCalculateRodsFace() {
        // isSupportFace is checked first, so a null config is never dereferenced. The result is
        // true only for platform 3 when AiImageUploader.isCalcRodsMode() is false.
        return isSupportFace() && (faceConfigModel.getFacePlatform() == 3) && !AiImageUploader.isCalcRodsMode();
    }

    /**
     * True when face recognition is enabled and the register type is 1 or 2. isSupportFace guards
     * against a null config.
     */
    public static boolean isClientRegisterFace() {
        return isSupportFace() &&
                (faceConfigModel.getRegisterType() == 1 || faceConfigModel.getRegisterType() == 2);
    }

    /**
     * Enabled only when a config is loaded and its isOpen flag equals 1.
     */
    public static boolean isSupportFace() {
        return faceConfigModel != null && faceConfigModel.getIsOpen() == 1;
    }

    /**
     * Group loading starts through faceGroupSwitch on a request error, and on a reply that reports
     * success. A reply that arrives but is not successful starts nothing. On error, shareUserIds
     * keeps its previous value.
     */
    public static void queryCustomerShareUserIds() {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/customer/queryCustomerShareUserIds");
        HashMap<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        RequestHelper.postRequest(url, ManagerApp.getInstance(), params, null, null, new ResponseListener() {
            @Override
            public void error(ApiRespondData data) {
                Logger.printChunked("dev----->" + data.getRaw());
                faceGroupSwitch();
            }

            @Override
            public void success(ApiRespondData data) {
                if (data.isSuccess()) {
                    Logger.printChunked("dev----->" + data.getRaw());
                    // Parses the "data" array of the raw reply as integers.
                    shareUserIds = JsonHelper.parseList(data.getRaw(), "data", Integer.class);
                    faceGroupSwitch();
                }
            }
        });
    }

    /**
     * Every rejected case calls listener.error(null), so listeners must accept null data. Platform
     * 3 is refused first, then the remaining recognition count is checked. Only platforms 1 and 2
     * send the bitmap out; for any other platform the listener is never called.
     */
    public static void searchFaces(final String customerUid, final Bitmap bitmap, final ResponseListener listener) {
        if (FaceController.isSupportFace()) {
            if (FaceController.faceConfigModel.getFacePlatform() == 3) {
                ToastEvent event = new ToastEvent();
                event.setErrorMsg("不支持计算棒人脸识别");
                BusProvider.getInstance().post(event);
                listener.error(null);
                return;
            }
            // 0 和 负一 禁止开启人脸
            if (SettingsStore.getRecognitionTimes() > 0) {
                // The bitmap is saved and AiImageUploader is notified before the platform call is
                // made.
                AiImageUploader.saveBitmap(bitmap);
                AiImageUploader.notifyFaceDetect();

                if (FaceController.faceConfigModel.getFacePlatform() == 1) {
                    TencentFaceApi.searchFaces(customerUid, bitmap, faceConfigModel, listener);
                } else if (FaceController.faceConfigModel.getFacePlatform() == 2) {
                    ValririoFaceApi.faceIdentify(bitmap, FaceController.faceConfigModel, listener);
                }
            } else {
                // Posts with isOverTime true, so no log entry is sent, but the stored remaining
                // count is refreshed from the reply.
                addCustomerImageRecognition(true, "0", 0);
                ToastEvent event = new ToastEvent();
                event.setErrorMsg(ManagerApp.getInstance().getString(R.string.recognition_times_have_run_out));
                BusProvider.getInstance().post(event);
                listener.error(null);
            }
        } else {
            ToastEvent event = new ToastEvent();
            event.setErrorMsg(ManagerApp.getInstance().getString(R.string.face_service_shut_down));
            BusProvider.getInstance().post(event);
            listener.error(null);
        }
    }
}
