package com.tencent.wmpf.proto;

/**
 * Stand-in for com.tencent.wmpf.proto.WMPFActiveStatusResponse of Tencent's WMPF client library (wmpf-cli.aar, not on a
 * Maven registry): the WMPF host's answer to one IPC task.
 */
public class WMPFActiveStatusResponse {
    public BaseResponse baseResponse;
    /** Whether the device has been activated. */
    public boolean isActive;

    public BaseResponse getBaseResponse() {
        return baseResponse;
    }
}
