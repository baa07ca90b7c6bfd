/*
 * Keeps one shared, lazily loaded list of NotifyStamp values (message type, last id, last time)
 * for a fixed set of message types, backed by NotifyFlagDao. loadStamps reads the flags from the
 * DAO on first use and returns the same list on every later call. saveStamps copies a server
 * reply's stamps into the matching cached entries and writes the whole list back through the DAO,
 * so loadStamps must already have filled the cache. clearCache drops the list so the next load
 * rereads the store. The array of types also serves as the lock for filling and updating the
 * cache.
 */
package cn.valririo.www.service.socket;

import app.data.dao.NotifyFlagDao;

import cn.valririo.network.entity.NotifyStamp;
import cn.valririo.www.vo.notification.NotifyFlag;

import java.util.ArrayList;
import java.util.List;

public class NotifyStampCache {

    /**
     * The message types whose stamps are cached; the array object is also the monitor for
     * loadStamps and saveStamps.
     */
    private static final int[] messageTypes = new int[]{3000, 2000, 12, 13, 14, 16, 140, 160, 1000, 4000, 4100};

    /**
     * Null means not loaded yet; loadStamps fills it and clearCache resets it.
     */
    private static List<NotifyStamp> stampCache = null;

    /**
     * Empties the list before dropping it, so a caller still holding the list from loadStamps sees
     * it become empty.
     */
    public static void clearCache() {
        if (stampCache != null) {
            stampCache.clear();
            stampCache = null;
        }
    }

    /**
     * Copies each DAO flag into a wire stamp, keeping the DAO's order.
     */
    private static List<NotifyStamp> toStamps(List<NotifyFlag> notifyFlags) {
        List<NotifyStamp> stamps = new ArrayList<>();
        for (NotifyFlag notifyFlag : notifyFlags) {
            NotifyStamp notifyStamp = new NotifyStamp();
            notifyStamp.MessageType = notifyFlag.getMessageType();
            notifyStamp.LastId = notifyFlag.getLastId();
            notifyStamp.LastTime = notifyFlag.getLastTime();
            stamps.add(notifyStamp);
        }
        return stamps;
    }

    /**
     * The second null check inside the lock keeps two threads that both saw null from querying the
     * DAO twice.
     */
    public static List<NotifyStamp> loadStamps() {
        if (stampCache == null) {
            synchronized (messageTypes) {
                if (stampCache == null) {
                    List<NotifyFlag> notifyFlags = NotifyFlagDao.getInstance().queryByMessageTypes(messageTypes);
                    stampCache = toStamps(notifyFlags);
                }
            }
        }

        return stampCache;
    }

    /**
     * Updates only types already in the cache: a new stamp whose type is not cached is ignored,
     * and for duplicate types the first match wins because of the break.
     */
    public static void saveStamps(List<NotifyStamp> newStamps) {
        synchronized (messageTypes) {
            for (NotifyStamp stamp : stampCache) {
                for (NotifyStamp otherNotify : newStamps) {
                    if (otherNotify.MessageType == stamp.MessageType) {
                        stamp.LastId = otherNotify.LastId;
                        stamp.LastTime = otherNotify.LastTime;
                        break;
                    }
                }
            }
        }

        // The conversion and database write run outside the lock, after the merge has finished.
        List<NotifyFlag> notifyFlags = toFlags(stampCache);

        NotifyFlagDao.getInstance().saveAll(notifyFlags);
    }

    private static List<NotifyFlag> toFlags(List<NotifyStamp> notifyStamps) {
        List<NotifyFlag> notifyFlags = new ArrayList<>();
        for (NotifyStamp notifyStamp : notifyStamps) {
            NotifyFlag notifyFlag = new NotifyFlag();
            notifyFlag.setMessageType(notifyStamp.MessageType);
            notifyFlag.setLastId(notifyStamp.LastId);
            notifyFlag.setLastTime(notifyStamp.LastTime);
            notifyFlags.add(notifyFlag);
        }
        return notifyFlags;
    }
}
