/*
 * Single-method callback that carries an int type code to whoever registered it.
 */
package com.selvelio.cclselfpos.base;

public interface IFragmentCallback {
    void CallBack(int type);
}
