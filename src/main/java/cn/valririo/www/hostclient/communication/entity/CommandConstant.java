/*
 * Fixed int command codes for heartbeat, login, scene initialization, sync, action and
 * new-notification messages, each value distinct.
 */
package cn.valririo.www.hostclient.communication.entity;

public class CommandConstant {
    public final static int HEART_BEAT = 6;
    public final static int LOGIN = 110;
    public final static int INIT_SCENE = 120;
    public final static int SYNC = 130;
    public final static int ACTION = 140;
    public final static int NEW_NOTIFY = 200;
}
