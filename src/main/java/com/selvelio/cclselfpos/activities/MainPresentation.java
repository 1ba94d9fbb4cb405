/*
 * Runs the customer-facing point-of-sale screen on a second display. It binds the trade's sale
 * lines and payment entries to two lists, shows totals and member details, and sends button
 * presses to Global.mCallback page switches, PosHelper requests and the trade and pay fragments.
 * State is shared mostly through static fields: Global, the TradeBean singleton, and this class's
 * public static inputType, imgBGList and indexCount. Popups are FrameLayouts switched between
 * VISIBLE and GONE, and showFlag makes most buttons ignore taps while an input, print or coupon
 * popup is up. A TimeThread ticks once a second into mHandler, which updates the clock, restores
 * the background after setBgColor, and decides when the advert banner appears; refreshUI redraws
 * the screen after trade changes.
 */
package com.selvelio.cclselfpos.activities;

import android.app.Presentation;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selvelio.cclselfpos.R;
import com.selvelio.cclselfpos.adapters.CouponAdapter;
import com.selvelio.cclselfpos.adapters.SalerAdapter;
import com.selvelio.cclselfpos.adapters.SkuViewAdapter;
import com.selvelio.cclselfpos.data.Config;
import com.selvelio.cclselfpos.data.ConstManager;
import com.selvelio.cclselfpos.data.Global;
import com.selvelio.cclselfpos.device.printer.PrintUtil;
import com.selvelio.cclselfpos.device.sound.SoundPlayUtil;
import com.selvelio.cclselfpos.entity.PayDetailBean;
import com.selvelio.cclselfpos.entity.SaleBean;
import com.selvelio.cclselfpos.entity.SalesRepid;
import com.selvelio.cclselfpos.entity.TradeBean;
import com.selvelio.cclselfpos.greendao.TradeHelper;
import com.selvelio.cclselfpos.http.PosHelper;
import com.selvelio.cclselfpos.loader.GlideImageLoader;
import com.selvelio.cclselfpos.ui.dialogs.DialogHelper;
import com.selvelio.cclselfpos.ui.fragments.core.ChoosePayFragment;
import com.selvelio.cclselfpos.ui.fragments.core.TradeFragment;
import com.selvelio.cclselfpos.utils.DateUtil;
import com.selvelio.cclselfpos.utils.MathUtil;
import com.selvelio.cclselfpos.utils.NumberAbcView;
import com.selvelio.cclselfpos.utils.NumberView;
import com.selvelio.cclselfpos.utils.SpacesItemDecoration;
import com.selvelio.utilcode.util.LogUtils;
import com.selvelio.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A Presentation draws its layout on the Display passed to it rather than on the activity's
 * screen, so every view below lives on that second display.
 */
public class MainPresentation extends Presentation {

    private Handler mHandler;
    /**
     * Index into imgBGList; TimeThread advances it every third tick, and mHandler reads it to pick
     * the bitmap for imgBanner.
     */
    private int indexImg = 0; //显示的图片切换索引
    /**
     * Raised by showNumberPop, showPrintDialog and showCouponDialog, and lowered by their dismiss
     * methods; while true, the cancel, VIP, saler, pay and number-confirm handlers return at once.
     */
    private boolean showFlag = false; //窗口显示标识

    //默认样式
    private LinearLayout mainBg;
    private GridView gridView;
    private TextView tvStore, tvOperator, tvTime;
    private TextView tvVipLevel, tvVipScore;
    private EditText edtInput, mNumberEdit;
    private TextView mNumberTitleTxt, mNumberMessageTxt;
    private TextView tvTotal, tvPaid, tvDel, btnMenu;
    private Button btnVip, btnSaler, btnClear;
    private Button btnAli, btnWx, btnPrintBill;
    private Button btnCoupon, btnUse, btnNoUse;

    //窗口相关
    private FrameLayout menuPop, infoPop;
    private FrameLayout numPop, salerPop, printPop, couponPop;
    private ImageView numPopClose, imgView, imgBanner;
    private Button infoPopClose, btnMenuPopClose, btnSalerPopClose;
    private Button btn_print, btn_close;

    //窗口键盘
    private NumberAbcView numAbcView; // 数字字母键盘
    /**
     * Selects what the numAbcView OK button does with mNumberEdit; set by showNumberPop and reset
     * to 0 whenever the input or print popup closes.
     */
    public static int inputType = 0;
    //1: 会员输入 2: 手机支付 3: 优惠券码 4:重打小票

    //订单明细控件
    private RecyclerView mRecyclerView;
    private SkuViewAdapter mItemViewAdapter;

    //优惠卷列表控件
    private RecyclerView recycler_coupon;
    private CouponAdapter couponAdapter;

    //信息对话框控件
    private TextView mInfoMessageTxt;

    //优惠券信息对话框
    private TextView couponTitle, couponPayTotal, couponTotal, couponNote, couponDate;
    /**
     * Original text colours of the four coupon lines, saved once so showCouponDialog can undo the
     * red highlight left by an earlier call.
     */
    private ColorStateList[] couponColors;
    private TimeThread timeThread;

    //门店收款员
    private SalerAdapter gridAdapter;

    //广告控件
    private Banner banner;

    public static Bitmap imgBG;
    public static List<Bitmap> imgBGList = new ArrayList<>(); // 背景滚动图片
    /**
     * Idle tick counter shared with TimeThread; it counts 0 up to 13 and wraps, and the banner and
     * imgBanner click handlers reset it to 0 to restart the idle wait.
     */
    public static int indexCount = 0; //循环计时，用于图片切换和banner显示
    /**
     * Ticks left before the background colour set by setBgColor is replaced by the default one;
     * mHandler decrements it on every tick.
     */
    private int mgCount = 0; //消息轮询计数，用来显示收款背景颜色
    /**
     * Theme 0 leaves the Presentation's default theme in place; type is passed straight to the
     * superclass constructor.
     */
    public MainPresentation(Context outerContext, Display display, int type) {
        super(outerContext, display, 0, type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.presentation_main);
        mainBg = findViewById(R.id.mainBg);
        gridView = findViewById(R.id.gridSalerView);
        tvStore = findViewById(R.id.tvStore);
        tvStore.setText("门店号:" + Global.STORE_ID);
        tvOperator = findViewById(R.id.tvOperator);
        tvOperator.setText("收款员:" + Global.OPERATOR_ID);
        tvTime = findViewById(R.id.tvTime);
        infoPop = findViewById(R.id.infoPop);
        numPop = findViewById(R.id.numPop);
        salerPop = findViewById(R.id.salerPop);
        printPop = findViewById(R.id.infoPrint);
        couponPop = findViewById(R.id.czkConfirm);
        menuPop = findViewById(R.id.menuPop);
        mInfoMessageTxt = findViewById(R.id.tv_presentation_info_message);
        //初始化商品列表和优惠券列表
        initRecyclerCommodity();
        initRecyclerCoupon();
        tvVipLevel = findViewById(R.id.tvVipLevel);
        tvVipScore = findViewById(R.id.tvVipScore);
        tvTotal = findViewById(R.id.tvTotal);
        tvPaid = findViewById(R.id.tvPaid);
        edtInput = findViewById(R.id.edtInput);
        mNumberEdit = findViewById(R.id.mNumberEdit);
        mNumberTitleTxt = findViewById(R.id.mNumberTitleTxt);
        mNumberMessageTxt = findViewById(R.id.mNumberMessageTxt);
        couponTitle = findViewById(R.id.couponTitle);
        couponPayTotal = findViewById(R.id.couponPayTotal);
        couponTotal = findViewById(R.id.couponTotal);
        couponNote = findViewById(R.id.couponNote);
        couponDate = findViewById(R.id.couponDate);
        // Colours are read here, after the coupon views are found and before any showCouponDialog
        // call could change them.
        couponColors = new ColorStateList[]{couponPayTotal.getTextColors(), couponTotal.getTextColors(), couponNote.getTextColors(), couponDate.getTextColors()};
        btnMenu = findViewById(R.id.btnMenu);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPlayUtil.getInstance().play(9);
                // The menu opens only on page 0 and only while the input popup is closed, so it
                // cannot cover an open entry.
                if (Global.PageIndex == 0 && numPop.getVisibility() == View.GONE) menuPop.setVisibility(View.VISIBLE);
            }
        });
        btnMenuPopClose = findViewById(R.id.btnMenuPopClose);
        btnMenuPopClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPlayUtil.getInstance().play(9);
                menuPop.setVisibility(View.GONE);
            }
        });

        tvDel = findViewById(R.id.tvDel);
        tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPlayUtil.getInstance().play(9);
                // The label text decides the action: refreshUI and the pay buttons set "取消支付" once
                // payment starts, and any other label resets the whole trade and returns to the
                // home page.
                if (showFlag) return;
                if (tvDel.getText().toString().equals("取消支付"))//如果界面文字为取消支付,点击取消支付时返回到商品及会员确认
                {
                    ChoosePayFragment.choosePayFragment.backTrade();
                } else {
                    TradeHelper.initData("横屏取消按钮");
                    Global.mCallback.CallBack(ConstManager.FRAGMENT_HOME);
                    // Redraw right away so the cleared trade and the reset label appear without
                    // waiting for another trigger.
                    refreshUI();
                }
            }
        });

        //定义数字或字母的键盘
        NumberView numView = (NumberView) findViewById(R.id.numberView); //数字键盘
        numView.attachTo(edtInput);
        // Manual barcode entry; a store name shorter than 3 characters is treated as store info
        // not loaded, so the store is fetched again instead of querying the item.
        numView.findViewById(R.id.btn_NumberYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showFlag) return;
                //如果门店获取失败，提示
                if (Global.SHOP_INOF.getP_storename().length() < 3) {
                    showInfoDialog("门店信息获取失败请重试");
                    PosHelper.getStore();
                } else {
                    LogUtils.d("副屏手动输入条码=" + edtInput.getText());
                    // Page 0 is first switched to the trade page; the barcode lookup then runs
                    // only on page 0 or 1, so on later pages the typed code is ignored.
                    if(Global.PageIndex==0){
                        Global.mCallback.CallBack(ConstManager.FRAGMENT_TRADE);
                    }

                    if(Global.PageIndex==0||Global.PageIndex==1) {
                        PosHelper.queryCommodity(edtInput.getText().toString());
                    }
                }
            }
        });

        numAbcView = (NumberAbcView) findViewById(R.id.numAbcView);
        numAbcView.attachTo(mNumberEdit);
        numAbcView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundPlayUtil.getInstance().play(9);
                // Dispatch on inputType: 1 looks up a member, 2 does nothing here because the scan
                // page handles it, 3 looks up a coupon, and 4 reprints the receipt whose number is
                // in mNumberEdit.
                if (inputType == 1)//会员码查询
                {
                    PosHelper.getMember(mNumberEdit.getText().toString());
                } else if (inputType == 2)//手机支付条码在此不处理
                {
                } else if (inputType == 3)//优惠券码 获取优惠券信息
                {
                    //抛弃输入中文码
                    boolean blResult = true;
                    // A code that holds any character from the isChinese range is not sent; the
                    // field is cleared instead, so input-method text never reaches the coupon
                    // lookup.
                    for (char c : mNumberEdit.getText().toString().toCharArray()) {
                        if (isChinese(c)) {
                            blResult = false;
                            break;
                        }
                    }
                    if (blResult)
                        PosHelper.getCoupon(mNumberEdit.getText().toString());
                    else
                        mNumberEdit.setText("");
                } else if (inputType == 4)//小票打印
                {
                    TradeFragment.tradeFragment.printBillAgain(mNumberEdit.getText().toString());
                }
            }
        });

        btnVip = findViewById(R.id.btnVip);
        btnVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPlayUtil.getInstance().play(9);
                if (showFlag) return;
                // VIP entry is allowed only on pages 0 and 1; the trade timer is stopped first so
                // it does not run out while the member number is typed.
                if (Global.PageIndex <= 1) {
                    if (Global.SHOP_INOF.getP_storename().length() < 3) {
                        showInfoDialog("门店信息获取失败请重试");
                        PosHelper.getStore();
                    } else {
                        TradeFragment.tradeFragment.StopTimer();//停止计时，开始输入会员信息
                        DialogHelper.showInputDialog("inputVip");
                    }
                }
            }
        });
        btnSaler = findViewById(R.id.btnSaler);
        btnSaler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPlayUtil.getInstance().play(9);
                if (showFlag) return;
                if (Global.PageIndex == 1) {
                    // The picker opens only when at least two cashier ids and two names are
                    // loaded; otherwise the list is fetched, and the button has to be tapped again
                    // after it arrives.
                    if (Global.cashierIds.length >= 2 && Global.cashierNames.length >= 2) {
                        setGridSalerView();
                        salerPop.setVisibility(View.VISIBLE);
                    } else {
                        PosHelper.getCashier();
                    }
                }
            }
        });

        btnClear = findViewById(R.id.btn_clear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPlayUtil.getInstance().play(9);
                edtInput.setText("");
            }
        });
        btnAli = findViewById(R.id.btnAli);
        btnAli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPlayUtil.getInstance().play(9);
                LogUtils.d("横屏点击支付宝");
                //查询会员或者查询商品没有返回时屏蔽按钮点击事件
                if(Global.ProcessFlag) {
                    LogUtils.d("横屏会员查询或商品查询未返回屏蔽点击付款按钮事件");
                    return;
                }
                if (showFlag) return;

                if (Global.PageIndex == 4) return;

                // Payment starts only when MathUtil.compare(unpaid, 0.0) returns true, so it is
                // skipped when there is nothing left to pay.
                if (MathUtil.compare(TradeBean.getInstance().getUnpaid_amount(), 0.0)) {
                    // payType "1" here and "0" on the next button tell the scan-pay page which
                    // channel was chosen; "2" marks the coupon path.
                    Global.payType = "1";
                    tvDel.setText("取消支付");
                    // Mode 2 shows the scan-code prompt with numAbcView hidden, so the code comes
                    // from the scanner rather than the on-screen keys.
                    showNumberPop(2);
                    Global.mCallback.CallBack(ConstManager.FRAGMENT_SCAN_PAY);
                }
            }
        });
        btnWx = findViewById(R.id.btnWx);
        btnWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPlayUtil.getInstance().play(9);
                LogUtils.d("横屏点击微信");
                //查询会员或者查询商品没有返回时屏蔽按钮点击事件
                if(Global.ProcessFlag) {
                    LogUtils.d("横屏会员查询或商品查询未返回屏蔽点击付款按钮事件");
                    return;
                }
                if (showFlag) return;

                if (Global.PageIndex == 4) return;

                if (MathUtil.compare(TradeBean.getInstance().getUnpaid_amount(), 0.0)) {
                    Global.payType = "0";
                    tvDel.setText("取消支付");
                    showNumberPop(2);
                    Global.mCallback.CallBack(ConstManager.FRAGMENT_SCAN_PAY);
                }
            }
        });

        btnCoupon = findViewById(R.id.btnCoupon);
        btnCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPlayUtil.getInstance().play(9);
                LogUtils.d("横屏点击优惠券");
                //查询会员或者查询商品没有返回时屏蔽按钮点击事件
                if(Global.ProcessFlag) {
                    LogUtils.d("横屏会员查询或商品查询未返回屏蔽点击付款按钮事件");
                    return;
                }
                if (showFlag) return;

                if (MathUtil.compare(TradeBean.getInstance().getUnpaid_amount(), 0.0)) {
                    // Coupon payment needs a document number: when Global.DOCNO is empty it is
                    // requested first; otherwise the card or coupon input dialog opens directly.
                    Global.payType = "2";
                    Global.mCallback.CallBack(ConstManager.FRAGMENT_CHOOSEPAY);
                    if(TextUtils.isEmpty(Global.DOCNO))
                        PosHelper.getDocno();
                    else
                        DialogHelper.showInputDialog("inputCzk");
                }
            }
        });
        btn_print = findViewById(R.id.btn_print);
        btn_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Printing runs on a separate single-thread executor so decoding the logo and
                // driving the printer do not block the UI thread.
                ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
                Runnable ior1Runnable = () -> {
                    BitmapFactory.Options option = new BitmapFactory.Options();
                    // inScaled false keeps the logo at its stored pixel size instead of scaling it
                    // to the screen density, so the printer gets the width logged below.
                    option.inScaled = false;
                    Bitmap b;
                    if (!Global.Z5Flag) {
                        b = BitmapFactory.decodeResource(getResources(), R.drawable.jnr_logo, option);
                        LogUtils.d("jnr_logo:"+b.getWidth());
                    } else {
                        b = BitmapFactory.decodeResource(getResources(), R.drawable.jnr_logo, option);
                        LogUtils.d("jnr_logo1:"+b.getWidth());
                    }

                    PrintUtil.printReceipt(b, TradeBean.getInstance());
                    //清理启动打印的优惠券id
                    Global.finalCouponId = "-1";
                };
                singleThreadExecutor.execute(ior1Runnable);
                // shutdown only stops new tasks; the print task already queued still runs to the
                // end, and then the thread exits.
                singleThreadExecutor.shutdown();
                // The dialog closes at once, without waiting for the print to finish.
                dismissPrintDialog();
            }
        });
        btn_close = findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPrintDialog();
            }
        });

        infoPopClose = (Button) findViewById(R.id.presentation_info_btn);
        infoPopClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissInfoDialog();
            }
        });

        btnSalerPopClose = (Button) findViewById(R.id.btnSalerPopClose);
        btnSalerPopClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salerPop.setVisibility(View.GONE);
            }
        });
        numPopClose = findViewById(R.id.numPopClose);
        numPopClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the scan-code prompt (mode 2) first returns to the choose-pay page, then
                // the shared input dialog is closed.
                if (inputType == 2)
                {
                    LogUtils.d("numpopclose 2");
                    Global.mCallback.CallBack(ConstManager.FRAGMENT_CHOOSEPAY);
                }
                DialogHelper.closeInputDialog();
            }
        });
        btnUse = (Button) findViewById(R.id.btnUse);
        btnUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChoosePayFragment.choosePayFragment.couponPayConfirm();
            }
        });

        btnNoUse = (Button) findViewById(R.id.btnNoUse);
        btnNoUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChoosePayFragment.choosePayFragment.popWindowdismiss();
            }
        });

        btnPrintBill = findViewById(R.id.btnPrintBill);
        btnPrintBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPlayUtil.getInstance().play(9);
                menuPop.setVisibility(View.GONE);
                showNumberPop(4);
            }
        });
        imgView = (ImageView) findViewById(R.id.imgView);
        imgBanner = (ImageView) findViewById(R.id.imgBanner);
        imgBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgBanner.setVisibility(View.GONE);
                indexCount = 0;
            }
        });

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The post-decrement compares the old value: after setBgColor sets 3, ticks see 3,
                // 2, 1, then 0, so the default colour returns on the fourth tick, about four
                // seconds later. The count then goes negative and does not match again until the
                // next setBgColor.
                if(mgCount--==0){
                    mainBg.setBackgroundColor(Color.parseColor("#0B2354"));
                }
                tvTime.setText(DateUtil.format1(new Date()));
                // The banner appears only while the screen is idle: no sale lines, indexCount at
                // 11 to 13, an empty barcode field, all three popups closed and page 0. It is
                // hidden only when items exist or the page moves on, so once shown it stays up
                // across the counter wrap until tapped.
                if (TradeBean.getInstance().getItemsale().size() == 0 && indexCount > 10
                        && edtInput.getText().toString().equals("")
                        && salerPop.getVisibility() == View.GONE
                        && numPop.getVisibility() == View.GONE
                        && infoPop.getVisibility() == View.GONE
                        && Global.PageIndex == 0)
                    banner.setVisibility(View.VISIBLE);
                else if (TradeBean.getInstance().getItemsale().size() > 0 || Global.PageIndex > 0)
                    banner.setVisibility(View.GONE);
                // While imgBanner is showing, each tick redraws it with the bitmap that TimeThread
                // last selected through indexImg.
                if (imgBanner.getVisibility() == View.VISIBLE)
                    imgBanner.setImageBitmap(imgBGList.get(indexImg));
            }
        };
        // The thread is started here as well as in onStart; onStart only starts a new one after
        // onStop has cleared the field.
        timeThread = new TimeThread();
        timeThread.start();

        //广告banner控件
        banner = (Banner) findViewById(R.id.banner);
        //设置点击事件
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int i) {
                banner.setVisibility(View.GONE);
                // Resets the idle count, as the imgBanner click does.
                indexCount = 0;
            }
        });
        // The banner cycles through these five remote images, showing each for 8000 ms, and loads
        // them through GlideImageLoader.
        List<String> list = new ArrayList<>();//数据源
        list.add("https://media.example/banner/f01.jpg");
        list.add("https://media.example/banner/f02.jpg");
        list.add("https://media.example/banner/f03.jpg");
        list.add("https://media.example/banner/f04.jpg");
        list.add("https://media.example/banner/f05.jpg");
        //设置图片集合
        banner.setImages(list)
                .setDelayTime(8000)
                        //设置图片加载器
                .setImageLoader(new GlideImageLoader())
                //设置动画
                .setBannerAnimation(Transformer.Stack)
                //设置指示器的位置
                .setIndicatorGravity(6).start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onCreate already started a thread, so this branch only runs after onStop has interrupted
        // it and set the field to null.
        if (timeThread == null) {
            timeThread = new TimeThread();
            timeThread.start();
        }
    }

    @Override
    protected void onStop() {
        // The interrupt ends the thread at its current or next Thread.sleep, which throws
        // InterruptedException and leaves the loop; clearing the field lets onStart create a new
        // one.
        if (timeThread != null) {
            timeThread.interrupt();
            timeThread = null;
        }
        super.onStop();
    }

    /**
     * Flashes the background: type 0 gives one colour and any other value a second one; mgCount 3
     * makes mHandler restore the default on the fourth tick.
     */
    public void setBgColor(int type){
        mgCount = 3;
        if(type==0)
            mainBg.setBackgroundColor(Color.parseColor("#5CB85C"));
        else
            mainBg.setBackgroundColor(Color.parseColor("#FF8C00"));
    }
    public void refreshUI() {
        // Member details show only when the trade has a member with a non-blank phone; otherwise
        // the VIP button comes back and the level and points labels are hidden.
        if (TradeBean.getInstance() != null && TradeBean.getInstance().getItemvip() != null && !StringUtils.isTrimEmpty(TradeBean.getInstance().getItemvip().getPhone())) {
            btnVip.setVisibility(View.GONE);
            tvVipLevel.setVisibility(View.VISIBLE);
            tvVipScore.setVisibility(View.VISIBLE);
            // Only the first entry of the member's type and points lists is shown.
            tvVipLevel.setText(String.format("%1$s", TradeBean.getInstance().getItemvip().getP_viptype().get(0)));
            tvVipScore.setText(String.format("积分: %1$s", TradeBean.getInstance().getItemvip().getP_integral().get(0)));
        } else {
            btnVip.setVisibility(View.VISIBLE);
            tvVipLevel.setVisibility(View.GONE);
            tvVipScore.setVisibility(View.GONE);
        }
        // The coupon button is made INVISIBLE rather than GONE, so its space in the layout stays
        // reserved.
        if (Global.COUPON_STATUS)
            btnCoupon.setVisibility(View.VISIBLE);
        else
            btnCoupon.setVisibility(View.INVISIBLE);
        edtInput.setText("");
        // With lines present, the list scrolls to the last one and highlights it, so a newly
        // scanned item is always in view and selected for the cashier picker.
        if (mItemViewAdapter != null && mRecyclerView != null) {
            if (mItemViewAdapter.getItemCount() > 0) {
                mRecyclerView.scrollToPosition(mItemViewAdapter.getItemCount() - 1);
                mItemViewAdapter.setThisPosition(mItemViewAdapter.getItemCount() - 1);
            }
            mItemViewAdapter.notifyDataSetChanged();
        }
        if (couponAdapter != null && recycler_coupon != null) {
            couponAdapter.notifyDataSetChanged();
        }
        if (tvTotal != null)
            tvTotal.setText(" 收款金额: ¥" + (TradeBean.getInstance().getPay_amount()) + " 折扣: ¥" + TradeBean.getInstance().getDsc_amount() + " 件数: " + TradeBean.getInstance().getQty());
        // Pages 0 and 1 are item entry: the paid line is hidden and the cancel label resets the
        // whole order. Later pages show paid and unpaid amounts, and the same label becomes
        // payment cancel, which the tvDel handler checks.
        if (Global.PageIndex < 2) {
            tvPaid.setVisibility(View.GONE);
            tvDel.setText("整单取消");
            tvDel.setTextColor(Color.parseColor("#FFFFFF"));

        } else {
            tvPaid.setVisibility(View.VISIBLE);
            tvPaid.setText("已收金额: ¥" + TradeBean.getInstance().getPaid_amount() + "          待付金额: ¥" + TradeBean.getInstance().getUnpaid_amount());
            tvDel.setText("取消支付");
            tvDel.setTextColor(Color.parseColor("#FF8C00"));
        }
        dismissInfoDialog();
        // During coupon payment (payType "2") the input popup stays open, so a refresh after a
        // coupon lookup does not close it.
        if (!Global.payType.equals("2"))
            dismissNumPop();
        salerPop.setVisibility(View.GONE);
    }

    //打印对话框显示
    public void showPrintDialog() {
        // An open input popup is closed and inputType cleared, so a later confirm tap cannot act
        // on the earlier mode.
        if (numPop.getVisibility() == View.VISIBLE) {
            numPop.setVisibility(View.GONE);
            inputType = 0;
        }
        Glide.with(getContext()).load("https://media.example/banner/huanbaohp.jpg").into(imgView);
        printPop.setVisibility(View.VISIBLE);
        showFlag = true;
    }

    public void dismissPrintDialog() {
        inputType = 0;
        printPop.setVisibility(View.GONE);
        showFlag = false;
    }

    //优惠券支付提示框
    public void showCouponDialog(String title, String notes) {
        // Notes use "<br/>" between lines and "<red>" as a highlight marker. Only the first four
        // segments are shown, one per field in order, and any extra ones are ignored. For example,
        // "a<br/><red>b" gives couponPayTotal "a" in its saved colour and couponTotal "b" in red,
        // with the other two left empty.
        String showItem[] = notes.split("<br/>");
        couponPayTotal.setText("");
        couponTotal.setText("");
        couponNote.setText("");
        couponDate.setText("");
        // Each field gets its saved colour back first, so red from an earlier coupon does not
        // carry over.
        couponPayTotal.setTextColor(couponColors[0]);
        couponTotal.setTextColor(couponColors[1]);
        couponNote.setTextColor(couponColors[2]);
        couponDate.setTextColor(couponColors[3]);
        for (int i = 0; i < showItem.length; i++) {
            if (i == 0) {
                couponPayTotal.setText(showItem[i].replace("<red>", ""));
                if (showItem[i].contains("<red>"))
                    couponPayTotal.setTextColor(Color.parseColor("#FF0000"));
            } else if (i == 1) {
                couponTotal.setText(showItem[i].replace("<red>", ""));
                if (showItem[i].contains("<red>"))
                    couponTotal.setTextColor(Color.parseColor("#FF0000"));
            } else if (i == 2) {
                couponNote.setText(showItem[i].replace("<red>", ""));
                if (showItem[i].contains("<red>"))
                    couponNote.setTextColor(Color.parseColor("#FF0000"));
            } else if (i == 3) {
                couponDate.setText(showItem[i].replace("<red>", ""));
                if (showItem[i].contains("<red>"))
                    couponDate.setTextColor(Color.parseColor("#FF0000"));
            }
        }
        couponTitle.setText(title);
        couponPop.setVisibility(View.VISIBLE);
        showFlag = true;
    }

    public void dismissCouponDialog() {
        couponPop.setVisibility(View.GONE);
        showFlag = false;
    }

    //信息提示框
    public void showInfoDialog(String msg) {
        //判断当前输入弹出框是否可见，如果可见，则显示信息到输入框
        if (numPop.getVisibility() == View.VISIBLE) {
            // With the input popup open, the message is shown in red in its own field instead of
            // stacking a second popup. showFlag is lowered so the other buttons respond again
            // while the popup stays up.
            mNumberEdit.setTextColor(Color.RED);
            mNumberEdit.setText(msg);
            showFlag = false;
        } else {
            mInfoMessageTxt.setText(msg);
            infoPop.setVisibility(View.VISIBLE);
        }
    }

    public void dismissInfoDialog() {
        mNumberEdit.setTextColor(Color.BLACK);
        infoPop.setVisibility(View.GONE);
    }

    //按输入类型显示输入弹出框
    public void showNumberPop(int type) {
        imgBanner.setVisibility(View.GONE);
        salerPop.setVisibility(View.GONE);
        // inputType is set before the branches so the OK handler and dismissNumPop see the mode of
        // the popup now shown; an unknown type keeps the previous texts but still opens the popup.
        inputType = type;
        mNumberEdit.setTextColor(Color.BLACK);
        if (inputType == 1) //会员录入
        {
            mNumberTitleTxt.setText("会员登录");
            mNumberMessageTxt.setText("请输入VIP卡号");
            mNumberEdit.setHint("请输入会员码");
            mNumberEdit.setText("");
            numAbcView.setVisibility(View.VISIBLE);
        } else if (inputType == 2) //手机支付
        {
            mNumberTitleTxt.setText("手机支付");
            mNumberMessageTxt.setText("手机条码支付");
            mNumberEdit.setHint("请扫描手机付款码");
            mNumberEdit.setText("");
            numAbcView.setVisibility(View.GONE);
        } else if (inputType == 3) //优惠券码
        {
            mNumberTitleTxt.setText("卡券优惠");
            mNumberMessageTxt.setText("卡券支付");
            mNumberEdit.setHint("请输入卡/券");
            mNumberEdit.setText("");
            numAbcView.setVisibility(View.VISIBLE);
        } else if (inputType == 4) //小票打印
        {
            mNumberTitleTxt.setText("重打小票");
            mNumberMessageTxt.setText("请输入小票号重打小票");
            mNumberEdit.setHint("请输入小票号");
            // Reprint mode fills in the last receipt number from Config, so confirming at once
            // reprints the most recent receipt.
            mNumberEdit.setText(Config.getLastBillId());
            numAbcView.setVisibility(View.VISIBLE);
        }
        numPop.setVisibility(View.VISIBLE);
        showFlag = true;
    }

    public void dismissNumPop() {
        numPop.setVisibility(View.GONE);
        if (TradeBean.getInstance().getItempay().size() > 0 && inputType > 1) {
            if(Global.PageIndex != 2) {
                LogUtils.d("横屏到选择支付 dismissnumpop 1");
                Global.mCallback.CallBack(ConstManager.FRAGMENT_CHOOSEPAY);
            }
        }
        inputType = 0;
        showFlag = false;
    }

    private void initRecyclerCommodity() {
        mRecyclerView = findViewById(R.id.recycler_sku);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));


        // The adapter wraps the trade's own sale list, so notifyDataSetChanged in refreshUI shows
        // whatever PosHelper has changed in that list.
        mItemViewAdapter = new SkuViewAdapter(R.layout.recycler_item_view, TradeBean.getInstance().getItemsale());
        mItemViewAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int pos) {
                // A row tap only moves the highlight; the saler picker uses the highlighted row to
                // decide which barcode to rebind.
                mItemViewAdapter.setThisPosition(pos);
                mItemViewAdapter.notifyDataSetChanged();
            }
        });
        mItemViewAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int pos) {
                SoundPlayUtil.getInstance().play(9);
                // Quantity buttons work only on page 1 and only for a position inside the current
                // list, which may have shrunk since the row was drawn.
                if (Global.PageIndex != 1 || pos > TradeBean.getInstance().getItemsale().size() - 1 || pos >= TradeBean.getInstance().getItemsale().size())
                    return;
                SaleBean goodsEntity = TradeBean.getInstance().getItemsale().get(pos);
                switch (view.getId()) {
                    case R.id.btn_add:
                        PosHelper.itemPlus(goodsEntity.getBarcode());//数量加操作
                        break;
                    case R.id.btn_item_delete:
                        // Delete differs from reduce only in setting the quantity to 1 before the
                        // same itemMinus call.
                        goodsEntity.setQty(1);
                        PosHelper.itemMinus(goodsEntity.getBarcode());//从列表移除
                        break;
                    case R.id.btn_reduce:
                        PosHelper.itemMinus(goodsEntity.getBarcode());//数量减操作
                        break;
                }
            }
        });
        mItemViewAdapter.setOnItemUpdateListener(new SkuViewAdapter.OnItemUpdateListener() {
            @Override
            public void onItemUpdate(BaseViewHolder holder, int position) {
            }
        });
        mRecyclerView.setAdapter(mItemViewAdapter);

    }

    //优惠券列表
    private void initRecyclerCoupon() {
        recycler_coupon = findViewById(R.id.recycler_coupon);
        recycler_coupon.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recycler_coupon.setItemAnimator(new DefaultItemAnimator());
        //添加间距
        recycler_coupon.addItemDecoration(new SpacesItemDecoration(20));
        // The coupon list wraps the trade's payment list, so released or added payments show up
        // when refreshUI notifies the adapter.
        couponAdapter = new CouponAdapter(getContext(), TradeBean.getInstance().getItempay(), 1);
        couponAdapter.setOnItemClickListener(new CouponAdapter.OnItemClickListener() {
            @Override
            public void onCancelClick(int index) {
                LogUtils.d("横屏点击取消优惠券按钮:" + index);
                // An index past the end of the list is logged and ignored, because the list may
                // have changed since the row was drawn.
                if (index >= TradeBean.getInstance().getItempay().size()) {

                    LogUtils.d("横屏点击位置错误返回 支付列表:" + TradeBean.getInstance().getItempay().size());
                    return;
                }
                //上一个释放事件未返回时不处理
                if (ChoosePayFragment.blReadEvent) {
                    // blReadEvent works as a one-at-a-time gate: a release goes ahead only while
                    // it is true, and this handler sets it false so further taps are dropped.
                    ChoosePayFragment.blReadEvent = false;
                } else {
                    LogUtils.d("正在释放优惠券" + String.valueOf(ChoosePayFragment.blReadEvent));
                    return;
                }
                ChoosePayFragment.mPosition = index;
                // Releasing a payment marked over_promo 1 always releases entry 0 instead, sets
                // mPosition to 0, and sets releaseCoupon for ChoosePayFragment.
                if (((PayDetailBean) TradeBean.getInstance().getItempay().get(index)).getOver_promo() == 1) {//如为统一免单券释放则强制释放第一个优惠券
                    index = 0;
                    ChoosePayFragment.mPosition = 0;
                    ChoosePayFragment.releaseCoupon = true;
                }
                PosHelper.getReleaseCoupon(((PayDetailBean) TradeBean.getInstance().getItempay().get(index)).getPaywayid(),
                        ((PayDetailBean) TradeBean.getInstance().getItempay().get(index)).getPaywayno(),
                        ((PayDetailBean) TradeBean.getInstance().getItempay().get(index)).getPaywayprice());

            }
        });
        recycler_coupon.setAdapter(couponAdapter);
    }

    //设置gridview的收银员列表
    private void setGridSalerView() {
        gridView.setHorizontalSpacing(10);    // item之间水平间隔
        gridView.setStretchMode(GridView.NO_STRETCH);  // 设置拉伸模式
        // Seven fixed-width columns with 10 px gaps; NO_STRETCH keeps column widths unchanged when
        // the row has spare space.
        gridView.setNumColumns(7);          // 设置列数
        String[] nickNames = Global.cashierNames;  // 昵称列表
        gridAdapter = new SalerAdapter(getContext(), nickNames);
        gridAdapter.setOnItemClickListener(new SalerAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                //如果当前全单取消后,需设置全局的global.selectCashier结构体中的内容
                if (Global.selectCashierId.equals("-1") || TradeBean.getInstance().getItemsale().size() == 0) {
                    // No cashier chosen yet ("-1") or an empty trade: the choice becomes the
                    // trade-wide cashier and is written to every line, both in Global.saleItemBind
                    // by barcode and on each SaleBean.
                    Global.selectCashierId = Global.cashierIds[position];
                    // Position 0 gets an empty name but keeps its id.
                    Global.selectCashierName = (position == 0) ? "" : Global.cashierNames[position];
                    //绑定全局单个变量
                    SalesRepid salesRepid = new SalesRepid();
                    salesRepid.setId(Global.selectCashierId);
                    salesRepid.setName(Global.selectCashierName);
                    Global.selectCashier = salesRepid;
                    TradeBean.getInstance().setSalesrepId(Global.selectCashierId);
                    //绑定所有item对应的变量
                    for (SaleBean item : TradeBean.getInstance().getItemsale()) {
                        Global.saleItemBind.put(item.getBarcode(), Global.selectCashier);
                    }
                    for (SaleBean item : TradeBean.getInstance().getItemsale()) {
                        item.setSelectName(Global.selectCashier);
                    }
                    TradeFragment.tradeFragment.refreshTotal();

                } else { //如果当前已经有item在解绑的时候，只绑定当前的条码并变更当前条码里的收银员信息
                    // With a cashier already set and items present, only the highlighted line is
                    // rebound; when nothing is highlighted (negative position) the pick changes
                    // nothing but still closes the grid.
                    if (mItemViewAdapter.getthisPosition() >= 0) {
                        SalesRepid salesRepid = new SalesRepid();
                        salesRepid.setId(Global.cashierIds[position]);
                        salesRepid.setName(Global.cashierNames[position]);
                        //绑定当前条码变量
                        Global.saleItemBind.put(TradeBean.getInstance().getItemsale().get(mItemViewAdapter.getthisPosition()).getBarcode(), salesRepid);
                        //更新本地缓存
                        for (SaleBean item : TradeBean.getInstance().getItemsale()) {
                            // Every line that shares the highlighted barcode gets the new cashier,
                            // matching saleItemBind, which is keyed by barcode.
                            if (TradeBean.getInstance().getItemsale().get(mItemViewAdapter.getthisPosition()).getBarcode().equals(item.getBarcode())) {
                                item.setSelectName(salesRepid);
                            }
                        }
                        TradeFragment.tradeFragment.refreshTotal();
                    }
                }
                salerPop.setVisibility(View.GONE);
            }
        });
        gridView.setAdapter(gridAdapter);    // 设置适配器
    }
    //URL转BITMAP
    public static void getURLimage(String url) {
        try {
            URL myurl;
            // 获得连接
            myurl = new URL(url);
            // Blocking network call; on Android it must run off the main thread, where network
            // access throws NetworkOnMainThreadException.
            HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
            // Only the connect phase has a 6000 ms limit; reading the stream has no timeout set
            // here.
            conn.setConnectTimeout(6000);//设置超时时间为6000毫秒
            conn.setDoInput(true);
            conn.setUseCaches(false);//不缓存,每次都读一遍
            conn.connect();
            InputStream is = conn.getInputStream();//获得图片的数据流
            // The decoded bitmap goes into the shared static imgBG; when any step fails the
            // exception is logged and imgBG keeps its previous value.
            imgBG = BitmapFactory.decodeStream(is);
            is.close();
            LogUtils.d("打印图片横屏初始化完成");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d("打印图片横屏初始化失败"+e.toString());
        }
    }
    public static void getBgList(List<String> urlList) {
    }
    //按线程，定时刷新时间,图片切换
    public class TimeThread extends Thread {
        @Override
        public void run() {
            try {
                // One loop pass per second: pick the image index, post a tick to mHandler, sleep,
                // then advance the idle counter.
                do {
                    Message msg = new Message();
                    msg.obj = indexImg;

                    //每3次计时切换一次图片
                    if (indexCount % 3 == 0) {
                        // Runs when indexCount is 0, 3, 6, 9 or 12 and wraps to 0 after the last
                        // bitmap. For example, with 3 images the index goes 0, 1, 2, 0; with an
                        // empty list it stays 0.
                        indexImg = indexImg < imgBGList.size() - 1 ? (indexImg + 1) : 0;
                    }
                    // The UI is changed only in mHandler, which runs on the thread the Handler was
                    // created on, not on this one.
                    mHandler.sendMessage(msg);
                    Thread.sleep(1000);
                    // The post-increment tests the old value, so the counter goes 0 to 13 and then
                    // back to 0, a 14-second cycle in which mHandler's banner check (over 10) is
                    // true on the last three ticks.
                    if (indexCount++ > 12) indexCount = 0;//计数超过12后重新开始
                } while (true);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    //判断字符是否中文
    private boolean isChinese(char c) {
        // Checks one UTF-16 unit against a fixed range; used by the coupon-code check to reject a
        // code that contains any character in it.
        return c >= 0x4E00 &&  c <= 0x9FA5;// 根据CJK基本汉字的Unicode范围判断
    }
}
