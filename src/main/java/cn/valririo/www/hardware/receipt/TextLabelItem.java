package cn.valririo.www.hardware.receipt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.valririo.www.hardware.printer.BasePrinter;

/**
 * A label of free text (a test label, a note): the lines are printed top to bottom, copies times,
 * each copy ending with "finish" as the label printers expect.
 */
public class TextLabelItem extends LabelPrintTemplate {

    private final List<String> lines;

    public TextLabelItem(String text, int copies) {
        this.lines = text == null ? new ArrayList<String>() : Arrays.asList(text.split("\\n"));
        this.cnt = Math.max(copies, 1);
        init();
    }

    public TextLabelItem(List<String> lines, int copies) {
        this.lines = lines == null ? new ArrayList<String>() : new ArrayList<>(lines);
        this.cnt = Math.max(copies, 1);
        init();
    }

    public List<String> getLines() {
        return lines;
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        List<String> out = new ArrayList<>();
        for (int i = 0; i < cnt; i++) {
            out.addAll(lines);
            out.add("finish");
        }
        return out;
    }
}
