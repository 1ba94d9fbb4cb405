/*
 * Shows a full-screen numeric entry dialog that takes digits from its on-screen buttons or from
 * hardware key events, such as a scanner that sends characters followed by Enter. The static type
 * string set in getInstance decides what happens on Enter: the text goes to PosHelper as a member
 * number or coupon code, goes to FuncFragment to reprint a bill, or is left as it is. Digit and
 * clear buttons edit the field directly, while close, delete and confirm go to the CallBack the
 * caller sets. Views exist only after onCreateView, so setMessages and setErrMsg need the view
 * already built.
 */
package com.selvelio.cclselfpos.ui.dialogs;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvelio.cclselfpos.R;
import com.selvelio.cclselfpos.data.Global;
import com.selvelio.cclselfpos.device.sound.SoundPlayUtil;
import com.selvelio.cclselfpos.entity.HttpResultBean;
import com.selvelio.cclselfpos.http.PosHelper;
import com.selvelio.cclselfpos.ui.fragments.auxiliary.FuncFragment;
import com.selvelio.cclselfpos.utils.EventbusUtil;
import com.selvelio.utilcode.util.KeyboardUtils;
import com.selvelio.utilcode.util.LogUtils;

import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NumberInputDialog extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "NumberInputDialog";
    /**
     * 标题
     */
    private TextView title_txt;
    /**
     * 消息
     */
    TextView msg_txt;

    public ProgressBar progressBar;

    /**
     * 提示输入
     */
    private TextView tvInputMessage;

    /**
     * 标题
     */
    private String title;
    /**
     * 消息
     */
    private String msg;

    /**
     * 提示消息
     */
    private String hint;

    /**
     * 回调 ，监听
     */
    private CallBack callBack;

    /**
     * Holds the instance made by the latest getInstance call; onClick dismisses through this
     * field, so it points at the newest dialog, which is not necessarily the one that was tapped.
     */
    private static NumberInputDialog mNumberInputDialog;
    /**
     * 输入类型
     */
    private static  String mType="";

    /**
     * 输入框
     */
    public EditText mNumberEdit;
    /**
     * 背景图
     */
    private ImageView imgBg;
    /**
     * 关闭按钮
     */
    private ImageView imgClose;
    /**
     * 确定
     */
    private  Button btnConfirm;
    /**
     * 数字键盘，0-9
     */
    private Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9,btnDelete;

    Long[] mHits = null;
    private Button btnClear;
    private Button btnClose;

    /**
     * Characters from key-down events collect here until an Enter arrives or scanning is switched
     * off.
     */
    private  String _scancode="";		//条码扫描值
    /**
     * When false, the key listener empties the buffer on each key and passes the key on without
     * acting on it.
     */
    private boolean blScanner=true;

    /**
     * 设置回调
     *
     * @param callBack
     */
    public void setCallBack(CallBack callBack) {
        // Must be set before the close, delete or confirm controls are tapped, because onClick
        // calls it directly.
        this.callBack = callBack;
    }

    public NumberInputDialog() {

    }
    /**
     * Builds a fresh dialog, puts title, message and hint in its arguments, and records it in the
     * static instance field. The type goes into a static field, not the arguments, so every
     * instance shares it and the latest call decides Enter handling and keyboard behaviour for any
     * dialog still showing.
     */
    public static NumberInputDialog getInstance(String title,String msg,String hint,String type) {

        mNumberInputDialog = new NumberInputDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("msg", msg);
        args.putString("hint", hint);

        mType=type;
        mNumberInputDialog.setArguments(args);
        return mNumberInputDialog;


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the dialog is built with the public constructor; the three
        // strings then stay null.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            msg = getArguments().getString("msg");
            hint = getArguments().getString("hint");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs once the dialog window exists, so the size, transparency and cancel
        // settings made here take effect.
        final Window win = getDialog().getWindow();
        // Cancel the Dialog's original black background
        // 去掉Dialog的默认黑色背景
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().setCancelable(true);    // false表示点击空白处不能取消对话框，true表示点击空白处取消对话框
        getDialog().setCanceledOnTouchOutside(true);

        DisplayMetrics dm = new DisplayMetrics();//屏幕分辨率对象
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Sizes the window to the display's full pixel dimensions, for example 1920 by 1080, so
        // the transparent window covers the whole screen.
        win.setLayout(dm.widthPixels, dm.heightPixels);//设置宽高
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every path in this listener returns false, so each key event still goes on to normal
        // dispatch after being recorded or acted on.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (!blScanner) {
                    _scancode = "";
                    return false;
                }

                // Only ACTION_DOWN is handled, so each physical key press is counted once rather
                // than once for down and again for up.
                if (event.getAction() == KeyEvent.ACTION_DOWN)// 按下事件
                {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) { // 返回事件
                        // Returning false lets the dialog's default Back handling run, which
                        // cancels it because it is set cancelable.
                        return false;//true表示不再往下传递keyCode
                    }
                    else if (event.getKeyCode()==KeyEvent.KEYCODE_ENTER)  // 扫描事件确认
                    {
                        // Enter ends one entry, and the current field text is dispatched according
                        // to the shared type.
                        String vipBH = mNumberEdit.getText().toString();
                        Log.d(TAG, "NumberInputDialog=" + vipBH);
                        if(mType.equals("inputVip")) {      //会员卡号
                            // While Global.ProcessFlag is set, the member number is neither sent
                            // nor cleared, so it stays in the field.
                            if(!Global.ProcessFlag)  // 获取会员
                            {
                                PosHelper.getMember(vipBH);
                                mNumberEdit.setText("");
                            }
                        }
                        else if(mType.equals("inputBarcode")) {
                            // 条码输入不在此处理
                        }
                        else if(mType.equals("inputCzk")) {
                            // The coupon code is sent on every Enter, even an empty one, and the
                            // field is then cleared for the next entry.
                            PosHelper.getCoupon(vipBH);
                            mNumberEdit.setText("");
                        }
                        else if (mType.equals("printBill")) { // 打印小票输入单号进行打印
                            // Reprint goes through FuncFragment's static funcFragment reference,
                            // which must be non-null whenever this type is in use.
                            FuncFragment.funcFragment.printBillAgain(vipBH);
                            mNumberEdit.setText("");
                        }
                        // The buffer is reset after every Enter, including for types that did
                        // nothing with the text.
                        _scancode="";
                    }
                    else {
                        int keyunicode = event.getUnicodeChar();
                        // Focus is moved to the input field before the event continues, so later
                        // key dispatch goes to it.
                        mNumberEdit.setFocusable(true);
                        mNumberEdit.setFocusableInTouchMode(true);
                        mNumberEdit.requestFocus();
                        _scancode = _scancode + String.valueOf((char) keyunicode);
                    }
                }


                return false;
            }
        });
    }

    public void setMessages(String msg) {
        // The span covers the whole hint, and its true flag means size 30 is in
        // density-independent pixels, so the hint keeps that size regardless of the field's text
        // size.
        SpannableString s1 = new SpannableString(msg);
        AbsoluteSizeSpan spAp = new AbsoluteSizeSpan(30, true);
        s1.setSpan(spAp, 0, s1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mNumberEdit.setHint(new SpannableString(s1));
    }

    /**
     * Replaces title and hint on an already built view and blanks the error line. Unlike the
     * single-argument overload, this hint gets no size span, and the msg value is stored but not
     * written to tvInputMessage.
     */
    public void setMessages(String title, String msg, String hint) {

        this.title = title;
        this.msg = msg;
        this.hint = hint;
        this.title_txt.setText(title);
        this.msg_txt.setText("");
        this.mNumberEdit.setHint(hint);
    }

    public void setErrMsg(String msgStr) {

        // A null message leaves the error line as it was.
        if(msgStr!=null) {
            msg_txt.setVisibility(View.VISIBLE);
            msg_txt.setText(msgStr);
        }
    }

    public String getTitle() {
        return this.title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.popup_number_input, container, false);
        progressBar = rootView.findViewById(R.id.progressBar);
        title_txt = rootView.findViewById(R.id.tv_popup_number_input_title);
        msg_txt = rootView.findViewById(R.id.tv_popup_number_input_msg);

        mNumberEdit=(EditText) rootView.findViewById(R.id.edt_popup_number_input);
        mNumberEdit.setCursorVisible(false);

        mNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        tvInputMessage = rootView.findViewById(R.id.tv_input_message);
        imgBg = rootView.findViewById(R.id.img_bg);
        imgClose = rootView.findViewById(R.id.img_close);

        btnClear = rootView.findViewById(R.id.btn_number_clear);
        btnConfirm = rootView.findViewById(R.id.btn_number_confirm);
        btnConfirm.setTextColor(getResources().getColor(R.color.white));
        btnDelete = rootView.findViewById(R.id.btn_number_del);

        btn0 = (Button) rootView.findViewById(R.id.btn_number_0);
        btn1 = (Button) rootView.findViewById(R.id.btn_number_1);
        btn2 = (Button) rootView.findViewById(R.id.btn_number_2);
        btn3 = (Button) rootView.findViewById(R.id.btn_number_3);
        btn4 = (Button) rootView.findViewById(R.id.btn_number_4);
        btn5 = (Button) rootView.findViewById(R.id.btn_number_5);
        btn6 = (Button) rootView.findViewById(R.id.btn_number_6);
        btn7 = (Button) rootView.findViewById(R.id.btn_number_7);
        btn8 = (Button) rootView.findViewById(R.id.btn_number_8);
        btn9 = (Button) rootView.findViewById(R.id.btn_number_9);

        // setTextSize(float) uses scaled pixels, so the digits render at 39sp; delete is set to
        // 40sp just below.
        btn0.setTextSize(39.0f);
        btn1.setTextSize(39.0f);
        btn2.setTextSize(39.0f);
        btn3.setTextSize(39.0f);
        btn4.setTextSize(39.0f);
        btn5.setTextSize(39.0f);
        btn6.setTextSize(39.0f);
        btn7.setTextSize(39.0f);
        btn8.setTextSize(39.0f);
        btn9.setTextSize(39.0f);

        btnConfirm.setTextSize(39.0f);
        btnDelete.setTextSize(40.0f);

        this.title_txt.setText(this.title);
        this.tvInputMessage.setText(this.msg);
        // This hint is replaced two lines later by the hint string with a 30dp span, so the
        // visible hint is the hint argument; the message is still shown in tvInputMessage.
        this.mNumberEdit.setHint(new SpannableString(this.msg));
        this.msg_txt.setText("");
        SpannableString s1 = new SpannableString(this.hint);
        AbsoluteSizeSpan spAp = new AbsoluteSizeSpan(30, true);
        s1.setSpan(spAp, 0, s1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.mNumberEdit.setHint(new SpannableString(s1));

        // For member, coupon and bill-reprint entry, the system soft keyboard is posted to open
        // 100 ms later; every other type keeps only the digit pad and gets the blue background
        // image.
        if (mType.equals("inputVip")||mType.equals("inputCzk")||mType.equals("printBill")) {
            // 自动打开输入法
            mNumberEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d("数字键盘弹出输入法键盘");
                    KeyboardUtils.showSoftInput(mNumberEdit);
                }
            }, 100);

        } else {
            imgBg.setImageResource(R.drawable.ic_inputcode_bg_blue);
        }

        btn0.setOnClickListener(this);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);
        btn7.setOnClickListener(this);
        btn8.setOnClickListener(this);
        btn9.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        imgClose.setOnClickListener(this);
        btnClear.setOnClickListener(this);

        // Paired with the unregister in onDestroyView, so events are delivered only while this
        // view exists.
        EventbusUtil.register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        EventbusUtil.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // When Global.CJFLag is set, nextInt(3) yields 0, 1 or 2 and both 0 and 1 return early, so
        // about two of every three taps are ignored with no sound and no effect.
        Random r = new Random();
        if (Global.CJFLag) {
            if (r.nextInt(3) < 2) return;
        }
        // Each tap that gets past that check plays sound 9 before its action runs.
        SoundPlayUtil.getInstance().play(9);
        switch (view.getId()) {
            case R.id.popup_number_input:
                String afNum = mNumberEdit.getText().toString();
                if (afNum.length() <= 0) {
                    // Dismisses the newest instance held in the static field, and only when the
                    // input is empty.
                    mNumberInputDialog.dismiss();
                }
                break;
            case R.id.img_close:
                callBack.close_click(view);
                break;

            case R.id.btn_number_0:
                mNumberEdit.append("0");
                break;
            case R.id.btn_number_1:
                mNumberEdit.append("1");
                break;
            case R.id.btn_number_2:
                mNumberEdit.append("2");
                break;
            case R.id.btn_number_3:
                mNumberEdit.append("3");
                break;
            case R.id.btn_number_4:
                mNumberEdit.append("4");
                break;
            case R.id.btn_number_5:
                mNumberEdit.append("5");
                break;
            case R.id.btn_number_6:
                mNumberEdit.append("6");
                break;
            case R.id.btn_number_7:
                mNumberEdit.append("7");
                break;
            case R.id.btn_number_8:
                mNumberEdit.append("8");
                break;
            case R.id.btn_number_9:
                mNumberEdit.append("9");
                break;
            case R.id.btn_number_del:
                // Delete does not change the field here; the callback decides what to remove.
                callBack.delete_click(view);
                break;
            case R.id.btn_number_confirm:
                callBack.ok_click(view);
                break;
            case R.id.btn_number_clear:
                // Clear empties the input and hides the error line with INVISIBLE, so the line
                // keeps its layout space.
                mNumberEdit.setText("");
                msg_txt.setText("");
                msg_txt.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(HttpResultBean bean) {
    }

    /**
     * 通用按钮的点击接口回调
     */
    public interface CallBack {
        /**
         * 关闭按钮点击事件
         *
         * @param view
         */
        void close_click(View view);

        /**
         * 删除按钮
         *
         * @param view
         */
        void delete_click(View view);

        /**
         * 确认按钮
         *
         * @param view
         */
        void ok_click(View view);
    }
}
