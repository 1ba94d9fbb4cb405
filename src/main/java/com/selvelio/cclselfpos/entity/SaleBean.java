/*
 * Describes one sale line: codes, name, unit, prices, quantity, amount, weights, and the ids and
 * labels of the item, multi-item and whole-order discounts that apply to it. Fields start with
 * fixed defaults, and each new instance draws its own id from CommUtil.getUUID, so two lines for
 * the same barcode still differ by id. Apart from getSelectName, which substitutes a placeholder,
 * the accessors only store and return values.
 */
package com.selvelio.cclselfpos.entity;

import com.selvelio.cclselfpos.utils.CommUtil;

/*
* 商品信息
* */
public class SaleBean {

    /**
     * Set once when the object is built; setId can overwrite it, and nothing here checks that ids
     * stay distinct.
     */
    private String id =CommUtil.getUUID();  //UUID
    private int flowid = 0;                 //流水
    private String salerid = "";            //营业员ID
    private String barcode = "";            //条码
    private String incode = "";             //商品码
    /**
     * Unlike the other text fields it has no default, so it is null until set and prints as null
     * in toString.
     */
    private String goodsno;                 //商品编号
    private String fname = "";              //商品名
    private String specs = "";              //规格
    private String unit = "";               //包装单位  斤,盒...

    private double price = 0.0;             //原价
    /**
     * Has no initializer, so it reads 0.0 until set.
     */
    private double listamount;              //综合支付原价 (产品折扣不算 多件折扣折扣，订单折扣，会员折扣，多券折扣)

    private double discprice = 0.0;         //折扣价格
    private double finalprice = 0.0;        //最终价格
    private double disc = 100.0;            //折扣率
    /**
     * A double, so a fractional quantity such as 1.5 fits; amount is not recomputed when this
     * changes.
     */
    private double qty = 0.0;               //商品数量
    private double amount = 0.0;            //合计

    /**
     * The three discount ids start at -1 and their labels at the empty string until a setter
     * stores a value.
     */
    private int danpin=-1;                  //产品折扣
    private String danpinName ="";          //产品折扣

    private int zuhe=-1;                    //多件折扣
    private String zuheName ="";            //多件折扣描述

    private int zhengdan=-1;                //订单折扣
    private String zhengdanName ="";        //订单折扣描述


    private double discamt = 0.0;           //折让金额
    private String disctype = "";           //折让类型
    private double weight = 0.0;            //总重量
    private double expectweight = 0.0;      //预期库重
    private int referid = 0;                //关联ID
    /**
     * Stays null until set; the getter below never fills it in.
     */
    private SalesRepid selectName;          //历史选择的名字


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getFlowid() {
        return flowid;
    }

    public void setFlowid(int flowid) {
        this.flowid = flowid;
    }

    public String getSalerid() {
        return salerid;
    }

    public void setSalerid(String salerid) {
        this.salerid = salerid;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getIncode() {
        return incode;
    }

    public void setIncode(String incode) {
        this.incode = incode;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getSpecs() {
        return specs;
    }

    public void setSpecs(String specs) {
        this.specs = specs;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getDiscprice() {
        return discprice;
    }

    public void setDiscprice(double discprice) {
        this.discprice = discprice;
    }

    public double getFinalprice() {
        return finalprice;
    }

    public void setFinalprice(double finalprice) {
        this.finalprice = finalprice;
    }

    public double getDisc() {
        return disc;
    }

    public void setDisc(double disc) {
        this.disc = disc;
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

    public double getDiscamt() {
        return discamt;
    }

    public void setDiscamt(double discamt) {
        this.discamt = discamt;
    }

    public String getDisctype() {
        return disctype;
    }

    public void setDisctype(String disctype) {
        this.disctype = disctype;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getExpectweight() {
        return expectweight;
    }

    public void setExpectweight(double expectweight) {
        this.expectweight = expectweight;
    }

    public int getReferid() {
        return referid;
    }

    public void setReferid(int referid) {
        this.referid = referid;
    }

    public String getGoodsno() {
        return goodsno;
    }

    public void setGoodsno(String goodsno) {
        this.goodsno = goodsno;
    }

    /**
     * With no stored choice it builds and returns a fresh placeholder with id "-1" and an empty
     * name on every call, without saving it, so edits to that placeholder are lost and the field
     * remains null.
     */
    public SalesRepid getSelectName() {
        if (selectName == null) {
            SalesRepid repid = new SalesRepid();
            repid.setId("-1");
            repid.setName("");
            return repid;
        }
        return selectName;
    }

    public void setSelectName(SalesRepid selectName) {
        this.selectName = selectName;
    }

    /**
     * Leaves out listamount, the three discount ids and labels, and selectName.
     */
    @Override
    public String toString() {
        return "SaleBean{" +
                "id='" + id + '\'' +
                ", flowid=" + flowid +
                ", salerid='" + salerid + '\'' +
                ", barcode='" + barcode + '\'' +
                ", incode='" + incode + '\'' +
                ", fname='" + fname + '\'' +
                ", specs='" + specs + '\'' +
                ", unit='" + unit + '\'' +
                ", price=" + price +
                ", discprice=" + discprice +
                ", finalprice=" + finalprice +
                ", disc=" + disc +
                ", qty=" + qty +
                ", amount=" + amount +
                ", discamt=" + discamt +
                ", disctype='" + disctype + '\'' +
                ", weight=" + weight +
                ", expectweight=" + expectweight +
                ", goodsno='" + goodsno + '\'' +
                ", referid=" + referid +
                '}';
    }

    public int getZhengdan() {
        return zhengdan;
    }

    public void setZhengdan(int zhengdan) {
        this.zhengdan = zhengdan;
    }

    public String getZhengdanName() {
        return zhengdanName;
    }

    public void setZhengdanName(String zhengdanName) {
        this.zhengdanName = zhengdanName;
    }

    public int getDanpin() {
        return danpin;
    }

    public void setDanpin(int danpin) {
        this.danpin = danpin;
    }

    public String getDanpinName() {
        return danpinName;
    }

    public void setDanpinName(String danpinName) {
        this.danpinName = danpinName;
    }

    public int getZuhe() {
        return zuhe;
    }

    public void setZuhe(int zuhe) {
        this.zuhe = zuhe;
    }

    public String getZuheName() {
        return zuheName;
    }

    public void setZuheName(String zuheName) {
        this.zuheName = zuheName;
    }

    public double getListamount() {
        return listamount;
    }

    public void setListamount(double listamount) {
        this.listamount = listamount;
    }
}
