/*
 * Shows the completed-sale screen. Each time the fragment becomes visible it stamps the receipt
 * number and current time into the shared TradeBean, passes the bean to BillUtil, offers a
 * print-confirm dialog, fills the amount labels and starts a 9-second countdown on the return
 * button. The countdown ending, or a tap on the return button, resets the trade through
 * TradeHelper.initData and asks the host activity, through IFragmentCallback, for the home
 * fragment. Receipt printing runs on a single background thread, then the printer's end status is
 * sent as a Message to the activity handler fetched in initData. Hiding the fragment cancels the
 * countdown.
 */
package com.selvelio.cclselfpos.ui.fragments.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvelio.cclselfpos.R;
import com.selvelio.cclselfpos.activities.MainActivity;
import com.selvelio.cclselfpos.base.BaseFragment;
import com.selvelio.cclselfpos.base.IFragmentCallback;
import com.selvelio.cclselfpos.data.Config;
import com.selvelio.cclselfpos.data.ConstManager;
import com.selvelio.cclselfpos.data.Global;
import com.selvelio.cclselfpos.device.printer.PrintUtil;
import com.selvelio.cclselfpos.device.sound.SoundPlayUtil;
import com.selvelio.cclselfpos.entity.TradeBean;
import com.selvelio.cclselfpos.greendao.TradeHelper;
import com.selvelio.cclselfpos.ui.dialogs.PrintConfirmDialog;
import com.selvelio.cclselfpos.utils.BillUtil;
import com.selvelio.dialogutilslibrary.SYSDiaLogUtils;
import com.selvelio.utilcode.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinishFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Tick interval and total countdown length in seconds; both are multiplied by 1000 for
     * CountDownTimer.
     */
    private static final long ONECE_TIME = 1;
    private static final long TOTAL_TIME = 9;
    private boolean blQueryBankBill = false;
    private IFragmentCallback mCallback;
    /**
     * One worker thread, so print jobs run off the main thread one at a time in the order they are
     * submitted.
     */
    private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    private Handler handler;
    /**
     * Both message codes restart the countdown; code 0 also shows a non-cancellable info dialog
     * telling the customer to contact the cashier about the printer.
     */
    private Handler startTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                StartTimer();
            } else if (msg.what == 0) {
                StartTimer();
                SYSDiaLogUtils.showInfoDialog(getActivity(), "提示",
                        "打印机状态异常，请联系收银员！", "确定", false);
            }
        }
    };
    private Button btnReturn;
    private String strTimeFormat;
    /**
     * 9000 ms with 1000 ms ticks; each tick shows the whole seconds left, so 8500 ms remaining
     * shows 8. On finish it does the same reset and navigation as the return button, but resets
     * before navigating.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(TOTAL_TIME * 1000, ONECE_TIME * 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            btnReturn.setText(String.format(strTimeFormat, (int) (millisUntilFinished / 1000)));
        }

        @Override
        public void onFinish() {
            TradeHelper.initData("结束界面自动");
            mCallback.CallBack(ConstManager.FRAGMENT_HOME);
        }
    };
    private ImageView ivPaySuccess;
    private ImageView ivPayError;
    private TextView tvPayAmount;
    private TextView tvQty;
    private TextView tvSumAmount;
    private TextView tvDscAmount;
    private LinearLayout linearLayout4;
    private String strAccountFormat;
    private TextView tvDeliveryMsg;
    private TextView tvDeliveryMoneyMsg;
    private TextView tvDeliveryMoney;
    private String strQtyFormat;
    private ImageView ivQrCode;

    //打印窗口
    private PrintConfirmDialog printDialog = null;

    public static FinishFragment newInstance() {
        Bundle args = new Bundle();
        FinishFragment fragment = new FinishFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData(Bundle bundle) {
        // The host must be a MainActivity; its handler is the target of getPrintStatus, so this
        // has to run before any print job finishes.
        MainActivity activity = (MainActivity) getActivity();
        handler = activity.myHandler;
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_finish;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        // The host must implement IFragmentCallback, or this cast throws.
        mCallback = ((IFragmentCallback) getActivity());
        btnReturn = (Button) contentView.findViewById(R.id.btn_pay_finish_return);
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only when isFastClick returns false. The timer is stopped first so its
                // onFinish cannot navigate home a second time.
                if (!isFastClick()) {
                    StopTimer();
                    mCallback.CallBack(ConstManager.FRAGMENT_HOME);
                    TradeHelper.initData("结束界面");
                }
            }
        });
        tvPayAmount = (TextView) contentView.findViewById(R.id.tv_pay_finish_payamount);
        tvQty = (TextView) contentView.findViewById(R.id.tv_pay_finish_qty);
        tvSumAmount = (TextView) contentView.findViewById(R.id.tv_pay_finish_sumamount);
        tvDscAmount = (TextView) contentView.findViewById(R.id.tv_pay_finish_dscamount);

        ivPaySuccess = (ImageView) contentView.findViewById(R.id.iv_pay_finish_ok);
        ivPayError = (ImageView) contentView.findViewById(R.id.iv_pay_finish_error);

        strTimeFormat = getResources().getString(R.string.title_payfinish_btn_return);
        // Shows the full countdown before the first tick arrives.
        btnReturn.setText(String.format(strTimeFormat, TOTAL_TIME));


        strAccountFormat = getResources().getString(R.string.title_pay_finish_account);
        strQtyFormat = getResources().getString(R.string.title_pay_finish_qty);

    }

    @Override
    public void doBusiness() {
    }

    @Override
    public void onWidgetClick(View view) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            Global.PageIndex = 4;

            LogUtils.d("结束页面展示  存储小票流水号:" + Global.DOCNO);

            // Resets the label, which still shows the last tick from the previous visit.
            btnReturn.setText(String.format(strTimeFormat, TOTAL_TIME));

            SoundPlayUtil.getInstance().play(8);
            // paySuccess runs before the labels are filled and starts both the countdown and the
            // print dialog.
            paySuccess();

            // For example, a pay amount of 12.5 shows as "￥ 12.50". The quantity line uses %.0f,
            // so 3.0 items shows as 3.
            tvPayAmount.setText(String.format("￥ %1$.2f", TradeBean.getInstance().getPay_amount()));

            tvQty.setText(String.format("共 %1$.0f 件商品", TradeBean.getInstance().getQty()));
            tvSumAmount.setText(String.format("￥ %1$.2f", TradeBean.getInstance().getAmount()));
            tvDscAmount.setText(String.format("￥ %1$.2f", TradeBean.getInstance().getDsc_amount()));


        } else {
            // Without the cancel, the countdown could still navigate home while another screen is
            // showing.
            StopTimer();
        }
    }

    /**
     * The receipt number is read once and used as both the order id and the flow number. These
     * fields are set before BillUtil.printBill so the bill it receives already carries them.
     */
    private void paySuccess() {
        StartTimer();

        String docno = Global.DOCNO;
        Config.putLastBillId(docno);
        // The time is formatted as, for example, 2020-01-31 14:05:09 in the device's default time
        // zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TradeBean.getInstance().setId(Global.DOCNO);    //订单号
        TradeBean.getInstance().setFlowno(docno);     //小票流水号
        TradeBean.getInstance().setSdate(df.format(new Date()));    //订单时间

        BillUtil.printBill(TradeBean.getInstance());
        showPrintDialog();


    }

    private void StartTimer() {
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    private void StopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Runs on the print thread. Code 0 maps to MESSAGE_PRINTER_NORMAL; codes 1 to 8 and -1 map to
     * MESSAGE_PRINTER_ERROR with a description in obj. Any other code sends the Message with what
     * and obj left at their defaults. Handler.sendMessage can be called from this thread, and the
     * message is handled on the handler's own looper.
     */
    private void getPrintStatus() {
        int iRet = PrintUtil.getPrintEndStatus();
        Message msg = new Message();
        switch (iRet) {
            case 0:
                msg.what = ConstManager.MESSAGE_PRINTER_NORMAL;
                msg.obj = "正常";
                break;
            case 1:
                msg.what = ConstManager.MESSAGE_PRINTER_ERROR;
                msg.obj = "打印机未连接或未上电";
                break;
            case 2:
                msg.what = ConstManager.MESSAGE_PRINTER_ERROR;
                msg.obj = "打印机和调用库不匹配";
                break;
            case 3:
                msg.what = ConstManager.MESSAGE_PRINTER_ERROR;
                msg.obj = "打印头打开";
                break;
            case 4:
                msg.what = ConstManager.MESSAGE_PRINTER_ERROR;
                msg.obj = "切刀未复位";
                break;
            case 5:
                msg.what = ConstManager.MESSAGE_PRINTER_ERROR;
                msg.obj = "打印头过热";
                break;
            case 6:
                msg.what = ConstManager.MESSAGE_PRINTER_ERROR;
                msg.obj = "黑标错误";
                break;
            case 7:
                msg.what = ConstManager.MESSAGE_PRINTER_ERROR;
                msg.obj = "纸尽";
                break;
            case 8:
                msg.what = ConstManager.MESSAGE_PRINTER_ERROR;
                msg.obj = "纸将尽";
                break;
            case -1:
                msg.what = ConstManager.MESSAGE_PRINTER_ERROR;
                msg.obj = "异常";
                break;
            default:
                break;
        }
        handler.sendMessage(msg);
    }

    /**
     * Only one dialog is created at a time; the reference is cleared when either button is
     * pressed. Unless Z5Flag is set, the secondary display also shows a print prompt, and both
     * buttons dismiss it.
     */
    private void showPrintDialog() {
        if (printDialog == null) {
            //前显支持
            if(!Global.Z5Flag)
                MainActivity.mainPresentation.showPrintDialog();

            printDialog = PrintConfirmDialog.getInstance();
            printDialog.setItemClickListener(new PrintConfirmDialog.OnItemClickListener() {
                @Override
                public void onOkClick(View v) {
                    //确定

                    Runnable printThread = () -> {
                        Bitmap logo = null;

                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        opt.inScaled = false;
                        if(!Global.Z5Flag) {
                            logo = BitmapFactory.decodeResource(getResources(), R.drawable.jnr_logo, opt);
                            LogUtils.d("jnr_logo:"+logo.getWidth());
                        }else{
                            logo = BitmapFactory.decodeResource(getResources(), R.drawable.jnr_logo, opt);
                            LogUtils.d("print_logo:"+logo.getWidth());
                        }
                            PrintUtil.printReceipt(logo, TradeBean.getInstance());
                            getPrintStatus();
                        Global.finalCouponId="-1";


                    };
                    // execute returns at once, so the dialog closes without waiting for the
                    // printer.
                    singleThreadExecutor.execute(printThread);

                    //关闭对话框
                    printDialog.dismiss();
                    // Clearing the field lets the next showPrintDialog call build a fresh dialog.
                    printDialog = null;

                    if(!Global.Z5Flag)
                        MainActivity.mainPresentation.dismissPrintDialog();
                }

                @Override
                public void onCloseClick(View v) {
                    printDialog.dismiss();
                    printDialog = null;

                    if(!Global.Z5Flag)
                        MainActivity.mainPresentation.dismissPrintDialog();
                }
            });

            printDialog.show(getFragmentManager(), "");
        }
    }

    @Override
    public void onDestroy() {
        // Drops any queued handler messages and stops the timer so neither acts after the fragment
        // is gone. shutdown lets an already queued print job finish but accepts no new ones.
        startTimerHandler.removeCallbacksAndMessages(null);
        StopTimer();
        singleThreadExecutor.shutdown();
        super.onDestroy();
    }
}
