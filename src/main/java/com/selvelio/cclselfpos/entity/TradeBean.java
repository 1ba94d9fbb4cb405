/*
 * Holds the sale in progress as one shared instance. It keeps header fields, running totals, sale
 * rows, payment rows, a member record, receipt lines and the order response. Sale rows are
 * appended from outside through getItemsale(), for example by TradeHelper.addItem, and payments
 * arrive through addPay. refreshPay then rebuilds the totals from the rows and payments, and
 * refreshPaid rebuilds only the paid and unpaid figures. SumUnPaidAmount reads the current
 * pay_amount and paid_amount fields, so paid_amount has to be recomputed before it, which both
 * refresh methods do. clearData resets everything between trades.
 */
package com.selvelio.cclselfpos.entity;

import com.selvelio.cclselfpos.utils.MathUtil;
import com.selvelio.utilcode.util.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class TradeBean {

    /**
     * Shared trade returned by getInstance; it is created on first use and can be swapped through
     * setmTradeBean.
     */
    private static TradeBean mTradeBean = null;
    //表数据
    private String id = "";           //主键（ID）
    private String flowno = "";       //流水号
    private String poscode = "";      //收银机号
    private String sdate = "";        //销售日期
    private String cashier = "";      //收银员（操作员）
    private String salesrepId = "";   //售货员编号
    private String tradetype = "B";   //交易类型
    private double qty = 0;           //商品总件数
    private double amount = 0;        //交易目录金额（交易标价金额）
    private double dsc_amount = 0;    //交易折扣金额
    private double pay_amount = 0;    //交易实际付款金额（优惠后）
    private double paid_amount = 0;   //交易已付款金额
    /**
     * A negative value here means change is owed, for example pay 25.5 and paid 30 leave -4.5.
     */
    private double unpaid_amount = 0; //交易未付款金额（应找金额：负数）

    //打印小票Line
    private ArrayList<String> receiptLines = new ArrayList<>();

    //相关Bean
    private VipBean itemvip = new VipBean();                        //会员信息
    private ArrayList<SaleBean> itemsale = new ArrayList<>();       //商品交易记录
    private ArrayList<PayDetailBean> itempay = new ArrayList<>();   //付款记录
    private RepsoneOrder itemRepOrder = new RepsoneOrder();         //提交订单返回JSON对象
    private String remark = ""; //订单标记

    //单例实现
    public static TradeBean getInstance() {
        // Locks only while the first instance is created; later calls return the same object until
        // setmTradeBean replaces it, and setting null makes the next call build a fresh, empty
        // trade.
        if (mTradeBean == null) {
            synchronized (TradeBean.class) {
                if (mTradeBean == null) {
                    mTradeBean = new TradeBean();
                }
            }
        }
        return mTradeBean;
    }

    /**
     * 清空所有数据
     */
    public void clearData() {

        // The lists are emptied in place rather than replaced, so a list reference obtained
        // earlier through a getter stays tied to this trade.
        if (itemsale != null && itemsale.size() > 0) {
            itemsale.clear();
        }

        if (itempay != null && itempay.size() > 0) {
            itempay.clear();
        }

        if (itemvip != null) {
            itemvip.clearData();
        }
        //给一些变量赋初值
        id = "";
        // After a reset, flowno reads as null rather than the empty string it starts with, so
        // callers must handle null.
        flowno = null;
        poscode = "";
        sdate = "";
        cashier = "";
        salesrepId = "";
        tradetype = "B";
        qty = 0;
        amount = 0;
        dsc_amount = 0;
        pay_amount = 0;
        paid_amount = 0;
        unpaid_amount = 0;
        if (receiptLines != null && receiptLines.size()>0){
            receiptLines.clear();
        }
        remark = "";
    }

    /**
     * 清空会员信息
     */
    public void clearVipInfo() {
        itemvip.clearData();
    }

    /**
     * 清空商品交易记录
     */
    public void clearSale() {
        // Payments, member data and header fields are kept; paid_amount reads zero until
        // refreshPaid sums the payments again.
        itemsale.clear();
        qty = 0;
        amount = 0;
        dsc_amount = 0;
        pay_amount = 0;
        paid_amount = 0;
        unpaid_amount = 0;
    }

    /**
     * 清空付款集合
     */
    public void clearPay() {
        // Removes only the payments whose paywayid is one of the three listed ids, and every other
        // payment stays.
        for (Iterator<PayDetailBean> it = itempay.iterator(); it.hasNext(); ) {
            PayDetailBean value = it.next();
            if (value.getPaywayid() == 254 || value.getPaywayid() == 270 || value.getPaywayid() == 757) {
                it.remove();
            }
        }
        // refreshPay zeroes every total and recomputes paid and unpaid only when there are sale
        // rows. refreshPaid then sums the payments again even when the sale list is empty, where
        // unpaid becomes 0 minus paid.
        refreshPay();
        refreshPaid();
    }

    /**
     * 添加付款数据
     *
     * @param rows 付款记录
     */
    public void addPay(ArrayList<PayDetailBean> rows) {
        // A null or empty list is ignored. Rows are appended in order without any duplicate check,
        // and the totals stay stale until refreshPaid or refreshPay runs.
        if (rows != null && rows.size() > 0) {
            for (PayDetailBean row : rows) {
                itempay.add(row);
            }
        }
    }

    /**
     * 刷新SaleBean数据
     */
    public void refreshPay() {
        qty = 0;
        amount = 0;
        dsc_amount = 0;
        pay_amount = 0;
        paid_amount = 0;
        unpaid_amount = 0;
        // With no sale rows, every total, including paid_amount, stays at zero even if payments
        // exist.
        if (itemsale != null && itemsale.size() > 0) {
            //主单信息
            for (SaleBean item : itemsale) {
                // qty adds up across rows, for example 1 + 2 gives 3. amount, pay_amount and
                // dsc_amount are overwritten on each pass, so they keep the last row's values.
                // addItem gives every row of one goods record the same goods-level totals.
                qty += item.getQty();
                amount = item.getListamount();                                      //交易目录金额（交易标价金额）
                pay_amount = item.getAmount();                                      //交易实际付款金额（优惠后）
                dsc_amount = MathUtil.sub(item.getListamount(), item.getAmount());  //交易折扣金额
            }
            // Must run before SumUnPaidAmount, because that method subtracts the paid_amount field
            // and does not recompute it.
            paid_amount = SumPaidAmount();
            unpaid_amount = SumUnPaidAmount();
        }
    }


    //region 支付完成回调

    /**
     * 刷新已付未付金额
     */
    public void refreshPaid() {
        paid_amount = SumPaidAmount();
        unpaid_amount = SumUnPaidAmount();
        LogUtils.d("刷新支付数据   已付金额：" + paid_amount + ",未付金额:" + unpaid_amount);
    }

    /**
     * 付款总金额
     */
    public double SumPaidAmount() {
        // Adds paywayprice over every payment row through MathUtil.add, logging each one, and
        // returns 0 when there are none.
        double SumAmt = 0;
        if (itempay != null && itempay.size() > 0) {
            for (PayDetailBean value : itempay) {
                LogUtils.d("付款金额：" + value.getPaywayprice());
                SumAmt = MathUtil.add(SumAmt, value.getPaywayprice());
            }
        }
        return SumAmt;
    }

    /**
     * 应找总金额
     */
    public double SumUnPaidAmount() {
        // Rounds pay minus paid to two decimals by scaling by 100, rounding with Math.round and
        // dividing by 100.0. For example, 10 minus 12.5 gives -2.5, which scales to -250 and comes
        // back as -2.5.
        double Un_paid = Math.round(MathUtil.sub(pay_amount, paid_amount) * 100) / 100.0;
        return Un_paid;
    }

    @Override
    public String toString() {
        // remark is not included in this text.
        return "TradeBean{" +
                "id='" + id + '\'' +
                ", flowno='" + flowno + '\'' +
                ", poscode='" + poscode + '\'' +
                ", sdate='" + sdate + '\'' +
                ", cashier='" + cashier + '\'' +
                ", salesrepId='" + salesrepId + '\'' +
                ", tradetype='" + tradetype + '\'' +
                ", qty=" + qty +
                ", amount=" + amount +
                ", dsc_amount=" + dsc_amount +
                ", pay_amount=" + pay_amount +
                ", paid_amount=" + paid_amount +
                ", unpaid_amount=" + unpaid_amount +
                ", receiptLines=" + receiptLines +
                ", itemvip=" + itemvip +
                ", itemsale=" + itemsale +
                ", itempay=" + itempay +
                ", itemRepOrder=" + itemRepOrder +
                '}';
    }

    //endregion

    //region Getter and Setter
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFlowno() {
        return flowno;
    }

    public void setFlowno(String flowno) {
        this.flowno = flowno;
    }

    public String getPoscode() {
        return poscode;
    }

    public void setPoscode(String poscode) {
        this.poscode = poscode;
    }

    public String getSdate() {
        return sdate;
    }

    public void setSdate(String sdate) {
        this.sdate = sdate;
    }

    public String getCashier() {
        return cashier;
    }

    public void setCashier(String cashier) {
        this.cashier = cashier;
    }

    public String getTradetype() {
        return tradetype;
    }

    public void setTradetype(String tradetype) {
        this.tradetype = tradetype;
    }

    public double getQty() {
        return qty;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getPaid_amount() {
        return paid_amount;
    }

    public void setPaid_amount(double paid_amount) {
        this.paid_amount = paid_amount;
    }

    public double getUnpaid_amount() {
        return unpaid_amount;
    }

    public void setUnpaid_amount(double unpaid_amount) {
        this.unpaid_amount = unpaid_amount;
    }

    public ArrayList<String> getReceiptLines() {
        return receiptLines;
    }

    public void setReceiptLines(ArrayList<String> receiptLines) {
        this.receiptLines = receiptLines;
    }

    public double getDsc_amount() {
        return dsc_amount;
    }

    public void setDsc_amount(double dsc_amount) {
        this.dsc_amount = dsc_amount;
    }

    public double getPay_amount() {
        return pay_amount;
    }

    public void setPay_amount(double pay_amount) {
        this.pay_amount = pay_amount;
    }

    public VipBean getItemvip() {
        return itemvip;
    }

    public void setItemvip(VipBean itemvip) {
        this.itemvip = itemvip;
    }

    /**
     * Returns the live list; callers such as TradeHelper.addItem add rows to it directly.
     */
    public ArrayList<SaleBean> getItemsale() {
        return itemsale;
    }

    /**
     * clearSale and refreshPay's totals work on whatever list is set here, and clearSale assumes
     * it is not null.
     */
    public void setItemsale(ArrayList<SaleBean> itemsale) {
        this.itemsale = itemsale;
    }

    public ArrayList<PayDetailBean> getItempay() {
        return itempay;
    }

    /**
     * clearPay and SumPaidAmount work on the list set here, and clearPay iterates it without
     * checking for null.
     */
    public void setItempay(ArrayList<PayDetailBean> itempay) {
        this.itempay = itempay;
    }

    public RepsoneOrder getItemRepOrder() {
        return itemRepOrder;
    }

    public void setItemRepOrder(RepsoneOrder itemRepOrder) {
        this.itemRepOrder = itemRepOrder;
    }

    public static TradeBean getmTradeBean() {
        return mTradeBean;
    }

    /**
     * Replaces the instance that getInstance hands out, so the whole process sees the new trade.
     */
    public static void setmTradeBean(TradeBean mTradeBean) {
        TradeBean.mTradeBean = mTradeBean;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSalesrepId() {
        return salesrepId;
    }

    public void setSalesrepId(String salesrepId) {
        this.salesrepId = salesrepId;
    }
    //endregion

}
