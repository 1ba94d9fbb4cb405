package com.lornelix.constants;

import com.lornelix.struct.CommParaStruc;

/**
 * 说明：结构常量
 */
public class StructConstants {

    // 通讯参数
    public static CommParaStruc G_CommPara = new CommParaStruc();
}
