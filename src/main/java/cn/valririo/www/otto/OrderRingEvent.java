package cn.valririo.www.otto;

/**
 * A new online order arrived; the ring tone is played.
 */
public class OrderRingEvent {
}
