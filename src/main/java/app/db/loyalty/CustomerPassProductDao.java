/*
 * Builds one customer's pass products in two passes and can then hand them to a ListTransformer.
 * loadPassProducts joins customerPassProduct with passproduct. It keeps rows that still have times
 * left, have no expiry or a future expiry, and whose start time is not in the future, ordered by
 * buy date. Each row becomes a PromotionRule whose expire time field holds the customerPassProduct
 * uid. attachPassProductItems then appends each pass product item with times left as a
 * PromotionLevel to the rule whose expire time equals the item's customerPassProductUid.
 * findPassProducts runs load, attach and filter in that order.
 */
package app.db.loyalty;

import android.database.Cursor;

import app.checkout.promotion.PromotionLevel;
import app.checkout.promotion.PromotionRule;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Database operations <br>
 */
public class CustomerPassProductDao extends CursorDao {

	/**
	 * Adds item rows to the rules loaded by loadPassProducts, matched on customerPassProductUid.
	 */
	private void attachPassProductItems(List<PromotionRule> passProducts) {

		// With no rules no item can match, so the query is skipped.
		if (passProducts.isEmpty())
			return;

		Map<Long, PromotionRule> dictionary = new HashMap<Long, PromotionRule>();

		for (PromotionRule rule : passProducts) {
			// The expire time holds the customerPassProduct uid set by loadPassProducts; if two
			// rules share a key, the later one wins.
			dictionary.put(rule.getExpireTime(), rule);
		}

		StringBuffer builder = new StringBuffer();

		builder.append("SELECT c.* FROM customerpassproductitem c ");
		// The query is not limited to this customer's passes, so items whose owner is not in the
		// map are dropped at the lookup below.
		builder.append("WHERE c.availableTimes > 0");

		String sql = builder.toString();

		Cursor c = getDatabase().rawQuery(sql, null);

		if (c != null) {

			if (c.getCount() > 0) {

				c.moveToFirst();

				while (!c.isAfterLast()) {

					PromotionLevel item = new PromotionLevel();
					
					item.setExtraLong(readLong(
							c, "uid"));// passProductItemId
					item.setMinAmount(readLong(
							c, "customerPassProductUid"));
					item.setReward(readLong(c, "productUid"));
					item.setExtraTier(readInt(
							c, "buyAvailableTimes"));
					// availableTimes fills both the tier and the extra index.
					item.setTier(readInt(c, "availableTimes"));
					item.setExtraIndex(readInt(
							c, "availableTimes"));

					// The item's min amount holds its customerPassProductUid, which is the key
					// used to find the owning rule.
					Long passProductId = item.getMinAmount();
					PromotionRule passProduct = dictionary.get(passProductId);

					if (passProduct != null) {
						// Items are appended in cursor order after any levels the rule already
						// has.
						passProduct.getLevels().add(item);
					}

					c.moveToNext();
				}
			}

			c.close();
		}
	}

	/**
	 * Runs the joined query for one customer and maps each row to a PromotionRule, setting only
	 * fields whose columns are non-null.
	 */
	private List<PromotionRule> loadPassProducts(long customerUid) {
		StringBuffer builder = new StringBuffer();

		// c.uid is renamed to customerPassProductUid, so the plain "uid" column read later is the
		// passproduct uid.
		builder.append("SELECT c.availableTimes,c.uid as customerPassProductUid,");
		builder.append("c.buyPrice,c.validStartTime,c.buyAvailableTimes ");

		builder.append(",p.description,p.enable,p.price,p.productUid,");
		builder.append("p.times,p.uid,p.usageLimitType,p.promotionRuleUid,");
		builder.append("p.timeLimitType,p.limitBeginDateTime,p.limitEndDateTime,p.durationInDays ");

		builder.append("FROM customerPassProduct c INNER JOIN passproduct p ");
		// The inner join drops customer passes that have no matching passproduct row.
		builder.append("ON c.[passProductUid]=p.[uid] ");

		builder.append("WHERE c.[customerUid] = ? AND c.availableTimes > 0 ");
		// expireDate and validStartTime are compared with SQLite's current local time in
		// 'YYYY-MM-DD HH:MM:SS' text form.
		builder.append("AND (c.expireDate is null OR c.expireDate > datetime('now', 'localtime')) ");
		builder.append("AND (c.validStartTime is null OR c.validStartTime <= datetime('now', 'localtime')) ");
		builder.append("order by c.buyDate asc ");

		String sql = builder.toString();
		// customerUid is bound as its decimal text.
		String[] params = new String[] { (customerUid + "") };

		Cursor c = getDatabase().rawQuery(sql, params);

		List<PromotionRule> list = new ArrayList<PromotionRule>();

		if (c != null) {
			try {
			if (c.getCount() > 0) {

				c.moveToFirst();

				while (!c.isAfterLast()) {

					PromotionRule item = new PromotionRule();

					if (!isColumnNull(c, "availableTimes")) {
						item.setQuantityLimit(readInt(
								c, "availableTimes"));
						// availableTimes sets both the quantity limit and the priority.
						item.setPriority(readInt(
								c, "availableTimes"));
					}
					if (!isColumnNull(c, "description")) {
						item.setName(readString(
								c, "description"));
					}
					if (!isColumnNull(c, "enable")) {
						item.setMode(readFlag(
								c, "enable"));
					}
					if (!isColumnNull(c, "price")) {
						item.setBaseAmount(new BigDecimal(
								readString(c, "price")));
					}
					if (!isColumnNull(c, "productUid")) {
						item.setModifiedTime(readLong(c,
								"productUid"));
					}
					// The customer's buyAvailableTimes takes precedence over the product's times:
					// 5 and 10 give days 5, while a null buyAvailableTimes with times 10 gives
					// days 10.
					if (!isColumnNull(c, "buyAvailableTimes")) {
						item.setDays(readInt(c,
								"buyAvailableTimes"));

					} else if (!isColumnNull(c, "times")) {
						item.setDays(readInt(c, "times"));

					}
					if (!isColumnNull(c, "uid")) {
						item.setDiscountId(readLong(
								c, "uid"));
					}
					if (!isColumnNull(c, "customerPassProductUid")) {
						// This key links the rule to its items in attachPassProductItems.
						item.setExpireTime(readLong(
								c, "customerPassProductUid"));
					}
					if (!isColumnNull(c, "usageLimitType")) {
						item.setMaxTimes(readInt(
								c, "usageLimitType"));
					}
					if (!isColumnNull(c, "promotionRuleUid")) {
						item.setGroupId(readLong(c,
								"promotionRuleUid"));
					}
					if (!isColumnNull(c, "buyPrice")) {
						item.setDiscountAmount(new BigDecimal(
								readString(c, "buyPrice")));
					}
					if (!isColumnNull(c, "timeLimitType")) {
						item.setCalcMode(readInt(c,
								"timeLimitType"));
					}
					if (!isColumnNull(c, "limitBeginDateTime")) {
						// Timestamp.valueOf needs text like "yyyy-mm-dd hh:mm:ss"; any other
						// format throws IllegalArgumentException.
						item.setStartDate(Timestamp.valueOf(
								readString(c, "limitBeginDateTime")));
					}
					if (!isColumnNull(c, "limitEndDateTime")) {
						item.setEndDate(Timestamp.valueOf(
								readString(c, "limitEndDateTime")));
					}
					if (!isColumnNull(c, "durationInDays")) {
						item.setMaxDays(readInt(
								c, "durationInDays"));
					}

					if (!isColumnNull(c, "validStartTime")) {
						// validStartTime is kept as raw text in the description.
						item.setDescription(readString(
								c, "validStartTime"));
					}

					list.add(item);

					c.moveToNext();
				}
			}
			} finally {
				c.close();
			}
		}
		return list;
	}

	/**
	 * When null, findPassProducts returns the loaded list unchanged.
	 */
	private ListTransformer filter;

	public void setFilter(ListTransformer filter) {
		this.filter = filter;
	}

	/**
	 * find customerPassProducts that are not expired (timelimit) and still have
	 * available times (quantity limit), passed through the filter if one is set.
	 * 
	 * @param customerUid
	 * @return List<PromotionRule> passProducts
	 */
	public List<PromotionRule> findPassProducts(long customerUid) {
		// The items must be attached before filtering, so the filter sees each rule with its
		// levels.
		List<PromotionRule> passProducts = loadPassProducts(customerUid);
		attachPassProductItems(passProducts);

		if (filter != null) {
			// The transformer's result replaces the list that is returned.
			passProducts = filter.transform(passProducts);
		}
		return passProducts;
	}
}
