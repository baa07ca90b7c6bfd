package cn.valririo.www.hardware.receipt;

import cn.valririo.www.hardware.printer.BasePrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkTicketItem;

import java.util.List;

/**
 * What the nutrient block of a receipt is built from (see NutrientTextFormatter): the products of
 * the sale, or its saved items when there are no products, the line width and the printer that
 * measures the text.
 */
public interface NutrientPrintRequest {

    List<Product> getProducts();

    List<SdkTicketItem> getTicketItems();

    int getMaxLineLen();

    BasePrinter getPrinter();
}
