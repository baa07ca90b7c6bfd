/*
 * Maps each receipt delivery type to a ready-made SdkTicketDeliveryType holding a numeric id, a
 * display text and the Android string resource id for that text. The texts are read through
 * ManagerApp.getInstance().getString when the enum class is first loaded. The application instance
 * must therefore exist by then, and the stored text stays in whatever language was active at that
 * moment. The resource id is kept so the text can be looked up again. The static lookup turns an
 * int code back into one of these objects.
 */
package cn.valririo.www.mo;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.vo.SdkTicketDeliveryType;

public enum SdkTicketDeliveryTypeEnum {

    /**
     * Each constant's id equals the case number the static lookup uses for it; a new constant
     * needs a unique id and, to be found by code, a matching case.
     */
    SEND(new SdkTicketDeliveryType(1L, ManagerApp.getInstance().getString(R.string.delivery_type_send), R.string.delivery_type_send)),
    TAKE(new SdkTicketDeliveryType(2L, ManagerApp.getInstance().getString(R.string.delivery_type_take), R.string.delivery_type_take)),
    CURRENT(new SdkTicketDeliveryType(3L, ManagerApp.getInstance().getString(R.string.delivery_type_current), R.string.delivery_type_current)),
    HANG(new SdkTicketDeliveryType(4L, ManagerApp.getInstance().getString(R.string.delivery_type_get_hang), R.string.delivery_type_get_hang)),
    WEB_ORDER(new SdkTicketDeliveryType(5L, ManagerApp.getInstance().getString(R.string.delivery_type_web_order), R.string.delivery_type_web_order)),
    TAKEOUT_ORDER(new SdkTicketDeliveryType(6L, ManagerApp.getInstance().getString(R.string.delivery_takeout_order), R.string.delivery_takeout_order)),
    SELF_ORDER(new SdkTicketDeliveryType(7L, ManagerApp.getInstance().getString(R.string.delivery_self), R.string.delivery_self)),
    SUBSCRIBE_ORDER(new SdkTicketDeliveryType(8L, ManagerApp.getInstance().getString(R.string.delivery_subscribe), R.string.delivery_subscribe)),
    INSTORE_ORDER(new SdkTicketDeliveryType(9L, ManagerApp.getInstance().getString(R.string.instore), R.string.instore)),
    KOUBEI_ORDER(new SdkTicketDeliveryType(10L, ManagerApp.getInstance().getString(R.string.koubei_order), R.string.koubei_order)),
    /**
     * Holds null and is what the lookup falls back to for unmatched codes, so its
     * getSdkTicketDeliveryType always returns null.
     */
    NULL(null),
    ;

    /**
     * Neither final nor private, so code in this package can reassign the object a constant refers
     * to, and every later lookup then returns the new object.
     */
    SdkTicketDeliveryType sdkTicketDeliveryType;

    SdkTicketDeliveryTypeEnum(SdkTicketDeliveryType sdkTicketDeliveryType) {
        this.sdkTicketDeliveryType = sdkTicketDeliveryType;
    }

    public SdkTicketDeliveryType getSdkTicketDeliveryType() {
        return sdkTicketDeliveryType;
    }

    /**
     * Codes 1 to 8 return the matching constant's object, e.g. 3 gives CURRENT's object with id 3;
     * any other code, including 0 or negatives, takes the default branch and returns null through
     * NULL, so callers must handle null.
     */
    public static SdkTicketDeliveryType getSdkTicketDeliveryType(int deliveryType) {
        switch (deliveryType) {
            case 1:
                return SEND.getSdkTicketDeliveryType();
            case 2:
                return TAKE.getSdkTicketDeliveryType();
            case 3:
                return CURRENT.getSdkTicketDeliveryType();
            case 4:
                return HANG.getSdkTicketDeliveryType();
            case 5:
                return WEB_ORDER.getSdkTicketDeliveryType();
            case 6:
                return TAKEOUT_ORDER.getSdkTicketDeliveryType();
            case 7:
                return SELF_ORDER.getSdkTicketDeliveryType();
            case 8:
                return SUBSCRIBE_ORDER.getSdkTicketDeliveryType();
            default:
                return NULL.getSdkTicketDeliveryType();
        }
    }
}
