/*
 * Drives the payment-method screen of a self-service checkout. It shows the order, discount, paid
 * and unpaid totals from the shared TradeBean singleton, and lets the customer start Alipay or
 * WeChat scanning, apply or cancel coupons, and submit the order. Button handlers start requests
 * through PosHelper, and their results come back as HttpResultBean events to onReceiveEvent, which
 * dispatches on the event tag and acts only while Global.PageIndex is 2. Coupon data from a reply
 * is held in instance fields, shown in a popup, and turned into a PayDetailBean in TradeBean's pay
 * list by couponPayConfirm. Coupon releases are serialized by the static blReadEvent flag, and
 * mPosition and releaseCoupon let one release reply trigger the next until the list is empty. A
 * 120-second countdown on the return button sends the customer back to the trade screen, and it is
 * stopped whenever a popup or another page takes over.
 */
package com.selvelio.cclselfpos.ui.fragments.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvelio.cclselfpos.R;
import com.selvelio.cclselfpos.activities.MainActivity;
import com.selvelio.cclselfpos.adapters.CouponAdapter;
import com.selvelio.cclselfpos.base.BaseFragment;
import com.selvelio.cclselfpos.base.IFragmentCallback;
import com.selvelio.cclselfpos.data.ConstManager;
import com.selvelio.cclselfpos.data.Global;
import com.selvelio.cclselfpos.device.sound.SoundPlayUtil;
import com.selvelio.cclselfpos.entity.BirthdayCouponBean;
import com.selvelio.cclselfpos.entity.CouponBean;
import com.selvelio.cclselfpos.entity.HttpResultBean;
import com.selvelio.cclselfpos.entity.MsgBean;
import com.selvelio.cclselfpos.entity.PayDetailBean;
import com.selvelio.cclselfpos.entity.Product;
import com.selvelio.cclselfpos.entity.SaleBean;
import com.selvelio.cclselfpos.entity.TradeBean;
import com.selvelio.cclselfpos.http.PosHelper;
import com.selvelio.cclselfpos.ui.dialogs.CouponDialog;
import com.selvelio.cclselfpos.ui.dialogs.DialogHelper;
import com.selvelio.cclselfpos.ui.dialogs.InfoDialog;
import com.selvelio.cclselfpos.utils.EventbusUtil;
import com.selvelio.cclselfpos.utils.MathUtil;
import com.selvelio.cclselfpos.utils.SpacesItemDecoration;
import com.selvelio.utilcode.util.LogUtils;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChoosePayFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "ChoosePayFragment";
    /**
     * Holds the most recently created instance, set in newInstance, so the fragment can be reached
     * through a static field.
     */
    public static ChoosePayFragment choosePayFragment = null;

    /**
     * Countdown length in seconds, multiplied by 1000 where the timer is built. The return button
     * starts at 120 and is updated once per ONECE_TIME second.
     */
    private static final long TOTAL_TIME = 120;
    private static final long ONECE_TIME = 1;


    private IFragmentCallback mCallback;


    private View viewLoading;
    private TextView tvCouponPaid, tvUnPaid, tvAmount, tvDiscAmount;
    private Button btnPay, btnReturn, btnScanAlipay, btnScanWechatpay, btnChooseCoupon;
    private String strTimeFormat;
    private LinearLayout ll_coupon, ll_couponTitle;
    private RecyclerView recyclerViewCoupon;
    private CouponAdapter couponAdapter;
    private CouponDialog couponDialog;
    private InfoDialog infoDialog = null;


    /**
     * Cleared when a coupon release request is sent and set again when any result arrives, so a
     * second cancel tap cannot start an overlapping release. It is static, so every instance
     * shares it.
     */
    public static boolean blReadEvent = true;
    /**
     * Index in TradeBean's pay list of the entry whose release is pending. -1 means the release
     * reply removes nothing, as when a coupon that was only queried in the popup is declined.
     */
    public static int mPosition = -1;
    /**
     * When true, each successful release reply removes the current entry and releases the next one
     * at index 0. Once the list is empty, the page returns to the trade screen.
     */
    public static boolean releaseCoupon = false;

    /**
     * paywayid through over_price hold the coupon from the latest coupon or birthday reply. They
     * are kept between showing the popup and couponPayConfirm building the pay entry from them.
     */
    public int paywayid; // 支付方式ID
    public static String couponId; // 优惠券或会员号
    private String couponName; // 优惠券或生日券
    private String couponDate; // 优惠券或生日券有效期
    private Double couponPrice; //优惠券或生日券
    private Double couponBdprice;// 优惠券或者生日券使用后的当日剩余余额
    /**
     * When a confirmed coupon carries -1 here, couponPayConfirm re-applies the COUPON_STATUS
     * visibility rule to the coupon button.
     */
    private int haspayed;// 是否已支付
    /**
     * 0 means the confirmation popup is shown first; any other value applies the coupon at once
     * through couponPayConfirm.
     */
    private int hastips;
    private String notes;
    private int over_price; //是否随原价

    private TextView tvPrice, tvTitle, tvBdprice, tvDate, tvCouponNotes;
    private LinearLayout llBdprice;
    private PopupWindow popupWindowNumber = null;
    private PopupWindow popWindowCoupon = null;

    private EditText edtNumber_input;
    private ImageView btnNumber_close;
    private TextView tvNumber_caption;
    private TextView tvNumber_subcaption;

    /**
     * Creates the fragment with an empty argument bundle and also records it in the static
     * choosePayFragment field.
     */
    public static ChoosePayFragment newInstance() {

        Bundle args = new Bundle();

        ChoosePayFragment fragment = new ChoosePayFragment();
        fragment.setArguments(args);
        choosePayFragment = fragment;
        return fragment;
    }

    // 倒计时返回键
    private CountDownTimer countDownTimer = new CountDownTimer(TOTAL_TIME * 1000, ONECE_TIME * 1000) {
        @Override
        public void onTick(long l) {
            // Converts the remaining milliseconds to whole seconds by truncation; for example,
            // 119,600 ms is shown as 119.
            int temp = (int) (l / 1000);
            btnReturn.setText(String.format(strTimeFormat, temp));
        }

        @Override
        public void onFinish() {

            // Leaves only when no send-order error is flagged and the MathUtil.compare test of the
            // paid amount against zero is false. Before switching to the trade page, it closes the
            // popups and the input dialog and calls clearPay on TradeBean.
            if (!Global.isErrorBySendorder && !MathUtil.compare(TradeBean.getInstance().getPaid_amount(), 0.0)) {
                popWindowdismiss();
                DialogHelper.closeInputDialog();
                TradeBean.getInstance().clearPay();
                mCallback.CallBack(ConstManager.FRAGMENT_TRADE);
            }

        }
    };

    @Override
    public void initData(Bundle bundle) {


    }


    @Override
    public int bindLayout() {
        return R.layout.fragment_choose_pay;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        // Registers for EventBus here and unregisters in onDestroy, so results reach
        // onReceiveEvent for the life of the view. The hosting activity must implement
        // IFragmentCallback, or the cast throws ClassCastException.
        EventbusUtil.register(this);
        mCallback = (IFragmentCallback) getActivity();
        viewLoading = contentView.findViewById(R.id.gif_choose_pay_loading);
        // An empty click listener makes the loading overlay consume taps, so buttons beneath it
        // cannot be pressed while a request is pending.
        viewLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        btnScanAlipay = (Button) contentView.findViewById(R.id.btn_choose_alipay);
        btnScanAlipay.setOnClickListener(view -> {
            if (isFastClick()) {
                return;
            }
            LogUtils.d("点击支付宝支付按钮:待付金额" + TradeBean.getInstance().getUnpaid_amount());
            // Scanning starts only when the comparison of the unpaid amount against zero succeeds.
            // Otherwise the customer is told that nothing is left to pay and to press the confirm
            // button.
            if (MathUtil.compare(TradeBean.getInstance().getUnpaid_amount(), 0.0)) {
                // payType "1" marks Alipay for the scan page. The countdown is stopped because
                // this page is being left.
                Global.payType = "1";
                StopTimer();
                mCallback.CallBack(ConstManager.FRAGMENT_SCAN_PAY);
                // When Z5Flag is false, the change is also mirrored on MainActivity's
                // presentation.
                if (!Global.Z5Flag)
                    MainActivity.mainPresentation.showNumberPop(2);
            } else {
                showInfoDialog("请直接点击下方“确认支付”按钮！", "剩余应付金额为0，请直接点击下方“确认支付”按钮即可！");
            }
        });
        btnScanWechatpay = (Button) contentView.findViewById(R.id.btn_choose_wechatpay);
        btnScanWechatpay.setOnClickListener(view -> {
            if (isFastClick()) {
                return;
            }
            LogUtils.d("点击微信支付按钮:待付金额" + TradeBean.getInstance().getUnpaid_amount());
            if (MathUtil.compare(TradeBean.getInstance().getUnpaid_amount(), 0.0)) {
                // payType "0" marks WeChat Pay; apart from that, the flow matches the Alipay
                // button.
                Global.payType = "0";
                StopTimer();
                mCallback.CallBack(ConstManager.FRAGMENT_SCAN_PAY);
                if (!Global.Z5Flag)
                    MainActivity.mainPresentation.showNumberPop(2);
            } else {
                showInfoDialog("请直接点击下方“确认支付”按钮！", "剩余应付金额为0，请直接点击下方“确认支付”按钮即可！");
            }
        });

        btnChooseCoupon = (Button) contentView.findViewById(R.id.btn_choose_coupon);
        btnChooseCoupon.setOnClickListener(view -> {
            if (isFastClick()) {
                return;
            }
            if (MathUtil.compare(TradeBean.getInstance().getUnpaid_amount(), 0.0)) {
                // payType "2" marks coupon entry, which needs an order number first.
                Global.payType = "2";
                // With no DOCNO yet, one is requested. The DOCNO branch of onReceiveEvent then
                // opens the input dialog because payType is still "2".
                if (TextUtils.isEmpty(Global.DOCNO)) {
                    showLoading(true);
                    PosHelper.getDocno();
                } else {
                    StopTimer();
                    DialogHelper.showInputDialog("inputCzk");
                }
            } else {
                showInfoDialog("请直接点击下方“确认支付”按钮！", "剩余应付金额为0，请直接点击下方“确认支付”按钮即可！");
            }

        });

        btnReturn = (Button) contentView.findViewById(R.id.btn_choose_return);
        btnReturn.setOnClickListener(view -> {
            if (isFastClick()) {
                return;
            }
            // Returning may first release every applied coupon; see backTrade.
            backTrade();
        });

        // The return-button text is a format string that takes the remaining seconds. It is filled
        // with the full 120 until the first tick.
        strTimeFormat = getResources().getString(R.string.title_choosepay_btn_return);
        btnReturn.setText(String.format(strTimeFormat, TOTAL_TIME));

        tvAmount = (TextView) contentView.findViewById(R.id.tv_choose_amount);
        tvAmount.setText("¥ " + TradeBean.getInstance().getPay_amount());

        tvDiscAmount = (TextView) contentView.findViewById(R.id.tvDiscAmount);

        btnPay = (Button) contentView.findViewById(R.id.btn_pay);

        // 提交订单
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Submits the order. The reply is handled in the UPLOAD_DOCNO branch of
                // onReceiveEvent, which hides the overlay again.
                showLoading(true);
                PosHelper.uploadDocno();
            }
        });

        tvCouponPaid = (TextView) contentView.findViewById(R.id.tv_choosepay_coupon_paid);

        // The paid total is written here only when pay entries exist; refreshData rewrites it
        // every time the page is shown.
        if (TradeBean.getInstance().getItempay().size() > 0) {
            tvCouponPaid.setText("¥ " + TradeBean.getInstance().getPaid_amount());
        }

        tvUnPaid = (TextView) contentView.findViewById(R.id.tv_choosepay_unpaid);
        tvUnPaid.setText("¥ " + TradeBean.getInstance().getUnpaid_amount());

        ll_couponTitle = (LinearLayout) findViewById(R.id.ll_coupon);

        recyclerViewCoupon = (RecyclerView) findViewById(R.id.recycler_coupon);
        recyclerViewCoupon.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerViewCoupon.setItemAnimator(new DefaultItemAnimator());
        recyclerViewCoupon.addItemDecoration(new SpacesItemDecoration(20));
        // The adapter is built over TradeBean's pay list. This class changes that list and then
        // calls notifyDataSetChanged to redraw it.
        couponAdapter = new CouponAdapter(getActivity(), TradeBean.getInstance().getItempay(), 0);

        couponAdapter.setOnItemClickListener(new CouponAdapter.OnItemClickListener() {
            @Override
            public void onCancelClick(int posX) {
                LogUtils.d("点击取消优惠券按钮:" + posX);

                // Ignores a position that no longer exists, for example after the list shrank.
                if (posX >= TradeBean.getInstance().getItempay().size()) {

                    LogUtils.d("点击位置错误返回 支付列表:" + TradeBean.getInstance().getItempay().size());
                    return;
                }

                // 如果还在释放中无法点击释放按钮
                if (!blReadEvent) {
                    LogUtils.d("正在释放优惠券" + String.valueOf(blReadEvent));
                    return;
                }

                // Locks further cancel taps until a result event sets the flag back.
                blReadEvent = false;

                mPosition = posX;
                // Cancelling an entry with over_promo 1 releases the whole list instead, starting
                // at index 0. For example, with three entries, each success reply removes index 0
                // and releases the new index 0; the third reply empties the list and returns to
                // the trade screen.
                if (TradeBean.getInstance().getItempay().get(posX).getOver_promo() == 1) {
                    mPosition = 0;
                    releaseCoupon = true;
                }

                // 撤回优惠券函数调用
                PosHelper.getReleaseCoupon(TradeBean.getInstance().getItempay().get(mPosition).getPaywayid(), TradeBean.getInstance().getItempay().get(mPosition).getPaywayno(), TradeBean.getInstance().getItempay().get(mPosition).getPaywayprice());
            }


        });

        recyclerViewCoupon.setAdapter(couponAdapter);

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
            // 2 is the value onReceiveEvent requires, so results are handled only once this page
            // has been shown.
            Global.PageIndex = 2;
            // INVISIBLE hides the coupon button but keeps its layout space.
            if (Global.COUPON_STATUS) {
                btnChooseCoupon.setVisibility(View.VISIBLE);
            } else {
                btnChooseCoupon.setVisibility(View.INVISIBLE);
            }


            // Recomputes and redraws the totals. It also submits the order automatically when
            // nothing is left unpaid.
            this.refreshData();


            couponAdapter.notifyDataSetChanged();
            // Resets the release lock and the chain flag on each show, so a release left pending
            // on an earlier visit cannot block cancel taps.
            blReadEvent = true;
            releaseCoupon = false;
            // While a send-order error is flagged, the countdown is not started.
            if (!Global.isErrorBySendorder) {
                StartTimer();
            }

            // 播放选择支付音乐
            SoundPlayUtil.getInstance().play(4);

            LogUtils.d("主屏跳转到选择支付页" + Global.PageIndex);

        } else {
            // Stops the countdown when the page is hidden, so onFinish cannot switch pages from
            // behind another screen.
            StopTimer();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(HttpResultBean event) throws Exception {
        // Events arriving while another page is current are dropped here, not queued.
        if (Global.PageIndex != 2) {
            return;
        }
        Global.ProcessFlag = false;
        LogUtils.d("选择支付方式页面接收信息:" + event.toString());

        showLoading(false);
        // Every branch below reads p_code from the JSON reply. A failed request (isTrue false)
        // goes to the final else instead, whatever its tag.
        int eventTag = event.getTag();

        JsonObject object;
        String p_code = null;
        String p_message = null;

        boolean isTrue = event.isTrue();
        if (isTrue) {
            if (eventTag == ConstManager.TAG_HTTP_DOCNO) {
                try {
                    showLoading(false);
                    object = (JsonObject) event.getObject();
                    // Any nonzero numeric p_code is mapped to "-1", so only 0 counts as success.
                    p_code = object.get("p_code").getAsInt() == 0 ? "0" : "-1";

                    if (p_code.equals("0")) {
                        String msg = object.toString();
                        LogUtils.d("获取订单号 返回信息    " + msg);
                        String docno = object.get("docno").getAsString();
                        // Stored globally so the coupon button does not request the number again.
                        // The input dialog opens only when the request came from the coupon
                        // button.
                        Global.DOCNO = docno;
                        LogUtils.d("生成订单号成功！    " + docno);

                        if (Global.payType.equals("2")) {
                            StopTimer();
                            DialogHelper.showInputDialog("inputCzk");
                        }
                    } else {
                        p_message = object.get("p_message").getAsString();
                        LogUtils.e("获取订单号失败！" + p_message);
                        showInfoDialog("获取订单号失败！", "获取订单号失败，请重试！" + p_message);
                    }

                } catch (Exception e) {
                    LogUtils.e("获取订单号失败！" + e.getMessage());
                    showInfoDialog("获取订单号失败！", "获取订单号失败，请重试！" + e.getMessage());
                }
            } else if (eventTag == ConstManager.TAG_HTTP_COUPON) {

                try {
                    // Unlocks release taps as soon as a coupon reply arrives, before it is parsed.
                    blReadEvent = true;

                    showLoading(false);
                    DialogHelper.closeProgressBar();

                    object = (JsonObject) event.getObject();
                    p_code = object.get("p_code").getAsInt() == 0 ? "0" : "-1";
                    if (p_code.equals("0")) {
                        CouponBean couponBean = PosHelper.analyzeCoupon(object.toString());

                        //结账时需要额外改一下 把现在的价格换成价格
                        if (couponBean.getOver_promo() == 1) {

                            // For a coupon with over_promo 1, the returned per-line prices replace
                            // each sale line's final price, matched by index, and amount sums
                            // price times qty. For example, prices 5.0 and 3.0 with quantities 2
                            // and 1 give 13.0. The first loop needs itemsale to be at least as
                            // long as new_pricetrue.
                            double amount = 0.0;
                            for (int i = 0; i < couponBean.getNew_pricetrue().size(); i++) {
                                TradeBean.getInstance().getItemsale().get(i).setFinalprice(couponBean.getNew_pricetrue().get(i).getPricetrue());
                                amount = MathUtil.add(amount, MathUtil.mul(TradeBean.getInstance().getItemsale().get(i).getFinalprice(), TradeBean.getInstance().getItemsale().get(i).getQty()));
                            }

                            // Writes the same summed total into amount and listamount of every
                            // sale line and zeroes its discount.
                            for (int i = 0; i < TradeBean.getInstance().getItemsale().size(); i++) {
                                TradeBean.getInstance().getItemsale().get(i).setAmount(amount);
                                TradeBean.getInstance().getItemsale().get(i).setListamount(amount);
                                TradeBean.getInstance().getItemsale().get(i).setDiscamt(0);
                            }

                        }

                        // Only these fields are set here; couponId keeps its current static value,
                        // which later becomes the pay entry's number.
                        over_price = couponBean.getOver_promo();
                        paywayid = couponBean.getPaywayid();
                        couponName = couponBean.getPaywayname();
                        couponPrice = couponBean.getDeduction_amount();
                        couponBdprice = couponBean.getRemain();
                        couponDate = couponBean.getValidity();
                        haspayed = couponBean.getHaspayed();
                        hastips = couponBean.getHastips();
                        notes = couponBean.getNotes();
                        this.initPopCouponWindow("0");
                        DialogHelper.closeInputDialog();

                        // hastips 0 asks the customer first; otherwise the coupon is applied
                        // without a popup.
                        if (hastips == 0) {
                            this.showCoupon();
                        } else {
                            couponPayConfirm();
                        }
                    } else {
                        // The server's p_message becomes the exception text, so the catch shows it
                        // in the dialog.
                        throw new Exception(object.get("p_message").getAsString());
                    }
                } catch (Exception e) {
                    LogUtils.e("获取优惠券错误!" + e.getMessage());
                    showInfoDialog("获取优惠券错误", "获取优惠券错误，请重试！" + e.getMessage());
                }
            } else if (eventTag == ConstManager.TAG_HTTP_BIRTHDAT_COUPON) {
                try {
                    object = (JsonObject) event.getObject();
                    p_code = object.get("p_code").getAsInt() == 0 ? "0" : "-1";
                    if (p_code.equals("0")) {
                        BirthdayCouponBean bdCouponBean = PosHelper.analyzeBirthdayCoupon(object.toString());
                        // 0 reports an invalid birthday coupon, 1 shows it for confirmation, and 2
                        // throws so the shared catch reports it as already used. Any other value
                        // does nothing.
                        int isbday = bdCouponBean.getIsbday();
                        switch (isbday) {
                            case 0: //不是生日或没设置生日
                                showInfoDialog("查询生日券错误", "生日券无效！");
                                break;

                            case 1: //是生日 生日券可用

                                // Unlike the coupon branch, only the id, name, price, remaining
                                // balance and date are set. notes, paywayid, hastips and
                                // over_price keep their earlier values when the popup is shown.
                                couponId = bdCouponBean.getCode();
                                couponName = "生日券";
                                couponPrice = bdCouponBean.getP_price();
                                couponBdprice = bdCouponBean.getP_bdprice();
                                couponDate = bdCouponBean.getBilldate();
                                this.initPopCouponWindow("1");
                                this.showCoupon();

                                break;
                            case 2: //生日且使用过一次

                                throw new Exception("生日券已使用！");
                        }
                    } else {
                        throw new Exception(object.get("p_message").getAsString());
                    }
                } catch (Exception ex) {
                    showInfoDialog("获取生日券错误", "获取生日券错误，请重试！" + ex.getMessage());
                }

            } else if (eventTag == ConstManager.TAG_HTTP_UPLOAD_DOCNO) {
                try {

                    showLoading(false);
                    object = (JsonObject) event.getObject();
                    // In this branch p_code is read as a string, and only "0" and "-1" are acted
                    // on. Any other code leaves the page as it is, with loading hidden.
                    p_code = object.get("p_code").getAsString();
                    p_message = object.get("p_message").getAsString();

                    if ("0".equals(p_code)) {
                        mCallback.CallBack(ConstManager.FRAGMENT_PAYFINISH);
                    } else if ("-1".equals(p_code)) {
                        throw new Exception(p_message);
                    }
                } catch (Exception e) {

                    //标记订单未提交
                    Global.isOrderSubmitted = false;

                    // Any failure, including a parse error, switches to the pay error page and
                    // posts a tag-1 MsgBean carrying the order number and the reason.
                    mCallback.CallBack(ConstManager.FRAGMENT_PAYERROR);

                    //结账失败 小贴士
                    MsgBean msgBean = new MsgBean();
                    msgBean.setTag(1);
                    msgBean.setObject("订单号：" + Global.DOCNO + "。\n" + e.getMessage() + "\n请联系门店工作人员！");
                    EventbusUtil.post(msgBean);
                }

            } else if (eventTag == ConstManager.TAG_HTTP_RELEASE_COUPON) {
                try {
                    showLoading(false);
                    // Unlocks release taps before the reply is parsed, so a bad reply cannot leave
                    // them blocked.
                    blReadEvent = true;

                    object = (JsonObject) event.getObject();
                    p_code = object.get("p_code").getAsInt() == 0 ? "0" : "-1";
                    if (p_code.equals("0")) {

                        if (TradeBean.getInstance().getItempay().size() > 0) {
                            // Removes the released entry only when mPosition is a valid index.
                            // With -1, as after declining a popup coupon, nothing is removed.
                            if (mPosition != -1 && mPosition < TradeBean.getInstance().getItempay().size()) {
                                TradeBean.getInstance().getItempay().remove(mPosition);
                            }
                            // In chain mode, the next entry is released at index 0; when none
                            // remain, the page leaves for the trade screen.
                            if (releaseCoupon) {
                                if (TradeBean.getInstance().getItempay().size() > 0) {
                                    mPosition = 0;
                                    PosHelper.getReleaseCoupon(TradeBean.getInstance().getItempay().get(mPosition).getPaywayid(), TradeBean.getInstance().getItempay().get(mPosition).getPaywayno(), TradeBean.getInstance().getItempay().get(mPosition).getPaywayprice());//撤回优惠券函数调用
                                } else {
                                    StopTimer();
                                    mCallback.CallBack(ConstManager.FRAGMENT_TRADE);
                                }
                            } else {
                                // After a single release, the index is reset and the list, the
                                // coupon button and the totals are redrawn.
                                mPosition = -1;
                                couponAdapter.notifyDataSetChanged();
                                if (Global.COUPON_STATUS) {
                                    btnChooseCoupon.setVisibility(View.VISIBLE);
                                } else {
                                    btnChooseCoupon.setVisibility(View.INVISIBLE);
                                }
                                this.refreshData();
                            }
                        }
                    } else {
                        showInfoDialog("释放优惠券错误", object.get("p_message").getAsString().toString());
                    }
                } catch (Exception e) {
                    LogUtils.e("释放优惠券错误!" + e.getMessage());
                    showInfoDialog("释放优惠券错误", "释放优惠券错误，请重试！" + e.getMessage());
                }
                LogUtils.d("释放完事 刷新数据");
                // Runs after every release reply, whether it succeeded or failed. With nothing
                // paid and an empty pay list, the page returns to the trade screen.
                if (TradeBean.getInstance().getPaid_amount() == 0 && TradeBean.getInstance().getItempay().size() == 0) {
                    StopTimer();
                    mCallback.CallBack(ConstManager.FRAGMENT_TRADE);
                }

            }
        } else {
            // Any failed request lands here whatever its tag. The object's text is shown as the
            // error.
            DialogHelper.closeProgressBar();

            Object obj = event.getObject();

            showInfoDialog("错误提示" , obj.toString());

            // Releases the cancel lock so a failed request does not block further taps.
            blReadEvent = true;

        }

    }

    /**
     * With pay entries present, starts the release chain at index 0. The switch to the trade
     * screen then happens in the release reply once the list is empty; with no entries, the page
     * leaves at once.
     */
    public void backTrade() {
        LogUtils.d("点击选择支付界面返回按钮");
        if (TradeBean.getInstance().getItempay().size() > 0) {
            releaseCoupon = true;
            mPosition = 0;
            PosHelper.getReleaseCoupon(TradeBean.getInstance().getItempay().get(mPosition).getPaywayid(), TradeBean.getInstance().getItempay().get(mPosition).getPaywayno(), TradeBean.getInstance().getItempay().get(mPosition).getPaywayprice());//撤回优惠券函数调用
        } else {
            StopTimer();
            mCallback.CallBack(ConstManager.FRAGMENT_TRADE);
        }
    }

    private void showLoading(boolean isShow) {
        if (isShow) {
            // Skips setting VISIBLE when the overlay is already on screen; hiding always sets
            // GONE.
            if (!viewLoading.isShown()) {
                viewLoading.setVisibility(View.VISIBLE);
            }
        } else {
            viewLoading.setVisibility(View.GONE);
        }

    }


    /*
    刷新数据 重新计算
     */
    private void refreshData() {
        // Recalculates the paid amounts in TradeBean first, so every label below shows the updated
        // totals.
        TradeBean.getInstance().refreshPaid(); //刷新payBean

        tvAmount.setText("¥ " + TradeBean.getInstance().getPay_amount());

        tvDiscAmount.setText("¥ " + TradeBean.getInstance().getDsc_amount());

        // The coupon header is made INVISIBLE rather than GONE when no pay entries exist, so the
        // layout does not shift.
        if (TradeBean.getInstance().getItempay().size() == 0) {
            ll_couponTitle.setVisibility(View.INVISIBLE);
        } else {
            ll_couponTitle.setVisibility(View.VISIBLE);
        }

        tvCouponPaid.setText("¥ " + TradeBean.getInstance().getPaid_amount());

        tvUnPaid.setText("¥ " + TradeBean.getInstance().getUnpaid_amount());

        Double price = TradeBean.getInstance().getUnpaid_amount();

        // With nothing left unpaid, for example a coupon that covers the whole amount, the order
        // is submitted automatically unless Global.isOrderSubmitted is already set.
        if (price == 0 && !Global.isOrderSubmitted) {
            PosHelper.uploadDocno();
        }
        if (!Global.Z5Flag)
            MainActivity.mainPresentation.refreshUI();

    }

    /*
        手输优惠券窗口
         */
    private void initPopCouponWindow(String coupon_status) {

        //定义LayoutInflater对象
        LayoutInflater mLayoutInflater;
        //获取LayoutInflater对象
        mLayoutInflater = LayoutInflater.from(getActivity());
        //解析出我们的popview
        View vip_view = mLayoutInflater.inflate(R.layout.popup_coupon_info_view, null);

        //建立窗口 设置大小
        popWindowCoupon = new PopupWindow(vip_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable and outside-touchable, so the popup takes input and closes on touches outside
        // it.
        popWindowCoupon.setTouchable(true);
        popWindowCoupon.setFocusable(true);
        popWindowCoupon.setOutsideTouchable(true);
        popWindowCoupon.setAnimationStyle(android.R.style.Animation_InputMethod);
        // 很关键 这个相当于窗口覆盖面积 不加这个点击外面不消失的
        popWindowCoupon.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        ll_coupon = (LinearLayout) vip_view.findViewById(R.id.popup_coupon_info_linear_view);
        // An empty listener on the card consumes taps inside it, so they do not reach the
        // backdrop, whose click closes the popup.
        ll_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        ConstraintLayout couponconstraintLayout = (ConstraintLayout) vip_view.findViewById(R.id.popup_coupon_info_view);
        // Tapping the backdrop closes the popup and restarts the countdown, which showCoupon had
        // stopped.
        couponconstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFastClick()) {
                    return;
                }
                StartTimer();
                popWindowdismiss();
            }
        });

        ImageView btnCoupon_close = (ImageView) vip_view.findViewById(R.id.btn_coupon_info_close);
        btnCoupon_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFastClick()) {
                    return;
                }
                StartTimer();
                popWindowdismiss();
            }
        });

        TextView btnCancel = (TextView) vip_view.findViewById(R.id.btn_upgrade_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFastClick()) {
                    return;
                }
                // Declining releases the queried coupon with mPosition at -1, so the reply removes
                // no list entry. For over_price 1, the chain flag also makes the reply release
                // every entry already applied.
                StartTimer();
                popWindowdismiss();
                mPosition = -1;
                if (over_price == 1) {
                    releaseCoupon = true;//相当于点了取消优惠券
                }
                PosHelper.getReleaseCoupon(paywayid, couponId, couponPrice);
            }
        });

        TextView btnConfirm = (TextView) vip_view.findViewById(R.id.btn_upgrade_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Applies the coupon held in the fields; it is the same call used when hastips is
                // nonzero.
                couponPayConfirm();
            }
        });

        tvTitle = (TextView) vip_view.findViewById(R.id.tv_title);
        tvPrice = (TextView) vip_view.findViewById(R.id.tv_coupon_price);

        llBdprice = (LinearLayout) vip_view.findViewById(R.id.ll_coupon_bdprice);
        tvBdprice = (TextView) vip_view.findViewById(R.id.tv_coupon_bdprice);
        tvCouponNotes = (TextView) vip_view.findViewById(R.id.tv_coupon_notes);
        tvDate = (TextView) vip_view.findViewById(R.id.tv_coupon_date);
    }

    /*
    优惠券弹窗
     */
    private void showCoupon() {

        // Does nothing while a release is pending, so the popup cannot reopen during a release.
        if (!blReadEvent) {
            LogUtils.d("正在blReadEvent=" + String.valueOf(blReadEvent));
            return;
        }
        StopTimer();

        // Closes any open popup first, so the isShowing check below normally passes.
        popWindowdismiss();
        if (!popWindowCoupon.isShowing()) {

            try {

                tvTitle.setText("确认使用" + couponName + "?");

                // notes holds up to four lines split on <br/>, filled in order into price,
                // remaining balance, notes and date. For example, "10 off<br/><red>2 left" shows
                // "10 off" and then "2 left" in red with the tag removed; a fifth line and any
                // later ones are ignored.
                String[] showItem = notes.split("<br/>");

                // All four fields are cleared first, so text from a previous coupon does not
                // remain when fewer lines arrive.
                tvPrice.setText("");
                tvBdprice.setText("");
                tvCouponNotes.setText("");
                tvDate.setText("");

                for (int i = 0; i < showItem.length; i++) {
                    if (i == 0) {
                        tvPrice.setText(showItem[i].replace("<red>", ""));
                        if (showItem[i].contains("<red>")) {
                            tvPrice.setTextColor(Color.parseColor("#FF0000"));
                        }
                    } else if (i == 1) {
                        tvBdprice.setText(showItem[i].replace("<red>", ""));
                        if (showItem[i].contains("<red>")) {
                            tvBdprice.setTextColor(Color.parseColor("#FF0000"));
                        }
                    } else if (i == 2) {
                        tvCouponNotes.setText(showItem[i].replace("<red>", ""));
                        if (showItem[i].contains("<red>")) {
                            tvCouponNotes.setTextColor(Color.parseColor("#FF0000"));
                        }
                    } else if (i == 3) {
                        tvDate.setText(showItem[i].replace("<red>", ""));
                        if (showItem[i].contains("<red>")) {
                            tvDate.setTextColor(Color.parseColor("#FF0000"));
                        }
                    }
                }
                // tvAmount only supplies the window to attach to; Gravity.CENTER places the popup
                // in the middle of that window.
                popWindowCoupon.showAtLocation(tvAmount, Gravity.CENTER, 0, 0);
                // Moves focus to the card so the popup, not the page behind it, receives input.
                ll_coupon.setFocusable(true);
                ll_coupon.setFocusableInTouchMode(true);
                ll_coupon.requestFocus();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                LogUtils.e(e.getMessage());
            }

            if (!Global.Z5Flag)
                MainActivity.mainPresentation.showCouponDialog("确认使用" + couponName + "?", notes);
        }


    }

    /**
     * The null and isShowing checks let this be called whether or not either popup was ever built
     * or shown.
     */
    public void popWindowdismiss() {
        if (popupWindowNumber != null && popupWindowNumber.isShowing()) {
            popupWindowNumber.dismiss();
        }

        if (popWindowCoupon != null && popWindowCoupon.isShowing()) {
            popWindowCoupon.dismiss();
        }

        if (!Global.Z5Flag) {
            MainActivity.mainPresentation.dismissNumPop();
            MainActivity.mainPresentation.dismissInfoDialog();
            MainActivity.mainPresentation.dismissCouponDialog();
        }
    }

    /**
     * Builds a pay entry from the held coupon fields, using couponId as the entry's number.
     */
    public void couponPayConfirm() {
        PayDetailBean bean = new PayDetailBean();
        bean.setPaywayprice(couponPrice);
        bean.setCouponPrice(couponBdprice);
        bean.setPaywayno(couponId);
        bean.setPaywayid(paywayid);
        bean.setPayname(couponName);
        bean.setPaywaydes(couponName);
        bean.setOver_promo(over_price);

        Global.finalCouponId = couponId;

        // 同一券号不重复加入支付列表
        Boolean addFlag = true;
        // The same number is not added twice. For example, if the list already holds an entry
        // numbered like couponId, only the totals are refreshed.
        for (PayDetailBean b : TradeBean.getInstance().getItempay()) {
            if (b.getPaywayno().equals(couponId)) {
                addFlag = false;
            }
        }
        if (addFlag)
            TradeBean.getInstance().getItempay().add(bean);

        // Only a haspayed value of -1 re-applies the COUPON_STATUS rule to the coupon button here.
        if (haspayed == -1) {
            if (Global.COUPON_STATUS) {
                btnChooseCoupon.setVisibility(View.VISIBLE);
            } else {
                btnChooseCoupon.setVisibility(View.INVISIBLE);
            }
        }

        // refreshPay runs before refreshData, which then recomputes the paid amounts and may
        // auto-submit when nothing is left unpaid.
        TradeBean.getInstance().refreshPay();
        StartTimer();
        popWindowdismiss();
        couponAdapter.notifyDataSetChanged();
        this.refreshData();
    }

    /**
     * Starts the countdown from its full length. It is called whenever a popup closes back to this
     * page or a coupon is confirmed.
     */
    public void StartTimer() {
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    /**
     * Called before leaving the page or opening a popup, so onFinish cannot switch pages
     * underneath it.
     */
    public void StopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Keeps at most one dialog on this screen. When Z5Flag is false, the presentation also shows
     * the content.
     */
    private void showInfoDialog(String title, String content) {

        if (!Global.Z5Flag)
            MainActivity.mainPresentation.showInfoDialog(content);

        if (infoDialog == null) {
            infoDialog = InfoDialog.getInstance(title, content);
            infoDialog.setItemClickListener(new InfoDialog.OnItemClickListener() {
                @Override
                public void onHelpClick(View v) {
                    // Closing the dialog hides the loading overlay and drops the reference, so the
                    // next call builds a new dialog.
                    showLoading(false);
                    if (infoDialog != null) {
                        infoDialog.dismiss();
                        infoDialog = null;
                    }
                }
            });
            infoDialog.show(getFragmentManager(), TAG);
        } else {
            // An existing dialog that is not both added and visible leaves this call showing
            // nothing on this screen.
            if (infoDialog.isAdded() && infoDialog.isVisible()) {
                infoDialog.setContent(title, content);
            }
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
        // Stops the countdown and unregisters from EventBus, so neither the timer nor events reach
        // the fragment after it is destroyed.
        StopTimer();
        EventbusUtil.unregister(this);
        super.onDestroy();
    }
}
