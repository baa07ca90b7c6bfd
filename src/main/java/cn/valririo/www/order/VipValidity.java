/*
 * Checks whether a locally stored VIP record of a given type number is within its validity window,
 * using VipUserDao and the current datetime from DateUtil. Both methods follow the same steps for
 * a different vipTypeNumber. Each queries the records, takes the first one, and tests its start
 * and end datetimes against now.
 */
package cn.valririo.www.order;

import app.data.dao.VipUserDao;
import app.util.DateUtil;
import app.util.ListUtils;
import cn.garravan.valririo.sync.entity.SyncVipUser;

import java.util.ArrayList;

public class VipValidity {

    /**
     * Returns true only when a record with vipTypeNumber 1800 exists and both DateUtil.compare
     * calls return true; an empty result gives false.
     */
    public static boolean isVip1800Active() {
        VipUserDao vipUserDao = VipUserDao.getInstance();
        ArrayList<SyncVipUser> localVipUsers = vipUserDao.queryVipUsers("vipTypeNumber=?", new String[]{1800 + ""});
        if (ListUtils.isNotEmpty(localVipUsers)) {
            // Only the first matching record is checked, and any others are ignored.
            SyncVipUser vipUser = localVipUsers.get(0);
            String startTime = vipUser.getStartDatetime();
            String closeTime = vipUser.getEndDatetime();
            String nowTime = DateUtil.getNowDatetime();
            boolean timeStartQualify = DateUtil.compare(startTime, nowTime);
            boolean timeEndQualify = DateUtil.compare(nowTime, closeTime);

            // If either comparison is false, the record counts as not active.
            if (!timeStartQualify || !timeEndQualify) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Same steps as isVip1800Active, but for vipTypeNumber 709.
     */
    public static boolean isVip709Active() {
        VipUserDao vipUserDao = VipUserDao.getInstance();
        ArrayList<SyncVipUser> localVipUsers = vipUserDao.queryVipUsers("vipTypeNumber=?", new String[]{709 + ""});
        if (ListUtils.isNotEmpty(localVipUsers)) {
            SyncVipUser vipUser = localVipUsers.get(0);
            String startTime = vipUser.getStartDatetime();
            String closeTime = vipUser.getEndDatetime();
            String nowTime = DateUtil.getNowDatetime();
            boolean timeStartQualify = DateUtil.compare(startTime, nowTime);
            boolean timeEndQualify = DateUtil.compare(nowTime, closeTime);

            if (!timeStartQualify || !timeEndQualify) {
                return false;
            }
            return true;
        }
        return false;
    }
}
