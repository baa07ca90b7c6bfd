package com.tencent.wmpf.proto;

/**
 * Stand-in for com.tencent.wmpf.proto.WMPFInitWxFacePayInfoResponse of Tencent's WMPF client library (wmpf-cli.aar, not on a
 * Maven registry): the WMPF host's answer to one IPC task.
 */
public class WMPFInitWxFacePayInfoResponse {
    public BaseResponse baseResponse;

    public BaseResponse getBaseResponse() {
        return baseResponse;
    }
}
