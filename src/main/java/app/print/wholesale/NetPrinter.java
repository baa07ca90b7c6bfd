package app.print.wholesale;

import app.util.DeviceUtil;

/**
 * Network (port 9100) printer of labels. labelConfig is the stored setting of the printer, its
 * address; a subclass sets it in its constructor and registers the job types it takes in init()
 * with jobKeys.add(...). index tells printers of one kind apart.
 */
public abstract class NetPrinter extends BasePrinter2 {

    /** The printer's address as stored in the settings; empty when none is set. */
    protected String labelConfig = "";

    public NetPrinter(long index) {
        super(0);
        this.index = index;
    }

    /** Connects to the address in labelConfig when it is a valid IP address. */
    @Override
    public boolean initPrinter() {
        ipAddress = labelConfig == null ? "" : labelConfig.trim();
        ready = false;
        if (!ipAddress.isEmpty() && DeviceUtil.isIpAddress(ipAddress)) {
            connect(ipAddress);
        }
        return ready;
    }
}
