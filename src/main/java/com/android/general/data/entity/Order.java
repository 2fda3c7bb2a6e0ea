package com.android.general.data.entity;

import com.zaldavex.library.entity.BaseEntity;

/**
 * One of my orders: the play's title, the price and count bought, and how far it has got. The
 * first list sends the state as the text pay_status, the later one as order_status with its
 * text in order_status_desc.
 */
public class Order extends BaseEntity {
    private static final long serialVersionUID = 1L;

    private String id;
    private String productid;
    private String title;
    private String create_time;
    private int buy_number;
    private double price;
    /**
     * The total is sent on its own and is not computed here from price and buy_number. As doubles,
     * both may carry rounding, e.g. 0.1 * 3 is not exactly 0.3.
     */
    private double total_price;
    private String pay_status;
    /**
     * There is no getter. Readers see only the text form, through getPay_status().
     */
    private int order_status;
    private String order_status_desc;
    private Owner owner;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getBuy_number() {
        return buy_number;
    }

    public void setBuy_number(int buy_number) {
        this.buy_number = buy_number;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getTotal_price() {
        return total_price;
    }

    public void setTotal_price(double total_price) {
        this.total_price = total_price;
    }

    /**
     * The state as text; an order from the later list, which sets only order_status_desc, gives
     * that text.
     */
    public String getPay_status() {
        // A non-null pay_status wins even when order_status_desc is set. If both are null, the
        // result is null.
        return pay_status != null ? pay_status : order_status_desc;
    }

    public void setPay_status(String pay_status) {
        this.pay_status = pay_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public void setOrder_status_desc(String order_status_desc) {
        this.order_status_desc = order_status_desc;
    }

    public Owner getOwner() {
        return owner;
    }

    public void setOwner(Owner owner) {
        this.owner = owner;
    }
}
