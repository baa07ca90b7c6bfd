package cn.valririo.www.otto.data;

/**
 * Payment state shown on the customer display. Sent as JSON with
 * ClientDisplayEvent; no fields are read or written by the app yet.
 */
public class CDPaymentData {
}
