/*
 * Binds SaleBean SKU rows through BaseQuickAdapter in the same way as the sale-line list, with no
 * line number, a whole-number quantity and a discount label only for discounted items. After the
 * base binding, onBindViewHolder calls the OnItemUpdateListener and colours the row blue or white
 * depending on whether its position matches the one given to setThisPosition.
 */
package com.selvelio.cclselfpos.adapters;

import com.selvelio.cclselfpos.R;
import com.selvelio.cclselfpos.entity.SaleBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;
import java.util.Locale;

public class SkuViewAdapter extends BaseQuickAdapter<SaleBean, BaseViewHolder> {
    /**
     * Defaults to 0, so the first row starts highlighted.
     */
    private int thisPosition; //选中的行
    private OnItemUpdateListener mOnItemUpdateListener;

    public SkuViewAdapter(int layoutResId, List<SaleBean> data) {
        super(layoutResId, data);
    }

    public SkuViewAdapter(List<SaleBean> data) {
        super(data);
    }

    public int getthisPosition() {
        return thisPosition;
    }

    public void setThisPosition(int thisPosition) {
        this.thisPosition = thisPosition;
    }

    /**
     * Quantity uses %.0f, so 2.0 shows "2" and 1.5 is rounded half-up to "2". The line total is
     * finalprice times qty, shown with two decimals.
     */
    @Override
    protected void convert(BaseViewHolder helper, SaleBean item) {
        helper.getLayoutPosition();
        // Stays empty when disc is 1 or more, so an undiscounted item shows no label. A disc of
        // 0.5 gives "折扣率：50.0%", with the unformatted double printed.
        String zhekou = "";
        if (item.getDisc() < 1) {
            zhekou = "折扣率：" + item.getDisc() * 100 + "%";
        }
        //填充布局控件数据
        helper.setText(R.id.tv_fname, item.getFname())
                .setText(R.id.tv_bracode, item.getBarcode())
                .setText(R.id.tv_price, String.format(Locale.getDefault(), "¥ %.2f", item.getPrice()))
                .setText(R.id.tv_zhekou, zhekou)
                .setText(R.id.tv_desamount, String.format(Locale.getDefault(), "¥ %.2f", item.getFinalprice() * item.getQty()))
                .setText(R.id.tv_qty, String.format(Locale.getDefault(), "%.0f", item.getQty()))
                .setText(R.id.tv_name, item.getSelectName().getName())
                .addOnClickListener(R.id.btn_reduce)
                .addOnClickListener(R.id.btn_add)
                .addOnClickListener(R.id.ll_sale_item)
                .addOnClickListener(R.id.btn_item_delete);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Runs convert first, so the background set below is final.
        super.onBindViewHolder(holder, position);
        //截取选中行数据
        mOnItemUpdateListener.onItemUpdate(holder, position);
        // The listener above is called on every bind without a null check, so it must be set
        // before rows bind. Both background branches are needed because recycled rows keep their
        // last background.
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
