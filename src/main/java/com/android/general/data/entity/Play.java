/*
 * Gathers every field a play can have so that the list, detail and create screens can share one
 * type. Each screen fills only the part it needs and leaves the rest at Java defaults: null for
 * objects, 0 for ints and false for booleans. The only field set up in advance is travelInfoList,
 * which starts empty, while packages, owner, atravel and the three ProductTime dates start null.
 * Setters store references, so a list or date passed in stays shared with the caller.
 */
package com.android.general.data.entity;

import com.zaldavex.library.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A play (trip/activity) as the list, detail and create screens use it. Dates are server
 * dates (ProductTime); packages are its price options.
 */
public class Play extends BaseEntity {
    private static final long serialVersionUID = 1L;

    private String url;
    private Owner owner;
    private String category;
    private String city_name;
    /**
     * -1 unknown, 0 priced, 1 free, 2 AA, as the list and detail screens read it.
     */
    private int pay_type;
    /**
     * Held as text; nothing here parses it or checks it against pay_type, so a free play may still
     * carry a price string.
     */
    private String price;
    /**
     * View count and pay count are text as sent, not numbers.
     */
    private String pv_number;
    private String title;
    private String reason;
    private String guid;
    private String pay_number;
    /**
     * The callers fill it from the server key is_public.
     */
    private boolean is_public;
    /**
     * Is_joinable and watchable are ints, not booleans, so an unset one reads 0 and nothing here
     * limits their range.
     */
    private int is_joinable;
    private int watchable;
    /**
     * The favour count and the favored flag are separate fields, so a screen that toggles favored
     * must change productFavorNumber itself.
     */
    private int productFavorNumber;
    private boolean favored;
    private String head_image;
    private boolean hot;
    private int type;
    /**
     * Each of the three dates is its own object or null, and nothing here checks that start comes
     * before stop or end.
     */
    private ProductTime start_date;
    private ProductTime stop_date;
    private ProductTime end_date;
    /**
     * The category id, name and picture are stored beside the text field category, and nothing
     * here keeps them consistent.
     */
    private int category_id;
    private String category_name;
    private String category_img;
    /**
     * Reads 0 when unset; nothing here enforces it as a cap on what is bought.
     */
    private int buy_max_number;
    private String start_city;
    private String start_address;
    private String frequency;
    private String shopkeeper_desc;
    /**
     * Starts as an empty list: the edit screens read it without a null check, and the detail
     * parsers set it only when the play has a description.
     */
    private List<TravelInfo> travelInfoList = new ArrayList<TravelInfo>();
    /**
     * Holds a trip being created as an Atravel apart from this play's own fields; nothing copies
     * values between the two.
     */
    private Atravel atravel;
    /**
     * Null until set, unlike travelInfoList, so a reader checks it before iterating.
     */
    private List<Price> packages;
    private int days;
    private String destination;
    /**
     * -1 means no limit.
     */
    private int max_size;
    private String easemob_group;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Owner getOwner() {
        return owner;
    }

    public void setOwner(Owner owner) {
        this.owner = owner;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public int getPay_type() {
        return pay_type;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPv_number() {
        return pv_number;
    }

    public void setPv_number(String pv_number) {
        this.pv_number = pv_number;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setPay_number(String pay_number) {
        this.pay_number = pay_number;
    }

    public void setIs_public(boolean is_public) {
        this.is_public = is_public;
    }

    public int getIs_joinable() {
        return is_joinable;
    }

    public void setIs_joinable(int is_joinable) {
        this.is_joinable = is_joinable;
    }

    public int getWatchable() {
        return watchable;
    }

    public void setWatchable(int watchable) {
        this.watchable = watchable;
    }

    public int getProductFavorNumber() {
        return productFavorNumber;
    }

    public void setProductFavorNumber(int productFavorNumber) {
        this.productFavorNumber = productFavorNumber;
    }

    public boolean isFavored() {
        return favored;
    }

    public void setFavored(boolean favored) {
        this.favored = favored;
    }

    public String getHead_image() {
        return head_image;
    }

    public void setHead_image(String head_image) {
        this.head_image = head_image;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ProductTime getStart_date() {
        return start_date;
    }

    public void setStart_date(ProductTime start_date) {
        this.start_date = start_date;
    }

    public ProductTime getStop_date() {
        return stop_date;
    }

    public void setStop_date(ProductTime stop_date) {
        this.stop_date = stop_date;
    }

    public ProductTime getEnd_date() {
        return end_date;
    }

    public void setEnd_date(ProductTime end_date) {
        this.end_date = end_date;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getCategory_img() {
        return category_img;
    }

    public void setCategory_img(String category_img) {
        this.category_img = category_img;
    }

    public int getBuy_max_number() {
        return buy_max_number;
    }

    public void setBuy_max_number(int buy_max_number) {
        this.buy_max_number = buy_max_number;
    }

    public String getStart_city() {
        return start_city;
    }

    public void setStart_city(String start_city) {
        this.start_city = start_city;
    }

    public String getStart_address() {
        return start_address;
    }

    public void setStart_address(String start_address) {
        this.start_address = start_address;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getShopkeeper_desc() {
        return shopkeeper_desc;
    }

    public void setShopkeeper_desc(String shopkeeper_desc) {
        this.shopkeeper_desc = shopkeeper_desc;
    }

    public List<TravelInfo> getTravelInfoList() {
        return travelInfoList;
    }

    /**
     * Stores the list as given; passing null replaces the empty starting list with null.
     */
    public void setTravelInfoList(List<TravelInfo> travelInfoList) {
        this.travelInfoList = travelInfoList;
    }

    public Atravel getAtravel() {
        return atravel;
    }

    public void setAtravel(Atravel atravel) {
        this.atravel = atravel;
    }

    public List<Price> getPackages() {
        return packages;
    }

    public void setPackages(List<Price> packages) {
        this.packages = packages;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public int getMax_size() {
        return max_size;
    }

    public void setMax_size(int max_size) {
        this.max_size = max_size;
    }

    public String getEasemob_group() {
        return easemob_group;
    }

    public void setEasemob_group(String easemob_group) {
        this.easemob_group = easemob_group;
    }
}
