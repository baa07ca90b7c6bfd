package cn.valririo.www.otto.data;

/**
 * A payment QR code shown on the customer display. Sent as JSON with
 * ClientDisplayEvent; no fields are read or written by the app yet.
 */
public class CDQrCodeData {
}
