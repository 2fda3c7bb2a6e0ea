/*
 * Carries one order record for an enrollment check as plain fields: buyer, product, package,
 * prices and status. Only getters and setters act on them, with no checks or conversions.
 */
package com.android.general.data.entity;

import com.zaldavex.library.entity.BaseEntity;

public class CheckEnrollmentNumberModel extends BaseEntity {
    private static final long serialVersionUID = 1L;

    private String buyer_name;
    /**
     * Price and sales_price are Strings while cost_money is an int, so any arithmetic across them
     * needs the String values parsed first, and a parse can fail on text that is not a number.
     */
    private String price;
    /**
     * Pay status is free text here, unlike the int order_status, so the two are compared in
     * different ways.
     */
    private String pay_status;
    private String package_number;
    private String product_title;
    /**
     * An int that defaults to 0 when the field is never set, so 0 cannot tell unset apart from a
     * zero cost.
     */
    private int cost_money;
    private String sales_price;
    private String order_guid;
    private String buyer_guid;
    private String creat_time;
    private int order_status;

    public int getCost_money() {
        return cost_money;
    }

    public void setCost_money(int cost_money) {
        this.cost_money = cost_money;
    }

    public String getProduct_title() {
        return product_title;
    }

    public void setProduct_title(String product_title) {
        this.product_title = product_title;
    }

    public String getPackage_number() {
        return package_number;
    }

    public void setPackage_number(String package_number) {
        this.package_number = package_number;
    }

    public String getPay_status() {
        return pay_status;
    }

    public void setPay_status(String pay_status) {
        this.pay_status = pay_status;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getBuyer_name() {
        return buyer_name;
    }

    public void setBuyer_name(String buyer_name) {
        this.buyer_name = buyer_name;
    }

    public String getSales_price() {
        return sales_price;
    }

    public void setSales_price(String sales_price) {
        this.sales_price = sales_price;
    }

    public String getOrder_guid() {
        return order_guid;
    }

    public void setOrder_guid(String order_guid) {
        this.order_guid = order_guid;
    }

    public String getBuyer_guid() {
        return buyer_guid;
    }

    public void setBuyer_guid(String buyer_guid) {
        this.buyer_guid = buyer_guid;
    }

    public void setCreat_time(String creat_time) {
        this.creat_time = creat_time;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }
}
