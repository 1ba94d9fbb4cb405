package com.selvelio.cclselfpos.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

/**
 * Spinner that tells the host about a tap before opening, so the host can load the entries
 * first. The host opens the dropdown itself with performClick(), either from inside onClick()
 * or later, when the entries it asked for have arrived.
 */
public class MySpinner extends Spinner {

    private OnClickListener mListener;
    // true while the listener runs: a performClick() from it opens the dropdown
    private boolean mInListener;
    // the listener went to fetch the entries; the next performClick() opens the dropdown
    private boolean mWaiting;
    private boolean mOpened;

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnClickListener {
        void onClick();
    }

    /**
     * Not AdapterView.setOnClickListener(View.OnClickListener), which throws.
     */
    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A new touch is a new tap: it asks the listener again.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mWaiting = false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        SpinnerAdapter adapter = getAdapter();
        boolean hasEntries = adapter != null && adapter.getCount() > 0;
        if (mListener == null || mInListener || (mWaiting && hasEntries)) {
            mWaiting = false;
            mOpened = true;
            return super.performClick();
        }
        mInListener = true;
        mOpened = false;
        try {
            mListener.onClick();
        } finally {
            mInListener = false;
        }
        // The listener did not open the list, so it is loading the entries.
        mWaiting = !mOpened;
        return true;
    }
}
