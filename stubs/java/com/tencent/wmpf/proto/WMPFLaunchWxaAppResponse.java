package com.tencent.wmpf.proto;

/**
 * Stand-in for com.tencent.wmpf.proto.WMPFLaunchWxaAppResponse of Tencent's WMPF client library (wmpf-cli.aar, not on a
 * Maven registry): the WMPF host's answer to one IPC task.
 */
public class WMPFLaunchWxaAppResponse {
    public BaseResponse baseResponse;

    public BaseResponse getBaseResponse() {
        return baseResponse;
    }
}
