/*
 * Static helpers that start a new trade and turn a looked-up goods record into sale rows on the
 * shared TradeBean. initData resets the Global counters and the submitted flag, then clears the
 * trade. addItem builds one SaleBean per product number in the goods record and appends each to
 * the trade's live sale list. It raises Global.ItemCount once per call and reports through the
 * callback. Neither method recomputes totals; that is left to TradeBean.refreshPay.
 */
package com.selvelio.cclselfpos.greendao;

import com.selvelio.cclselfpos.data.Global;
import com.selvelio.cclselfpos.entity.GoodsBean;
import com.selvelio.cclselfpos.entity.SaleBean;
import com.selvelio.cclselfpos.entity.TradeBean;
import com.selvelio.cclselfpos.utils.CommUtil;
import com.selvelio.cclselfpos.utils.GsonUtil;
import com.selvelio.cclselfpos.utils.MathUtil;
import com.selvelio.utilcode.util.LogUtils;

import java.text.SimpleDateFormat;

/**
 * 交易帮助类
 */
public class TradeHelper {

    /**
     * 数据初始化
     */
    public static void initData(String from) {
        LogUtils.d("初始化所有数据" + from);
        SimpleDateFormat yymmdd_sdf = new SimpleDateFormat("yyMMddHHmmss");
        //全局参数初始化
        Global.ItemCount = 0;          //消费总项
        // Resets the shared counters before the trade is cleared, so a new sale starts from zero
        // items and no order marked as submitted.
        Global.TendCount = 0;          //实际总付款列表行数
        Global.isOrderSubmitted = false;
        //产品实体类
        TradeBean.getInstance().clearData();
    }


    /**
     * Returns the last row built, or an empty SaleBean when the goods record has no product
     * numbers.
     */
    public static SaleBean addItem(GoodsBean goodsBean, double weight, double expectweight, ISaleRowCallBack saleRowCallBack) {

        boolean isExists = false;
        SaleBean retSale = new SaleBean();
        int flag = -1;
        //流水号取商品编号个数
        int position = goodsBean.getProduct_no().size();

            if (!isExists) {
                // Counts one item per call, however many rows the goods record expands into.
                Global.ItemCount = Global.ItemCount + 1;
                for (int i = 0; i < goodsBean.getProduct_no().size(); i++) {
                    SaleBean sale = new SaleBean();
                    sale.setId(CommUtil.getUUID());
                    // Every row from one call gets the same flowid, the number of product numbers;
                    // three entries give flowid 3 on all three rows.
                    sale.setFlowid(position);
                    sale.setSalerid(Global.OPERATOR_ID);
                    // A seller bound to this product number in saleItemBind wins. Otherwise the
                    // selected cashier is used unless selectCashierId is "-1", and otherwise the
                    // name is null.
                    if (Global.saleItemBind.containsKey(goodsBean.getProduct_no().get(i))) {
                        sale.setSelectName(Global.saleItemBind.get(goodsBean.getProduct_no().get(i)));
                    } else if (!Global.selectCashierId.equals("-1")) {
                        sale.setSelectName(Global.selectCashier);
                    } else {
                        sale.setSelectName(null);
                    }
                    sale.setSpecs("");
                    sale.setUnit("");
                    sale.setIncode(goodsBean.getProduct_no().get(i));
                    sale.setBarcode(goodsBean.getProduct_no().get(i));
                    sale.setFname(goodsBean.getP_product_name().get(i));
                    sale.setPrice(goodsBean.getP_price().get(i));
                    // The unit discount is list price minus true price; for example, 10 and 8 give
                    // 2, which is also stored as discamt.
                    sale.setDiscprice(MathUtil.sub(goodsBean.getP_price().get(i), goodsBean.getP_pricetrue().get(i)));
                    sale.setFinalprice(goodsBean.getP_pricetrue().get(i));
                    // A zero list price gives a rate of 0, which avoids dividing by zero.
                    // Otherwise the rate is true price over list price to two places, so 8 over 10
                    // gives 0.8.
                    if (goodsBean.getP_price().get(i) == 0) {
                        sale.setDisc(0.0);
                    } else
                        sale.setDisc(MathUtil.div(goodsBean.getP_pricetrue().get(i), goodsBean.getP_price().get(i), 2));
                    sale.setDiscamt(MathUtil.sub(goodsBean.getP_price().get(i), goodsBean.getP_pricetrue().get(i)));
                    sale.setQty(goodsBean.getQty().get(i));
                    // These are goods-level totals, not per-row amounts, so every row from this
                    // goods record carries the same listamount and amount.
                    sale.setListamount(goodsBean.getP_tot_listamnt());
                    sale.setAmount(goodsBean.getP_tot_amount());
                    sale.setDisctype("");
                    sale.setWeight(weight);
                    sale.setExpectweight(expectweight);
                    sale.setReferid(0);
                    sale.setGoodsno("");
                    //单品或组合字段判断赋值
                    sale.setDanpin(goodsBean.getP_danpin().get(i));
                    sale.setDanpinName(goodsBean.getp_danpinname().get(i));
                    sale.setZuhe(goodsBean.getP_zuhe().get(i));
                    sale.setZuheName(goodsBean.getp_zuhename().get(i));
                    sale.setZhengdan(goodsBean.getP_zhendan());
                    sale.setZhengdanName(goodsBean.getp_zhendanname());
                    // Goes straight into the shared trade's list, and the totals stay unchanged
                    // until refreshPay runs.
                    TradeBean.getInstance().getItemsale().add(sale);
                    retSale = sale;
                    LogUtils.d("addItem" + i + "=" + GsonUtil.gson.toJson(retSale));
                }
            }
        if (isExists) {
            saleRowCallBack.getRow(flag);
        } else
            saleRowCallBack.getRow(-1);
        return retSale;
    }


    public interface ISaleRowCallBack {
        void getRow(int pos);
    }
}
