/*
 * Shows a list of PayDetailBean payment entries in a RecyclerView, with each row giving the
 * entry's description, number and amount plus a cancel control. The type passed to the constructor
 * picks one row layout for every row. A registered OnItemClickListener receives the adapter
 * position of a tapped cancel control. The adapter keeps the caller's list reference, so later
 * edits to that list appear once the caller notifies the adapter.
 */
package com.selvelio.cclselfpos.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvelio.cclselfpos.R;
import com.selvelio.cclselfpos.entity.PayDetailBean;

import java.util.ArrayList;

public class CouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private ArrayList<PayDetailBean> mList = null;
    private OnItemClickListener mOnItemClickListener;
    private final LayoutInflater mLayoutInflater;
    /**
     * 0 selects recycler_coupon_view; any other value selects recycler_coupon_fp_view.
     */
    private int mType = 0;

    public CouponAdapter(Context context, ArrayList<PayDetailBean> list, int type) {
        mList = list;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mType = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType argument is ignored, so every row uses the layout fixed by mType at
        // construction.
        if (mType == 0) {
            return new GoodsHolder(mLayoutInflater.inflate(R.layout.recycler_coupon_view, parent, false));
        }
        return new GoodsHolder(mLayoutInflater.inflate(R.layout.recycler_coupon_fp_view, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((GoodsHolder) holder).tvCouponType.setText(mList.get(position).getPaywaydes() + "");
        ((GoodsHolder) holder).tvCouponCode.setText(mList.get(position).getPaywayno());
        ((GoodsHolder) holder).tvCouponPrice.setText(mList.get(position).getPaywayprice() + "");
        ((GoodsHolder) holder).tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not when the row was bound, so it
                // stays right after rows above are removed. The listener must be set before any
                // tap because it is called without a null check.
                mOnItemClickListener.onCancelClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {

        return mList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Looks up the four TextViews once for each inflated row, so both layouts must contain all
     * four ids.
     */
    public class GoodsHolder extends RecyclerView.ViewHolder {
        TextView tvCouponType;
        TextView tvCouponCode;
        TextView tvCouponPrice;
        TextView tvCancel;

        GoodsHolder(View view) {
            super(view);
            tvCouponType = view.findViewById(R.id.coupon_type);
            tvCouponCode = view.findViewById(R.id.coupon_code);
            tvCouponPrice = view.findViewById(R.id.coupon_price);
            tvCancel = view.findViewById(R.id.tv_cancel);
        }
    }

    public interface OnItemClickListener {
        void onCancelClick(int position);
    }

}
