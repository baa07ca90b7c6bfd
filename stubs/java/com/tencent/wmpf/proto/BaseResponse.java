package com.tencent.wmpf.proto;

/**
 * Stand-in for the result head of the WMPF client library's responses (wmpf-cli.aar, not on a
 * Maven registry): errCode 0 on success, else the host's error code and message.
 */
public class BaseResponse {
    public int errCode;
    public String errMsg;
}
