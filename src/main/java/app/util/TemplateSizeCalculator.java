package app.util;

import cn.valririo.www.vo.SdkLabelPrintingTemplate;

/**
 * Paper size of a label template, {width, height} in millimetres. Spec types 0, 1 and 2 are the
 * stock 40x30, 30x20 and 80x50 labels; other types carry their size in specTypeValue ("50*30",
 * "50x30" ...). Anything unreadable is taken as 40x30.
 */
public final class TemplateSizeCalculator {

    private static final int[] DEFAULT_SIZE = {40, 30};

    private TemplateSizeCalculator() {
    }

    public static int[] calculateSize(SdkLabelPrintingTemplate template) {
        if (template == null) {
            return DEFAULT_SIZE.clone();
        }
        switch (template.getSpecType()) {
            case 0:
                return new int[]{40, 30};
            case 1:
                return new int[]{30, 20};
            case 2:
                return new int[]{80, 50};
            default:
                return parse(template.getSpecTypeValue());
        }
    }

    public static int[] getTemplateSize(SdkLabelPrintingTemplate template) {
        return calculateSize(template);
    }

    public static int[] getLabelSize(SdkLabelPrintingTemplate template) {
        return calculateSize(template);
    }

    /** "40x30mm". */
    public static String getTemplateDesc(SdkLabelPrintingTemplate template) {
        int[] size = calculateSize(template);
        return size[0] + "x" + size[1] + "mm";
    }

    private static int[] parse(String value) {
        if (value == null) {
            return DEFAULT_SIZE.clone();
        }
        String[] parts = value.trim().split("[^0-9]+");
        int found = 0;
        int[] size = new int[2];
        for (String p : parts) {
            if (!p.isEmpty() && found < 2) {
                size[found++] = Integer.parseInt(p);
            }
        }
        return found == 2 ? size : DEFAULT_SIZE.clone();
    }
}
