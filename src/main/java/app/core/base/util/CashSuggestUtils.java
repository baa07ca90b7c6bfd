package app.core.base.util;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Cash amounts a customer is likely to hand over for a total of hundreds * 100 + rest (yuan):
 * the total rounded up to the next 5, 10, 20, 50 and 100, smallest first, at most four, each above
 * the exact total.
 */
public final class CashSuggestUtils {

    private CashSuggestUtils() {
    }

    public static List<Integer> suggest(int hundreds, float rest) {
        double total = hundreds * 100d + rest;
        TreeSet<Integer> set = new TreeSet<>();
        for (int step : new int[]{5, 10, 20, 50, 100}) {
            int up = (int) (Math.ceil(total / step) * step);
            if (up > total) {
                set.add(up);
            }
        }
        List<Integer> out = new ArrayList<>(4);
        for (Integer v : set) {
            if (out.size() == 4) {
                break;
            }
            out.add(v);
        }
        return out;
    }
}
