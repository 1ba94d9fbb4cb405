/*
 * Shows a full-screen prompt with a title, a message and two actions, help and login, each passed
 * to the OnItemClickListener. getInstance keeps one shared dialog whose text comes from the
 * arguments given when it was first built. onDestroyView clears that shared field, so the next
 * call builds a new dialog with fresh text. setContent can change the text later, but only after
 * onCreateView has run.
 */
package com.selvelio.cclselfpos.ui.dialogs;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvelio.cclselfpos.R;

/**
 * 重新称重弹框
 */
public class WeightDialog extends DialogFragment {

    private static volatile WeightDialog mWeightDialog = null;

    private static final String ARG_PARAM1 = "title";
    private static final String ARG_PARAM2 = "message";
    private String title;
    private String message;
    private TextView tvTitle;
    private TextView tvMessage;

    private Button btnHelp;
    private ImageView btnLogin ;
    private OnItemClickListener itemClickListener;

    private View mRootView;

    public WeightDialog() {
        // Required empty public constructor
    }

    /**
     * Arguments are set only when the dialog is created; a later call while it exists ignores its
     * text, so getInstance("A","x") followed by getInstance("B","y") still shows A and x.
     */
    public static WeightDialog getInstance(String title, String message) {
        if (mWeightDialog == null) {
            synchronized (WeightDialog.class) {
                if (mWeightDialog == null) {
                    mWeightDialog = new WeightDialog();
                    Bundle args = new Bundle();
                    args.putString(ARG_PARAM1, title);
                    args.putString(ARG_PARAM2, message);
                    mWeightDialog.setArguments(args);
                }
            }
        }
        return mWeightDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, title and message stay null, and the text views are set to null text.
        if (getArguments() != null) {
            title = getArguments().getString(ARG_PARAM1);
            message = getArguments().getString(ARG_PARAM2);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // 这两句很重要，是用来去除Dialog的Title,使得FullScreen
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // requestFeature is called before this super call because super sets the dialog's content
        // view, after which window features cannot be requested.
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setWindowAnimations(android.R.style.Animation_Toast);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //释放资源
        mRootView = null;
        // Clearing the shared field lets the next getInstance build a new dialog with new
        // arguments.
        mWeightDialog = null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.popup_weight_dialog, container, false);
        // 拦截空白处的点击，不做处理
        mRootView.findViewById(R.id.popup_weight_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        });
        // 拦截界面内容主体的点击，不做处理
        mRootView.findViewById(R.id.linearlayout1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        });

        tvTitle = (TextView) mRootView.findViewById(R.id.tv_title);
        tvMessage = (TextView)mRootView.findViewById(R.id.tv_message);
        // Runs right after both text views are found, because setContent writes to them.
        setContent(title,message);

        btnHelp = (Button)mRootView.findViewById(R.id.btn_help);
        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set before either button is tapped, because both handlers
                // call it directly.
                itemClickListener.onHelpClick(v);
            }
        });

        btnLogin = (ImageView)mRootView.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onLoginClick(v);
            }
        });


        return mRootView;
    }

    /**
     * 设置主体界面内容
     * @param title
     * @param message
     */
    public void setContent(String title, String message) {
        // Throws if called before onCreateView, since both text views are still null then.
        tvTitle.setText(title);
        tvMessage.setText(message);
    }

    //事件的监听接口
    public interface OnItemClickListener {
        void onLoginClick(View view);
        void onHelpClick(View view); // 帮助
    }

    /**
     * 设置dialog的监听事件
     * @param itemClickListener
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
