package cn.valririo.network.entity;

/**
 * Reply to the login packet; BaseResp.Code 0 means the login was accepted.
 */
public class ManualAuthResponse {
    public BaseResponse BaseResp;

    public int UserId;
}
