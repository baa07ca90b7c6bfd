/*
 * Lists table states, each with an int code; Gson writes a constant as that code in string form
 * through SerializedName. getStatus and getTableInStatus convert to and from the int.
 */
package cn.valririo.www.hostclient.objects;

import com.google.gson.annotations.SerializedName;

/**
 * 桌子状态
 * 
 */
public enum TableInStatus {

	/**
	 * 全部状态
	 */
	@SerializedName("999")
	AllStatus(999),

	/**
	 * 正常，空桌子
	 */
	@SerializedName("0")
	Normal(0),

	/**
	 * 已被人预定
	 */
	@SerializedName("1")
	BookedUp(1),

	/**
	 * 已点餐
	 */
	@SerializedName("2")
	Ordered(2),

	/**
	 * 结账完成
	 */
	@SerializedName("3")
	Paid(3),

	/**
	 * 部分支付
	 */
	@SerializedName("4")
	PartialPaid(4),

	/**
	 * 待清理
	 */
	@SerializedName("5")
	ToBeCleared(5),

	/**
	 * 扫码点餐
	 */
	@SerializedName("1000")
	SelfOrder(1000);

	/**
	 * The int passed to each constructor, its SerializedName string and its switch case are kept
	 * separately, so all three must change together.
	 */
	int status;

	TableInStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Codes 0 to 5, 999 and 1000 map to their constants. Anything else returns Normal.
	 */
	public static TableInStatus getTableInStatus(int status) {
		// With the fallback, an unknown code such as 6 comes back as Normal, the same result as a
		// real 0.
		switch (status) {
		case 0:
			return Normal;
		case 1:
			return BookedUp;
		case 2:
			return Ordered;
		case 3:
			return Paid;
		case 4:
			return PartialPaid;
		case 5:
			return ToBeCleared;
		case 999:
			return AllStatus;
		case 1000:
			return SelfOrder;
		}

		return Normal;
	}
}
