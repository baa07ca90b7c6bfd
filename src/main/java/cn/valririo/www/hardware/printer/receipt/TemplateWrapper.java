package cn.valririo.www.hardware.printer.receipt;

import java.util.List;

import cn.valririo.www.hardware.printer.BasePrinter;
import cn.valririo.www.hardware.receipt.PrintTemplate;

/**
 * Carries another template through a printer queue (for instance a kitchen ticket sent again).
 * It prints exactly what the wrapped template prints, under the wrapped template's uid and index,
 * and tells which kind of template it carries.
 */
public class TemplateWrapper extends PrintTemplate {

    private final PrintTemplate template;

    public TemplateWrapper(PrintTemplate template) {
        this.template = template;
        this.uid = template.getUid();
        this.index = template.getIndex();
        this.cnt = template.getCnt();
        this.haveToTrace = template.isHaveToTrace();
        setPrintAbstract(template.getPrintAbstract());
    }

    public PrintTemplate getTemplate() {
        return template;
    }

    public Class<? extends PrintTemplate> getTemplateClass() {
        return template.getClass();
    }

    @Override
    public void setMaxLineLen(int maxLineLen) {
        super.setMaxLineLen(maxLineLen);
        template.setMaxLineLen(maxLineLen);
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        return template.toPrintStrings(printer);
    }
}
