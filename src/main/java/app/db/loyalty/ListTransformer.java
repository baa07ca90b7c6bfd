package app.db.loyalty;

import app.checkout.promotion.PromotionRule;

import java.util.List;

/**
 * Turns a list of pass product rules into the list that findPassProducts returns when a
 * transformer is set.
 */
public interface ListTransformer {
	List<PromotionRule> transform(List<PromotionRule> rules);
}
