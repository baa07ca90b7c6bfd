package cn.valririo.www.otto;

/**
 * A takeout order was paid; screens showing takeout orders reload them.
 */
public class TakeOutPayEvent {
}
