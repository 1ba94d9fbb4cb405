/*
 * Runs the auxiliary functions screen of the self-service POS: going back to the trade screen or
 * to settings, reprinting the last receipt or one chosen by number from stored JSON, uploading log
 * info, exiting the app, and showing a daily reconciliation report. Buttons built in initView
 * start each action. The checkout button prints the current trade, shows a loading view and asks
 * PosHelper for the report. The reply comes back as an EventBus HttpResultBean to onReceiveEvent,
 * which fills the parallel types, times and prices lists and the totals, then calls showPopWindow.
 * EventBus delivery only happens between onStart and onStop, and both popups are built at the end
 * of initView before any click can use them.
 */
package com.selvelio.cclselfpos.ui.fragments.auxiliary;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvelio.cclselfpos.R;
import com.selvelio.cclselfpos.base.BaseFragment;
import com.selvelio.cclselfpos.base.IFragmentCallback;
import com.selvelio.cclselfpos.data.Config;
import com.selvelio.cclselfpos.data.ConstManager;
import com.selvelio.cclselfpos.data.Global;
import com.selvelio.cclselfpos.device.printer.PrintUtil;
import com.selvelio.cclselfpos.entity.HttpResultBean;
import com.selvelio.cclselfpos.entity.TradeBean;
import com.selvelio.cclselfpos.http.PosHelper;
import com.selvelio.cclselfpos.http.SelfPosHelper;
import com.selvelio.cclselfpos.utils.ActivityUtils;
import com.selvelio.cclselfpos.utils.BillUtil;
import com.selvelio.cclselfpos.utils.EventbusUtil;
import com.selvelio.cclselfpos.utils.GsonUtil;
import com.selvelio.cclselfpos.utils.LoginView;
import com.selvelio.cclselfpos.utils.StringOut;
import com.selvelio.dialogutilslibrary.SYSDiaLogUtils;
import com.selvelio.utilcode.util.KeyboardUtils;
import com.selvelio.utilcode.util.LogUtils;
import com.selvelio.utilcode.util.StringUtils;
import com.selvelio.utilcode.util.ToastUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FuncFragment extends BaseFragment  {

    /**
     * Set by newInstance to the fragment it last created, so other code can reach that instance
     * statically.
     */
    public static FuncFragment funcFragment;
    private TextView tvBack;
    private Button btnSetting;
    private Button btnPrintLastBill;
    private Button btnPrintChooseBill;
    private ImageView btnNumber_close;
    private Button btnCheckout;
    private Button btnUpload;
    private Button btnExit;
    private IFragmentCallback mCallback;
    /**
     * Loading indicator that stays visible from the checkout click until the report reply, or a
     * failure, arrives.
     */
    private View viewLoading;
    /**
     * Both popups stay null until initView calls initPopWindow and initPopNumberWindow;
     * popWindowdismiss checks for null for this reason.
     */
    private PopupWindow popupWindowNumber = null;
    private PopupWindow popWindow = null;

    /**
     * 类型List
     */
    List<String> types = new ArrayList<>();
    /**
     * 次数List
     */
    List<Integer> times = new ArrayList<>();
    /**
     * 金额List
     */
    List<Double> prices = new ArrayList<>();

    /* 对账ListView */
    private ListView lv1;
    /**
     * lv1, lv2 and lv3 form three parallel columns of the report popup: row i of each shows the
     * payment way, count and amount at index i of types, times and prices.
     */
    private ListView lv2;
    private ListView lv3;

    /**
     * Report popup labels for the grand totals and header fields; they are filled in
     * showPopWindow.
     */
    private TextView tvAllTimes;
    private TextView tvAllPrices;
    private TextView tvStoreName;
    private TextView tvSaleman;
    private TextView tvDate;
    private TextView tvNumber_caption;
    private TextView tvNumber_subcaption;

    /**
     * Store and cashier names from the last successful report reply. They stay empty until one
     * arrives.
     */
    String storeName = "";
    String salesrepNname = "";

    /**
     * Attaches an empty argument Bundle and records the new fragment in the static funcFragment
     * field.
     */
    public static FuncFragment newInstance() {
        Bundle args = new Bundle();
        FuncFragment fragment = new FuncFragment();
        fragment.setArguments(args);
        funcFragment = fragment;
        return fragment;
    }

    @Override
    public void initData(Bundle bundle) {

    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_func;
    }

    @Override
    public void initView(Bundle savedInstanceState,View contentView) {
        // The host activity must implement IFragmentCallback, or this cast throws
        // ClassCastException; all screen switches go through this callback.
        mCallback = (IFragmentCallback) getActivity();

        viewLoading = contentView.findViewById(R.id.gif_choose_pay_loading);

        //返回
        tvBack = (TextView) contentView.findViewById(R.id.tv_back);
        tvBack.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                mCallback.CallBack(ConstManager.FRAGMENT_TRADE);
            }
        });

        //后台设置
        btnSetting = (Button) contentView.findViewById(R.id.btn_setting);
        btnSetting.setOnClickListener((View view) ->{
            // isFastClick from BaseFragment filters rapid repeat taps so one press does not start
            // the action twice.
            if (!isFastClick()) {
                mCallback.CallBack(ConstManager.FRAGMENT_SETTING);
            }
        });
        //重打最后一笔小票
        btnPrintLastBill = (Button) contentView.findViewById(R.id.btn_func_printlastbill);
        btnPrintLastBill.setOnClickListener((View view) ->{
            if (!isFastClick()) {
                printLastBill();  //重打最后一笔小票
            }
        });
        //选打小票
        btnPrintChooseBill = (Button) contentView.findViewById(R.id.btn_func_printchoose);
        btnPrintChooseBill.setOnClickListener((View view) ->{
            // Clears any number left from the last use before the popup shows again.
            edtNumber_input.setText("");
            if (!popupWindowNumber.isShowing()) {
                popupWindowNumber.showAtLocation(btnPrintChooseBill, Gravity.CENTER, 0, 0);
                edtNumber_input.setFocusable(true);
                edtNumber_input.setFocusableInTouchMode(true);
                edtNumber_input.requestFocus();
                // The keyboard request waits 100 ms so the popup window is attached and the field
                // holds focus before the soft input is asked for.
                edtNumber_input.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d("重打小票弹出输入法键盘");
                        KeyboardUtils.showSoftInput(edtNumber_input);
                    }
                }, 100);
            }

        });
        //结账对账按钮
        btnCheckout = (Button) contentView.findViewById(R.id.btn_func_checkout);
        btnCheckout.setOnClickListener((View view) ->{
            if (!isFastClick()) {
                //打印小票
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inScaled false decodes the logo at its own pixel size instead of scaling it to
                // the screen density, so the printed logo keeps its size.
                options.inScaled = false;
                final Bitmap bmp  = BitmapFactory.decodeResource(getResources(), R.drawable
                            .jnr_logo,options);
                // Prints the current TradeBean receipt first, then shows the loading view and
                // requests the daily report; the result arrives later in onReceiveEvent.
                PrintUtil.printReceipt(bmp, TradeBean.getInstance());
                showLoading(true);
                PosHelper.getRcash();
            }
        });
        //上传按钮
        btnUpload = (Button) contentView.findViewById(R.id.btn_func_upload);
        btnUpload.setOnClickListener((View view) ->{
            if (!isFastClick()) {
                // Asks SelfPosHelper to upload the log info. Nothing on this screen waits for the
                // result.
                SelfPosHelper.getUpLoadLogInfo();
            }

        });
        //退出按钮
        btnExit = (Button) contentView.findViewById(R.id.btn_func_exit);
        btnExit.setOnClickListener((View view) ->{
            if (!isFastClick()) {
                exit(getActivity());
            }
        });
        // Builds both popups once per view creation; the click handlers above only use them when
        // clicked.
        initPopWindow();
        initPopNumberWindow();
    }


    //-------------------------------------------------------------
    //----------------------  接收日报查询数据  -----------------------
    //-------------------------------------------------------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(HttpResultBean event) throws Exception {
        // While the fragment is hidden it returns at once, so a reply is acted on only while this
        // screen is visible.
        if(isHidden()){return;} //隐藏的不接收消息

        LogUtils.i(StringOut.addNT("选择首页 页面  eventbus 接收到信息  " + event.toString()));
        int tag = event.getTag();
        // A failed event hides the loading view and shows the event object's text. Tags other than
        // the report query fall through the switch and are ignored.
        if (event.isTrue()) {
            switch (tag) {
                case ConstManager.TAG_HTTP_RCASH_SELECT://获取日报
                    showLoading(false);
                    JsonObject jsonObject = (JsonObject) event.getObject();
                    // p_code 0 means the report succeeded; any other code shows p_message and
                    // keeps the old lists.
                    int code = jsonObject.get("p_code").getAsInt();
                    if (0 == code) {
                        // 获取结果
                        storeName = jsonObject.get("p_storename").getAsString();
                        salesrepNname = jsonObject.get("p_cashiername").getAsString();

                        // The three arrays are read by the same index, so totPos and totActual
                        // must have at least as many entries as paywaynames.
                        JsonArray paywaynames = jsonObject.get("p_paywayname").getAsJsonArray();
                        JsonArray totPos = jsonObject.get("p_tot_pos").getAsJsonArray();
                        JsonArray totActual = jsonObject.get("p_tot_actual").getAsJsonArray();
                        // New lists replace the old ones. showPopWindow builds its adapters from
                        // whatever lists these fields hold when it runs.
                        types = new ArrayList<String>();
                        times = new ArrayList<Integer>();
                        prices = new ArrayList<Double>();

                        for (int i = 0; i < paywaynames.size(); i++) {
                            types.add(paywaynames.get(i).getAsString());
                            times.add(totPos.get(i).getAsInt());
                            prices.add(totActual.get(i).getAsDouble());
                        }

                        // Totals restart from zero on every reply. For example, counts 3 and 2
                        // with amounts 10.5 and 4.0 give allTime 5 and allPrices 14.5.
                        allTime = 0;
                        allPrices = 0;
                        for (int i = 0; i < types.size(); i++) {
                            allTime += times.get(i);
                            allPrices += prices.get(i);
                        }
                        //显示日报
                        showPopWindow();
                    } else {
                        ToastUtils.showLong("获取日报错误！" + jsonObject.get("p_message")
                                .getAsString());
                    }
                    break;
            }
        } else {
            showLoading(false);
            ToastUtils.showLong("查询失败！" + event.getObject().toString());
        }
    }


    //-------------------------------------------------------------
    //--------------------------  重打最后一笔小票  --------------------
    //-------------------------------------------------------------
    private void printLastBill() {

        // An empty last-bill id, with no receipt saved yet, shows the error toast instead of
        // trying to read a bill.
        String billno = Config.getLastBillId();//先获取流水号
        LogUtils.i("最后一笔小票 流水号:"+billno);

        if (!StringUtils.isEmpty(billno)) {
            printBillAgain(billno);
        } else {
            ToastUtils.showLong(R.string.title_func_error_message);
        }
    }

    public void printBillAgain(String billno) {
        // BillUtil.readBill returns the stored receipt JSON for that bill number; an empty result
        // means the bill is unknown and gives the not-found toast.
        String json = BillUtil.readBill(billno);
        if (!StringUtils.isEmpty(json)) {
            LogUtils.d("json="+json);

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = false;

                // The stored trade can be printed in two forms: with item-sale lines, or with
                // receiptLines for a picture receipt. A trade with neither counts as not found.
                TradeBean tradeBean = GsonUtil.fromJson(json, TradeBean.class);
                if (tradeBean != null && tradeBean.getItemsale().size() > 0) {
                    //将json转换为com.selvelio.cclselfpos.entity.TradeBean 类打印
                    if (!Global.Z5Flag){
                        Bitmap image = BitmapFactory.decodeResource(this.getResources(), R.drawable.jnr_logo,options);
                        PrintUtil.printReceiptAgain(image, tradeBean);
                    }else{
                        Bitmap image = BitmapFactory.decodeResource(this.getResources(), R.drawable.jnr_logo,options);
                        PrintUtil.printReceiptAgain(image, tradeBean);
                    }
                    // Printer status is checked right after each reprint, so paper or cover
                    // problems appear at once.
                    getPrintStatus();
                }else if (tradeBean != null && tradeBean.getReceiptLines() != null && tradeBean.getReceiptLines().size() > 0) {
                    //代表是图片打印小票
                    Bitmap prnLogoBmp = BitmapFactory.decodeResource(this.getResources(),R.drawable.jnr_logo,options);
                    PrintUtil.printReceiptAgain(prnLogoBmp, tradeBean);
                    getPrintStatus();
                }else {
                    ToastUtils.showLong(R.string.title_func_not_found_message);
                }

            } catch (Exception e) {
                // Any failure while parsing or printing is caught here and its message shown as a
                // toast, so the screen keeps running.
                e.printStackTrace();
                ToastUtils.showLong(e.getMessage());
            }
        } else {
            ToastUtils.showLong(R.string.title_func_not_found_message);
        }
    }

    /**
     * 检测打印头状态
     */
    private void getPrintStatus() {
        String msg = "";
        // Status code 0 means normal and shows nothing. Codes -1 to 8 each get their own text, and
        // a code outside that range leaves msg empty.
        int iRet = PrintUtil.getPrintEndStatus();
        switch (iRet) {
            case -1:
                msg = "异常";
                break;
            case 0:
                msg = "正常";
                break;
            case 1:
                msg = "打印机未连接或未上电";
                break;
            case 2:
                msg = "打印机和调用库不匹配";
                break;
            case 3:
                msg = "打印头打开";
                break;
            case 4:
                msg = "切刀未复位";
                break;
            case 5:
                msg = "打印头过热";
                break;
            case 6:
                msg = "黑标错误";
                break;
            case 7:
                msg = "纸尽";
                break;
            case 8:
                msg = "纸将尽";
                break;
            default:
                break;
        }
        // Any non-zero status opens a dialog. For example 7 shows the paper-out text, while an
        // unlisted code such as 9 opens the dialog with an empty message.
        if (iRet != 0) {
            SYSDiaLogUtils.showInfoDialog(mActivity,"提示", msg, "确定", false);
        }
    }

    /**
     * Formats today as year-month-day and parses it back, which drops the time of day and returns
     * local midnight of today in epoch milliseconds.
     */
    private long currentDay() throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = simpleDateFormat.format(new Date());
        Date date = simpleDateFormat.parse(dateString);
        return date.getTime();
    }

    /**
     * Turns epoch milliseconds into a local year-month-day hour:minute:second string.
     */
    private String time2String(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date(time));
    }

    /**
     * 完全退出应用程序
     */
    private void exit(Context context) {
        // Hands the exit to ActivityUtils.AppExit with the given context.
        ActivityUtils.getInstance().AppExit(context);
    }

    //-------------------------------------------------------------
    //--------------------------  输入小票号PopWindow  ----------------
    //-------------------------------------------------------------
    EditText edtNumber_input;
    /**
     * Builds the full-screen popup where a receipt number is typed, on the on-screen LoginView
     * keypad or with the Enter key, to reprint that bill.
     */
    private void initPopNumberWindow() {

        Activity activity = getActivity();
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_number_view, null, false);
        // The last constructor argument makes the popup focusable, which the EditText needs to
        // take input and the soft keyboard.
        popupWindowNumber = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        //设置弹出窗体是否可点击
        popupWindowNumber.setTouchable(true);
        //设置焦点
        popupWindowNumber.setFocusable(true);
        //设置点击外部消失
        popupWindowNumber.setOutsideTouchable(true);
        //动画
        popupWindowNumber.setAnimationStyle(android.R.style.Animation_InputMethod);

        //设置背景
        popupWindowNumber.setBackgroundDrawable(new ColorDrawable(0));

        //设置弹出键盘模式
        popupWindowNumber.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Caption, subcaption and hint come from string resources each time the popup is built.
        String strMsg = getResources().getString(R.string.title_func_number_caption);
        tvNumber_caption = (TextView) view.findViewById(R.id.tv_number_caption);
        tvNumber_caption.setText(strMsg);

        strMsg = getResources().getString(R.string.title_func_number_subcaption);
        tvNumber_subcaption = (TextView) view.findViewById(R.id.tv_number_subcaption);
        tvNumber_subcaption.setText(strMsg);

        // 输入小票号码
        strMsg = getResources().getString(R.string.title_func_number_hint);
        edtNumber_input = (EditText) view.findViewById(R.id.edt_number_input);
        edtNumber_input.setHint(strMsg);

        // Returns false, so the key event also gets its normal handling after the check.
        edtNumber_input.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // 如果执行的是回车键
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // The number is trimmed, so a value made only of spaces counts as empty and
                    // shows the subcaption text as a prompt.
                    String billno = edtNumber_input.getText().toString().trim();
                    if (!StringUtils.isTrimEmpty(billno)){
                        // Closes the popup and hides the keyboard before printing, so any printer
                        // status dialog is not covered by the popup.
                        popWindowdismiss(); //关闭
                        printBillAgain(billno);
                    }else{
                        ToastUtils.showLong(R.string.title_func_number_subcaption);
                    }
                }
                return false;
            }
        });

        //清空号码
        view.findViewById(R.id.btn_clear).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFastClick()){
                    edtNumber_input.setText("");
                }
            }
        });

        // The outer full-screen layout acts as the backdrop: a tap outside the inner panel closes
        // the popup.
        ConstraintLayout numberLayout = (ConstraintLayout) view.findViewById(R.id.popup_number_view);
        numberLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFastClick()) {  //防止连续点击
                    popWindowdismiss();//点击消失,
                }
            }
        });

        //线性布局 阻止点击穿透的
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.popup_number_linear_view);
        // An empty click handler consumes taps on the inner panel so they do not reach the outer
        // layout and close the popup.
        linearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        //关闭;
        btnNumber_close = (ImageView) linearLayout.findViewById(R.id.btn_number_close);
        btnNumber_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFastClick()) {  //防止连续点击
                    popWindowdismiss();//点击消失,
                }
            }
        });

        // The LoginView keypad is bound to the number field with both init and attachTo; its
        // confirm button is wired below.
        LoginView loginView = (LoginView) view.findViewById(R.id.userLoginView);
        loginView.init(edtNumber_input);//绑定小票号输入框
        loginView.attachTo(edtNumber_input);
        //软键盘确认键，执行打印小票
        loginView.findViewById(R.id.btn_NumberYes).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the Enter key: a non-empty number closes the popup and reprints, an
                // empty one shows the prompt.
                if (!isFastClick()) {  //防止连续点击
                    String billno = edtNumber_input.getText().toString().trim();
                    if (!StringUtils.isTrimEmpty(billno)){
                        // 点击输入小票号键盘确认后，关闭键盘和当下的PopWindow
                        popWindowdismiss(); //点击消失
                        printBillAgain(billno);
                    }else{
                        ToastUtils.showLong(R.string.title_func_number_subcaption);
                    }
                   }
            }
        });
    } // end 输入小票号PopWindow


    /**
     * Builds the report popup once: a backdrop that closes it, a panel that consumes taps, a close
     * button, the three list columns and the header and total labels.
     */
    private void initPopWindow() {
        Activity activity = getActivity();
        View rcashView = LayoutInflater.from(activity).inflate(R.layout.popup_rcash_dialog,null);  //对账弹出
        // Unlike the number popup, focusability is not set in the constructor but by setFocusable
        // just below.
        popWindow = new PopupWindow(rcashView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        popWindow.setTouchable(true);  //设置弹出窗体是否可点击
        popWindow.setFocusable(true); //设置焦点
        popWindow.setOutsideTouchable(true);  //设置点击外部消失
        popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        // A background drawable is set so that outside touches can close the popup.
        popWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));  //设置背景


        //阻止点击穿透的
        LinearLayout llRcash = (LinearLayout) rcashView.findViewById(R.id.linearlayout1);
        // Consumes taps inside the report panel so only taps on the backdrop around it close the
        // popup.
        llRcash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        ConstraintLayout couponconstraintLayout = (ConstraintLayout) rcashView.findViewById(R.id.popup_rcash_dialog_view);
        couponconstraintLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFastClick()) {  //防止连续点击
                    popWindowdismiss();//点击消失
                }
            }
        });

        //关闭用
        Button btnClose = (Button) rcashView.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFastClick()) {  //防止连续点击
                    popWindowdismiss();//点击消失
                }
            }
        });

        // The three list columns that showPopWindow fills from types, times and prices.
        lv1 = (ListView) rcashView.findViewById(R.id.lv_type);
        lv2 = (ListView) rcashView.findViewById(R.id.lv_times);
        lv3 = (ListView) rcashView.findViewById(R.id.lv_prices);

        tvDate = (TextView) rcashView.findViewById(R.id.tv_date);
        tvStoreName = (TextView) rcashView.findViewById(R.id.tv_store_name);
        tvSaleman = (TextView) rcashView.findViewById(R.id.tv_saleman);
        tvAllTimes = (TextView) rcashView.findViewById(R.id.tv_all_times);
        tvAllPrices = (TextView) rcashView.findViewById(R.id.tv_all_prices);
    }

    /**
     * Totals over all payment ways, worked out in onReceiveEvent and shown on the report popup.
     */
    int allTime = 0;
    double allPrices = 0;

    /**
     * 弹出PopWindow
     */
    private void showPopWindow() {
        // Closes whichever popup is open, and the keyboard, so the report popup always opens with
        // nothing on top of it.
        popWindowdismiss();
        if (!popWindow.isShowing()) {
            try {
                ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_list_item_1, types);
                lv1.setAdapter(adapter1);

                ArrayAdapter<Integer> adapter2 = new ArrayAdapter<Integer>(getActivity(),
                        android.R.layout.simple_list_item_1, times);
                lv2.setAdapter(adapter2);

                ArrayAdapter<Double> adapter3 = new ArrayAdapter<Double>(getActivity(),
                        android.R.layout.simple_list_item_1, prices);
                lv3.setAdapter(adapter3);

                // The date label shows today as two-digit year, month and day with no separators.
                Format df = new SimpleDateFormat("yyMMdd");

                tvDate.setText("日期：" + df.format(new Date()));
                tvStoreName.setText("门店：" + storeName);
                tvSaleman.setText("收银员：" + salesrepNname);
                tvAllTimes.setText("总次数：" + allTime);
                // Total amount is shown with two decimals: 14.5 shows as 14.50.
                tvAllPrices.setText(String.format("总金额：%1$.2f", allPrices));

                popWindow.showAtLocation(btnCheckout, Gravity.CENTER, 0, 0);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                LogUtils.e(e.getMessage());
                ToastUtils.showLong(e.getMessage());
            }

        }
    }

    /**
     * 移除Pop显示
     */
    private void popWindowdismiss() {
        // The keyboard is hidden first because the number popup may have raised it. Each popup is
        // dismissed only if it exists and is showing.
        KeyboardUtils.hideSoftInput(edtNumber_input);// 隐藏键盘
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
        if (popupWindowNumber != null && popupWindowNumber.isShowing()) {
            popupWindowNumber.dismiss();
        }
    }

    /**
     * isShown is false when the view or an ancestor is not visible, so the view is set visible
     * only then. Hiding sets GONE every time.
     */
    private void showLoading(boolean blShow) {
        if (blShow) {
            if (!viewLoading.isShown()) {
                viewLoading.setVisibility(View.VISIBLE);
            }
            LogUtils.d("showLoading-show");
        } else {
            viewLoading.setVisibility(View.GONE);
            LogUtils.d("showLoading-gone");
        }
    }


    @Override
    public void doBusiness() {

    }

    @Override
    public void onWidgetClick(View view) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and removing in onStop limits report replies to the time the
        // fragment is started.
        EventbusUtil.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventbusUtil.unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
