/*
 * Holds at most one open serial port: openPort opens it on the first call and returns the same
 * port afterwards, ignoring later names and baud rates, until closePort closes it and clears the
 * field so the next open creates a new one.
 */
package cn.valririo.www.hardware.serialport;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;

/**
 * 管理打开串口的类
 */
public class SerialPortHolder {
    private SerialPort serialPort = null;

    public SerialPort openPort(String name, int baud) throws IOException {
        if (serialPort == null) {
            /* Check parameters */
            if ((name.length() == 0) || (baud == -1)) {
                throw new InvalidParameterException();
            }
            serialPort = new SerialPort(new File(name), baud, 0);
        }
        return serialPort;
    }

    /**
     * Same as openPort.
     */
    public SerialPort open(String name, int baud) throws IOException {
        return openPort(name, baud);
    }

    public void closePort() {
        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
        }
    }
}
