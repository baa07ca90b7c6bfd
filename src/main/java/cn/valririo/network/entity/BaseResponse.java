package cn.valririo.network.entity;

/**
 * Result block the notify server puts in every reply: Code 0 means success, otherwise Message
 * says why.
 */
public class BaseResponse {
    public int Code;

    public String Message;
}
