/*
 * Drives the single numeric input dialog used for card or coupon numbers, member codes, product
 * barcodes and reprint transaction numbers, keeping the open dialog and its type in shared static
 * fields. showInputDialog picks the dialog texts from the type and wires the keypad callbacks so
 * OK sends the entered code to the matching request. It then shows the dialog and, when
 * Global.Z5Flag is false, a matching number popup on the main presentation. closeInputDialog uses
 * the stored type to restart the screen timer that belongs to it before dismissing both, and
 * closeProgressBar hides the dialog's spinner.
 */
package com.selvelio.cclselfpos.ui.dialogs;

import android.text.TextUtils;
import android.view.View;

import com.selvelio.cclselfpos.activities.MainActivity;
import com.selvelio.cclselfpos.data.Global;
import com.selvelio.cclselfpos.device.sound.SoundPlayUtil;
import com.selvelio.cclselfpos.http.PosHelper;
import com.selvelio.cclselfpos.ui.fragments.auxiliary.FuncFragment;
import com.selvelio.cclselfpos.ui.fragments.core.ChoosePayFragment;
import com.selvelio.cclselfpos.ui.fragments.core.TradeFragment;
import com.selvelio.utilcode.util.KeyboardUtils;
import com.selvelio.utilcode.util.LogUtils;

/**
 * 统一管理所有的Dialog
 */
public class DialogHelper {
    /**
     * Holds the currently shown dialog; showInputDialog sets it and it is cleared when the dialog
     * is dismissed.
     */
    public static NumberInputDialog mInputDialog;

    /**
     * Type of the last opened dialog; closeInputDialog reads it to choose which timer to restart
     * and resets it to empty only for the member, card and reprint types.
     */
    public static String inputType = "";

    /**
     * 输入提示框
     */
    public static void showInputDialog(final String type) {
        // Only one input dialog is kept: any dialog still attached is dismissed before a new one
        // is built.
        if (mInputDialog != null && mInputDialog.isAdded()) {
            mInputDialog.dismiss();
            mInputDialog = null;
        }
        LogUtils.d(type + "型手输框打开:" + Global.PageIndex);
        String title = "";
        String msg = "";
        String HintMsg = "";

        //替换指定标志
        String str = "";
        type.replace(str, "");
        switch (type) {
            case "inputCzk":
                title = "卡券优惠";
                msg = "";
                HintMsg = "请输入卡/券号";
                break;
            case "inputVip":
                title = "会员登录";
                msg = "条码卡、电子会员卡可以直接扫描";
                HintMsg = "请输入会员码";
                //播放会员语音
                SoundPlayUtil.getInstance().play(3);
                break;
            case "inputBarcode":
                title = "商品条码";
                msg = "请输入商品条码下面的数字";
                HintMsg = "请手动输入商品条码";
                break;
            case "printBill":
                title = "重打小票";
                msg = "请输入需要打印的交易流水号";
                HintMsg = "请手动输入交易号";
                break;
            // Unknown types still open a dialog, but with empty title, message and hint, and OK
            // does nothing for them.
            default:
                break;
        }

        inputType = type;
        mInputDialog = NumberInputDialog.getInstance(title, msg, HintMsg, type);
        mInputDialog.setCallBack(new NumberInputDialog.CallBack() {
            @Override
            public void ok_click(View view) {
                // OK presses are ignored while Global.ProcessFlag is set.
                if (Global.ProcessFlag) {
                    return;
                }
                String code = mInputDialog.mNumberEdit.getText().toString().trim();
                LogUtils.d("数字键盘按钮点击了：" + code + " 当前界面:" + Global.PageIndex + " 选支付界面显示:" + ChoosePayFragment.choosePayFragment.isVisible());
                // An empty or blank entry is ignored. The barcode entry stays in the field after
                // the query, while the other types clear it, and member and card lookups also show
                // the progress bar.
                if (!code.isEmpty()) {
                    if (type.equals("inputBarcode")) {
                        PosHelper.queryCommodity(code);
                        //屏幕恢复
                        if (!Global.Z5Flag)
                            MainActivity.mainPresentation.setBgColor(0);
                    } else if (type.equals("inputVip")) {
                        mInputDialog.progressBar.setVisibility(View.VISIBLE);
                        PosHelper.getMember(code);
                        mInputDialog.mNumberEdit.setText("");
                    } else if (type.equals("inputCzk")) {
                        mInputDialog.progressBar.setVisibility(View.VISIBLE);
                        PosHelper.getCoupon(code);
                        mInputDialog.mNumberEdit.setText("");
                    } else if (type.equals("printBill")) {
                        FuncFragment.funcFragment.printBillAgain(code);
                        mInputDialog.mNumberEdit.setText("");
                    }
                }
            }

            @Override
            public void delete_click(View view) {
                String temp = mInputDialog.mNumberEdit.getText().toString().trim();
                // Deletes the last character of the trimmed text, e.g. "1234" becomes "123"; a
                // single character or an empty field ends up empty, and any message shown is
                // cleared too.
                if (temp.length() > 1) {
                    mInputDialog.mNumberEdit.setText(temp.substring(0, temp.length() - 1));
                } else {
                    mInputDialog.mNumberEdit.setText("");
                }
                if (!TextUtils.isEmpty(mInputDialog.msg_txt.getText().toString().trim())) {
                    mInputDialog.msg_txt.setText("");
                }
            }

            @Override
            public void close_click(View view) {
                closeInputDialog();
            }
        });
        mInputDialog.show(Global.fragmentManager, "");

        if (!Global.Z5Flag && type.equals("inputVip"))
            MainActivity.mainPresentation.showNumberPop(1);
        else if (!Global.Z5Flag && type.equals("inputCzk"))
            MainActivity.mainPresentation.showNumberPop(3);
    }

    /**
     * 关闭输入提示框
     */
    public static void closeInputDialog() {
        // Card entry restarts the ChoosePayFragment timer and member or barcode entry restarts the
        // TradeFragment timer; printBill restarts neither.
        if (inputType.equals("inputCzk")) {
            ChoosePayFragment.choosePayFragment.StartTimer();
        }
        if (inputType.equals("inputVip") || inputType.equals("inputBarcode")) {
            //重新启动计时
            LogUtils.d("重新启动计时" + inputType);
            TradeFragment.tradeFragment.StartTimer();
        }

        if (inputType.equals("inputVip") || inputType.equals("inputCzk") || inputType.equals("printBill")) {
            KeyboardUtils.hideSoftInput(mInputDialog.mNumberEdit);
            inputType = "";
        }
        // Clears the field before dismissing and drops the static reference so the next
        // showInputDialog starts fresh.
        if (mInputDialog != null && mInputDialog.isAdded()) {
            mInputDialog.mNumberEdit.setText("");
            mInputDialog.dismiss();
            mInputDialog = null;
        }
        if (!Global.Z5Flag)
            MainActivity.mainPresentation.dismissNumPop();
    }

    /**
     * 关闭进度条提示框
     */
    public static void closeProgressBar() {
        if (mInputDialog != null) {
            mInputDialog.progressBar.setVisibility(View.GONE);
        }
    }
}
