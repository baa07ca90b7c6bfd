/*
 * Lists where a pending order came from, with Gson writing each constant as its numeric code
 * string.
 */
package cn.valririo.www.hostclient.objects;

import com.google.gson.annotations.SerializedName;

/**
 * 挂单来源类型
 * 
 */
public enum PendingOrderSourceType {

	/**
	 * 收银台挂单
	 */
	@SerializedName("0")
	Normal(0),

	/**
	 * 扫码点餐
	 */
	@SerializedName("1")
	SelfServiceOrder(1),

	/**
	 * 预约点餐
	 */
	@SerializedName("2")
	Appointment(2);

	int type;

	PendingOrderSourceType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * Maps a code to its constant; any code other than 0, 1 or 2 falls back to Normal.
	 */
	public static PendingOrderSourceType getPendingOrderSourceType(int status) {
		switch (status) {
		case 0:
			return Normal;
		case 1:
			return SelfServiceOrder;
		case 2:
			return Appointment;
		}

		return Normal;
	}
}
