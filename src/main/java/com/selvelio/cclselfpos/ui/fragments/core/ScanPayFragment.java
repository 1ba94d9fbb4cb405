/*
 * Runs the scan-to-pay screen. A scanned payment code is checked, an order number is fetched if
 * Global.DOCNO is empty, and the payment is sent. HTTP result events then record a payment line
 * and upload the order, poll again while payment is pending, or show the failure with a re-query
 * button. The static blReadEvent flag lets only one payment run at a time: an accepted scan closes
 * it, and failures, payNotSent, a 258 message or showing the screen open it again. A 90-second
 * countdown runs while waiting for a scan and sends the user back to the pay-choice screen when it
 * ends.
 */
package com.selvelio.cclselfpos.ui.fragments.core;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selvelio.cclselfpos.R;
import com.selvelio.cclselfpos.activities.MainActivity;
import com.selvelio.cclselfpos.base.BaseFragment;
import com.selvelio.cclselfpos.base.IFragmentCallback;
import com.selvelio.cclselfpos.data.ConstManager;
import com.selvelio.cclselfpos.data.Global;
import com.selvelio.cclselfpos.entity.HttpResultBean;
import com.selvelio.cclselfpos.entity.MsgBean;
import com.selvelio.cclselfpos.entity.PayDetailBean;
import com.selvelio.cclselfpos.entity.TradeBean;
import com.selvelio.cclselfpos.http.PosHelper;
import com.selvelio.cclselfpos.loader.GlideImageLoader;
import com.selvelio.cclselfpos.ui.dialogs.InfoDialog;
import com.selvelio.cclselfpos.utils.EventbusUtil;
import com.selvelio.dialogutilslibrary.SYSDiaLogUtils;
import com.selvelio.utilcode.util.LogUtils;
import com.selvelio.utilcode.util.StringUtils;
import com.google.gson.JsonObject;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @describe 扫码支付
 */
public class ScanPayFragment extends BaseFragment implements View.OnClickListener {

    private final static String TAG = "ScanPayFragment";
    /**
     * Both values are in seconds and the timer multiplies them by 1000, so it runs for 90 000 ms
     * with a tick every 1 000 ms.
     */
    private static final long ONECE_TIME = 1;
    private static final long TOTAL_TIME = 90;
    /**
     * Static, so every instance shares one gate. While false, scanner events are dropped until a
     * reply, a payNotSent call or a 258 message sets it back to true.
     */
    private static volatile boolean blReadEvent = true;
    Button btnReturn;
    Long[] mHits = null;
    /**
     * 主页面回调
     */
    private IFragmentCallback mCallback;
    /**
     * 是否有订单号失败或者无法查询到支付宝的订单
     */
    public static boolean failFlag = false;

    /**
     * Public and static so it can be read outside this instance. It holds out_trade_no from the
     * last pending or failed reply, or Global.DOCNO when a reply could not be parsed or the
     * request failed.
     */
    public static String outTradeNo = "";

    private View viewLoading;
    private Banner banner;
    private TextView tvMessage;
    private Button btnSearch;
    private TextView tvPayamount;
    private InfoDialog infoDialog = null;

    /**
     * Returns a fragment with an empty argument Bundle, so getArguments() is non-null.
     */
    public static ScanPayFragment newInstance() {
        Bundle args = new Bundle();
        ScanPayFragment fragment = new ScanPayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_scan_pay;
    }

    /**
     * 付款码
     */
    private String orderCode = "";

    @Override
    public void initView(Bundle savedInstanceState, View v) {
        // Registration here is paired with the unregister in onDestroy, so the @Subscribe handlers
        // receive events for the whole life of the view.
        EventbusUtil.register(this);
        // The hosting activity must implement IFragmentCallback, or this cast throws
        // ClassCastException.
        mCallback = (IFragmentCallback) getActivity();

        viewLoading = v.findViewById(R.id.gif_scan_loading);
        // Setting even a null listener makes the overlay clickable, so while it is visible it
        // swallows touches meant for the views under it.
        viewLoading.setOnClickListener(null);
        tvMessage = v.findViewById(R.id.edt_main_message);
        btnSearch = v.findViewById(R.id.btnSearch);
        tvMessage.setText("");
        tvMessage.setVisibility(View.GONE);
        btnSearch.setVisibility(View.GONE);
        banner = v.findViewById(R.id.banner);
        btnReturn = v.findViewById(R.id.btn_order_return);
        btnReturn.setEnabled(true);
        // The return button does nothing while the loading overlay is showing, so the user cannot
        // leave while a payment request is still open.
        btnReturn.setOnClickListener(v1 -> {
            if (isFastClick()) {
                return;
            } else if (viewLoading.getVisibility() == View.VISIBLE) {
                return;
            } else {
                mCallback.CallBack(ConstManager.FRAGMENT_CHOOSEPAY);
            }
        });
        tvPayamount = v.findViewById(R.id.tv_payamount);
        // The button is only shown after a failure, and it acts only once failFlag has been set by
        // one.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (failFlag) {
                    mCallback.CallBack(ConstManager.FRAGMENT_PAYERROR);
                }
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) { }
    @Override
    public void doBusiness() { }

    @Override
    public void onWidgetClick(View v) { }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveErrorMessage(MsgBean msgInfo) {
        // Only a message with tag 258 reopens scanning; other MsgBean tags are ignored here.
        if (msgInfo.getTag() == 258) {
            blReadEvent = true;
        }
    }

    /**
     * 收到扫码枪的扫码信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onReceiveScancode(String code) {
        // The fragment is hidden rather than destroyed when other screens show, so scans must be
        // ignored while it is hidden.
        if (isHidden()) {
            return;
        }
        if (!blReadEvent) {
            return;
        }
        LogUtils.d("打印付款码:" + code + " " + code.length());
        // Accepts only non-empty 18-character codes that begin with 10 to 15 or with 2. For
        // example, an 18-digit code starting "13" passes, while one starting "30" shows the dialog
        // and returns with blReadEvent still true, so the next scan is read.
        if (!StringUtils.isEmpty(code) && code.length() == 18 && (code.startsWith("10") || code.startsWith("11") || code.startsWith("12") || code.startsWith("13") || code.startsWith("14") || code.startsWith("15") || code.startsWith("2"))) {
        } else {
            showInfoDialog("提示", "请您扫描正确的付款码！");
            return;
        }
        // The gate closes before any request is sent, so repeated scanner events during the
        // payment are dropped.
        blReadEvent = false;
        // 更新支付码
        orderCode = code;
        // The countdown stops so that it cannot send the user away while the payment is in
        // progress.
        StopTimer();

        LogUtils.i(TAG + "=" + code + "     哈希值  " + hashCode());
        // A zero or negative amount is not sent; the confirm dialog's button returns to the home
        // screen.
        if (TradeBean.getInstance().getPay_amount() > 0) {
            showLoading(true);
            // With no order number, only getDocno is called here. The payment itself is sent when
            // the TAG_HTTP_DOCNO reply arrives, using the orderCode stored above.
            if (TextUtils.isEmpty(Global.DOCNO)) {
                // 获取订单号
                PosHelper.getDocno();
            } else if (!PosHelper.scanPayByAlipay(orderCode, getActivity())) {
                payNotSent();
            }
        } else {
            SYSDiaLogUtils.showConfirmDialog(mActivity, true, SYSDiaLogUtils.SYSConfirmType.Tip, "", "对不起，金额有误。付款已取消，请重新扫码购物！", (clickLeft, clickRight) -> mCallback.CallBack(ConstManager.FRAGMENT_HOME));
        }

    }

    /**
     * 接收处理结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(HttpResultBean resultBean) {
        if (isHidden()) {
            return;
        }
        LogUtils.d("手机支付界面收到信息:" + resultBean.toString());
        // orderCode is set only by an accepted scan, so replies that arrive before any scan is
        // accepted are ignored.
        if (StringUtils.isTrimEmpty(orderCode)) {
            return;
        }
        int tag = resultBean.getTag();
        if (resultBean.isTrue()) {
            if (tag == ConstManager.TAG_HTTP_DOCNO) {
                // 获取订单号
                try {
                    JsonObject result = (JsonObject) resultBean.getObject();
                    //正常
                    if (result.get("p_code").getAsInt() == 0) {
                        String res = result.toString();
                        // 获取订单号
                        String orderno = result.get("docno").getAsString();
                        Global.DOCNO = orderno;
                        if (!PosHelper.scanPayByAlipay(orderCode, getActivity())) {
                            payNotSent();
                        }
                    } else {
                        payNotSent();
                        LogUtils.e("获取订单号失败！" + result.get("p_message").getAsString());
                        showInfoDialog("获取订单号失败！", "获取订单号失败，请重试！" + result.get("p_message").getAsString());
                    }
                } catch (Exception e) {
                    payNotSent();
                    LogUtils.e(e.getMessage());
                    showInfoDialog("获取订单号失败！", "获取订单号失败，请重试！" + e.getMessage());
                }
            } else if (tag == 18) {
                //扫码结果
                try {
                    JsonObject jsonstr = (JsonObject) resultBean.getObject();
                    String trxStatus = jsonstr.get("trxstatus").getAsString();
                    // 0000	支付成功并入账
                    // 1111	待支付
                    // 1000	支付成功(未入账)
                    if ("0000".equals(trxStatus) || "1000".equals(trxStatus)) {
                        String trno = jsonstr.get("trade_no").getAsString();
                        Double total_fee = jsonstr.get("total_fee").getAsDouble();

                        // Both prefix branches record the same payment line. Any code that passed
                        // the scan filter matches one of them.
                        if (!StringUtils.isEmpty(orderCode) && orderCode.length() == 18 && (orderCode.startsWith("10") || orderCode.startsWith("11") || orderCode.startsWith("12") || orderCode.startsWith("13") || orderCode.startsWith("14") || orderCode.startsWith("15"))) {
                            addPayInfo(757, "综合支付", total_fee, trno);
                        } else if (!StringUtils.isEmpty(orderCode) && orderCode.length() == 18 && orderCode.startsWith("2")) {
                            addPayInfo(757, "综合支付", total_fee, trno);
                        }
                    } else if ("1111".equals(trxStatus)) {
                        // A pending status keeps the trade number and polls. The tag 19 branch
                        // calls findAliPay again while the status stays 1111, so polling continues
                        // until the status changes.
                        outTradeNo = jsonstr.get("out_trade_no").getAsString();
                        PosHelper.findAliPay();
                    } else {
                        // A failed status reopens scanning, sets failFlag so the search button
                        // leads to the pay-error screen, and restarts the countdown from full.
                        outTradeNo = jsonstr.get("out_trade_no").getAsString();
                        showLoading(false);
                        String errMsg = jsonstr.get("errmsg").getAsString();
                        showInfoDialog("支付失败", errMsg);
                        blReadEvent = true;
                        failFlag = true;
                        tvMessage.setText("如支付成功 请点击查询按钮重查支付结果");
                        tvMessage.setVisibility(View.VISIBLE);
                        btnSearch.setVisibility(View.VISIBLE);
                        StartTimer();
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed is not taken as a failure. Instead, payment
                    // status is queried using the order number as the trade number.
                    LogUtils.d("解析支付宝扫码返回内容错误，查询支付宝付款状态！" + e.getMessage());
                    outTradeNo = Global.DOCNO;
                    PosHelper.findAliPay();
                }

            } else if (tag == 19) {
                try {
                    //查询支付宝返回的json
                    JsonObject jsonstr = (JsonObject) resultBean.getObject();
                    // errmsg is read before trxstatus. A reply without errmsg therefore throws
                    // here and reaches the catch, which queries again whatever the status was.
                    String errMsg = jsonstr.get("errmsg").getAsString();
                    // 0000	支付成功并入账
                    // 1111	待支付
                    // 1000	支付成功(未入账)
                    String trxStatus = jsonstr.get("trxstatus").getAsString();
                    if ("0000".equals(trxStatus) || "1000".equals(trxStatus)) {
                        String trno = jsonstr.get("trade_no").getAsString();
                        Double total_fee = jsonstr.get("total_fee").getAsDouble();

                        if (!StringUtils.isEmpty(orderCode) && orderCode.length() == 18 && (orderCode.startsWith("10") || orderCode.startsWith("11") || orderCode.startsWith("12") || orderCode.startsWith("13") || orderCode.startsWith("14") || orderCode.startsWith("15"))) {
                            addPayInfo(757, "综合支付", total_fee, trno);
                        } else if (!StringUtils.isEmpty(orderCode) && orderCode.length() == 18 && orderCode.startsWith("2")) {
                            addPayInfo(757, "综合支付", total_fee, trno);
                        }
                    } else if ("1111".equals(trxStatus)) {
                        PosHelper.findAliPay();
                    } else {
                        // As on the tag 18 failure, the countdown restarts.
                        showLoading(false);
                        showInfoDialog("支付失败", jsonstr.get("errmsg").getAsString());
                        blReadEvent = true;
                        failFlag = true;
                        tvMessage.setText("如支付成功 请点击查询按钮重查支付结果");
                        tvMessage.setVisibility(View.VISIBLE);
                        btnSearch.setVisibility(View.VISIBLE);
                        StartTimer();
                    }
                } catch (Exception e) {
                    LogUtils.d("解析查询支付宝付款详情错误 继续查单！" + e.getMessage());
                    // Parse errors while querying lead straight to another query, so polling goes
                    // on as long as replies stay unreadable.
                    PosHelper.findAliPay();
                }
            } else if (tag == ConstManager.TAG_HTTP_UPLOAD_DOCNO) {
                // Handles the reply to the upload sent by addPayInfo: "0" moves to the finish
                // screen, and "-1" clears the submitted flag and sends the pay-error screen a
                // message with the order number. Any other p_code only hides the loading overlay.
                showLoading(false);
                JsonObject jsonstr = (JsonObject) resultBean.getObject();
                String pCode = jsonstr.get("p_code").getAsString();
                String pMsg = jsonstr.get("p_message").getAsString();
                if ("0".equals(pCode)) {
                    mCallback.CallBack(ConstManager.FRAGMENT_PAYFINISH);
                } else if ("-1".equals(pCode)) {
                    Global.isOrderSubmitted = false;
                    mCallback.CallBack(ConstManager.FRAGMENT_PAYERROR);
                    MsgBean msgBean = new MsgBean();
                    msgBean.setTag(18);
                    msgBean.setObject("订单号：" + Global.DOCNO + "。\n" + pMsg + "请联系门店工作人员！");
                    EventbusUtil.post(msgBean);
                }
            }
        } else {
            // Any failed request shows its text, reopens scanning and restarts the countdown. A
            // failed tag 18 request also enables the re-query button, with the order number as the
            // trade number.
            LogUtils.d("支付失败" + resultBean.getObject().toString());
            showInfoDialog("发生错误", resultBean.getObject().toString());
            showLoading(false);
            blReadEvent = true;
            StartTimer();
            if (tag == 18) {
                outTradeNo = Global.DOCNO;
                failFlag = true;
                tvMessage.setText("如支付成功 请点击查询按钮重查支付结果");
                tvMessage.setVisibility(View.VISIBLE);
                btnSearch.setVisibility(View.VISIBLE);
            }
        }
    }

    // A payment that was not sent (dropped by the device check) gets no reply: reopen the scanner.
    private void payNotSent() {
        showLoading(false);
        blReadEvent = true;
        StartTimer();
    }

    /**
     * Builds one payment line with the scanned code as paywayno and the trade number as paywaydes.
     * It appends the line to the shared TradeBean singleton, recomputes the paid total, then
     * uploads the order, whose reply is handled under TAG_HTTP_UPLOAD_DOCNO.
     */
    private void addPayInfo(int paywayId, String paywayName, double payWayPrice, String payWayPrcDes) {
        PayDetailBean pay = new PayDetailBean();
        pay.setPaywayid(paywayId);
        pay.setPayname(paywayName);
        pay.setPaywayprice(payWayPrice);
        pay.setPaywaydes(payWayPrcDes);
        pay.setPaywayno(orderCode);
        TradeBean.getInstance().getItempay().add(pay);
        // 计算已支付的金额
        TradeBean.getInstance().refreshPaid();
        // 上传单据
        PosHelper.uploadDocno();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the screen is shown, the countdown restarts, scanning reopens and the unpaid
        // amount is shown with two decimals. For example, 12.5 is shown as "￥ 12.50".
        if (!hidden) {
            StartTimer();
            blReadEvent = true;
            String pay_amt = String.format("￥ %1$.2f", TradeBean.getInstance().getUnpaid_amount());
            tvPayamount.setText(pay_amt);

            // Clears any failure message and search button left from an earlier visit.
            tvMessage.setText("");
            tvMessage.setVisibility(View.GONE);
            btnSearch.setVisibility(View.GONE);
            //支付宝和微信支付不一样
            List<Integer> list = new ArrayList<>();
            // The banner image depends on Global.payType: "1" and "0" each have their own image,
            // and any other value uses a default.
            if ("1".equals(Global.payType)) {
                list.add(R.drawable.banner_order_alipay);
            } else if ("0".equals(Global.payType)) {
                list.add(R.drawable.banner_order_wechat);
            } else {
                list.add(R.drawable.banner_order2);
            }
            banner.setImages(list)
                    .setImageLoader(new GlideImageLoader())
                    .setBannerAnimation(Transformer.Stack)
                    .setIndicatorGravity(6)
                    .start();
            Global.PageIndex = 3;
            LogUtils.d("主屏跳转到扫码支付界面" + Global.PageIndex);
        } else {
            StopTimer();
        }
    }

    /**
     * The overlay is shown and the return button disabled only if the overlay is not already on
     * screen. Hiding always re-enables the return button.
     */
    private void showLoading(boolean blShow) {
        if (blShow) {
            if (!viewLoading.isShown()) {
                viewLoading.setVisibility(View.VISIBLE);
                btnReturn.setEnabled(false);
            }
        } else {
            viewLoading.setVisibility(View.GONE);
            btnReturn.setEnabled(true);
        }
    }

    /**
     * onTick writes the whole seconds left into the return button's label format; for example, 45
     * 300 ms left is shown as 45. When the time runs out, the screen goes back to the pay-choice
     * screen.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(TOTAL_TIME * 1000, ONECE_TIME * 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            String strTimeFormat = getResources().getString(R.string.title_trade_btn_return);
            btnReturn.setText((String.format(strTimeFormat, (int) (millisUntilFinished / 1000))));
        }

        @Override
        public void onFinish() {
            showLoading(false);
            LogUtils.d("跳单：" + Global.DOCNO + "，原因：扫码页面倒计时结束，查询支付信息仍未成功，付款方式为扫码付");
            mCallback.CallBack(ConstManager.FRAGMENT_CHOOSEPAY);
        }
    };

    /**
     * start() counts from the full 90 seconds again, so each failure gives the user a fresh
     * countdown.
     */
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

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled before unregistering, so onFinish cannot call back into a
        // destroyed fragment.
        StopTimer();
        banner.stopAutoPlay();
        EventbusUtil.unregister(this);
        super.onDestroy();
        LogUtils.d(TAG + " 销毁");
    }

    /**
     * Keeps at most one InfoDialog. While one is visible, a new call only replaces its title and
     * text. When Global.Z5Flag is false, the message is also passed to
     * MainActivity.mainPresentation every time.
     */
    private void showInfoDialog(String title, String message) {
        if (infoDialog == null) {
            infoDialog = InfoDialog.getInstance(title, message);
            infoDialog.setItemClickListener(new InfoDialog.OnItemClickListener() {
                @Override
                public void onHelpClick(View v) {
                    // Clearing the field lets the next call build a new dialog, and the
                    // mainPresentation copy is dismissed along with it.
                    infoDialog.dismiss();
                    infoDialog = null;
                    if (!Global.Z5Flag) {
                        MainActivity.mainPresentation.dismissInfoDialog();
                    }
                }
            });
            infoDialog.show(getFragmentManager(), TAG);
        } else {
            if (infoDialog.isAdded() && infoDialog.isVisible()) {
                infoDialog.setContent(title, message);
            }
        }

        if (!Global.Z5Flag) {
            MainActivity.mainPresentation.showInfoDialog(message);
        }
    }


}
