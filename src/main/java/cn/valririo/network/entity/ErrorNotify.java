package cn.valririo.network.entity;

/**
 * Error the server pushes for a command the client sent.
 */
public class ErrorNotify {
    public int UserId;

    public int Command;

    public int ErrorCode;

    public String ErrorMessage;
}
