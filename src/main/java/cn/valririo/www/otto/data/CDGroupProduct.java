package cn.valririo.www.otto.data;

/**
 * A group of cart lines (a combo or package) on the customer display. Sent as JSON with
 * ClientDisplayEvent; no fields are read or written by the app yet.
 */
public class CDGroupProduct {
}
