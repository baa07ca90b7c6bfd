package cn.valririo.www.hardware.printer;

import cn.valririo.www.hangorder.PosSettings;

/**
 * The wholesale edition's network receipt printer: the address saved in the settings
 * (PosSettings.getNetPrinterIp), printing the job types added with addSupport / addJobKey.
 */
public class HardwareTaskGroup extends NetworkPrinter {

    public HardwareTaskGroup(long waitTimeout) {
        super(waitTimeout);
        setIp(PosSettings.getNetPrinterIp());
    }

    /** Same as addJobKey. */
    public void addSupport(PrintSupport support) {
        addJobKey(support);
    }

    /** The job types are the ones added by the caller; finishing a job keeps them. */
    @Override
    public void finish() {
    }

    @Override
    public String getName() {
        return "HardwareTaskGroup";
    }

    /** The address is read again from the settings before each connection. */
    @Override
    protected synchronized boolean openSocket() {
        setIp(PosSettings.getNetPrinterIp());
        return super.openSocket();
    }
}
