/*
 * Result code constants: 0 means success, the positive 300 and 500 mark business failure and
 * execution error, and the negatives mark cancel and timeout.
 */
package cn.valririo.www.hostclient.communication.entity;

public class ReturnCode {
    /**
     * 成功
     */
    public static final int SUCCESS = 0;
    /**
     * 业务失败
     */
    public static final int FAIL = 300;
    /**
     * 操作被取消
     */
    public static final int CANCEL = -1000;
    /**
     * 超时
     */
    public static final int TIMEOUT = -999;
    /**
     * 执行异常
     */
    public static final int ERROR = 500;

}
