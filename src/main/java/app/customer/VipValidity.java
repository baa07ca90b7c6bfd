/*
 * Reports whether the local VIP user matching type number 1800 is currently valid. The current
 * time must fall after that user's start datetime and before its end datetime, as judged by
 * DateUtil.isBefore.
 */
package app.customer;

import app.data.dao.VipUserDao;
import app.util.DateUtil;
import app.util.ListUtils;

import cn.garravan.valririo.sync.entity.SyncVipUser;

import java.util.ArrayList;

public class VipValidity {

    public static boolean isVipValid() {
        VipUserDao vipUserDao = VipUserDao.getInstance();
        ArrayList<SyncVipUser> users = vipUserDao.query("vipTypeNumber=?", new String[]{"1800"});

        boolean valid = false;
        if (ListUtils.isNotEmpty(users)) {
            // Only the first matching row is checked. With no match the result stays false, and
            // any later rows are ignored.
            SyncVipUser vipUser = users.get(0);
            String startDatetime;
            String endDatetime;

            startDatetime = vipUser.getStartDatetime();
            endDatetime = vipUser.getEndDatetime();

            String nowDatetime = DateUtil.nowDatetime();

            // The stored start and end datetime strings are compared directly against
            // DateUtil.nowDatetime, without parsing them first.
            boolean isValidAfterStart = DateUtil.isBefore(startDatetime, nowDatetime);
            boolean isValidBeforeEnd = DateUtil.isBefore(nowDatetime, endDatetime);

            valid = isValidAfterStart && isValidBeforeEnd;
        }
        return valid;
    }
}
