/*
 * Shows the coupon list for the current trade as a full-screen, transparent, untitled dialog whose
 * rows come from the pay items held by the TradeBean singleton. Cancel taps on a row and taps on
 * the OK button both go to one OnItemClickListener, which the caller must set through
 * setItemClickListener before the user can tap anything. The shared instance returned by
 * getInstance lives until its view is destroyed, and the next call after that builds a fresh
 * dialog.
 */
package com.selvelio.cclselfpos.ui.dialogs;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.selvelio.cclselfpos.R;
import com.selvelio.cclselfpos.adapters.CouponAdapter;
import com.selvelio.cclselfpos.entity.TradeBean;

//优惠券列表对话框
public class CouponDialog extends DialogFragment {
    private View mRootView;
    /**
     * Public so callers can reach the adapter bound to the trade's pay items; a new adapter is
     * built on every onCreateView.
     */
    public CouponAdapter couponAdapter;
    private RecyclerView recyclerView;

    //单实例，防止重复初始化
    private static volatile CouponDialog mCouponDialog = null;

    /**
     * Double-checked lazy creation on the volatile static, so repeated calls return the same
     * dialog until onDestroyView clears it.
     */
    public static CouponDialog getInstance() {
        if (mCouponDialog == null) {
            synchronized (CouponDialog.class) {
                if (mCouponDialog == null) {
                    mCouponDialog = new CouponDialog();
                }
            }
        }
        return mCouponDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.popup_coupon_list_view, container, false);
        recyclerView = (RecyclerView) mRootView.findViewById(R.id.recycler_coupon);
        //设置布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        //设置增加或删除条目的动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        //设置适配器
        couponAdapter = new CouponAdapter(getActivity(), TradeBean.getInstance().getItempay(), 0);

        //设置 item 添加和点击的监听
        couponAdapter.setOnItemClickListener(new CouponAdapter.OnItemClickListener() {
            @Override
            public void onCancelClick(int pos) {

                // Row cancel taps pass the adapter position straight through to the dialog's
                // listener.
                itemClickListener.onCancelClick(pos);
            }
        });

        recyclerView.setAdapter(couponAdapter);

        Button btnOk = (Button) mRootView.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onOkClick();
            }
        });

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Must run before super.onActivityCreated, which sets the inflated view as the dialog's
        // content; window features can only be requested before content is set.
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
        // Clearing the static lets getInstance create a new dialog the next time one is needed,
        // instead of returning this detached one.
        mCouponDialog = null;
    }

    //创建回调接口
    public interface OnItemClickListener {

        void onCancelClick(int pos);

        void onOkClick();
    }

    private OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
