/*
 * Runs a discount request through an ordered list of handlers, one handler per dispatch call. Once
 * the request's position passes the last handler, it hands the request to the filter's
 * matchesCondition. Each handler shown continues the walk by calling dispatch through the
 * session's listener.
 */
package app.discount.chain;

import app.checkout.discount.DiscountSession;
import app.discount.chain.handlers.CustomerDiscountHandler;
import app.checkout.discount3.AbstractDiscountFilter;

import java.util.ArrayList;
import java.util.List;

public class DiscountChain {

    private List<DiscountHandler> handlers = new ArrayList<>();

    public DiscountChain(DiscountSession context) {

        handlers.add(new CustomerDiscountHandler());

    }

    public void insertHandler(int index, DiscountHandler handler) {
        handlers.add(index, handler);
    }

    /**
     * The position is stored in the request, not here, so each request walks the list once. With
     * only the constructor's handler, the first call reaches that handler and the second reaches
     * the filter.
     */
    public void dispatch(DiscountRequest request, AbstractDiscountFilter filter) {
        int index = request.nextIndex();
        if (index >= handlers.size()) {
            filter.matchesCondition(request);
        } else {
            handlers.get(index).handle(request, filter);
        }
    }
}
