/*
 * Builds the app's endpoint URLs by joining strings onto one server base, so changing SERVER moves
 * every endpoint except IMAGE_PREFIX, which is written out in full.
 */
package com.android.general.contants;

public interface UrlConstants {


    //接口地址+接口前缀
    String SERVER = "https://api.travel-app.example";

    /**
     * SERVERAPI ends with a question mark, so each func constant appends its query straight on;
     * constants ending in an equals sign expect the caller to append an id or guid.
     */
    String SERVERAPI = SERVER + "/api?";

    //推荐游玩xml
    String PLAYLIST = SERVERAPI + "func=toDiscovery&os=android";
    //个人中心接口
    String PERSONALCENTER_URL = SERVERAPI + "func=toUserHome&os=android";
    //注册协议
    String XIEYI_URL = SERVERAPI + "func=userAgreement&os=android";
    //预览详情接口
    String PREVIEW_DETAILS = SERVERAPI + "func=toProductDetail";
    //支付
    String PAY_URL = SERVERAPI + "func=toAlipay";
    //支付成功
    String PAY_SUCCESS_URL = SERVER + "/pay/alipay_pay_notify_asyn.action";
    //图片前缀
    String IMAGE_PREFIX = "https://image.travel-app.example/";
    //争取体验接口
    String EXPERIENCE_VALUE = SERVERAPI + "func=toExpDeclare";

    //上传图片
    String UPLOAD_IMAGE = SERVER + "/common/perform_upload_file";

    //分享页接口
    String SHARE_URL = SERVER + "/wx/product-details?productGuid=";

    //查看行程页面接口
    String TOVIEWTRIP = SERVERAPI + "func=viewActivity&product_guid=";

    //查看关某一订单(参加游玩)的游车
    String TOVIEWTRAVER = SERVER + "/wx/order-showing?guid=";

}
