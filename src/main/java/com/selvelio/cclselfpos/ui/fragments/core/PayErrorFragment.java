/*
 * Shows the screen for a failed payment or a failed order submission, with the mode held in
 * Global.isErrorBySendorder. In payment mode a 200-second countdown returns to the pay-method
 * screen. In submission mode, set by a tag-18 MsgBean, the screen is captured and staff must
 * confirm before going home. Retry calls PosHelper.findAliPay and waits on EventBus for
 * HttpResultBean events. A tag-19 result with an accepted trxstatus replaces the trade's payments
 * and calls PosHelper.uploadDocno, whose result either opens the finish screen or reports an
 * error. Errors are reposted as tag-1 MsgBean events, which onReceiveErrorMessage shows on screen.
 */
package com.selvelio.cclselfpos.ui.fragments.core;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selvelio.cclselfpos.R;
import com.selvelio.cclselfpos.base.BaseFragment;
import com.selvelio.cclselfpos.base.IFragmentCallback;
import com.selvelio.cclselfpos.data.ConstManager;
import com.selvelio.cclselfpos.data.Global;
import com.selvelio.cclselfpos.device.sound.SoundPlayUtil;
import com.selvelio.cclselfpos.entity.HttpResultBean;
import com.selvelio.cclselfpos.entity.MsgBean;
import com.selvelio.cclselfpos.entity.PayDetailBean;
import com.selvelio.cclselfpos.entity.TradeBean;
import com.selvelio.cclselfpos.http.PosHelper;
import com.selvelio.cclselfpos.utils.EventbusUtil;
import com.selvelio.cclselfpos.utils.ShellUtils;
import com.selvelio.dialogutilslibrary.SYSDiaLogUtils;
import com.selvelio.utilcode.util.LogUtils;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayErrorFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Tick interval and total countdown length in seconds.
     */
    private static final long ONECE_TIME = 1;
    private static final long TOTAL_TIME = 200;
    private IFragmentCallback mCallback;
    private Button btnReturn;
    private Button btnRetry;
    private String strTimeFormat;
    /**
     * Auto-return happens only in payment mode. In submission mode, finishing does nothing and the
     * close button is the only way out.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(TOTAL_TIME * 1000, ONECE_TIME * 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            btnReturn.setText(String.format(strTimeFormat, (int) (millisUntilFinished / 1000)));
        }

        @Override
        public void onFinish() {
            if (!Global.isErrorBySendorder) {
                mCallback.CallBack(ConstManager.FRAGMENT_CHOOSEPAY);
            }
        }
    };
    private TextView tvMessage;
    private TextView tvErrorMsg;
    private View viewLoading;
    private TextView tvPayAmount;
    private TextView tvQty;
    private String strQtyFormat;

    public static PayErrorFragment newInstance() {
        Bundle args = new Bundle();
        PayErrorFragment fragment = new PayErrorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData(Bundle bundle) {
        // Subscribes to HttpResultBean and MsgBean events until onDestroy unregisters it.
        EventbusUtil.register(this);
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_pay_error;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        EventbusUtil.register(this);

        mCallback = ((IFragmentCallback) getActivity());

        viewLoading = (View) contentView.findViewById(R.id.gif_scan_loading);
        // Setting even a null listener makes the overlay clickable, so while it is visible it
        // takes taps meant for the buttons under it.
        viewLoading.setOnClickListener(null);


        btnRetry = (Button) contentView.findViewById(R.id.btn_payretry_return);
        // The countdown stops so it cannot navigate away while the query is in progress.
        // showLoading disables the return button, and the answer arrives in onReceiveEvent.
        btnRetry.setOnClickListener(view -> {
            if (!isFastClick()) {
                StopTimer();
                LogUtils.d("付款失败 页面  重试按钮 重新查询支付状态");

                showLoading(true);
                PosHelper.findAliPay();
            }
        });

        btnReturn = (Button) contentView.findViewById(R.id.btn_payerror_return);
        btnReturn.setOnClickListener(view -> {
            if (!isFastClick()) {
                // Submission mode: staff confirm the screen was photographed, and only the
                // right-hand button goes home.
                if (Global.isErrorBySendorder) {
                    SYSDiaLogUtils.showConfirmDialog(mActivity, true, SYSDiaLogUtils.SYSConfirmType.Tip, "确认工作人员已经拍照保存了吗？", "",
                            (clickLeft, clickRight) -> {
                                if (clickRight) {
                                    mCallback.CallBack(ConstManager.FRAGMENT_HOME);
                                }
                            });
                } else {
                    // Payment mode: the timer stays stopped even if the customer cancels the
                    // confirmation.
                    Global.isErrorByPay = true;
                    StopTimer();

                    SYSDiaLogUtils.showConfirmDialog(mActivity, true, SYSDiaLogUtils.SYSConfirmType.Tip, "请再次确认没有扣款成功吗？", "若已扣款成功，请点击“重新查询账单”按钮！", (clickLeft, clickRight) -> {
                        if (clickRight) {
                            LogUtils.d("付款失败 页面  关闭按钮 回到选择支付方式");
                            mCallback.CallBack(ConstManager.FRAGMENT_CHOOSEPAY);
                        }
                    });
                }
            }
        });

        tvErrorMsg = (TextView) contentView.findViewById(R.id.tv_error_msg);
        tvPayAmount = (TextView) contentView.findViewById(R.id.tv_payerror_payamount);
        tvQty = (TextView) contentView.findViewById(R.id.tv_payerror_qty);
        tvMessage = (TextView) contentView.findViewById(R.id.tv_payerror_message);

        strTimeFormat = getResources().getString(R.string.title_pay_error_btn_return);
        // Shows the full 200 seconds before the first tick.
        btnReturn.setText(String.format(strTimeFormat, TOTAL_TIME));

        strQtyFormat = getResources().getString(R.string.title_pay_error_qty);

    }


    // 重试
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(HttpResultBean event) {
        // The fragment stays subscribed while hidden, so HTTP results meant for other screens are
        // ignored here.
        if (isHidden())
            return;

        LogUtils.d("PayErrorFragment 接受ERP返回的 事件" + event.toString());
        int iTag = event.getTag();

        // A result that is not true is reported as a communication timeout.
        if (event.isTrue()) {
            if (iTag == 19) {
                try {
                    JsonObject jsonObject = (JsonObject) event.getObject();
                    String strMessage = jsonObject.get("errmsg").getAsString();

                    // Only trxstatus "0000" or "1000" counts as paid; any other value reports
                    // errmsg.
                    if (!jsonObject.get("trxstatus").getAsString().equals("0000") && !jsonObject.get("trxstatus").getAsString().equals("1000")) {
                        showLoading(false);

                        sendError(strMessage);
                    } else {
                        String alipay_order_id = jsonObject.get("trade_no").getAsString();
                        // A missing field makes get return null and the call throw, which the
                        // catch below reports as an error.
                        Double total_amount = jsonObject.get("total_fee").getAsDouble();

                        //没有错误
                        Global.isErrorByPay = false;

                        PayDetailBean payDetailBean = new PayDetailBean();
                        payDetailBean.setPayname("综合支付");
                        payDetailBean.setPaywayprice(total_amount);
                        payDetailBean.setPaywaydes(alipay_order_id);
                        // clearPay runs first, so repeated retries leave exactly one payment
                        // entry.
                        TradeBean.getInstance().clearPay();
                        TradeBean.getInstance().getItempay().add(payDetailBean);

                        //进行最后的整单提交
                        PosHelper.uploadDocno();
                    }

                } catch (Exception e) {
                    LogUtils.d("重新查询支付宝支付状态失败!" + e.getMessage());
                    showLoading(false);
                    sendError(e.toString());
                }
            } else if (iTag == ConstManager.TAG_HTTP_UPLOAD_DOCNO) {
                showLoading(false);
                JsonObject jsonObject = (JsonObject) event.getObject();
                String p_code = jsonObject.get("p_code").getAsString();
                jsonObject.get("p_message").getAsString();
                // A p_code of "0" goes to the finish screen and "-1" reports an error. Any other
                // code only hides the loading overlay.
                if ("0".equals(p_code)) {
                    mCallback.CallBack(ConstManager.FRAGMENT_PAYFINISH);
                } else if ("-1".equals(p_code)) {
                    sendError("整单提交失败!");
                }
            }
        } else {
            showLoading(false);

            sendError("通讯超时!");
        }

    }

    /**
     * Wraps the text with the receipt number and a request to contact store staff. It posts tag 1,
     * which onReceiveErrorMessage handles by switching to payment mode.
     */
    private void sendError(String strMessage) {
        MsgBean msgBean = new MsgBean();
        msgBean.setTag(1);
        msgBean.setObject("订单号：" + Global.DOCNO + "。\n" + strMessage + "\n请联系门店工作人员！");
        EventbusUtil.post(msgBean);
    }

    @Override
    public void doBusiness() {
    }

    @Override
    public void onWidgetClick(View view) {

    }

    /**
     * 错误接受器
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveErrorMessage(MsgBean event) {
        // Tag 1 shows the given message and the retry button. Tag 18 switches to submission mode,
        // captures the screen and relabels the return button. Any other tag shows a generic
        // payment-failure text.
        int iTag = event.getTag();
        if (iTag == 1) {
            Global.isErrorBySendorder = false;
            String strMessage = (String) event.getObject();
            tvMessage.setText(strMessage);
            tvMessage.setTextSize(20);
            btnRetry.setVisibility(View.VISIBLE);


        } else if (iTag == 18) {
            Global.isErrorBySendorder = true;

            String strMessage = (String) event.getObject();
            tvMessage.setText(strMessage);
            tvMessage.setTextSize(20);

            getScreenCap();

            tvErrorMsg.setText("提交失败");
            btnReturn.setText("关闭");
            btnRetry.setVisibility(View.VISIBLE);
        } else {
            Global.isErrorBySendorder = false;

            tvMessage.setText("支付失败");

        }

    }

    private void getScreenCap() {
        // Runs the screencap shell command, naming the PNG after the receipt number.
        ShellUtils.execCommand("screencap -p /sdcard/" + Global.DOCNO + ".png", false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshTotal();
            // The mode sets the header text and decides whether the auto-return countdown starts.
            if (Global.isErrorBySendorder) {
                tvErrorMsg.setText("提交失败");
            } else
                tvErrorMsg.setText("支付失败");

            if (!Global.isErrorBySendorder)
                StartTimer();

            SoundPlayUtil.getInstance().play(7);

        } else {
            StopTimer();
        }
    }

    /**
     * Showing the overlay disables the return button, and only if the overlay is not already
     * visible. Hiding it always re-enables the button.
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

    private void refreshTotal() {
        // Earlier payment entries are cleared each time the screen is shown, so a retry starts
        // from an empty payment list.
        TradeBean.getInstance().clearPay();

        double qty = TradeBean.getInstance().getQty();
        double amount = TradeBean.getInstance().getPay_amount();

        tvPayAmount.setText(String.format("￥ %1$.2f", amount));
        tvQty.setText(String.format(strQtyFormat, qty));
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
        // Stops the timer and unsubscribes, so no tick or event reaches views that are being
        // destroyed.
        StopTimer();
        EventbusUtil.unregister(this);
        super.onDestroy();

    }
}
