/*
 * Binds SaleBean sale lines through BaseQuickAdapter, showing a 1-based line number, name,
 * barcode, price, discount, line total and quantity. It registers the minus, plus, row and delete
 * views as child click targets. After the base binding, onBindViewHolder hides the new-item image,
 * passes the holder to the OnItemUpdateListener, and paints the row blue when its position equals
 * the value given to setThisPosition, white otherwise. The listener must be set before rows bind,
 * and the caller must notify the adapter after moving the selection.
 */
package com.selvelio.cclselfpos.adapters;

import android.view.View;
import android.widget.ImageView;

import com.selvelio.cclselfpos.R;
import com.selvelio.cclselfpos.entity.SaleBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;
import java.util.Locale;

public class ItemViewAdapter extends BaseQuickAdapter<SaleBean, BaseViewHolder> {
    /**
     * Defaults to 0, so the first row is highlighted until the caller sets another position.
     */
    private int thisPosition; //选中的行
    private OnItemUpdateListener mOnItemUpdateListener;

    public ItemViewAdapter(int layoutResId, List<SaleBean> data) {
        super(layoutResId, data);
    }

    public ItemViewAdapter(List<SaleBean> data) {
        super(data);
    }

    public int getthisPosition() {
        return thisPosition;
    }

    public void setThisPosition(int thisPosition) {
        this.thisPosition = thisPosition;
    }

    /**
     * The line total is finalprice times qty, so 2.5 at qty 3 shows "¥ 7.50". Price, discount and
     * quantity all use two decimals in the default locale. getSelectName() must return an object,
     * since its name is read without a check.
     */
    @Override
    protected void convert(BaseViewHolder helper, SaleBean item) {
        // Layout position 0 is shown as line "1".
        int position = helper.getLayoutPosition();
        //填充布局控件数据
        helper.setText(R.id.tv_flowid, String.valueOf(position + 1))
                .setText(R.id.tv_fname, item.getFname())
                .setText(R.id.tv_bracode, item.getBarcode())
                .setText(R.id.tv_price, String.format(Locale.getDefault(), "¥ %.2f", item.getPrice()))
                .setText(R.id.tv_zhekou, String.format(Locale.getDefault(), "折扣：%.2f", item.getDisc()))
                .setText(R.id.tv_desamount, String.format(Locale.getDefault(), "¥ %.2f", item.getFinalprice() * item.getQty()))
                .setText(R.id.tv_qty, String.format(Locale.getDefault(), "%.2f", item.getQty()))
                .setText(R.id.tv_danpinname, item.getDanpinName())
                .setText(R.id.tv_zuhename, item.getZuheName())
                .setText(R.id.tv_name, item.getSelectName().getName())
                .addOnClickListener(R.id.btn_item_minus)
                .addOnClickListener(R.id.btn_item_plus)
                .addOnClickListener(R.id.ll_sale_item)
                .addOnClickListener(R.id.btn_item_delete);

    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The base binding runs convert first, so the steps below override or add to what it set.
        super.onBindViewHolder(holder, position);
        ImageView imgnew = holder.getView(R.id.img_itemnew);
        // Hidden on every bind, so a recycled row never keeps the image from an earlier item.
        imgnew.setVisibility(View.GONE);
        //截取选中行数据
        mOnItemUpdateListener.onItemUpdate(holder, position);
        // Both branches set the background because recycled views keep whatever background they
        // last had.
        if (holder.getAdapterPosition() == getthisPosition()) {
            // 如果是当前位置，背景为蓝色
            holder.getView(R.id.linebg).setBackgroundResource(R.drawable.drawable_round_blue_shape_item);
        } else {
            // 恢复白色背景
            holder.getView(R.id.linebg).setBackgroundResource(R.drawable.drawable_round_white_shape_item);
        }

    }

    public interface OnItemUpdateListener {
        void onItemUpdate(BaseViewHolder holder, int position);
    }

    public void setOnItemUpdateListener(OnItemUpdateListener listener) {
        mOnItemUpdateListener = listener;
    }

}
