package com.alipay.zoloz.smile2pay.service;

import java.util.Map;

/**
 * Stand-in for com.alipay.zoloz.smile2pay.service.ZolozCallback of Alipay's smile-to-pay (Zoloz)
 * face payment SDK, a vendor SDK for Alipay face-pay devices that is not on a Maven registry. The
 * answer of one call: a map with "code" ("1000" success), "subCode", "msg" and the call's data
 * ("metainfo", "ftoken").
 */
public interface ZolozCallback {
    void response(Map smileToPayResponse);
}
