/*
 * Nests a KaiTaiRequest and an AddPendingOrderRequest in one object so both travel together. Each
 * part is held by reference and stays null until set, so a consumer has to check both.
 */
package cn.valririo.www.hostclient.objects.request;

public class KaiTaiAndAddPendingOrderRequest {
    private KaiTaiRequest KaiTaiRequestModel;
    private AddPendingOrderRequest AddPendingOrderRequestModel;

    public KaiTaiRequest getKaiTaiRequestModel() {
        return KaiTaiRequestModel;
    }

    public void setKaiTaiRequestModel(KaiTaiRequest kaiTaiRequestModel) {
        KaiTaiRequestModel = kaiTaiRequestModel;
    }

    public AddPendingOrderRequest getAddPendingOrderRequestModel() {
        return AddPendingOrderRequestModel;
    }

    public void setAddPendingOrderRequestModel(AddPendingOrderRequest addPendingOrderRequestModel) {
        AddPendingOrderRequestModel = addPendingOrderRequestModel;
    }
}
