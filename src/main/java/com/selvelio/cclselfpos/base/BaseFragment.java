package com.selvelio.cclselfpos.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of every page. Order: onAttach sets mActivity, onCreate calls initData(arguments),
 * onCreateView inflates bindLayout(), onViewCreated calls initView then doBusiness.
 */
public abstract class BaseFragment extends Fragment implements IBaseView {
    // 防止一秒钟内重复点击
    private static final int MIN_CLICK_DELAY_TIME = 1000;

    protected Activity mActivity;
    protected View mContentView;
    // -1 means no click has been accepted yet
    private long lastClickTime = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        } else {
            mActivity = getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored before initView runs, so findViewById works inside it.
        mContentView = inflater.inflate(bindLayout(), container, false);
        return mContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(savedInstanceState, view);
        doBusiness();
    }

    @Override
    public void onClick(View view) {
        if (!isFastClick()) {
            onWidgetClick(view);
        }
    }

    /**
     * True when called within one second of the last accepted click. Only an accepted click
     * restarts the interval, so steady tapping still gets through once a second.
     */
    public boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        if (lastClickTime >= 0 && now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public <T extends View> T findViewById(int id) {
        if (mContentView == null) {
            return null;
        }
        return mContentView.findViewById(id);
    }
}
