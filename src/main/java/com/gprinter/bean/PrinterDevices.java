/*
 * Plain holder of connection settings: a Bluetooth address, name and secure-socket flag, a network
 * host and port, a serial device path and baud rate, plus the command set and the event listener.
 * Setters store values as given with no checks, so unset fields keep Java defaults (null, 0,
 * false).
 */
package com.gprinter.bean;

import com.gprinter.utils.CallbackListener;
import com.gprinter.utils.Command;

/**
 * Connection settings of one printer, handed to a port's constructor.
 */
public class PrinterDevices {
    private String macAddress;
    private String blueName;
    private boolean safety;
    private String ip;
    private int port;
    private String serialPortPath;
    private int baudRate;
    /**
     * One of ESC, TSC, CPCL or ZPL, or null until set.
     */
    private Command command;
    /**
     * Receives the connection events; its onSuccess is declared to take a PrinterDevices.
     */
    private CallbackListener callbackListener;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getBlueName() {
        return blueName;
    }

    public void setBlueName(String blueName) {
        this.blueName = blueName;
    }

    /** true: secure RFCOMM socket */
    public boolean isSafety() {
        return safety;
    }

    public void setSafety(boolean safety) {
        this.safety = safety;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getSerialPortPath() {
        return serialPortPath;
    }

    public void setSerialPortPath(String serialPortPath) {
        this.serialPortPath = serialPortPath;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public Command getCommand() {
        return command;
    }

    public void setCommand(Command command) {
        this.command = command;
    }

    public CallbackListener getCallbackListener() {
        return callbackListener;
    }

    public void setCallbackListener(CallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }
}
