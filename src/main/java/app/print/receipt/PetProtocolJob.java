/*
 * Fills a pet boarding agreement template with one appointment's details and turns it into printer
 * lines. toPrintStrings loads the template, replaces each #{...} placeholder and the style
 * markers, wraps every template line to the printer width and appends four newlines. It returns
 * null when no template text is found or the stay dates fail to parse, so callers must handle
 * null.
 */
package app.print.receipt;

import android.text.TextUtils;

import app.cart.CompressConfig;
import app.log.Logger;
import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;
import app.util.AssetReader;
import app.util.DateUtil;
import app.util.StringUtil;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Appointment;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class PetProtocolJob extends ReceiptPrinterBase {
    private Appointment appointment;

    public PetProtocolJob(Appointment appointment) {
        this.appointment = appointment;
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        try {
            // A stored template under CompressConfig.baseDir wins; the bundled pet_protocol asset
            // is read only when that one comes back empty.
            String protocolStr = CompressConfig.readText(CompressConfig.baseDir + "/pet_protocol");
            if (TextUtils.isEmpty(protocolStr)) {
                protocolStr = AssetReader.readAsset(ManagerApp.getInstance(), "pet_protocol");
            }
            Logger.printChunked("PetProtocolJob protocolStr before = " + protocolStr);

            if (StringUtil.isNotEmpty(protocolStr)) {

                // Pet sex code 1 maps to male (公), 2 to female (母) and anything else to unknown
                // (未知); shop name and second-party phone come from RamState.user.
                protocolStr = protocolStr.replace("#{店名}", RamState.user.getCompany())
                        .replace("#{会员姓名}", appointment.getCustomerName())
                        .replace("#{电话}", appointment.getCustomerTel())
                        .replace("#{宠物名字}", appointment.getServiceObjectName())
                        .replace("#{品种}", appointment.getServiceObjectTypeName())
                        .replace("#{性别}", appointment.getServiceObjectSex() == 1 ? "公" : appointment.getServiceObjectSex() == 2 ? "母" : "未知")
                        .replace("#{乙方电话}", RamState.user.getTel())
                        .replace("#{寄养开始时间}", appointment.getBeginDateTime())
                        .replace("#{寄养结束时间}", appointment.getEndDateTime());

                // A ParseException from the date strings is caught below, and the method then
                // returns null.
                int totalDays = DateUtil.daysBetween(appointment.getBeginDateTime(), appointment.getEndDateTime());

                // A stay that begins and ends on the same day counts as 1 day, not 0, and a null
                // remark becomes empty. Marked text prints medium for [[ ]] and large for [% %],
                // and each closing marker resets to normal.
                protocolStr = protocolStr.replace("#{共计几天}", totalDays == 0 ? "1" : ("" + totalDays))
                        .replace("#{备注}", appointment.getRemarks() == null ? "" : appointment.getRemarks())
                        .replace("#{结账时间}", appointment.getCreatedDatetime())
                        .replace("[[", printer.textStyleMediumStr)
                        .replace("]]", printer.textStyleNormalStr)
                        .replace("[%", printer.textStyleLargeStr)
                        .replace("%]", printer.textStyleNormalStr);

                String[] protocolStrings = protocolStr.split("\n");

                // The capacity assumes about two printed lines per template line.
                ArrayList<String> result = new ArrayList<String>(protocolStrings.length * 2);

                LineWrapper lineWrapper = new LineWrapper(printer);
                for (String s : protocolStrings) {
                    List<String> lines = lineWrapper.wrapLine(s);
                    result.addAll(lines);
                }

                // Four newlines feed the paper past the last printed line.
                for (int i = 0; i < 4; i++) {
                    result.add(printer.newlineString);
                }

                return result;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }
}
