package com.gprinter.command;

/**
 * TSPL label commands; the app only uses the drawer pin selector.
 */
public class LabelCommand {

    /** Cash drawer pin: F2 = pin 2, F5 = pin 5. */
    public enum FOOT {
        F2(0), F5(1);

        private final byte value;

        FOOT(int value) {
            this.value = (byte) value;
        }

        public byte getValue() {
            return value;
        }
    }
}
