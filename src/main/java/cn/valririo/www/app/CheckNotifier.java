package cn.valririo.www.app;

import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.NewCheckEvent;

/**
 * Tells the stock-taking screens that the set of plans changed, so lists of plans reload.
 * Screens listen by subscribing to {@link NewCheckEvent} on {@link BusProvider}.
 */
public class CheckNotifier {

    /**
     * A plan was deleted on the server; screens showing plans must drop it.
     */
    public void notifyPlanDeleted() {
        BusProvider.getInstance().post(new NewCheckEvent());
    }
}
