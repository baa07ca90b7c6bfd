package com.tencent.wmpf.proto;

/**
 * Stand-in for com.tencent.wmpf.proto.WMPFAuthorizeByWxFacePayResponse of Tencent's WMPF client library (wmpf-cli.aar, not on a
 * Maven registry): the WMPF host's answer to one IPC task.
 */
public class WMPFAuthorizeByWxFacePayResponse {
    public BaseResponse baseResponse;
    /** The face login result as JSON. */
    public String resultJson;

    public BaseResponse getBaseResponse() {
        return baseResponse;
    }
}
