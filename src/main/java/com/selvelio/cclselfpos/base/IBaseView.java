/*
 * Declares the setup steps a base screen implements: a layout id, view setup with the inflated
 * content view, data setup and a business start. Because it extends View.OnClickListener, it also
 * adds an onWidgetClick hook.
 */
package com.selvelio.cclselfpos.base;

import android.os.Bundle;
import android.view.View;

interface IBaseView extends View.OnClickListener {
    /**
     * 绑定layout资源文件
     */
    int bindLayout();

    /**
     * 初始化view
     */
    void initView(Bundle savedInstanceState, View contentView);

    /**
     * 初始化数据
     */
    void initData(Bundle savedInstanceState);

    //初始化完成，具体业务执行
    void doBusiness();

    void onWidgetClick(View view);

}
