/*
 * Shows a full-screen print confirmation with a remotely loaded picture and a six-second countdown
 * shown in its title view. The print and close buttons call the OnItemClickListener directly, and
 * when the countdown ends the close callback fires with the root view, so the listener must be set
 * before the dialog is shown. getInstance shares one instance until onDestroyView clears it and
 * stops the timer. getURLimage separately downloads a bitmap into a public static field.
 */
package com.selvelio.cclselfpos.ui.dialogs;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selvelio.cclselfpos.R;
import com.selvelio.utilcode.util.LogUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 打印确认弹框，倒计时结束后自动关闭
 */
public class PrintConfirmDialog extends DialogFragment {

    private static volatile PrintConfirmDialog mInfoDialog = null;

    private static final String ARG_PARAM1 = "title";
    private static final String ARG_PARAM2 = "message";
    private static final long TOTAL_TIME=6L;
    private static final long ONECE_TIME=1L;
    private View mRootView;
    private Button btnPrint;
    private Button btnClose;
    private OnItemClickListener itemClickListener;
    private ImageView imgView;
    /**
     * Written by getURLimage; it stays null, or keeps its previous bitmap, when the download
     * throws.
     */
    public static Bitmap imgBG=null;
    private TextView tvTitle ;

    /**
     * Runs for 6000 ms and ticks about every 1000 ms; onTick shows whole seconds left, so 5400 ms
     * remaining becomes "5s".
     */
    private CountDownTimer countDownTimer = new CountDownTimer(TOTAL_TIME * 1000, ONECE_TIME * 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            tvTitle.setText((int) (millisUntilFinished / 1000)+"s");
        }

        @Override
        public void onFinish() {
            // A timeout is reported as a close, passing the root view instead of a button.
            itemClickListener.onCloseClick(mRootView);
        }
    };

    public PrintConfirmDialog() {
        // Required empty public constructor
    }

    /**
     * Lazy double-checked creation that locks on WeightDialog.class, the same monitor
     * WeightDialog.getInstance uses. It returns the existing dialog until onDestroyView resets the
     * field.
     */
    public static PrintConfirmDialog getInstance() {
        if (mInfoDialog == null) {
            synchronized (WeightDialog.class) {
                if (mInfoDialog == null) {
                    mInfoDialog = new PrintConfirmDialog();
                }
            }
        }
        return mInfoDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.print_dialog, container, false);
        btnPrint = mRootView.findViewById(R.id.btn_print);
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onOkClick(v);
            }
        });
        btnClose = mRootView.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onCloseClick(v);
            }
        });
        imgView=(ImageView)mRootView.findViewById( R.id.imgView );
        // Glide ties this request to the fragment's lifecycle, so the load is dropped if the
        // fragment goes away first.
        Glide.with(this).load("https://cdn.example/ads/print_bg.jpg").into(imgView);
        /** 倒计时 */
        tvTitle = (TextView)mRootView.findViewById(R.id.tv_title);
        // The countdown starts when the view is built, not when the dialog becomes visible.
        StartTimer();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // 这两句很重要，是用来去除Dialog的Title,使得FullScreen
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The feature request has to come before this call, because super.onActivityCreated sets
        // the dialog's content view, and window features cannot be requested after that.
        super.onActivityCreated(savedInstanceState);
        // Fills the screen with a transparent background and uses the toast animation for showing
        // and hiding.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setWindowAnimations(android.R.style.Animation_Toast);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //释放资源
        mRootView = null;
        // Clearing the shared field lets the next getInstance build a new dialog, and cancelling
        // the timer stops onFinish from firing after the view is gone.
        mInfoDialog = null;
        StopTimer();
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

    //事件的监听接口
    public interface OnItemClickListener {
        void onOkClick(View view);
        void onCloseClick(View view);
    }

    /**
     * 设置dialog的监听事件
     * @param itemClickListener
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Blocks the calling thread while it connects, with a 6000 ms connect timeout, and decodes the
     * image. Any exception is logged and leaves imgBG unchanged, but if decodeStream cannot decode
     * the data it returns null, and that null replaces imgBG.
     */
    public static void getURLimage(String strurl) {
        try {
            URL myurl=new URL(strurl);
            HttpURLConnection conn=(HttpURLConnection)myurl.openConnection();
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect();
            InputStream is=conn.getInputStream();
            imgBG=BitmapFactory.decodeStream(is);
            is.close();
            LogUtils.d("打印图片初始化完成");
        }
        catch (Exception ex) {
            ex.printStackTrace();
            LogUtils.d("打印图片初始化失败"+ex.toString());
        }
    }

}
