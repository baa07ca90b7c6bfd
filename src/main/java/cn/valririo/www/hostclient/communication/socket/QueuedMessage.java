/*
 * Mutable message record: code, payload, timestamp, sequence, retry count and extra data.
 */
package cn.valririo.www.hostclient.communication.socket;

public class QueuedMessage {
    public int code;
    public Object data;
    public long timestamp;
    public int sequence;
    public int retryCount;
    public Object extra;
}
