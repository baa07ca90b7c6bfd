/*
 * Counts cached orders whose state is neither 3 nor 4 and stores the count in the message data.
 * Because && binds before ||, counting happens only for ticketFunction 0, or 4 with cloud printing
 * off; otherwise 0 is stored.
 */
package cn.valririo.www.android_phone_pos.activity.webOrder;

import app.data.dao.OrderCache;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;

public class WebOrderCounter {
    public static void updateWebOrderCount() {
        int count = 0;
        if (AppSettings.ticketFunction == 0 || AppSettings.ticketFunction == 4 && !AppSettings.cloudPrintEnabled) {
            count = OrderCache.getInstance().count("state!=? and state!=?", new String[]{"4", "3"});
        }
        RamState.valririoMessageData.setmMsgWebOrderCount(count);
    }
}
