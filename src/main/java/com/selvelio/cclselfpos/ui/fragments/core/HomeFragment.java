/*
 * Drives the kiosk home screen. It wires member, non-member and hidden settings-login entry
 * points, runs an image carousel, and on setup fetches store and cashier data or routes to
 * settings when connection values are blank. Lookup results come back as HttpResultBean events to
 * onReceiveEvent, which fills Global store and cashier state only while Global.PageIndex is 0.
 * Scanned barcodes arrive as String events and open the trade screen once store info looks loaded.
 * A Handler runnable repeats every three minutes, uploading logs on the home page or counting
 * cycles spent elsewhere for a catch-up upload in onHiddenChanged.
 */
package com.selvelio.cclselfpos.ui.fragments.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selvelio.cclselfpos.R;
import com.selvelio.cclselfpos.activities.MainActivity;
import com.selvelio.cclselfpos.activities.MainPresentation;
import com.selvelio.cclselfpos.base.BaseFragment;
import com.selvelio.cclselfpos.base.IFragmentCallback;
import com.selvelio.cclselfpos.data.Config;
import com.selvelio.cclselfpos.data.ConstManager;
import com.selvelio.cclselfpos.data.Global;
import com.selvelio.cclselfpos.entity.HttpResultBean;
import com.selvelio.cclselfpos.entity.MsgBean;
import com.selvelio.cclselfpos.entity.StoreBean;
import com.selvelio.cclselfpos.entity.TradeBean;
import com.selvelio.cclselfpos.entity.VipBean;
import com.selvelio.cclselfpos.greendao.TradeHelper;
import com.selvelio.cclselfpos.http.PosHelper;
import com.selvelio.cclselfpos.http.SelfPosHelper;
import com.selvelio.cclselfpos.loader.GlideImageLoader;
import com.selvelio.cclselfpos.ui.dialogs.DialogHelper;
import com.selvelio.cclselfpos.ui.dialogs.InfoDialog;
import com.selvelio.cclselfpos.ui.dialogs.PrintConfirmDialog;
import com.selvelio.cclselfpos.utils.EventbusUtil;
import com.selvelio.cclselfpos.utils.LoginView;
import com.selvelio.utilcode.util.KeyboardUtils;
import com.selvelio.utilcode.util.LogUtils;
import com.selvelio.utilcode.util.NetworkUtils;
import com.selvelio.utilcode.util.StringUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "HomeFragment";
    /**
     * Full-screen popups, each built once in initView and closed together by popWindowdismiss.
     */
    private PopupWindow popWindowVip = null;
    private PopupWindow popWindowVipRegiste = null;
    private Button btnVip = null;
    private Button btnNoVip = null;
    private EditText etEmail, etPassword;
    private IFragmentCallback mCallback;
    private TextView tvAppVersion, edtVip_input;
    private InfoDialog infoDialog = null;
    /**
     * Gate for barcode handling in onReceiveScancode; when false, scans are logged and dropped.
     * Several handlers set it back to true.
     */
    private boolean blReadEvent = true;
    private LinearLayout linearBg = null;
    /**
     * Uptime stamps of the last five taps on the version label, oldest first; null until the first
     * tap and after a successful five-tap sequence.
     */
    Long[] mHits = null;
    private Banner banner;
    /**
     * Number of three-minute timer cycles that ran while another page was current; reset to 0 by
     * the timer on the home page or by the catch-up upload.
     */
    private int count = 0;
    private PrintConfirmDialog printDialog = null;

    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData(Bundle bundle) {
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_home;
    }

    /**
     * Keeps at most one print dialog: a non-null printDialog blocks a second one, and closing
     * nulls it so the next call builds a fresh instance. When Global.Z5Flag is false the secondary
     * presentation screen shows and hides its own copy in step.
     */
    private void showPrintDialog() {
        if (printDialog == null) {
            if (!Global.Z5Flag)
                MainActivity.mainPresentation.showPrintDialog();
            printDialog = PrintConfirmDialog.getInstance();
            printDialog.setItemClickListener(new PrintConfirmDialog.OnItemClickListener() {
                @Override
                public void onOkClick(View v) {

                }

                @Override
                public void onCloseClick(View v) {
                    printDialog.dismiss();
                    printDialog = null;
                    if (!Global.Z5Flag)
                        MainActivity.mainPresentation.dismissPrintDialog();
                }
            });
            printDialog.show(getFragmentManager(), "");
        }
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        // Registration must come first so scan and HTTP events sent during the rest of setup reach
        // this fragment; onDestroy unregisters it.
        EventbusUtil.register(this);
        Global.PageIndex = 0;
        // The host activity must implement IFragmentCallback, or this cast throws
        // ClassCastException. It is also stored globally so other code can switch screens.
        mCallback = (IFragmentCallback) getActivity();
        Global.mCallback = (IFragmentCallback) getActivity();
        Global.fragmentManager = getFragmentManager();
        //初始化popWindow实例
        initPopWindow();
        //初始化popWindow实例
        initpopVipRegistePopWindow();

        // All three popups are created before any listener below can show them; the version-label
        // handler also uses etPassword from the login popup.
        initPopWindowLogin();
        tvAppVersion = contentView.findViewById(R.id.tv_appVersion);
        tvAppVersion.setText("Ver:" + PosHelper.getVersionName());
        tvAppVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置连续点击
                if (null == mHits) {
                    mHits = new Long[5];
                }
                // The password field is cleared on every tap, so the login popup always opens
                // empty.
                etPassword.setText("");
                // Shifts the history left by one slot and puts the current time last. Example:
                // taps at 100, 300, 500, 700 and 900 ms leave mHits[0] at 100, and 900 - 100 = 800
                // <= 1000, so the login popup opens.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                //实现左位移，最后一个位置更新距离开机的时间，如果最后一个时间和最开始时间小于1000，即1秒内
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                // mHits[0] stays null until five taps have been recorded, so fewer taps never
                // trigger. Resetting to null makes the next sequence start from scratch.
                if (null != mHits[0] && SystemClock.uptimeMillis() - mHits[0] <= 1000) {
                    mHits = null;
                    // Centered, so btnVip only supplies the window token; it is assigned below but
                    // is set before any tap can arrive.
                    popWindowLogin.showAtLocation(btnVip, Gravity.CENTER, 0, 0);
                }
            }
        });
        //选择会员登录
        btnVip = contentView.findViewById(R.id.menu_btn_vip);
        btnVip.setOnClickListener(view -> {
            Random r = new Random();
            if (Global.CJFLag && r.nextInt(3) < 2) {
                return;
            }
            // Offline taps do nothing; repeated taps caught by isFastClick are ignored as well.
            if (NetworkUtils.isConnected()) {
                if (isFastClick()) {

                } else {
                    // A store name shorter than 3 characters means store info has not loaded. The
                    // user is told to retry while getStore is called again, and its result arrives
                    // in onReceiveEvent.
                    if (Global.SHOP_INOF.getP_storename().length() < 3) {
                        showInfoDialog("门店信息获取失败", "请重新点击按钮");
                        PosHelper.getStore();
                    } else {
                        LogUtils.d("选择会员登录");
                        TradeHelper.initData("选择会员登录");
                        // Clears the coupon choice to the "-1" placeholder before a new trade
                        // begins.
                        Global.finalCouponId = "-1";
                        DialogHelper.showInputDialog("inputVip");
                    }
                }
            }
        });
        //选择非会员登录
        btnNoVip = contentView.findViewById(R.id.menu_btn_novip);
        btnNoVip.setOnClickListener(view -> {
            Random r = new Random();
            if (Global.CJFLag && r.nextInt(3) < 2) {
                return;
            }
            if (NetworkUtils.isConnected()) {
                if (isFastClick()) {

                } else {
                    LogUtils.d("选择非会员登录");
                    if (Global.SHOP_INOF.getP_storename().length() < 3) {
                        showInfoDialog("门店信息获取失败", "请重新点击按钮");
                        PosHelper.getStore();
                    } else {
                        TradeHelper.initData("选择会员登录");
                        Global.finalCouponId = "-1";
                        // Store info must look loaded before the trade screen opens, as in the
                        // member path.
                        noVip();
                    }
                }
            }
        });

        //加载等待页面
        viewLoading = contentView.findViewById(R.id.gif_home_loading);
        // Setting even a null listener makes the loading overlay clickable, so while visible it
        // absorbs taps meant for the buttons beneath.
        viewLoading.setOnClickListener(null);

        //设置轮播图
        banner = contentView.findViewById(R.id.banner);
        List<String> list = new ArrayList<>();
        list.add("https://media.example/home/banner1.jpg");
        list.add("https://media.example/home/banner2.jpg");
        list.add("https://media.example/home/banner3.jpg");
        // Cycles three remote images, one every 8 seconds, loaded through Glide; onDestroy stops
        // the auto-play.
        banner.setImages(list)
                .setDelayTime(8000)
                .setImageLoader(new GlideImageLoader())
                .setBannerAnimation(Transformer.Stack)
                .setIndicatorGravity(6).start();

        //判断是第一次使用   门店信息接口、收银员接口未调用
        LogUtils.d("首页初始化开始拉取门店信息");
        // Store ID, server URL and operator ID must all be non-blank to query the server.
        // Otherwise the settings screen opens so they can be entered.
        if (!StringUtils.isTrimEmpty(Global.STORE_ID) && !StringUtils.isTrimEmpty(Global.HTTP_URL) && !StringUtils.isTrimEmpty(Global.OPERATOR_ID)) {
            PosHelper.getStore();
            PosHelper.getCashier();
        } else {
            //显示系统设置界面
            mCallback.CallBack(ConstManager.FRAGMENT_SETTING);
        }
        //三分钟轮训操作
        mHandler.postDelayed(r, 10000);

        //隐藏软键盘
        KeyboardUtils.hideSoftInput(MainActivity.mainActivity);
    }

    Handler mHandler = new Handler();
    /**
     * Timer body: on the home page it resets count and uploads logs, elsewhere it only increments
     * count. Example: six minutes on the trade screen gives count 2, so returning home triggers an
     * upload in onHiddenChanged.
     */
    Runnable r = new Runnable() {

        public void run() {
            LogUtils.d("===run===" + Global.PageIndex);
            if (Global.PageIndex == 0) {
                count = 0;
                //上传日志
                SelfPosHelper.getUpLoadLogInfo();
            } else {
                count++;
            }
            // Re-posting itself keeps the cycle going after the first 10-second delay. Only
            // removeCallbacks in onDestroy stops it.
            mHandler.postDelayed(this, 180000);//每三分钟执行一次runnable.
        }
    };

    @Override
    public void doBusiness() {
    }

    @Override
    public void onWidgetClick(View view) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveErrorMessage(MsgBean event) {
        // A MsgBean with tag 258 turns barcode reading back on.
        if (event.getTag() == 258) {
            blReadEvent = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveScancode(String barcode) {
        // While the fragment is hidden, scans are left to whatever screen is in front.
        if (isHidden()) {
            return;
        }
        LogUtils.d("首页 扫描码  " + barcode);
        if (!blReadEvent) {
            LogUtils.d("首页查询会员中=" + blReadEvent);
            return;
        }

        if (Global.SHOP_INOF.getP_storename().length() < 3) {
            showInfoDialog("门店信息获取失败", "请重新点击按钮");
            PosHelper.getStore();
        } else {
            // The barcode goes to the trade screen through a static field set before the switch,
            // so it is in place when that screen opens.
            TradeFragment.mainBarcode = barcode;
            TradeHelper.initData("首页扫码登录");
            Global.finalCouponId = "-1";
            mCallback.CallBack(ConstManager.FRAGMENT_TRADE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(HttpResultBean event) {
        // Results are only acted on while the home page is current. blReadEvent is still reset at
        // the end either way, except after the early return below.
        if (Global.PageIndex == 0) {
            LogUtils.d(blReadEvent + "首页收到信息:" + event.toString());
            int tag = event.getTag();
            Global.ProcessFlag = false;
            if (tag == ConstManager.TAG_HTTP_MEMBER_SELECT) {
                showLoading(false);
                btnVip.setEnabled(true);
                btnNoVip.setEnabled(true);
                DialogHelper.closeProgressBar();
                if (event.isTrue()) {
                    JsonObject jsonObject = (JsonObject) event.getObject();
                    String msg = jsonObject.toString();
                    // A p_code of -1 marks a failed query, with the reason in p_message.
                    if (jsonObject.get("p_code").getAsInt() != -1) {
                        try {
                            JsonArray jsonArray = jsonObject.get("p_vip_id").getAsJsonArray();
                            // The member lookup must match exactly one record. Example: two IDs in
                            // p_vip_id show the error and return, which skips both blReadEvent
                            // resets.
                            if (jsonArray != null && jsonObject.get("p_vip_id").getAsJsonArray().size() != 1) {
                                showInfoDialog("会员查询错误！", "该手机号绑定多条会员信息，请联系门店人员!");
                                return;
                            }
                            // The member is stored on the shared TradeBean before the screen
                            // switch, so the trade screen can read it. A parse failure is only
                            // printed and leaves the user on the home screen.
                            VipBean itemvip = PosHelper.analyzeSelectMember(msg);
                            //存储会员信息
                            TradeBean.getInstance().setItemvip(itemvip);
                            DialogHelper.closeInputDialog();
                            mCallback.CallBack(ConstManager.FRAGMENT_TRADE);
                        } catch (Exception re) {
                            re.printStackTrace();
                        }
                    } else {
                        showInfoDialog("会员查询错误！", jsonObject.get("p_message").getAsString());
                    }
                } else {
                    showInfoDialog("会员查询错误！", "" + event.getObject());
                }
                blReadEvent = true;

            } else if (tag == 21) {
                showLoading(false);
                String msg = "";
                try {
                    JsonObject jsonObject = (JsonObject) event.getObject();
                    String msg1 = jsonObject.toString();
                    if (jsonObject.get("p_code").getAsInt() != -1) {
                        try {
                            StoreBean itemStore = PosHelper.analyzeSelectStore(msg1);
                            Global.SHOP_INOF = itemStore;
                            // Marks first-run setup as done, both in saved config and in memory.
                            Config.putFirstRun(false);
                            Global.isFirst = false;
                        } catch (Exception re) {
                            re.printStackTrace();
                            showInfoDialog("门店查询错误！", re.getMessage());
                        }
                    } else {
                        LogUtils.d("p_code==-1 门店查询错误！");
                        showInfoDialog("门店查询错误！", jsonObject.get("p_message").getAsString());
                    }
                } catch (Exception re) {
                    try {
                        msg = (String) event.getObject();
                    } catch (Exception e) {
                    }
                    LogUtils.d("catch 门店查询错误！" + re.getMessage());
                    showInfoDialog("门店查询错误！", "请重新配置相关参数。" + msg);
                }
            } else if (tag == ConstManager.TAG_HTTP_CASHIER_SELECT) {
                showLoading(false);
                if (event.isTrue()) {
                    try {
                        JsonObject jsonObject = (JsonObject) event.getObject();
                        String msg = jsonObject.toString();
                        String pCode = jsonObject.get("p_code").getAsString();
                        if (!"-1".equals(pCode)) {
                            JsonArray p_salesrep_id = jsonObject.getAsJsonArray("p_salesrep_id");
                            JsonArray p_salesrep_name = jsonObject.getAsJsonArray("p_salesrep_name");
                            // Both arrays get one extra leading slot holding the placeholder "-1"
                            // and an empty name. Example: three reps give ids {"-1", a, b, c}. A
                            // names array shorter than the ids array throws, which is caught and
                            // logged.
                            Global.cashierIds = new String[p_salesrep_id.size() + 1];
                            Global.cashierNames = new String[p_salesrep_id.size() + 1];
                            Global.cashierIds[0] = "-1";
                            Global.cashierNames[0] = "";
                            for (int i = 0; i < p_salesrep_id.size(); i++) {
                                Global.cashierIds[i + 1] = p_salesrep_id.get(i).getAsString();
                                Global.cashierNames[i + 1] = p_salesrep_name.get(i).getAsString();
                            }
                        } else {
                            LogUtils.d("查询营业员失败！");
                        }
                    } catch (Exception re) {
                        re.printStackTrace();
                        LogUtils.d("查询营业员失败！" + re.getMessage());
                    }
                }
            } else {
                LogUtils.d("home onReceiveEvent tag = " + tag + ",,," + event.getObject());
            }
        }
        blReadEvent = true;
    }


    /**
     * Builds the member-login popup. Taps on the full-screen root dismiss it, while the inner
     * panel's empty listener consumes taps so touching the panel does not close it.
     */
    private void initPopWindow() {
        //PopWindow布局文件
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_vip_login_view, null, false);
        //实例化PopWindow
        popWindowVip = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        //设置触摸其他区域是否关闭popWindow
        popWindowVip.setTouchable(true);
        //设置popWindow在收到回退键时是否消失
        popWindowVip.setFocusable(true);
        //设置popWindow背景区域是否点击无效（目前不能只设置背景区域无效，所有触摸都无效）
        //只要设置了背景，就矛盾问题就能解决了。从侧面也证明了，popupwindow各种设置是否能起作用是需要相互协作的。
        popWindowVip.setOutsideTouchable(true);
        //设置动画
        popWindowVip.setAnimationStyle(android.R.style.Animation_InputMethod);
        //设置背景
        popWindowVip.setBackgroundDrawable(new ColorDrawable());
        //输入法弹出时调整弹窗大小
        popWindowVip.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ConstraintLayout constraintLayout = view.findViewById(R.id.popup_vip_login_view);
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFastClick()) {

                } else {
                    popWindowdismiss();
                }
            }
        });
        LinearLayout linearLayout = view.findViewById(R.id.popup_vip_login_linear_view);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        LoginView loginView = view.findViewById(R.id.userLoginView);
        view.findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clear button only calls isFastClick, which records the tap time for the
                // fast-click check.
                isFastClick();
            }
        });

        loginView.findViewById(R.id.btn_NumberYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //防止一秒钟内重复点击!
                if (isFastClick()) {

                } else {
                    queryVip();
                }
            }
        });
    }

    /**
     * Builds the member-choice popup with the same window settings. Both buttons close every popup
     * first, then continue to the member or non-member path.
     */
    private void initpopVipRegistePopWindow() {
        //PopWindow布局文件
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_vip_registe_view, null, false);
        //实例化PopWindow
        popWindowVipRegiste = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popWindowVipRegiste.setTouchable(true);
        popWindowVipRegiste.setFocusable(true);
        popWindowVipRegiste.setOutsideTouchable(true);
        popWindowVipRegiste.setAnimationStyle(android.R.style.Animation_InputMethod);
        popWindowVipRegiste.setBackgroundDrawable(new ColorDrawable());
        popWindowVipRegiste.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ConstraintLayout constraintLayout = view.findViewById(R.id.popup_vip_registe_view);
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFastClick()) {

                } else {
                    popWindowdismiss();
                }
            }
        });
        ImageView imageView = view.findViewById(R.id.img);
        Glide.with(getActivity())
                .load("https://media.example/home/invite.jpg")
                .into(imageView);
        //点击选择会员
        view.findViewById(R.id.btn_pay_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //只允许点击一次
                if (isFastClick()) {

                } else {
                    popWindowdismiss();
                    inputVip();
                }
            }
        });
        //点击选择非会员
        view.findViewById(R.id.btn_pay_vip_registe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //只允许点击一次
                if (isFastClick()) {

                } else {

                    popWindowdismiss();
                    noVip();
                }
            }
        });
    }


    /**
     * 获得圆角图片的方法
     *
     * @param bitmap
     * @param roundPixels
     * @return
     */
    public static Bitmap getRoundCornerImage(Bitmap bitmap, int roundPixels) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap roundConcerImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundConcerImage);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        //draw a style of round rectangle.
        canvas.drawRoundRect(rectF, roundPixels, roundPixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, rect, paint);
        return roundConcerImage;
    }


    /**
     * 销毁popWindow
     */
    private void popWindowdismiss() {
        if (popWindowVip != null && popWindowVip.isShowing()) {
            popWindowVip.dismiss();
        }
        if (popWindowVipRegiste != null && popWindowVipRegiste.isShowing()) {
            popWindowVipRegiste.dismiss();
        }

        if (popWindowLogin != null && popWindowLogin.isShowing()) {
            popWindowLogin.dismiss();
        }
    }

    private void inputVip() {
    }

    private void noVip() {
        // The non-member path opens the trade screen without setting a member on TradeBean here.
        mCallback.CallBack(ConstManager.FRAGMENT_TRADE);
    }


    private View viewLoading;

    /**
     * Showing is skipped when the overlay is already visible on screen; hiding always sets GONE,
     * so it takes no layout space.
     */
    private void showLoading(boolean blShow) {
        if (blShow) {
            if (!viewLoading.isShown())
                viewLoading.setVisibility(View.VISIBLE);
        } else {
            viewLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Only one info dialog exists at a time. If one is already added and visible, its text is
     * replaced instead of stacking a second one. A dialog that exists but is not yet visible keeps
     * its old text. Closing nulls the field so the next call builds a new one.
     */
    private void showInfoDialog(String title, String message) {
        if (infoDialog == null) {
            if (!Global.Z5Flag)
                MainActivity.mainPresentation.showInfoDialog(message);
            infoDialog = InfoDialog.getInstance(title, message);
            infoDialog.setItemClickListener(new InfoDialog.OnItemClickListener() {
                @Override
                public void onHelpClick(View v) {
                    if (!Global.Z5Flag)
                        MainActivity.mainPresentation.dismissInfoDialog();
                    infoDialog.dismiss();
                    infoDialog = null;
                }
            });
            infoDialog.show(getFragmentManager(), TAG);
        } else if (infoDialog.isAdded() && infoDialog.isVisible()) {
            infoDialog.setContent(title, message);
        }
    }

    private void queryVip() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Returning to home clears per-trade state: cashier choice back to the "-1" placeholder,
        // remark, sale bindings, document number and the scan-pay failure flag. PageIndex is set
        // to 0 so the timer and onReceiveEvent treat home as current again.
        if (!hidden) {
            blReadEvent = true;
            //初始化数据
            Global.selectCashierId = "-1";
            Global.selectCashierName = "";
            TradeBean.getInstance().setRemark("");
            Global.saleItemBind = new HashMap<>();
            Global.DOCNO = "";
            ScanPayFragment.failFlag = false;
            Global.PageIndex = 0;
            MainPresentation.indexCount = 0;
            if (!Global.Z5Flag)
                MainActivity.mainPresentation.refreshUI();
            // Two or more timer cycles spent off the home page trigger an immediate log upload and
            // reset the counter.
            if (count >= 2) {
                count = 0;
                //上传日志
                SelfPosHelper.getUpLoadLogInfo();
            }
            //隐藏软键盘
            KeyboardUtils.hideSoftInput(MainActivity.mainActivity);
            LogUtils.d("主屏跳转到首页" + Global.PageIndex);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Teardown order: popups first, then the banner timer, the pending runnable and the bus
        // registration, so nothing calls back into a destroyed fragment.
        popWindowdismiss();
        banner.stopAutoPlay();
        mHandler.removeCallbacks(r);
        EventbusUtil.unregister(this);
        super.onDestroy();
    }

    private PopupWindow popWindowLogin = null;

    /**
     * Builds the hidden settings-login popup opened by five quick taps on the version label. The
     * inner panel consumes taps, and the close icon dismisses all popups.
     */
    private void initPopWindowLogin() {
        //PopWindow布局文件
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_login_dialog, null, false);
        //实例化PopWindow
        popWindowLogin = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popWindowLogin.setTouchable(true);
        popWindowLogin.setFocusable(true);
        popWindowLogin.setOutsideTouchable(true);
        popWindowLogin.setAnimationStyle(android.R.style.Animation_InputMethod);
        popWindowLogin.setBackgroundDrawable(new ColorDrawable());
        popWindowLogin.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        LinearLayout linearLayout = view.findViewById(R.id.ll_login);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        etEmail = view.findViewById(R.id.et_email);
        etPassword = view.findViewById(R.id.et_password);
        Button btnLogin = view.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFastClick()) {

                }else {
                    String userName = etEmail.getText().toString();
                    String password = etPassword.getText().toString();
                    // Both fields must be non-blank, but only the password is compared, against
                    // Global.password.
                    if (StringUtils.isTrimEmpty(userName) || StringUtils.isTrimEmpty(password)) {

                    } else {
                        try {
                            // The popup closes before the comparison, so a wrong password simply
                            // dismisses it with no message.
                            popWindowdismiss();
                            if (password.equals(Global.password)) {
                                //进入系统设置
                                mCallback.CallBack(ConstManager.FRAGMENT_SETTING);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        ImageView ivClose = view.findViewById(R.id.btn_login_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popWindowdismiss();
            }
        });
    }


}
