/*
 * Marks a template class that a printer accepts, paired with an index. Two supports are equal only
 * when they have the same class object and the same index, so lookups in lists such as jobKeys
 * match exact job classes.
 */
package cn.valririo.www.hardware.printer;

import cn.valririo.www.hardware.receipt.PrintTemplate;

/**
 * 该类仅用于打印机支持的小票打印任务类型标记
 */
public class PrintSupport {
    public Class<? extends PrintTemplate> clazz;
    public long index;

    public PrintSupport() {
    }

    public PrintSupport(Class<? extends PrintTemplate> clazz, long index) {
        this.clazz = clazz;
        this.index = index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    @Override
    public boolean equals(Object obj) {
        // Subclasses of PrintSupport are never equal to it, because the comparison checks the
        // exact runtime class.
        if (obj == null
                || obj.getClass() != PrintSupport.class) {
            return false;
        }

        PrintSupport ps = (PrintSupport) obj;
        return clazz == ps.clazz && index == ps.index;
    }

    @Override
    public String toString() {
        return "SupportPrintType:" + clazz + "-" + index;
    }
}
