package com.selvelio.cclselfpos.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The popups' digit keypad: NumberView's keys typing into the bound EditText. The confirm key
 * btn_NumberYes is left to the host, which sets its own listener.
 */
public class LoginView extends NumberView {

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds the keypad to this field; only the last bound field receives the keys.
     */
    public void init(EditText editText) {
        attachTo(editText);
    }
}
