package cn.garravan.valririo.checkout.discount.handler;

import cn.garravan.valririo.checkout.discount2.RuleApplier;

import java.util.List;

/**
 * The three handler groups of a calculation, in the order the engine applies them.
 */
public interface HandlerContext {

    List<RuleApplier> getFirstGroup();

    List<RuleApplier> getSecondGroup();

    List<RuleApplier> getThirdGroup();
}
