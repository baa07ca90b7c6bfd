/*
 * Builds the printable lines of an appointment receipt from the fields already set on the job. The
 * lines are, in order: a wrapped title, the cashier, a heading and one indented line per product
 * with its quantity, name and tag names. After those come the appointment time, customer name and
 * phone, prepaid amount, an optional pay type, the buy time and an optional remark. Every line
 * ends with the printer's own newline string.
 */
package app.print.receipt;

import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.NumberUtils;
import app.util.StringUtil;

import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProductAttribute;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppointmentReceiptJob extends PrintJob {
   List<Product> products;
   String appointmentTime;
   String customerName;
   String customerPhone;
   String buyTime;
   String cashierName;
   String prepayAmount;
   String payType;
   String remark;
   LineWrapper lines;

   /**
    * Synchronized so two calls on the same job never interleave their writes to the shared printer
    * and lines fields.
    */
   @Override
   public synchronized List<String> toPrintStrings(Printer printer) {
      this.printer = printer;
      this.lines = new LineWrapper(this.printer);
      ArrayList list = new ArrayList();
      // Only the title goes through the LineWrapper, and the other lines are added unwrapped.
      list.addAll(this.lines.wrapLines(this.getResourceString(R.string.menu_appointment) + printer.newlineString));
      list.add(this.getResourceString(R.string.cashier_str) + this.cashierName + printer.newlineString);
      list.add(this.getResourceString(R.string.appointment_product) + printer.newlineString);
      Iterator iterator = this.products.iterator();

      while(iterator.hasNext()) {
         Product product = (Product)iterator.next();
         List tags = product.getTags();
         int tagsLen = tags.size();
         StringBuffer tagNames = new StringBuffer();

         // Tag names are joined with commas and no trailing comma, so tags Hot and Large give
         // "Hot,Large".
         for(int i = 0; i < tagsLen; ++i) {
            tagNames.append(((SdkProductAttribute)tags.get(i)).getAttributeName());
            if (i != tagsLen - 1) {
               tagNames.append(",");
            }
         }

         String line = NumberUtils.formatDefault(product.getQty()) + "X   " + product.getSdkProduct().getName();
         // With tags the line reads quantity, "X   ", name and then "(Hot,Large)". Without tags
         // the parentheses are left out.
         if (tagsLen > 0) {
            line = line + "(" + tagNames.toString() + ")";
         }

         list.add("        " + line + printer.newlineString);
      }

      list.add(this.getResourceString(R.string.appointment_time) + this.appointmentTime + printer.newlineString);
      list.add(this.getResourceString(R.string.appointment_customer_name) + this.customerName + printer.newlineString);
      list.add(this.getResourceString(R.string.appointment_customer_phone) + this.customerPhone + printer.newlineString);
      list.add(this.getResourceString(R.string.prepay_amount) + this.prepayAmount + printer.newlineString);
      // The pay type line is skipped only when payType is null. The remark line below is skipped
      // whenever StringUtil.isEmpty says the remark is empty.
      if (this.payType != null) {
         list.add(this.getResourceString(R.string.pay_type_str) + this.payType + printer.newlineString);
      }

      list.add(this.getResourceString(R.string.buy_time) + this.buyTime + printer.newlineString);
      if (!StringUtil.isEmpty(this.remark)) {
         list.add(this.getResourceString(R.string.mark_str) + this.remark + printer.newlineString);
      }

      return list;
   }
}
