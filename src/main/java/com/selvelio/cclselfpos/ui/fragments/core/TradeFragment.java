/*
 * Runs the portrait self-checkout shopping screen. Scanned or typed barcodes, the per-line plus,
 * minus and delete buttons, and member lookups all become requests through PosHelper. The replies
 * arrive as EventBus HttpResultBean events, which rebuild the cart held in the TradeBean singleton
 * and redraw the totals. Every commodity request carries the whole cart with its updated
 * quantities, so the reply, not the local edit, fills the list. The blReadEvent gate, together
 * with Global.ProcessFlag, keeps a second scan from starting while one is in flight. A two-minute
 * countdown, restarted by most user actions, resets the trade and returns home when it runs out.
 */
package com.selvelio.cclselfpos.ui.fragments.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvelio.cclselfpos.R;
import com.selvelio.cclselfpos.activities.MainActivity;
import com.selvelio.cclselfpos.adapters.ItemViewAdapter;
import com.selvelio.cclselfpos.base.BaseFragment;
import com.selvelio.cclselfpos.base.IFragmentCallback;
import com.selvelio.cclselfpos.data.ConstManager;
import com.selvelio.cclselfpos.data.Global;
import com.selvelio.cclselfpos.device.printer.PrintUtil;
import com.selvelio.cclselfpos.device.sound.SoundPlayUtil;
import com.selvelio.cclselfpos.entity.GoodsBean;
import com.selvelio.cclselfpos.entity.HttpResultBean;
import com.selvelio.cclselfpos.entity.SaleBean;
import com.selvelio.cclselfpos.entity.SalesRepid;
import com.selvelio.cclselfpos.entity.TradeBean;
import com.selvelio.cclselfpos.entity.VipBean;
import com.selvelio.cclselfpos.greendao.TradeHelper;
import com.selvelio.cclselfpos.http.PosHelper;
import com.selvelio.cclselfpos.ui.dialogs.DialogHelper;
import com.selvelio.cclselfpos.ui.dialogs.InfoDialog;
import com.selvelio.cclselfpos.utils.BillUtil;
import com.selvelio.cclselfpos.utils.EventbusUtil;
import com.selvelio.cclselfpos.utils.GsonUtil;
import com.selvelio.cclselfpos.utils.LoginView;
import com.selvelio.cclselfpos.utils.MathUtil;
import com.selvelio.cclselfpos.utils.MySpinner;
import com.selvelio.dialogutilslibrary.SYSDiaLogUtils;
import com.selvelio.utilcode.util.KeyboardUtils;
import com.selvelio.utilcode.util.LogUtils;
import com.selvelio.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter.OnItemChildClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 竖屏购物页面
 */

public class TradeFragment extends BaseFragment implements OnClickListener {
    private final static String TAG = "TradeFragment";

    /**
     * Countdown length in seconds: 2 * 60 = 120. The timer below therefore runs for 120000 ms, and
     * the return button's label starts at 120.
     */
    private static final long TOTAL_TIME = 2 * 60;
    /**
     * Tick interval in seconds. It is multiplied by 1000 for the CountDownTimer, so the return
     * button's label is rewritten once per second.
     */
    private static final long ONECE_TIME = 1;
    /**
     * Holds the instance most recently created by newInstance, so other code can reach this
     * fragment without a reference to it.
     */
    public static TradeFragment tradeFragment = null;
    /**
     * Barcode handed in from outside this class. onHiddenChanged queries it when the page is shown
     * and then clears it, so each value is used at most once.
     */
    public static String mainBarcode = "";

    /**
     * Single-thread executor created lazily in initData and shut down in onDestroy.
     */
    private ExecutorService executorService;

    /**
     * The hosting activity, cast in initView. CallBack with a ConstManager fragment id switches
     * pages, for example to home, to the payment choice or to the function page.
     */
    private IFragmentCallback mCallback;

    /**
     * Full-screen loading overlay toggled by showLoading while a request is outstanding.
     */
    private View viewLoading;

    private LinearLayout llVip;
    private TextView tvVipLevel;
    private TextView tvVipScore;
    private TextView tvSumQty;
    private TextView tvPayAmount;
    private RecyclerView mRecyclerView;
    private Button btn_vip;
    private Button btnReturn;
    private Button btnPay;
    private Button btnSearch;
    private EditText edtInput;
    private ImageView imgVip;
    private MySpinner spCashier;
    private EditText etRemark;
    private LinearLayout llZhengdan;
    private TextView tvZhengdan;
    private ItemViewAdapter mItemViewAdapter;
    private String strTimeFormat;
    private ImageView imgLogo;

    /**
     * Timestamps of the last five taps on the logo, oldest first. It is null until the first tap
     * and is set back to null after a completed five-tap sequence.
     */
    Long[] mHits = null;

    /* popupwindow--number-start */
    private PopupWindow popupWindowNumber = null;
    /**
     * Remark popup built from the same layout as the barcode popup; it is shown by inputRemark.
     */
    private PopupWindow popupWindowRemark = null;

    private TextView tvNumber_caption;
    private TextView tvNumber_subcaption;
    private EditText edtNumber_input1;
    private EditText edtNumber_input2;
    private ImageView btnNumber_close;
    /* popupwindow--number-end */

    /* popupwindow--vip-start */
    private PopupWindow popWindowVip = null;
    private ImageView btnVip_close;
    private TextView tvName;
    private TextView tvCardno;
    private TextView tvScore;
    private TextView tvLevel;
    private TextView tvZhekou;
    private LinearLayout viplinearLayout;
    /* popupwindow--vip-end */

    /* popupwindow--login-start */
    private PopupWindow popWindowLogin;
    private EditText etEmail;
    private EditText etPassword;
    /* popupwindow--login-end */

    private boolean blReadEvent = true;
    /**
     * Row of the cart line last touched or added. The adapter's update listener shows the new-item
     * marker on this row, and the commodity reply scrolls to it. A value of -1 means no row is
     * known yet.
     */
    private int current_rowindex = -1;
    /**
     * At most one info dialog exists at a time. showInfoDialog reuses it while it is visible, and
     * the dialog's button sets this field back to null.
     */
    private InfoDialog infoDialog = null;
    /**
     * False only between two steps: the spinner being reset to the order-wide cashier, and the
     * selection callback that this reset triggers. Keeping it false in that window stops the
     * callback from counting as a new per-line choice.
     */
    boolean changeFLag = true;

    public TradeFragment() {
    }

    /**
     * Creates the fragment with an empty argument bundle and records it in the static
     * tradeFragment field.
     */
    public static TradeFragment newInstance() {
        Bundle args = new Bundle();
        TradeFragment fragment = new TradeFragment();
        fragment.setArguments(args);
        tradeFragment = fragment;
        return fragment;
    }

    @Override
    public void initData(Bundle bundle) {
        // The executor is created only once, even if initData runs again on the same instance.
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_trade;
    }

    @Override
    public void initView(final Bundle savedInstanceState, final View contentView) {
        // Registers with EventBus first, so scanner codes and HTTP results reach onReceiveScancode
        // and onReceiveEvent. The activity must implement IFragmentCallback, or the cast on the
        // next line throws ClassCastException.
        EventbusUtil.register(this);
        mCallback = (IFragmentCallback) getActivity();
        viewLoading = contentView.findViewById(R.id.gif_trade_loading);
        // Setting a click listener, even a null one, makes the overlay clickable. While it is
        // visible it absorbs taps aimed at the buttons beneath.
        viewLoading.setOnClickListener(null);
        llVip = contentView.findViewById(R.id.ll_vip);
        tvVipLevel = contentView.findViewById(R.id.tv_vip_info_level);
        tvVipScore = contentView.findViewById(R.id.tv_vip_info_score);
        llZhengdan = contentView.findViewById(R.id.ll_zhengdan);
        tvZhengdan = contentView.findViewById(R.id.tv_zhengdan);
        tvSumQty = contentView.findViewById(R.id.tv_trade_qty);
        tvPayAmount = contentView.findViewById(R.id.tv_trade_payamount);
        btn_vip = contentView.findViewById(R.id.btn_vip);
        btn_vip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }
                // The countdown pauses while the member input dialog is open. It restarts when the
                // member reply is handled, or when a popup is closed with a restart.
                StopTimer();
                DialogHelper.showInputDialog("inputVip");
            }
        });
        btnReturn = contentView.findViewById(R.id.menu_btn_trade_return);
        btnReturn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }
                // Cancelling goes through a confirmation dialog; see tradeCancel.
                tradeCancel();
            }
        });
        // The return button's label is a format string filled with the remaining seconds. It
        // starts at 120 and onTick rewrites it each second.
        strTimeFormat = getResources().getString(R.string.title_trade_btn_return);
        btnReturn.setText(String.format(strTimeFormat, TOTAL_TIME));

        imgLogo = contentView.findViewById(R.id.img_ccl_logo);
        imgLogo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHits == null) {
                    mHits = new Long[5];
                }
                // The password field is cleared on every logo tap, so the login popup never opens
                // with an earlier password still filled in.
                etPassword.setText("");
                // Shifts the window left by one slot and stores this tap at the end. Example: taps
                // at 0, 200, 400, 600 and 800 ms leave mHits[0] = 0, and 800 - 0 <= 1000, so the
                // fifth tap fires. A slower sequence keeps sliding until five taps fit within one
                // second.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                if (mHits[0] != null && SystemClock.uptimeMillis() - mHits[0] <= 1000) {
                    // Clearing the array means the next attempt needs five fresh taps.
                    mHits = null;
                    // The settings login is refused while the cart still holds items; an info
                    // dialog asks to remove them first.
                    if (TradeBean.getInstance().getItemsale().size() > 0) {
                        // 自定义对话框
                        showInfoDialog("友情提示", "请先删除商品后连点进入设置界面");
                    } else {
                        popWindowLogin.showAtLocation(btnPay, Gravity.CENTER, 0, 0);
                    }
                }
            }
        });

        btnPay = contentView.findViewById(R.id.menu_btn_trade_pay);
        btnPay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Global.ProcessFlag stays set while a member or commodity request has not
                // returned. Payment is blocked until onReceiveEvent clears the flag.
                if (Global.ProcessFlag) {
                    LogUtils.d("会员查询或商品查询未返回屏蔽点击付款按钮事件");
                    return;
                }
                if (!isFastClick()) {
                    LogUtils.d("购物页竖屏点击完成付款按钮");
                    // tradePay runs only when MathUtil.compare accepts the order amount against
                    // zero; otherwise an error dialog is shown. tradePay also requires a non-empty
                    // cart and an amount above zero on its own.
                    if (MathUtil.compare(TradeBean.getInstance().getAmount(), 0.0d))
                        tradePay();
                    else
                        SYSDiaLogUtils.showErrorDialog(getActivity(), "", "对不起，金额大于0才能付款！", "我知道了", false);
                }

            }
        });
        btnSearch = contentView.findViewById(R.id.menu_btn_trade_search);
        btnSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }
                // The search button and the input field below behave the same way: both stop the
                // countdown and open the shared barcode input dialog from DialogHelper.
                StopTimer();
                DialogHelper.showInputDialog("inputBarcode");
            }
        });

        edtInput = contentView.findViewById(R.id.edt_trade_input);
        edtInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }
                StopTimer();
                DialogHelper.showInputDialog("inputBarcode");
            }
        });

        imgVip = contentView.findViewById(R.id.img_trade_vip);
        imgVip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }
                showVip();
            }
        });

        // The member icon starts hidden when the trade has no member card number. onHiddenChanged
        // and the member reply make it visible again.
        if (StringUtils.isTrimEmpty(TradeBean.getInstance().getItemvip().getCardnodt())) {
            imgVip.setVisibility(View.INVISIBLE);
        }

        spCashier = contentView.findViewById(R.id.sp_cashier);
        spCashier.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Order-wide choice. While no cashier has been picked ("-1") or the cart is empty,
                // the selection becomes the order's cashier. It is stored in TradeBean and bound
                // to every cart line, by barcode, in Global.saleItemBind. Position 0 is the
                // placeholder entry, so its name is kept empty.
                if (Global.selectCashierId.equals("-1") || TradeBean.getInstance().getItemsale().size() == 0) {
                    Global.selectCashierId = Global.cashierIds[position];
                    Global.selectCashierName = position == 0 ? "" : Global.cashierNames[position];
                    SalesRepid sale = new SalesRepid();
                    sale.setId(Global.selectCashierId);
                    sale.setName(Global.selectCashierName);
                    Global.selectCashier = sale;
                    TradeBean.getInstance().setSalesrepId(Global.selectCashierId);

                    List<SaleBean> itemsSale = TradeBean.getInstance().getItemsale();
                    for (SaleBean item : itemsSale) {
                        Global.saleItemBind.put(item.getBarcode(), Global.selectCashier);
                    }
                    for (SaleBean item : itemsSale) {
                        item.setSelectName(Global.selectCashier);
                    }
                    refreshTotal();

                } else {
                    // Per-line choice. When the adapter has a valid selected row, the chosen
                    // cashier is bound only to lines whose barcode matches that row. The spinner
                    // is then reset to the order-wide cashier. changeFLag is cleared first, so the
                    // callback from setSelection lands in the else branch below, which restores
                    // the flag instead of binding again.
                    if (mItemViewAdapter.getthisPosition() >= 0 && mItemViewAdapter.getthisPosition() < TradeBean.getInstance().getItemsale().size() && changeFLag) {
                        SalesRepid sale = new SalesRepid();
                        sale.setId(Global.cashierIds[position]);
                        sale.setName(Global.cashierNames[position]);
                        Global.saleItemBind.put(TradeBean.getInstance().getItemsale().get(mItemViewAdapter.getthisPosition()).getBarcode(), sale);
                        List<SaleBean> itemsSale = TradeBean.getInstance().getItemsale();
                        for (SaleBean item : itemsSale) {
                            if (TradeBean.getInstance().getItemsale().get(mItemViewAdapter.getthisPosition()).getBarcode().equals(item.getBarcode())) {
                                item.setSelectName(sale);
                            }
                        }
                        refreshTotal();
                        // Finds the index of the order-wide cashier so the spinner shows that
                        // cashier again after a per-line assignment.
                        for (int i = 0; i < Global.cashierIds.length; i++) {
                            if (Global.cashierIds[i].equals(Global.selectCashierId)) {
                                changeFLag = false;
                                spCashier.setSelection(i);
                                return;
                            }
                        }

                    } else {
                        if (!changeFLag) {
                            changeFLag = true;
                        }
                    }
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spCashier.setOnClickListener(new MySpinner.OnClickListener() {
            @Override
            public void onClick() {
                // If the cashier list holds at most the placeholder entry, it is fetched from the
                // server. The TAG_HTTP_CASHIER_SELECT reply then fills the arrays and opens the
                // dropdown. Otherwise the cached names are bound and the dropdown opens at once.
                if (Global.cashierIds.length < 2 || Global.cashierNames.length < 2) {
                    showLoading(true);
                    PosHelper.getCashier();
                } else {
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, Global.cashierNames);//创建一个数组适配器
                    spCashier.setAdapter(adapter);
                    spCashier.performClick();
                }

            }
        });

        etRemark = contentView.findViewById(R.id.et_remark);
        // KeyboardUtils.hideSystemSofeKeyboard is applied to the remark field. Taps on the field
        // open the remark popup, where input goes through that popup's LoginView.
        KeyboardUtils.hideSystemSofeKeyboard(getContext(), etRemark);
        etRemark.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputRemark();
            }
        });


        //购物车列表
        initRecyclerCommodity(contentView);

        //初始化弹出窗口
        initPopNumberWindow();//数量
        // initPopRemarkWindow runs after initPopNumberWindow and reassigns tvNumber_caption,
        // tvNumber_subcaption and btnNumber_close. From this point those fields refer to the
        // remark popup's views.
        initPopRemarkWindow();//备注
        initPopWindow();//会员
        initPopWindowLogin();//登录

    }

    /**
     * 购物车列表
     */
    private void initRecyclerCommodity(View contentView) {
        mRecyclerView = contentView.findViewById(R.id.recycler_trade);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity,
                LinearLayoutManager.VERTICAL, false));
        // The adapter is given TradeBean's sale list. refreshTotal and the tag-0 event call
        // notifyDataSetChanged after the cart changes.
        mItemViewAdapter = new ItemViewAdapter(R.layout.recycler_trade_item_view,
                TradeBean.getInstance().getItemsale());
        mItemViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Marks the tapped row as selected. The cashier spinner reads it back through
                // getthisPosition to bind a cashier to that line.
                mItemViewAdapter.setThisPosition(position);
                mItemViewAdapter.notifyDataSetChanged();
            }
        });
        mItemViewAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                SoundPlayUtil.getInstance().play(9);
                TextView tvQty, tvDesAmount;
                LinearLayout llYouhui;
                // A child click can arrive for a position that no longer exists after the cart
                // shrank; such clicks are ignored.
                if (position >= TradeBean.getInstance().getItemsale().size()) {
                    return;
                }
                // Any row button restarts the countdown and makes this row the one marked as new.
                StartTimer();
                current_rowindex = position;
                tvQty = (TextView) adapter.getViewByPosition(mRecyclerView, position, R.id.tv_qty);
                tvDesAmount = (TextView) adapter.getViewByPosition(mRecyclerView, position, R.id.tv_desamount);
                llYouhui = (LinearLayout) adapter.getViewByPosition(mRecyclerView, position, R.id.ll_youhui);

                SaleBean goodsEntity = TradeBean.getInstance().getItemsale().get(position);
                double qty = goodsEntity.getQty();
                double amount = goodsEntity.getAmount();
                double udprice = goodsEntity.getFinalprice();

                switch (view.getId()) {
                    case R.id.ll_sale_item:
                        llYouhui.setVisibility(View.VISIBLE);
                        break;
                    case R.id.btn_item_plus:
                        // Plus and minus show the loading overlay. It is hidden by the commodity
                        // reply, or by the error paths in itemPlus and itemMinus.
                        showLoading(true);
                        itemPlus(goodsEntity.getBarcode());
                        break;
                    case R.id.btn_item_minus:
                        showLoading(true);
                        itemMinus(goodsEntity.getBarcode());
                        break;
                    case R.id.btn_item_delete:
                        showLoading(true);
                        // Delete forces the quantity to 1, so itemMinus drops the whole line
                        // instead of lowering it by one.
                        goodsEntity.setQty(1);
                        itemMinus(goodsEntity.getBarcode());
                        break;
                    default:
                        break;
                }
            }
        });

        mItemViewAdapter.setOnItemUpdateListener(new ItemViewAdapter.OnItemUpdateListener() {
            @Override
            public void onItemUpdate(BaseViewHolder holder, int position) {
                // Shows the new-item marker only on the row recorded in current_rowindex.
                if (current_rowindex == position) {
                    ImageView imgNew = holder.getView(R.id.img_itemnew);
                    imgNew.setVisibility(View.VISIBLE);
                }
            }
        });
        mRecyclerView.setAdapter(mItemViewAdapter);
    }

    /**
     * 条码输入窗口
     */
    private void initPopNumberWindow() {
        View viewNumber = LayoutInflater.from(getActivity()).inflate(R.layout.popup_number_view, null, false);
        // Full-screen, focusable popup, so it receives key input. The resize soft-input mode lets
        // its content shrink when a keyboard appears.
        popupWindowNumber = new PopupWindow(viewNumber, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindowNumber.setTouchable(true);
        popupWindowNumber.setFocusable(true);
        popupWindowNumber.setOutsideTouchable(true);
        popupWindowNumber.setAnimationStyle(android.R.style.Animation_InputMethod);

        popupWindowNumber.setBackgroundDrawable(new ColorDrawable(0));
        popupWindowNumber.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Caption, subcaption and hint come from string resources.
        String strMsg = getResources().getString(R.string.title_trade_number_caption);
        tvNumber_caption = viewNumber.findViewById(R.id.tv_number_caption);
        tvNumber_caption.setText(strMsg);

        strMsg = getResources().getString(R.string.title_trade_number_subcaption);
        tvNumber_subcaption = viewNumber.findViewById(R.id.tv_number_subcaption);
        tvNumber_subcaption.setText(strMsg);

        strMsg = getResources().getString(R.string.title_trade_number_hint);
        edtNumber_input1 = viewNumber.findViewById(R.id.edt_number_input);
        edtNumber_input1.setHint(strMsg);

        InputFilter filter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {

                // The check uses the text already in the field, not the incoming source. Once the
                // field holds more than 30 characters, further input is replaced by nothing. A
                // source equal to the string "#" is also dropped, so that character never enters
                // the barcode.
                int length = edtNumber_input1.length();
                if (length > 30) {
                    return "";
                }
                if ("#".equals(source)) {
                    return "";
                }
                return source;
            }
        };
        edtNumber_input1.setFilters(new InputFilter[]{filter});
        edtNumber_input1.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter, from a keyboard or a scanner, submits like the confirm button. Returning
                // false leaves the key event to other handlers.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    StartTimer();
                    String barcode = edtNumber_input1.getText().toString().trim();
                    if (!StringUtils.isTrimEmpty(barcode)) {
                        edtInput.setText("");
                        // The popup closes without a second timer restart, because StartTimer
                        // already ran above. A blank entry only hides the overlay.
                        popWindowdismiss(false);
                        queryCommodity(barcode);
                    } else {
                        showLoading(false);
                    }
                }
                return false;
            }
        });

        // Clears the typed code without closing the popup.
        viewNumber.findViewById(R.id.btn_clear).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }
                edtNumber_input1.setText("");
            }
        });

        // Tapping the dimmed area around the panel closes the popup and restarts the countdown.
        // The panel's own empty listener below consumes taps on the panel, so they never reach
        // this handler.
        ConstraintLayout linearLayout = viewNumber.findViewById(R.id.popup_number_view);
        linearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }
                popWindowdismiss(true);
            }
        });

        LinearLayout linearLayout1 = viewNumber.findViewById(R.id.popup_number_linear_view);
        linearLayout1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        //设置关闭按钮事件
        btnNumber_close = linearLayout1.findViewById(R.id.btn_number_close);
        btnNumber_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }

                popWindowdismiss(true);
            }
        });

        // The LoginView is initialised with the barcode field and attached to it. Its
        // btn_NumberYes button submits the same way as Enter above.
        LoginView _loginView = viewNumber.findViewById(R.id.userLoginView);
        _loginView.init(edtNumber_input1);
        _loginView.attachTo(edtNumber_input1);

        _loginView.findViewById(R.id.btn_NumberYes).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }
                StartTimer();
                String barcode = edtNumber_input1.getText().toString().trim();
                if (!StringUtils.isTrimEmpty(barcode)) {
                    edtInput.setText("");
                    popWindowdismiss(false);
                    queryCommodity(barcode);
                } else {
                    showLoading(false);
                }

            }
        });

    }

    /**
     * 备注输入窗口
     */
    private void initPopRemarkWindow() {
        // Built from the same layout as the barcode popup, with the caption, subcaption and hint
        // replaced for remark entry.
        View viewNumber = LayoutInflater.from(getActivity()).inflate(R.layout.popup_number_view, null, false);
        popupWindowRemark = new PopupWindow(viewNumber, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindowRemark.setTouchable(true);
        popupWindowRemark.setFocusable(true);
        popupWindowRemark.setOutsideTouchable(true);
        popupWindowRemark.setAnimationStyle(android.R.style.Animation_InputMethod);

        popupWindowRemark.setBackgroundDrawable(new ColorDrawable(0));
        popupWindowRemark.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        String strMsg = getResources().getString(R.string.title_trade_number_caption);
        tvNumber_caption = viewNumber.findViewById(R.id.tv_number_caption);
        tvNumber_caption.setText("请输入备注");

        strMsg = getResources().getString(R.string.title_trade_number_subcaption);
        tvNumber_subcaption = viewNumber.findViewById(R.id.tv_number_subcaption);
        tvNumber_subcaption.setText("");

        strMsg = getResources().getString(R.string.title_trade_number_hint);
        edtNumber_input2 = viewNumber.findViewById(R.id.edt_number_input);
        edtNumber_input2.setHint("请手动输入备注");

        InputFilter filter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {

                // Same filter as the barcode popup: more than 30 characters already in the field,
                // or a "#" source, yields nothing.
                int length = edtNumber_input2.length();
                if (length > 30) {
                    return "";
                }
                if ("#".equals(source)) {
                    return "";
                }
                return source;
            }
        };
        edtNumber_input2.setFilters(new InputFilter[]{filter});

        viewNumber.findViewById(R.id.btn_clear).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }
                edtNumber_input2.setText("");
            }
        });

        ConstraintLayout linearLayout = viewNumber.findViewById(R.id.popup_number_view);
        linearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }
                popWindowdismiss(true);
            }
        });

        LinearLayout linearLayout1 = viewNumber.findViewById(R.id.popup_number_linear_view);
        linearLayout1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        //设置关闭按钮事件
        btnNumber_close = linearLayout1.findViewById(R.id.btn_number_close);
        btnNumber_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }

                popWindowdismiss(true);
            }
        });

        LoginView _loginView = viewNumber.findViewById(R.id.userLoginView);
        _loginView.init(edtNumber_input2);
        _loginView.attachTo(edtNumber_input2);

        _loginView.findViewById(R.id.btn_NumberYes).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }
                // The trimmed text, possibly empty, becomes the trade remark. It is shown in
                // etRemark and stored in TradeBean, from where onHiddenChanged restores it.
                // Closing with true restarts the countdown.
                String barcode = edtNumber_input2.getText().toString().trim();
                edtInput.setText("");
                popWindowdismiss(true);
                etRemark.setText(barcode);
                TradeBean.getInstance().setRemark(barcode);
                LogUtils.d("输入备注：" + barcode);

            }
        });
    }

    /**
     * 会员查询结果页面
     */
    private void initPopWindow() {
        // Full-screen popup with the current member's details. showVip fills its text views before
        // showing it.
        View vip_view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_vip_info_view, null);

        // 创建一个PopupWindow
        // 参数1：contentView 指定PopupWindow的内容
        // 参数2：width 指定PopupWindow的width
        // 参数3：height 指定PopupWindow的height
        popWindowVip = new PopupWindow(vip_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //设置Touchable

        popWindowVip.setTouchable(true);
        popWindowVip.setFocusable(true);
        popWindowVip.setOutsideTouchable(true);
        popWindowVip.setAnimationStyle(android.R.style.Animation_InputMethod);
        //给PopupWindw设置背景
        popWindowVip.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        //获取控件

        viplinearLayout = vip_view.findViewById(R.id.popup_vip_info_linear_view);
        // This empty listener consumes taps on the info panel. Without it they would fall through
        // to the outer layout, whose click closes the popup.
        viplinearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        ConstraintLayout vipconstraintLayout = vip_view.findViewById(R.id.popup_vip_info_view);
        vipconstraintLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }
                popWindowdismiss(true);
            }
        });

        //设置关闭按钮事件
        btnVip_close = vip_view.findViewById(R.id.btn_vip_info_close);
        btnVip_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }
                popWindowdismiss(true);
            }
        });

        //会员信息
        tvName = vip_view.findViewById(R.id.tv_vip_info_name);
        tvCardno = vip_view.findViewById(R.id.tv_vip_info_card);
        tvScore = vip_view.findViewById(R.id.tv_vip_info_score);
        tvLevel = vip_view.findViewById(R.id.tv_vip_info_level);
        tvZhekou = vip_view.findViewById(R.id.tv_vip_info_zhekou);

    }

    /**
     * 登录窗口
     */
    private void initPopWindowLogin() {
        View viewNumber = LayoutInflater.from(getActivity()).inflate(R.layout.popup_login_dialog, null, false);
        // Admin login popup, opened only by the five-tap gesture on the logo.
        popWindowLogin = new PopupWindow(viewNumber, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popWindowLogin.setTouchable(true);
        popWindowLogin.setFocusable(true);
        popWindowLogin.setOutsideTouchable(true);
        popWindowLogin.setAnimationStyle(android.R.style.Animation_InputMethod);
        popWindowLogin.setBackgroundDrawable(new ColorDrawable(0));
        popWindowLogin.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        LinearLayout llLogin = viewNumber.findViewById(R.id.ll_login);
        // Consumes taps on the form so they do not reach the area behind it.
        llLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        etEmail = viewNumber.findViewById(R.id.et_email);

        etPassword = viewNumber.findViewById(R.id.et_password);
        etPassword.setText("");
        Button btnLogin = viewNumber.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }
                String strUsername = etEmail.getText().toString();
                String strPassword = etPassword.getText().toString();

                // Both fields must be non-blank. The result arrives as a TAG_HTTP_LOGIN event; on
                // success that event switches to the function page.
                if (!StringUtils.isTrimEmpty(strUsername) && !StringUtils.isTrimEmpty(strPassword)) {
                    try {
                        popWindowdismiss(false);
                        showLoading(true);
                        PosHelper.login(strUsername, strPassword);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        ImageView ivClose = viewNumber.findViewById(R.id.btn_login_close);
        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the login popup does not restart the countdown.
                popWindowdismiss(false);
            }
        });
    }

    @Override
    public void doBusiness() {
        // Draws the totals from TradeBean once the view is ready.
        refreshTotal();
    }

    @Override
    public void onWidgetClick(View v) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Returning from page 2 re-issues a commodity query with an empty barcode.
            if (Global.PageIndex == 2) {
                PosHelper.queryCommodity("");
            }
            // A barcode left in mainBarcode is queried once and then cleared.
            if (!mainBarcode.isEmpty()) {
                queryCommodity(mainBarcode);
                mainBarcode = "";
            }

            // PageIndex 1 marks this page as active. onReceiveEvent ignores results while it holds
            // any other value.
            Global.PageIndex = 1;
            LogUtils.d("跳转到购物界面" + Global.PageIndex);
            etRemark.setText(TradeBean.getInstance().getRemark());
            // Selects the spinner entry whose id matches the order-wide cashier. With no cashier
            // list loaded, the placeholder at index 0 is selected.
            if (Global.cashierIds.length > 1 && Global.cashierNames.length > 1) {
                for (int i = 0; i < Global.cashierIds.length; i++) {
                    if (Global.selectCashierId.equals(Global.cashierIds[i])) {
                        spCashier.setSelection(i);
                    }
                }
            } else {
                spCashier.setSelection(0);
            }

            // Error flags from an earlier send-order or payment attempt are reset for the new
            // attempt.
            Global.isErrorBySendorder = false;
            Global.isErrorByPay = false;

            //清除上笔支付记录
            if (TradeBean.getInstance().getItempay() != null) {
                // Payments recorded on an earlier visit are cleared, so the next payment starts
                // with none.
                TradeBean.getInstance().getItempay().clear();
            }

            // A member with a phone number replaces the member button with the level-and-points
            // bar. The bar shows the first entry of the type list and of the integral list.
            if (TradeBean.getInstance() != null && TradeBean.getInstance().getItemvip() != null && !StringUtils.isTrimEmpty(TradeBean.getInstance().getItemvip().getPhone())) {
                btn_vip.setVisibility(View.GONE);
                llVip.setVisibility(View.VISIBLE);
                imgVip.setVisibility(View.VISIBLE);
                tvVipLevel.setText(String.format("%1$s", TradeBean.getInstance().getItemvip().getP_viptype().get(0)));
                tvVipScore.setText(String.format("积分: %1$s", TradeBean.getInstance().getItemvip().getP_integral().get(0)));
            } else {
                llVip.setVisibility(View.GONE);
                imgVip.setVisibility(View.INVISIBLE);
                btn_vip.setVisibility(View.VISIBLE);
            }
            // Reopens the scan gate, which tradePay leaves closed after handing over to the
            // payment page.
            StartTimer();
            blReadEvent = true;
            refreshTotal();
            SoundPlayUtil.getInstance().play(2);
        } else {
            StopTimer();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveScancode(String barcode) {
        // Scanner input arrives as a String EventBus event on the main thread. A hidden fragment
        // ignores it, and while blReadEvent is false a scan is dropped rather than queued. The
        // gate closes here and reopens on the commodity reply, on a queryCommodity failure path,
        // or at once for a blank code.
        if (isHidden()) {
            return;
        }
        LogUtils.d("接受到 扫描码  " + barcode + "   " + blReadEvent + "   " + hashCode() + " ");
        if (!blReadEvent) {
            LogUtils.d("onReceiveScancode-Trade-正在处理扫描blReadEvent=" + String.valueOf(blReadEvent));
            return;
        }
        blReadEvent = false;
        LogUtils.d("onReceiveScancode-Trade-开始处理扫描blReadEvent=" + String.valueOf(blReadEvent));
        // Any open popup closes and the countdown restarts before the scan is processed.
        popWindowdismiss(true);

        if (!StringUtils.isTrimEmpty(barcode)) {
            queryCommodity(barcode);
        } else {
            blReadEvent = true;
            showLoading(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(HttpResultBean event) {
        // Results are handled only while this page is active. Any result that gets past this check
        // clears Global.ProcessFlag, which unblocks the pay button and queryCommodity.
        if (Global.PageIndex != 1) return;
        Global.ProcessFlag = false;
        LogUtils.d(blReadEvent + "     购物页面Receive:" + event.toString());
        String str;
        String message;
        JsonObject jsonObject;
        int tag = event.getTag();
        if (tag == ConstManager.TAG_HTTP_COMMODITY_SELECT) {
            //查询商品
            showLoading(false);
            GoodsBean item;

            if (event.isTrue()) {
                jsonObject = (JsonObject) event.getObject();
                String msg = jsonObject.toString();
                String p_code = jsonObject.get("p_code").getAsString();
                // Any p_code other than "-1" counts as success. The cart is cleared and rebuilt
                // from the parsed reply, because the request carried the whole cart. addItem
                // reports the row it touched through the callback into current_rowindex.
                if (!"-1".equals(p_code)) {
                    try {
                        item = PosHelper.analyzeCommodity2(msg);
                        TradeBean.getInstance().clearSale();
                        TradeHelper.addItem(item, 0.0d, 0.0d, row -> current_rowindex = row);//加入或修改商品销售列表
                        // The order total is taken from the reply's p_tot_amount.
                        TradeBean.getInstance().setPay_amount(item.getP_tot_amount()); //商品总金额
                        DialogHelper.closeInputDialog();
                        StartTimer();
                        refreshTotal();
                        // Scrolls to the row reported by addItem. If none was reported, it scrolls
                        // to the last row and records that row as the new one.
                        if (current_rowindex >= 0) {
                            mRecyclerView.smoothScrollToPosition(current_rowindex);
                        } else {
                            mRecyclerView.smoothScrollToPosition(mItemViewAdapter.getItemCount() - 1);
                            current_rowindex = mItemViewAdapter.getItemCount() - 1;
                        }
                    } catch (Exception e) {
                        // A parse failure reopens the gate, plays sound 1 and shows the exception
                        // message.
                        blReadEvent = true;
                        e.printStackTrace();
                        LogUtils.e(e.getMessage());
                        SoundPlayUtil.getInstance().play(1);
                        showInfoDialog("查询商品异常 提示信息", e.getMessage());
                    }
                } else {
                    // A "-1" p_code shows the server's p_message.
                    String errmsg = jsonObject.get("p_message").getAsString();
                    showInfoDialog("查询商品  提示信息", errmsg);
                }
            } else {
                str = (String) event.getObject();
                showInfoDialog("查询商品  提示信息", str);
                SoundPlayUtil.getInstance().play(1);
            }
            // Reached on every commodity reply path, so the scan gate never stays closed after a
            // reply arrives.
            blReadEvent = true;
        } else if (tag == ConstManager.TAG_HTTP_LOGIN) {
            showLoading(false);
            if (event.isTrue()) {
                jsonObject = (JsonObject) event.getObject();
                message = jsonObject.toString();
                String istrue = jsonObject.get("istrue").getAsString();
                // Login succeeds only when istrue is exactly "Y". Otherwise the server message is
                // shown.
                if ("Y".equals(istrue)) {
                    mCallback.CallBack(ConstManager.FRAGMENT_FUNC);
                } else {
                    showInfoDialog("登录失败！", jsonObject.get("p_message").getAsString());
                }
            } else {
                // A failed request shows whatever object the event carries.
                showInfoDialog("登录失败！", "" + event.getObject());
            }
        } else if (tag == ConstManager.TAG_HTTP_CASHIER_SELECT) {
            showLoading(false);
            if (event.isTrue()) {
                try {
                    jsonObject = (JsonObject) event.getObject();
                    message = jsonObject.toString();

                    String p_code = jsonObject.get("p_code").getAsString();
                    if (!"-1".equals(p_code)) {
                        // Both arrays get one extra leading entry: id "-1" with an empty name, the
                        // placeholder the spinner treats as no cashier. Example: ids [a, b] give
                        // cashierIds ["-1", a, b] and cashierNames ["", nameA, nameB]. Names are
                        // read at the same indexes as the ids.
                        JsonArray cashierIds = jsonObject.getAsJsonArray("p_salesrep_id");
                        JsonArray cashierNames = jsonObject.getAsJsonArray("p_salesrep_name");
                        Global.cashierIds = new String[cashierIds.size() + 1];
                        Global.cashierNames = new String[cashierIds.size() + 1];
                        Global.cashierIds[0] = "-1";
                        Global.cashierNames[0] = "";
                        for (int i = 0; i < cashierIds.size(); i++) {
                            Global.cashierIds[i + 1] = cashierIds.get(i).getAsString();
                            Global.cashierNames[i + 1] = cashierNames.get(i).getAsString();
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, Global.cashierNames);//创建一个数组适配器
                        spCashier.setAdapter(adapter);
                        // Opens the dropdown right away, so the tap that triggered the fetch still
                        // shows a list.
                        spCashier.performClick();
                    } else {
                        LogUtils.d("查询营业员失败！");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d("查询营业员失败！" + e.getMessage());
                }
            } else {
                LogUtils.d("查询营业员失败！");
            }
        } else if (tag == ConstManager.TAG_HTTP_MEMBER_SELECT) {
            DialogHelper.closeProgressBar();
            // The reply is ignored once a member with a phone number is already attached to the
            // trade.
            if (TradeBean.getInstance().getItemvip() != null && !TradeBean.getInstance().getItemvip().getPhone().isEmpty()) {
                return;
            }
            if (event.isTrue()) {
                jsonObject = (JsonObject) event.getObject();
                message = jsonObject.toString();
                int p_code = jsonObject.get("p_code").getAsInt();
                if (p_code != -1) {
                    try {
                        // Any p_vip_id count other than one, for example several members bound to
                        // the same phone, is reported and not applied.
                        if (jsonObject.get("p_vip_id").getAsJsonArray() != null && jsonObject.get("p_vip_id").getAsJsonArray().size() != 1) {
                            showInfoDialog("会员查询错误！", "该手机号绑定多条会员信息，请联系门店人员!");
                            return;
                        }

                        VipBean vipBean = PosHelper.analyzeSelectMember(message);
                        // The parsed member is attached to the trade, and the bar shows the first
                        // level and points entries.
                        TradeBean.getInstance().setItemvip(vipBean);
                        tvVipLevel.setText(String.format("%1$s", TradeBean.getInstance().getItemvip().getP_viptype().get(0)));
                        tvVipScore.setText(String.format("积分: %1$s", TradeBean.getInstance().getItemvip().getP_integral().get(0)));
                        llVip.setVisibility(View.VISIBLE);
                        imgVip.setVisibility(View.VISIBLE);
                        btn_vip.setVisibility(View.GONE);
                        // When Global.Z5Flag is false, the secondary presentation on MainActivity
                        // is refreshed as well. The same check guards every mainPresentation call
                        // in this class.
                        if (!Global.Z5Flag) {
                            MainActivity.mainPresentation.refreshUI();
                        }
                        StartTimer();
                        DialogHelper.closeInputDialog();
                        // If the cart already has items, a commodity query with an empty barcode
                        // is sent after the member is attached.
                        if (TradeBean.getInstance().getItemsale().size() > 0) {
                            PosHelper.queryCommodity("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showInfoDialog("会员查询错误！", jsonObject.get("p_message").getAsString());
                }
            } else {
                showInfoDialog("会员查询错误！", "" + event.getObject());
            }
        } else if (tag == 0) {
            // Tag 0 only redraws the list and the totals.
            mItemViewAdapter.notifyDataSetChanged();
            refreshTotal();
        }
    }

    private void queryCommodity(String strId) {
        try {
            // A request still pending drops this one and reopens the scan gate.
            if (Global.ProcessFlag) {
                LogUtils.d("程序处理中");
                blReadEvent = true;
                return;
            }
            // Codes containing "http", "www" or "/" are rejected by throwing. The catch below then
            // reopens the gate, hides the overlay and logs the code.
            if (strId.contains("http") || strId.contains("www") || strId.contains("/")) {
                throw new Exception("无效条码");
            }
            // The overlay stays up until the commodity reply hides it.
            showLoading(true);
            List<SaleBean> saleBeans = TradeBean.getInstance().getItemsale();
            List<String> productNos = new ArrayList<String>();
            List<Double> qtys = new ArrayList<>();

            for (SaleBean saleBean : saleBeans) {
                // A barcode already in the cart goes through itemPlus, which raises that line's
                // quantity by one instead of adding a new line.
                if (saleBean.getBarcode().equals(strId)) {
                    itemPlus(strId);
                    LogUtils.d("商品条码存在, 调用修改数量接口");
                    return;
                }
            }
            LogUtils.d("商品条码不存在, 调用查询商品接口");

            for (SaleBean saleBean : saleBeans) {
                productNos.add(saleBean.getBarcode());
                qtys.add(saleBean.getQty());
            }
            // The new code is appended with quantity 1. Example: with cart A×2, scanning B sends
            // productNos [A, B] and qtys [2.0, 1.0].
            productNos.add(strId);
            qtys.add(1.0D);
            PosHelper.getCommodity(productNos, qtys);
            // A call the device check drops sends nothing and gets no reply, so the gate reopens here.
            if (!Global.ProcessFlag) {
                blReadEvent = true;
                showLoading(false);
            }
        } catch (Exception e) {
            blReadEvent = true;
            showLoading(false);
            e.printStackTrace();
            LogUtils.e("(" + strId + ")" + e.getMessage());
        }
    }

    /**
     * Lowers a line by one, or removes it at quantity 1 or below, then sends the merged cart for
     * repricing.
     */
    private void itemMinus(String strId) {
        List<SaleBean> saleBeans = TradeBean.getInstance().getItemsale();

        for (SaleBean saleBean : saleBeans) {
            if (saleBean.getBarcode().equals(strId)) {
                // Only the first line with this barcode is changed.
                if (saleBean.getQty() > 1) {
                    saleBean.setQty(saleBean.getQty() - 1);
                } else {
                    // The break after remove is required. Continuing a for-each loop after
                    // removing from the list it iterates would throw
                    // ConcurrentModificationException.
                    saleBeans.remove(saleBean);
                    // Removing a line zeroes the trade's amount, pay amount and discount.
                    // refreshTotal or the commodity reply sets them again.
                    TradeBean.getInstance().setAmount(0);
                    TradeBean.getInstance().setPay_amount(0);
                    TradeBean.getInstance().setDsc_amount(0);
                }
                break;
            }
        }

        // An empty cart is redrawn locally and no request is sent, so the overlay is hidden here.
        if (saleBeans.size() == 0) {
            refreshTotal();
            mItemViewAdapter.notifyDataSetChanged();
            showLoading(false);
            return;
        }

        List<String> productNos = new ArrayList<String>();
        List<Double> qtys = new ArrayList<>();
        for (SaleBean saleBean : saleBeans) {
            productNos.add(saleBean.getBarcode());
            qtys.add(saleBean.getQty());
        }
        // Quantities of lines that share a barcode are summed into one entry. Example: [A:1, B:2,
        // A:3] becomes {A:4, B:2}. HashMap iteration order is unspecified, so the request's
        // product order can differ from the cart's.
        HashMap<String, Double> map = new HashMap<String, Double>();
        for (int i = 0; i < productNos.size(); i++) {
            if (!map.containsKey(productNos.get(i))) {
                map.put(productNos.get(i), qtys.get(i));
            } else {
                map.put(productNos.get(i), qtys.get(i) + map.get(productNos.get(i)));
            }
        }
        List<String> productNonew = new ArrayList<String>();
        List<Double> qtysnew = new ArrayList<>();
        Iterator iterator = map.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            productNonew.add(entry.getKey().toString());
            qtysnew.add((Double) entry.getValue());
        }

        try {
            PosHelper.getCommodity(productNonew, qtysnew);
        } catch (Exception e) {
            // Failure reopens the gate and hides the overlay. On success both wait for the
            // commodity reply.
            blReadEvent = true;
            showLoading(false);
            e.printStackTrace();
            LogUtils.e("(" + strId + ")" + e.getMessage());
        }

        // After a decrease the secondary display's background is set to 1; itemPlus sets it to 0.
        if (!Global.Z5Flag) {
            MainActivity.mainPresentation.setBgColor(1);
        }
    }

    /**
     * Raises a line by one without touching the cart itself. Only the copied quantity list changes
     * and is sent, and the reply rebuilds the cart. Example: cart [A:2, B:1] with plus on A sends
     * {A:3, B:1}.
     */
    private void itemPlus(String strId) {
        List<SaleBean> saleBeans = TradeBean.getInstance().getItemsale();
        List<String> productNos = new ArrayList<String>();
        List<Double> qtys = new ArrayList<>();
        for (SaleBean saleBean : saleBeans) {
            productNos.add(saleBean.getBarcode());
            qtys.add(saleBean.getQty());
        }
        for (SaleBean saleBean : saleBeans) {
            if (saleBean.getBarcode().equals(strId)) {
                // Only the first line with this barcode is raised. The merge below then sums any
                // duplicate lines.
                int index = saleBeans.indexOf(saleBean);
                qtys.set(index, qtys.get(index) + 1.0D);
                break;
            }
        }

        HashMap<String, Double> map = new HashMap<String, Double>();
        for (int i = 0; i < productNos.size(); i++) {
            if (!map.containsKey(productNos.get(i))) {
                map.put(productNos.get(i), qtys.get(i));
            } else {
                map.put(productNos.get(i), qtys.get(i) + map.get(productNos.get(i)));
            }
        }
        List<String> productNonew = new ArrayList<String>();
        List<Double> qtysnew = new ArrayList<>();
        Iterator iterator = map.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            productNonew.add(entry.getKey().toString());
            qtysnew.add((Double) entry.getValue());
        }

        try {
            PosHelper.getCommodity(productNonew, qtysnew);

            // The background change runs only if the request call returned without throwing.
            if (!Global.Z5Flag) {
                MainActivity.mainPresentation.setBgColor(0);
            }
        } catch (Exception e) {
            blReadEvent = true;
            showLoading(false);
            e.printStackTrace();
            LogUtils.e("(" + strId + ")" + e.getMessage());
        }
    }

    /**
     * Exposes the member bar to other classes.
     */
    public LinearLayout getLlVip() {
        return llVip;
    }

    /**
     * Recomputes the trade totals with refreshPay, then redraws every total view, the list and the
     * secondary display. Call it after any change to TradeBean.
     */
    public void refreshTotal() {
        TradeBean.getInstance().refreshPay();

        double dbTotalQty = TradeBean.getInstance().getQty();
        double desamount = TradeBean.getInstance().getDsc_amount();
        double amount = TradeBean.getInstance().getAmount();
        double payAmount = TradeBean.getInstance().getPay_amount();

        // The whole-order banner is driven by the first line only: it shows when that line's
        // getZhengdan is not -1.
        if (TradeBean.getInstance().getItemsale().size() > 0 && TradeBean.getInstance().getItemsale().get(0).getZhengdan() != -1) {
            String strZhengdanName = TradeBean.getInstance().getItemsale().get(0).getZhengdanName();
            llZhengdan.setVisibility(View.VISIBLE);
            tvZhengdan.setText(strZhengdanName);
        } else {
            llZhengdan.setVisibility(View.INVISIBLE);
            tvZhengdan.setText("");
        }

        LogUtils.d("原总金额  " + payAmount + "  优惠金额  " + desamount + "  刷新金额  " + amount);
        String strFormat = getResources().getString(R.string.title_trade_sumqty);
        // title_trade_sumqty receives quantity, amount and discount, in that order.
        tvSumQty.setText(String.format(strFormat, dbTotalQty, amount, desamount));
        // Example: a pay amount of 12.5 is shown as "¥ 12.50".
        tvPayAmount.setText(String.format("¥ %1$.2f", payAmount));

        mItemViewAdapter.notifyDataSetChanged();

        if (!Global.Z5Flag) {
            MainActivity.mainPresentation.refreshUI();
        }
    }

    /**
     * Closes whichever of the four popups are showing. With blCheck true it also restarts the
     * countdown; callers pass false where the countdown must not restart, as in onFinish.
     */
    private void popWindowdismiss(boolean blCheck) {
        if (popupWindowNumber != null && popupWindowNumber.isShowing()) {
            popupWindowNumber.dismiss();
        }
        if (popupWindowRemark != null && popupWindowRemark.isShowing()) {
            popupWindowRemark.dismiss();
        }
        if (popWindowVip != null && popWindowVip.isShowing()) {
            popWindowVip.dismiss();
        }
        if (popWindowLogin != null && popWindowLogin.isShowing()) {
            popWindowLogin.dismiss();
        }

        if (blCheck) {
            StartTimer();
        }
    }

    /**
     * Created together with the fragment. StartTimer restarts it from the full 120 seconds, so
     * each user action grants a fresh two minutes.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(TOTAL_TIME * 1000, ONECE_TIME * 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Example: 119400 ms left shows 119.
            btnReturn.setText(String.format(strTimeFormat, (int) (millisUntilFinished / 1000)));
        }

        @Override
        public void onFinish() {
            // Time-out ends the trade: popups and progress are closed, TradeHelper.initData resets
            // the trade, and the home page is shown.
            popWindowdismiss(false);
            SYSDiaLogUtils.dismissProgress();
            TradeHelper.initData("竖屏购物页倒计时结束");
            mCallback.CallBack(ConstManager.FRAGMENT_HOME);
        }
    };

    public void StartTimer() {
        // start() sets a new deadline counted from now; cancel() in StopTimer prevents further
        // ticks and the finish callback.
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    public void StopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void showLoading(boolean blShow) {
        if (blShow) {
            // Visibility is changed only when the overlay is not already shown. Hiding always sets
            // it to GONE.
            if (!viewLoading.isShown()) {
                viewLoading.setVisibility(View.VISIBLE);
            }
        } else {
            viewLoading.setVisibility(View.GONE);
        }
    }

    private void tradeCancel() {
        // Asks before cancelling. The left button only reopens the scan gate.
        SYSDiaLogUtils.showConfirmDialog(mActivity,
                true,
                SYSDiaLogUtils.SYSConfirmType.Tip,
                "提示",
                "确认取消交易吗？",
                (clickLeft, clickRight) -> {
                    if (clickLeft) {
                        blReadEvent = true;
                    } else if (clickRight) {
                        // The right button closes popups, resets the trade through
                        // TradeHelper.initData and goes home.
                        popWindowdismiss(true);
                        SYSDiaLogUtils.dismissProgress();
                        TradeHelper.initData("竖屏购物页整单取消确认按钮");
                        mCallback.CallBack(ConstManager.FRAGMENT_HOME);
                    }
                });
    }

    private void tradePay() {
        // Hands over to the payment-choice page at most once per opening of the gate. After a
        // successful hand-off the gate stays closed until onHiddenChanged reopens it when this
        // page returns.
        if (!blReadEvent) return;
        blReadEvent = false;
        popWindowdismiss(true);
        // An empty cart, a zero amount or an exception reopens the gate at once and restarts the
        // countdown.
        if (TradeBean.getInstance().getItemsale().size() > 0 && TradeBean.getInstance().getAmount() > 0) {
            try {
                mCallback.CallBack(ConstManager.FRAGMENT_CHOOSEPAY);
            } catch (Exception e) {
                blReadEvent = true;
                StartTimer();
                showLoading(false);
                e.printStackTrace();
                LogUtils.e(e.getMessage());
            }
        } else {
            blReadEvent = true;
            StartTimer();
        }
    }

    private void queryPLU() {
        if (!blReadEvent) return;
        popWindowdismiss(true);
        // Queries the code typed into edtInput. With nothing typed, it opens the local barcode
        // popup and focuses its field.
        String barcode = edtInput.getText().toString().trim();
        if (!StringUtils.isTrimEmpty(barcode)) {
            edtInput.setText("");
            queryCommodity(barcode);
        } else {
            edtNumber_input1.setText("");
            if (!popupWindowNumber.isShowing()) {
                popupWindowNumber.showAtLocation(btnSearch, Gravity.CENTER, 0, 0);
                edtNumber_input1.setFocusable(true);
                edtNumber_input1.setFocusableInTouchMode(true);
                edtNumber_input1.requestFocus();
            }
        }
    }

    private void inputPLU() {
        if (!blReadEvent) return;
        StartTimer();
        edtNumber_input1.setText("");
        // Opens the local barcode popup with an empty field, unless it is already showing. It is
        // blocked while the scan gate is closed.
        if (!popupWindowNumber.isShowing()) {
            popupWindowNumber.showAtLocation(edtInput, Gravity.CENTER, 0, 0);
            edtNumber_input1.setFocusable(true);
            edtNumber_input1.setFocusableInTouchMode(true);
            edtNumber_input1.requestFocus();
        }
    }

    private void inputRemark() {
        // Opens the remark popup with an empty field. The confirm button there writes the remark.
        // It is blocked while the scan gate is closed.
        if (!blReadEvent) return;
        StartTimer();
        edtNumber_input2.setText("");
        if (!popupWindowRemark.isShowing()) {
            popupWindowRemark.showAtLocation(edtInput, Gravity.CENTER, 0, 0);
            edtNumber_input2.setFocusable(true);
            edtNumber_input2.setFocusableInTouchMode(true);
            edtNumber_input2.requestFocus();
        }
    }

    private void showVip() {
        // Fills the member popup from TradeBean's member and shows it. It is blocked while a scan
        // is being processed.
        if (!blReadEvent) {
            LogUtils.d("正在处理商品blReadEvent=" + String.valueOf(blReadEvent));
            return;
        }
        popWindowdismiss(true);
        if (!popWindowVip.isShowing()) {
            try {
                String strFormat = getResources().getString(R.string.title_vip_info_name);
                // The name list's toString is stripped of brackets and split on commas, and the
                // first part is shown. Example: a list printing as "[X, Y]" gives "X".
                String[] names = TradeBean.getInstance().getItemvip().getP_name().toString().replace("[", "").replace("]", "").split(",");
                tvName.setText(String.format(strFormat, names[0]));

                strFormat = getResources().getString(R.string.title_vip_info_card);
                String v_cardno = "";
                // Card number, points and level each show their list's first entry, or an empty
                // string when the list is empty.
                if (TradeBean.getInstance().getItemvip().getCardno().size() > 0) {
                    v_cardno = TradeBean.getInstance().getItemvip().getCardno().get(0);
                }
                tvCardno.setText(String.format(strFormat, v_cardno));

                strFormat = getResources().getString(R.string.title_vip_info_score);
                String v_score = "";
                if (TradeBean.getInstance().getItemvip().getP_integral().size() > 0) {
                    v_score = TradeBean.getInstance().getItemvip().getP_integral().get(0);
                }
                tvScore.setText(String.format(strFormat, v_score));

                strFormat = getResources().getString(R.string.title_vip_info_level);
                String v_level = "";
                if (TradeBean.getInstance().getItemvip().getP_viptype().size() > 0) {
                    v_level = TradeBean.getInstance().getItemvip().getP_viptype().get(0);
                }
                tvLevel.setText(String.format(strFormat, v_level));

                strFormat = getResources().getString(R.string.title_vip_info_zhekou);
                tvZhekou.setText("");

                // Focus moves to the panel so it receives key input while the popup is shown.
                popWindowVip.showAtLocation(imgVip, Gravity.CENTER, 0, 0);
                viplinearLayout.setFocusable(true);
                viplinearLayout.setFocusableInTouchMode(true);
                viplinearLayout.requestFocus();

            } catch (Resources.NotFoundException e) {
                // Only a missing resource is caught here.
                e.printStackTrace();
                LogUtils.e(e.getMessage());
            }
        }
    }

    private void showInfoDialog(String title, String message) {
        // Keeps a single InfoDialog. The first call creates and shows it, and also mirrors the
        // message on the secondary display. A later call while it is visible only replaces the
        // title and text. A call while it exists but is not visible does nothing.
        if (infoDialog == null) {
            if (!Global.Z5Flag) {
                MainActivity.mainPresentation.showInfoDialog(message);
            }
            infoDialog = InfoDialog.getInstance(title, message);
            infoDialog.setItemClickListener(new InfoDialog.OnItemClickListener() {
                @Override
                public void onHelpClick(View v) {
                    // Closing clears the field, so the next call creates a new dialog.
                    if (infoDialog != null) {
                        if (!Global.Z5Flag) {
                            MainActivity.mainPresentation.dismissInfoDialog();
                        }
                        infoDialog.dismiss();
                        infoDialog = null;
                    }
                }
            });
            // The dialog is shown through the fragment manager under this class's TAG.
            infoDialog.show(getFragmentManager(), TAG);
        } else if (infoDialog.isAdded() && infoDialog.isVisible()) {
            infoDialog.setContent(title, message);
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
        // Stops the countdown so onFinish cannot run after destruction, then dismisses every
        // popup.
        StopTimer();
        if (popupWindowNumber != null)
            popupWindowNumber.dismiss();
        if (popupWindowRemark != null)
            popupWindowRemark.dismiss();
        if (popWindowVip != null)
            popWindowVip.dismiss();
        if (popWindowLogin != null)
            popWindowLogin.dismiss();
        // The executor is shut down, and EventBus is unregistered before the superclass runs.
        if (!executorService.isShutdown())
            executorService.shutdown();
        EventbusUtil.unregister(this);
        super.onDestroy();
    }

    /********************************打印重打*****************************/
    public void printBillAgain(String billno) {
        // Reprints a stored bill. The JSON saved under the bill number is read back into a
        // TradeBean and printed with the logo when it has sale lines or receipt lines. An empty
        // read prints nothing, and exceptions are only printed to the stack trace.
        String json = BillUtil.readBill(billno);
        if (!StringUtils.isEmpty(json)) {
            LogUtils.d("json=" + json);
            try {
                Bitmap prnLogoBmp = null;
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // inScaled false decodes the logo at its stored pixel size, without density
                // scaling.
                opt.inScaled = false;

                TradeBean tradeBean = GsonUtil.fromJson(json, TradeBean.class);
                // Sale lines are checked first; receipt lines are used only when there are no sale
                // lines.
                if (tradeBean != null && tradeBean.getItemsale().size() > 0) {
                    prnLogoBmp = BitmapFactory.decodeResource(getResources(), R.drawable.jnr_logo, opt);
                    PrintUtil.printReceiptAgain(prnLogoBmp, tradeBean);
                } else if (tradeBean != null && tradeBean.getReceiptLines() != null && tradeBean.getReceiptLines().size() > 0) {
                    prnLogoBmp = BitmapFactory.decodeResource(getResources(), R.drawable.jnr_logo, opt);
                    PrintUtil.printReceiptAgain(prnLogoBmp, tradeBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
