package com.gprinter.zb;

/**
 * An image a Zebra printer can print.
 */
public interface ZebraImageI {
    int getWidth();

    int getHeight();
}
