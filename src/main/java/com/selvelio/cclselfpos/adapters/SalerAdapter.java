package com.selvelio.cclselfpos.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

/**
 * Grid of shop assistants on the second screen: one button per name; a tap reports its position.
 */
public class SalerAdapter extends BaseAdapter {
    private final Context mContext;
    private final String[] mNames;
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void OnItemClick(int position);
    }

    public SalerAdapter(Context context, String[] names) {
        mContext = context;
        mNames = names == null ? new String[0] : names;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mNames.length;
    }

    @Override
    public Object getItem(int position) {
        return mNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Button button;
        if (convertView instanceof Button) {
            button = (Button) convertView;
        } else {
            button = new Button(mContext);
            button.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            button.setAllCaps(false);
        }
        button.setText(mNames[position]);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.OnItemClick(position);
                }
            }
        });
        return button;
    }
}
