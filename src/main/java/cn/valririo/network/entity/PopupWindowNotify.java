package cn.valririo.network.entity;

/**
 * Server push asking the client to show a window with a title, a message and a link.
 */
public class PopupWindowNotify {
    public String Title;

    public String Message;

    public String Url;
}
