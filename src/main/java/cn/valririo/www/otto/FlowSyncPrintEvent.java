package cn.valririo.www.otto;

/**
 * A stock flow sync finished and its receipt can be printed.
 */
public class FlowSyncPrintEvent {
}
