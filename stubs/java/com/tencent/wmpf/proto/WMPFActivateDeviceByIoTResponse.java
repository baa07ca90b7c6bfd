package com.tencent.wmpf.proto;

/**
 * Stand-in for com.tencent.wmpf.proto.WMPFActivateDeviceByIoTResponse of Tencent's WMPF client library (wmpf-cli.aar, not on a
 * Maven registry): the WMPF host's answer to one IPC task.
 */
public class WMPFActivateDeviceByIoTResponse {
    public BaseResponse baseResponse;
    /** The token that authorises the later IPC calls of this device. */
    public String invokeToken;

    public BaseResponse getBaseResponse() {
        return baseResponse;
    }
}
