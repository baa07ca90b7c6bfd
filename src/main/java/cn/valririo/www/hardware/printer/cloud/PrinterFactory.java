package cn.valririo.www.hardware.printer.cloud;

import com.android.volley.VolleyError;

import java.util.Map;

import cn.valririo.www.mo.SdkCloudPrinter;

/**
 * Picks the open API of a cloud printer's brand: 1 Feie, 2 Yilianyun. Any other brand gets an API
 * that answers every request with an error, so the job is marked for retry as on a failed request.
 */
public final class PrinterFactory {

    public static final PrinterFactory INSTANCE = new PrinterFactory();

    private final BrandApi feie = new FeieApi();

    private final BrandApi yly = new YlyApi();

    private PrinterFactory() {
    }

    public BrandApi getBrandApi(int brand) {
        switch (brand) {
            case 1:
                return feie;
            case 2:
                return yly;
            default:
                return new UnknownBrandApi(brand);
        }
    }

    private static final class UnknownBrandApi extends BrandApi {
        private final int brand;

        UnknownBrandApi(int brand) {
            this.brand = brand;
        }

        @Override
        protected String getUrl() {
            return null;
        }

        @Override
        protected Map<String, String> buildPrintParams(SdkCloudPrinter printer, String content) {
            return null;
        }

        @Override
        protected String imageMarkup(String base64Png) {
            return "";
        }

        @Override
        protected void post(Map<String, String> params, PrintCallback callback) {
            if (callback != null) {
                callback.onErrorResponse(new VolleyError("unknown cloud printer brand " + brand));
            }
        }
    }
}
