package cn.valririo.www.otto;

/**
 * The message counters changed; badges are refreshed.
 */
public class MessageUpdateEvent {
}
