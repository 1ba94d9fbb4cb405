/*
 * Collects the int codes the program uses as named constants: positive transaction identifiers
 * grouped by business line, negative result and error codes, card-entry modes, PIN-entry values,
 * status values and transaction categories. The groups reuse numbers; 1, 16, 32, 98 and 99 each
 * appear under several names. A value therefore only has meaning alongside the group it came from,
 * and comparing it with a constant from another group can match by accident.
 */
package com.lornelix.constants;

/**
 * 宏定义
 */
public class PosMacroConstants {


    /******************************************交易标识******************************************/
    public static final int POS_LOGON = 1; //POS签到
    /**
     * The first block of transaction identifiers runs without gaps from 1 for POS_LOGON up to 20
     * for SYS_SIGNUPLOAD.
     */
    public static final int POS_SALE = 2;  //POS消费
    public static final int POS_SALE_VOID = 3;//POS消费撤销
    public static final int POS_QUE = 4;      //POS查询余额
    public static final int POS_PREAUTH = 5;  //POS预授权
    public static final int POS_PREAUTH_VOID = 6;//POS预授权撤销
    public static final int POS_PREAUTH_DONE = 7;//POS预授权完成
    public static final int POS_AUTH_VOID = 8;   //POS预授权完成撤销
    public static final int POS_REFUND = 9;      //POS退货
    public static final int POS_INST = 10;       //POS分期
    public static final int POS_INSTQUERY = 11;  //POS分期查询
    public static final int POS_INSTVOID = 12;   //POS分期撤销
    public static final int POS_INSTREFUND = 13; //POS分期退货

    public static final int POS_TIP_ADJUST = 14; //POS小费调整
    public static final int POS_LOGOFF = 15;     //POS签退
    public static final int POS_SETTLE = 16;     //POS结算
    public static final int POS_BATCHUP = 17;    //POS批上送
    public static final int ICC_SCRSEND = 18;    //ICC脚本上送
    public static final int ICC_BATCHUP_TC = 19; //ICC批上送
    public static final int SYS_SIGNUPLOAD = 20;

    /**
     * Result codes are negative, so they never collide with the positive transaction identifiers.
     * NO_DISP stands apart at -30, while the error codes run consecutively from -100 to -119.
     */
    public static final int NO_DISP = -30; //不显示提示
    public static final int E_ERROR = -100;     //错误
    public static final int E_TRANS_CANCEL = -101; //交易取消
    public static final int E_TRANS_FAIL = -102;    //交易失败
    public static final int E_COMM_CONNECT = -103;  //连接错误
    public static final int E_COMM_SEND = -104;     //发送失败
    public static final int E_COMM_RECV = -105;     //接收失败
    public static final int E_REVTIMEOUT = -106;    //冲正超时
    /**
     * This is an alias, not a new code: it equals -106, the same value as E_REVTIMEOUT. A check
     * cannot tell the two apart, and a switch cannot list both as case labels.
     */
    public static final int E_RESOLVE_HTTP = E_REVTIMEOUT;  //HTTP协议解析失败
    public static final int E_MAKE_BAG = -107;      //组包出错
    public static final int E_RESOLVE_BAG = -108;   //解包出错
    public static final int E_REVERSE_FAIL = -109;  //冲正失败
    public static final int E_FILE_OPEN = -110;    //打开文件失败
    public static final int E_FILE_SEEK = -111;
    public static final int E_FILE_READ = -112;    //读文件失败
    public static final int E_FILE_WRITE = -113;
    public static final int E_ERR_SWIPE = -114;
    public static final int E_PINPAD_KEY = -115;  //密码键盘错误
    public static final int E_MAC = -116;         //MAC 校验出错
    public static final int E_OPTTIMEOUT = -117;   //操作超时，用户未正确输入密码
    public static final int E_PPNORESP = -118;
    public static final int E_NEED_FALLBACK = -119;//需要降级交易

    /**
     * Download and query identifiers occupy 70 to 79.
     */
    public static final int POSPARAM_DOWN = 70; //POS参数下载
    public static final int POSPARAM_DOWNEND = 71;//POS参数下载结束
    public static final int EMVCAPK_DOWN = 72; //下载CAPK
    public static final int EMVPARAM_DOWN = 73;//下载EMV参数
    public static final int EMVCAPK_QUERYIDX = 74;//查询参数索引
    public static final int EMVCAPK_END = 75;  //下载参数结束
    public static final int EMVPARAM_QUERYIDX = 76;
    public static final int EMVPARAM_END = 77;
    public static final int TMS_QUERY = 78;
    public static final int EXCHG_CA = 79;    //认证公钥证书下载
    //////数字货币 标识
    public static final int HUIDQ_PARAM = 92; //会员号查询
    /**
     * These continue on from HUIDQ_PARAM, running 93 to 102. Note that 98 and 99 are also used by
     * LONGSALEDEMO, MY_UINONREFUND and POS_SALEDEMO below.
     */
    public static final int HUIDQ_CHKTICKET = 93;
    public static final int HUIDQ_POSITIVE = 94;
    public static final int HUIDQ_NEGATIVE = 95;
    public static final int HUIDQ_REFUND = 96;
    public static final int HUIDQ_REFUNDNOPWD = 97;
    public static final int HUIDQ_BILLREQUEST = 98;
    public static final int HUIDQ_BILLVOID = 99;
    public static final int HUIDQ_BILLCLOSE = 100;
    public static final int HUIDQ_COUPONLOCK = 101;
    public static final int HUIDQ_COUPONUSEUP = 102;
    /**
     * 150 sits with PAN_PREPAY (146) and PAN_PICCFULL (152), which share its PAN_ prefix, rather
     * than next to the surrounding HUIDQ numbers.
     */
    public static final int PAN_CUPMOBILEPASS = 150;
    //////微信，支付宝相关操作
    public static final int QRSALECHK = 80;
    public static final int QRSALE = 81;
    public static final int QRSALEVOID = 82;
    public static final int QRREFUND = 83;

    ///////银联二维码相关操作
    public static final int UNION_POSTIVE = 84;
    /**
     * The UNION_ identifiers run 84 to 87 and then 89 to 90; 88 is not assigned here.
     */
    public static final int UNION_REFUND = 85;
    public static final int UNION_QUERY = 86;
    public static final int UNION_NEGATIVE = 87;
    public static final int UNION_PARAM = 89;
    public static final int UNION_CHECK = 90;

    public static final int LONGREFUND = 60;  //长交易退货
    public static final int LONGQUERY = 61;
    public static final int CARDSAY_SALEVOID = 62;  //银商刷卡说消费撤销
    public static final int CARDSAY_LONGREFUND = 63;  //银商刷卡说长交易退货
    public static final int CARDSAY_COMPLETE = 64;
    public static final int CARDSAY_BATCHUP = 65;

    /**
     * 91 fills the gap between UNION_CHECK (90) and HUIDQ_PARAM (92).
     */
    public static final int HUIDQ_REGISTER = 91;

    /**
     * These three reuse 98 and 99, the values of HUIDQ_BILLREQUEST and HUIDQ_BILLVOID, and
     * MY_UINONREFUND equals POS_SALEDEMO. None of them can sit in one switch with the codes they
     * duplicate.
     */
    public static final int LONGSALEDEMO = 98;
    public static final int MY_UINONREFUND = 99;
    public static final int POS_SALEDEMO = 99;


    /****************国内磁条卡定义*************/
    public static final int POINTSCASH_PREQUE = 33;  //积分抵现预查询
    /**
     * The POINTSCASH_ identifiers are 32 to 34, with the void at the low end; 32 is also
     * PIN_NOT_INPUT.
     */
    public static final int POINTSCASH_SALE = 34;   //积分抵现消费
    public static final int POINTSCASH_SALEVOID = 32;  //积分抵现消费撤销


    //银行卡消费积分
    public static final int POINTS_QUERY = 35;      //银行卡消费积分查询
    public static final int POINTS_REFUND = 36;   //银行卡消费积分兑换

    //POS主动拨号
    public static final int QUICK_SALE = 50;     //快捷消费
    public static final int ECC_ERRORUP = 51;    //ECC异常文件上送
    public static final int ECC_SALE = 52;       //ECC交易，非现金
    public static final int ECC_REFUND = 53;     //ECC退货
    public static final int LOAD_MAINACC = 54;    //ECC 重灌电子现金主账

    //农信联农资通
    public static final int CASHBACK_FARMER = 55; //带返现的农资通
    //农信联标识
    public static final int ACCOUNT_VERIFY = 57;           //账户验证
    /**
     * 55 to 58 follow on from 54, with PASSWORD_VERIFY (56) declared after ACCOUNT_VERIFY (57).
     */
    public static final int PASSWORD_VERIFY = 56;          //密码验证
    public static final int HOLDER_NAMEDISP = 58;          //持卡人姓名查询

    //传输管理类标识
    public static final int TRANSFER_CARDOUT = 37;
    /**
     * The TRANSFER_ identifiers take 37 to 40, just above POINTS_QUERY and POINTS_REFUND (35, 36);
     * RBPOINT_ continues with 41 to 43.
     */
    public static final int TRANSFER_REIMBURSED = 38;
    public static final int TRANSFER_REPAYMENT = 39;
    public static final int TRANSFER_CARDTOCARD = 40;

    //增值类标识
    public static final int RBPOINT_QUERY = 41;
    public static final int RBPOINT_CONSUME = 42;
    public static final int RBPOINT_VOID = 43;
    //互金长交易增加
    public static final int LONGSALE = 59;               //长交易消费


    //智能卡
    public static final int PAN_PICCFULL = 152;

    //洗车机
    public static final int WASHCAR_CARD = 30;
    /**
     * WASHCAR_CARD and POINTWASH_CAR take 30 and 31, just below the POINTSCASH_ block.
     */
    public static final int POINTWASH_CAR = 31;

    /**
     * These two are single bits, 0x10 and 0x20. They share their values with POS_SETTLE and
     * SECTRANSID_CARDSAY (16) and with POINTSCASH_SALEVOID (32).
     */
    public static final int PIN_HAVE_INPUT = 16;        //已输入，有密码入口，有密码
    public static final int PIN_NOT_INPUT = 32;         //未输入，有密码入口，无密码

    /**
     * USERPAYING through NOPAY cover 1 to 5 but are declared out of numeric order; they overlap
     * transaction identifiers and entry modes that have the same numbers.
     */
    public static final int USERPAYING = 2;
    public static final int UINONREFUND = 5;
    public static final int UNIONCOMPETE = 1;
    public static final int UNIONFAIL = 4;

    public static final int NOPAY = 3;


    // 刷卡说交易ID
    public static final int SECTRANSID_CARDSAY = 16;




    /**
     * The entry modes here use 1, 2, 3, 5 and 7, with 146 for PAN_PREPAY. The other PAN_ values,
     * 150 and 152, are declared elsewhere in this class.
     */
    public static final int PAN_KEYIN = 1;    // 手动输入卡号.
    public static final int PAN_MAGCARD = 2;    // 磁条卡.
    public static final int PAN_BARCODE = 3;    // 条码.
    public static final int PAN_ICCARD = 5;    // 芯片卡.
    public static final int PAN_PICCQUICK = 7;    // 非接触式卡-闪付.
    public static final int PAN_PREPAY = 146;             //预付卡


    /**
     * Transaction categories 1 to 5, again reusing numbers from the other groups.
     */
    public static final int POSTYPE_SALE = 1;
    public static final int POSTYPE_INST = 2;
    public static final int POSTYPE_POINT = 3;
    public static final int POSTYPE_RBPOINT = 4;
    public static final int POSTYPE_TRANSTER = 5;

}
