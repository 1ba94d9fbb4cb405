/*
 * Shows a full-screen message dialog with a title, a message and one button that counts down from
 * five seconds. Both the button and the end of the countdown call the OnItemClickListener's
 * onHelpClick, so the caller decides what closing means. The countdown starts once the view is
 * built and is cancelled when the view is destroyed. The title and message travel as fragment
 * arguments, are copied into fields in onCreate and are shown in onCreateView.
 */
package com.selvelio.cclselfpos.ui.dialogs;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selvelio.cclselfpos.R;

//提示框模式2对话框
public class InfoDialog extends DialogFragment {
    private View mRootView;

    private static final String ARG_PARAM1 = "title";
    private static final String ARG_PARAM2 = "message";

    /**
     * 设置 打开、点击 提示帮助的时间 动态标题
     */
    private static final long TOTAL_TIME = 5;       //总共时间（秒）
    private static final long ONECE_TIME = 1;       //间隔时间（秒）
    /**
     * Format string from resources, filled with the remaining seconds to make the button label.
     */
    private String strTimeFormat;       //格式

    private String title;
    private String message;
    private TextView tvTitle;
    private TextView tvMessage;
    private Button btnHelp;

    //单实例，防止重复初始化
    private static volatile InfoDialog mInfoDialog = null;

    /**
     * Arguments are only attached when a new instance is created; while an instance still exists,
     * later calls return it with its original title and message and ignore the new parameters.
     */
    public static InfoDialog getInstance(String param1, String param2) {
        if (mInfoDialog == null) {
            synchronized (WeightDialog.class) {
                if (mInfoDialog == null) {
                    mInfoDialog = new InfoDialog();
                    Bundle args = new Bundle();
                    args.putString(ARG_PARAM1, param1);
                    args.putString(ARG_PARAM2, param2);
                    mInfoDialog.setArguments(args);
                }
            }
        }
        return mInfoDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(ARG_PARAM1);
            message = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.popup_info_dialog, container, false);

        //阻止事件向下传递
        mRootView.findViewById(R.id.popup_info_dialog_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        mRootView.findViewById(R.id.linearlayout1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        tvTitle = (TextView) mRootView.findViewById(R.id.tv_title);
        tvMessage = (TextView) mRootView.findViewById(R.id.tv_message);

        setContent(title, message);

        btnHelp = (Button) mRootView.findViewById(R.id.btn_help);
        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //点击回调，只有一个按钮点击
                itemClickListener.onHelpClick(view);
            }
        });

        strTimeFormat = getResources().getString(R.string.title_dialog_iknow);
        // The label shows the full TOTAL_TIME before the first tick arrives.
        btnHelp.setText(String.format(strTimeFormat, TOTAL_TIME));

        StartTimer();

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);

        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); //全屏
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));   //注意层级关系

        //设置窗口弹出动画
        getDialog().getWindow().setWindowAnimations(android.R.style.Animation_Toast);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRootView = null;
        // Clearing the static lets getInstance build a new dialog with new text, and cancelling
        // the timer stops onFinish from calling the listener after the view is gone.
        mInfoDialog = null;
        //Stop for destroy
        StopTimer();
    }

    /**
     * Needs the views found in onCreateView, so it only works once the view has been created.
     */
    public void setContent(String title, String msg) {
        tvTitle.setText(title);
        tvMessage.setText(msg);
    }

    /**
     * Counts down 5000 ms in 1000 ms steps; onTick gets the milliseconds left, so for example 3980
     * ms shows 3 after integer division. onFinish fires the same callback as the button, and any
     * exception thrown there is swallowed.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(TOTAL_TIME * 1000, ONECE_TIME * 1000) {
        @Override
        public void onTick(long l) {
            btnHelp.setText(String.format(strTimeFormat, (int) (l / 1000)));
        }

        @Override
        public void onFinish() {
            try {
                //执行点击关闭之后的逻辑
                itemClickListener.onHelpClick(mRootView);
            } catch (Exception e) {

            }
        }
    };

    /**
     * Called from onCreateView, so every new view restarts the countdown from TOTAL_TIME.
     */
    private void StartTimer() {
        if (countDownTimer!=null){
            countDownTimer.start();
        }
    }

    private void StopTimer() {
        if (countDownTimer!=null){
            countDownTimer.cancel();
        }
    }

    //创建回调接口
    public interface OnItemClickListener {

        void onHelpClick(View view);
    }

    /**
     * Must be set before the button is tapped or the countdown ends, since both paths call it.
     */
    private OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
