package com.selvelio.cclselfpos.entity;

/**
 * One entry of a coupon reply's new_pricetrue list: the line's price after the coupon.
 */
public class Product {
    private double pricetrue;

    public double getPricetrue() {
        return pricetrue;
    }
}
