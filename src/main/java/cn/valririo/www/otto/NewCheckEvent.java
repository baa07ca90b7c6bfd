package cn.valririo.www.otto;

/**
 * A stock-taking plan changed; the stock-taking screens reload.
 */
public class NewCheckEvent {
}
