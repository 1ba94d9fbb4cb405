package com.gprinter.utils;

/**
 * Printer command sets a port can speak.
 */
public enum Command {
    ESC, TSC, CPCL, ZPL
}
