/*
 * Shows one order's details, fetched from the server by the "order_guid" intent extra, and lets
 * the buyer pay, confirm reception or write an evaluation depending on the order status. init
 * binds the views and calls getData, whose "getOrderV2" response goes to setData; setData fills
 * the text, builds the Order passed to child screens, and shows the views for the current status.
 * For an unpaid order, setData also calls getExperienceValue, which picks the default payment
 * method from the user's balance. onClick handles both the screen's buttons and the buttons inside
 * the two custom dialogs. Every child screen is started with request code 0, and a RESULT_OK from
 * any of them reloads the order and marks ischange so that leaving returns RESULT_OK too.
 */
package com.android.yiqiwan.personalcenter.activity.order;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.Order;
import com.android.general.data.entity.Owner;
import com.android.general.data.entity.User;
import com.android.yiqiwan.R;
import com.android.yiqiwan.YQWApplication;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.activity.OperationSuccessActivity;
import com.android.yiqiwan.paly.activity.PayWebActivity;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.SmartLog;
import com.zaldavex.library.widget.SelectableRoundedImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单详情
 */

public class MyOrderdetailsActivity extends BaseActivity {

    /**
     * Progress step icons; setData marks one, two or three of them selected depending on how far
     * the order status has advanced.
     */
    private ImageView iv_progress1, iv_progress2, iv_progress3;
    private TextView tv_status;//状态
    private SelectableRoundedImageView iv_head;//头像
    private TextView tv_player_name;//玩家名称
    private TextView tv_player_tel;//玩家电话
    private TextView tv_name;//联系人姓名
    private TextView tv_tel;//联系人电话
    private TextView tv_note;//备注
    private TextView tv_title;//标题
    private TextView tv_date;//活动开始日期
    private TextView tv_price;//单价
    private TextView tv_number;//数量
    private TextView tv_total;//合计
    private TextView tv_play_name;//玩法名称
    private TextView tv_order_time;//下单时间
    private TextView tv_order_num;//订单号
    private TextView tv_pay_time;//付款时间
    private TextView tv_pay_total;//订单总额
    private TextView tv_experiencevalue;//经验值
    private LinearLayout ll_pay_jyz;//经验值支付

    /**
     * Chosen payment method; the pay button reads it to pick between the experience-value dialog
     * (0) and PayWebActivity (1). getExperienceValue and the two payment rows change it.
     */
    private int pay_type = 0;//经验值支付0 ，支付宝1
    /**
     * Set from the "owner" object on each load and dialled by the call button.
     */
    private String player_tel;//玩家电话
    /**
     * Read from the order response; PayWebActivity and OperationSuccessActivity receive it, and
     * the web payment is skipped while it is empty.
     */
    private String product_guid;//商品ID
    private String order_guid;//订单ID
    /**
     * Read with a default of -1, so a missing extra behaves like 0: only the value 1 hides the
     * action buttons.
     */
    private int type;//0普通订单详情，1回收室
    /**
     * Filled in setData and sent whole to EvaluateActivity and ConfirmCompletedActivity; it holds
     * only the owner, order id, title and product id.
     */
    private Order order;
    /**
     * Assigned only in ConfirmReception; the confirm dialog's button cases in onClick rely on that
     * dialog having been created first.
     */
    private Dialog dialog_confirm;
    /**
     * Assigned only in ExperienceValueToPay; paySure and the pay_cancel case dismiss it.
     */
    private Dialog dialog_pay;
    /**
     * Taken from the "getUserExp" response; the payment dialog subtracts the cost from it to show
     * the remaining experience value.
     */
    private double usable_exp;//剩余经验值
    /**
     * Kept in a field so the payment dialog can derive the experience cost from it after setData
     * has finished.
     */
    private double total_price;//订单总额
    /**
     * Set once any child screen returns RESULT_OK; onBackPressed then passes RESULT_OK on to the
     * caller.
     */
    private boolean ischange;//状态是否修改

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_myorder_details);
    }

    @Override
    public void init() {
        // Views must be bound before getData, because the response handlers write into them and
        // toggle their visibility.
        type = getIntent().getIntExtra("type", -1);
        order_guid = getIntent().getStringExtra("order_guid");
        order = new Order();
        //状态
        iv_progress1 = (ImageView) findViewById(R.id.progress1);
        iv_progress2 = (ImageView) findViewById(R.id.progress2);
        iv_progress3 = (ImageView) findViewById(R.id.progress3);
        tv_status = (TextView) findViewById(R.id.status);
        //玩家
        iv_head = (SelectableRoundedImageView) findViewById(R.id.head_img);
        tv_player_name = (TextView) findViewById(R.id.player_name);
        tv_player_tel = (TextView) findViewById(R.id.player_tel);
        //联系人
        tv_name = (TextView) findViewById(R.id.name);
        tv_tel = (TextView) findViewById(R.id.tel);
        tv_note = (TextView) findViewById(R.id.note);
        //商品
        tv_title = (TextView) findViewById(R.id.title);
        tv_date = (TextView) findViewById(R.id.date);
        tv_price = (TextView) findViewById(R.id.price);
        tv_number = (TextView) findViewById(R.id.number);
        tv_total = (TextView) findViewById(R.id.total);
        tv_play_name = (TextView) findViewById(R.id.play_name);
        tv_order_time = (TextView) findViewById(R.id.order_time);
        tv_order_num = (TextView) findViewById(R.id.order_num);
        tv_pay_time = (TextView) findViewById(R.id.pay_time);
        //支付方式
        tv_experiencevalue = (TextView) findViewById(R.id.experiencevalue);
        tv_pay_total = (TextView) findViewById(R.id.total_price);
        // Dials player_tel; it is null until an order has loaded with an "owner" object.
        findViewById(R.id.call).setOnClickListener(this);
        ll_pay_jyz = (LinearLayout) findViewById(R.id.ll_pay_jyz);
        ll_pay_jyz.setOnClickListener(this);
        findViewById(R.id.ll_pay_zfb).setOnClickListener(this);
        //底部
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.pay).setOnClickListener(this);
        findViewById(R.id.evaluation).setOnClickListener(this);

        findViewById(R.id.back).setOnClickListener(this);//返回

        // This is the only load at start-up. onActivityResult calls getData again after a
        // successful child screen.
        getData();//获取数据
    }

    /**
     * 获取数据
     */
    private void getData() {
        // With no logged-in user the token stays null, and the request is still sent with it.
        User user = LocalCache.getInstance(this).getUserLoginInfo();
        String token = null;
        if (user != null)
            token = user.getToken();

        JSONObject param = new JSONObject();
        try {
            param.put("order_guid", order_guid);//订单标识
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //创建任务
        BaseTask task = new BaseTask(this, token, "getOrderV2", param) {
            @Override
            protected void onPostExecute(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int error_code = jsonObject.optInt("code", -1);
                        String error_message = jsonObject.optString("codeDesc", "");
                        if (error_code == 0) {
                            setData(result);
                        } else {
                            Toast.makeText(MyOrderdetailsActivity.this, error_message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        SmartLog.w(TAG, "获取订单详情失败", e);
                        e.printStackTrace();
                    }
                }
            }
        };
        task.run();
    }

    /**
     * 设置数据
     *
     * @param result 数据源
     */
    private void setData(String result) throws JSONException {
        // Parses the same response string again, so it can throw JSONException; the caller's catch
        // block logs that case.
        JSONObject jsonObject = new JSONObject(result);
        // Stored in the field, not a local, because the pay button and the experience-value
        // payment need it later.
        product_guid = jsonObject.optString("product_guid", "");//商品id
        int order_status = jsonObject.optInt("order_status", -1);//订单状态
        String name = jsonObject.optString("contact_name", "");//联系人姓名
        String tel = jsonObject.optString("contact_mobile", "");//联系人电话
        String note = jsonObject.optString("contact_market", "");//备注
        String title = jsonObject.optString("title", "");//商品标题
        String date = jsonObject.optString("activity_date", "");//游玩时间
        JSONArray jsonArray = jsonObject.optJSONArray("package_array");
        double price = 0;
        double number = 0;
        if (jsonArray != null) {
            // Each non-null package overwrites price and number, so with several packages the last
            // one is shown; with none both stay 0.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject packageJson = jsonArray.optJSONObject(i);
                if (packageJson != null) {
                    price = packageJson.optDouble("price", 0);
                    number = packageJson.optDouble("number", 0);
                }
            }
        }
        // The order total is read from the response, not computed from price times number.
        total_price = jsonObject.optDouble("total_price", 0);//合计

        String order_time = jsonObject.optString("order_date", "");//下单时间
        String order_num = jsonObject.optString("order_guid", "");//订单guid
        String pay_time = jsonObject.optString("order_pay_date", "");/*付款时间。未付款则为空*/
        //玩家
        JSONObject ownerJson = jsonObject.optJSONObject("owner");
        String player_name = null;
        String player_head = null;
        // Reset on every load so the call button never dials a number left from an earlier
        // response when the new one lacks "owner".
        player_tel = null;
        //打包已拿出给其他页面使用
        Owner owner = new Owner();
        if (ownerJson != null) {
            player_name = ownerJson.optString("user_name", "");
            owner.setNickName(player_name);
            player_head = ownerJson.optString("head_image", "");
            owner.setHeadImage(player_head);
            player_tel = ownerJson.optString("mobile", "");
            owner.setMobile(player_tel);
        }

        // Reads the same "title" key as title above; the value shows as the play name and also
        // goes into the Order.
        String playname = jsonObject.optString("title", "");
        //打包
        order.setOwner(owner);
        // Uses the id from the intent extra rather than the "order_guid" in the response, which is
        // only displayed.
        order.setId(order_guid);//设置guid
        order.setTitle(playname);//设置标题
        order.setProductid(product_guid);//设置商品id

        //设置数据
        YQWApplication.displayUriImage(player_head, iv_head, R.drawable.head_img_nomal);
        iv_head.setOval(true);
        tv_player_name.setText(player_name);
        tv_player_tel.setText(player_tel);
        tv_name.setText(name);
        tv_tel.setText(tel);
        tv_note.setText(note);
        tv_title.setText(title);
        tv_date.setText(date);
        // price and number are doubles, so they print with a decimal part: a number of 2 shows as
        // "x2.0".
        tv_price.setText("¥ " + price);
        tv_number.setText("x" + number);
        tv_total.setText("¥ " + total_price);
        tv_play_name.setText("玩法：" + playname);
        tv_order_time.setText("下单时间：" + order_time);
        tv_order_num.setText("订单号：" + order_num);
        tv_pay_time.setText("成交时间：" + pay_time);
        tv_pay_total.setText("¥ " + total_price);
        // The views that the cases switch on are hidden first, so that after a reload (a payment
        // or confirmation) each status shows only its own. Statuses other than 0, 1, 2, 3 and 5
        // only fill in the text fields.
        for (int id : new int[] {R.id.no_pay_hint, R.id.ly_pay_way, R.id.rl_foot, R.id.ll_total, R.id.pay,
                R.id.player, R.id.ll_player, R.id.pay_time, R.id.confirm, R.id.evaluation}) {
            findViewById(id).setVisibility(View.GONE);
        }
        // Status 0 is unpaid, 1 cancelled, 2 paid and waiting for reception, 3 waiting for an
        // evaluation, 5 finished. type 1 keeps the footer actions hidden in statuses 0, 2 and 3.
        switch (order_status) {
            case 0://待支付
                tv_status.setTextColor(Color.parseColor("#FF5967"));
                iv_progress1.setSelected(true);
                findViewById(R.id.no_pay_hint).setVisibility(View.VISIBLE);
                if (type != 1) {
                    findViewById(R.id.ly_pay_way).setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_foot).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_total).setVisibility(View.VISIBLE);
                    findViewById(R.id.pay).setVisibility(View.VISIBLE);
                }
                // Runs for every unpaid order, type 1 included, and chooses the default payment
                // method from the balance.
                getExperienceValue(total_price);
                tv_status.setText("未支付");
                break;
            case 1://已取消
                tv_status.setTextColor(Color.parseColor("#9B9B9B"));
                tv_status.setText("已取消");
                break;
            case 2://待接受
                tv_status.setTextColor(Color.parseColor("#04D2C6"));
                iv_progress1.setSelected(true);
                findViewById(R.id.player).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_player).setVisibility(View.VISIBLE);
                findViewById(R.id.pay_time).setVisibility(View.VISIBLE);
                if (type != 1) {
                    findViewById(R.id.rl_foot).setVisibility(View.VISIBLE);
                    findViewById(R.id.confirm).setVisibility(View.VISIBLE);
                    // These two are already hidden by the loop above; setting them again keeps the
                    // total and the pay button out of the paid-order footer.
                    findViewById(R.id.ll_total).setVisibility(View.GONE);
                    findViewById(R.id.pay).setVisibility(View.GONE);
                }
                tv_status.setText("已支付");
                break;
            case 3://待评价
                tv_status.setTextColor(Color.parseColor("#9B9B9B"));
                iv_progress1.setSelected(true);
                iv_progress2.setSelected(true);
                findViewById(R.id.player).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_player).setVisibility(View.VISIBLE);
                if (type != 1) {
                    findViewById(R.id.rl_foot).setVisibility(View.VISIBLE);
                    findViewById(R.id.evaluation).setVisibility(View.VISIBLE);
                }
                tv_status.setText("待评价");
                break;
            case 5://已完成
                tv_status.setTextColor(Color.parseColor("#50E3C2"));
                iv_progress1.setSelected(true);
                iv_progress2.setSelected(true);
                iv_progress3.setSelected(true);
                findViewById(R.id.player).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_player).setVisibility(View.VISIBLE);
                // A finished order has no footer action; the loop above has already hidden the
                // footer.
                findViewById(R.id.rl_foot).setVisibility(View.GONE);
                tv_status.setText("已完成");
                break;
        }
    }


    /**
     * 返回
     */
    @Override
    public void onBackPressed() {
        //表示状态修改要关闭
        if (ischange) {
            // The result is set before the activity closes so the list that opened it can refresh
            // after a payment, confirmation or evaluation.
            setResult(RESULT_OK);
            finish();
        }
        super.onBackPressed();
    }

    /**
     * 获取经验值
     */
    private void getExperienceValue(final double total_price) {
        // The "getUserExp" request sends a null parameter object and uses the same token lookup as
        // getData.
        User user = LocalCache.getInstance(this).getUserLoginInfo();
        String token = null;
        if (user != null)
            token = user.getToken();

        JSONObject param = null;
        //创建任务
        BaseTask task = new BaseTask(this, token, "getUserExp", param) {
            @Override
            protected void onPostExecute(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int error_code = jsonObject.optInt("code", -1);
                        String error_message = jsonObject.optString("codeDesc", "");
                        if (error_code == 0) {
                            double eq_money = jsonObject.optDouble("eq_money", 0);//经验值卡余额
                            usable_exp = jsonObject.optDouble("usable_exp", 0);//可用经验值
                            // The decision compares the balance "eq_money" with the order total;
                            // usable_exp is only shown in the label. With eq_money 10 and a total
                            // of 12.5, Alipay is chosen, the experience row stops taking clicks
                            // and its icon changes to the disabled one.
                            if (eq_money < total_price) {
                                pay_type = 1;
                                tv_experiencevalue.setText("经验值支付(经验值：" + usable_exp + "不足)");
                                tv_experiencevalue.setTextColor(Color.parseColor("#9B9B9B"));
                                ll_pay_jyz.setClickable(false);
                                findViewById(R.id.pay_zfb).setVisibility(View.VISIBLE);
                                findViewById(R.id.pay_jyz).setVisibility(View.GONE);
                                ((ImageView) findViewById(R.id.iv_pay_jyz)).setImageResource(R.drawable.paylist_credit_unable);
                            } else {
                                // With enough balance, experience value becomes the default and
                                // its check mark is shown; its label shows the usable amount.
                                pay_type = 0;
                                findViewById(R.id.pay_jyz).setVisibility(View.VISIBLE);
                                findViewById(R.id.pay_zfb).setVisibility(View.GONE);
                                tv_experiencevalue.setText("经验值支付(经验值：" + usable_exp + ")");
                            }
                        } else {
                            Toast.makeText(MyOrderdetailsActivity.this, error_message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        SmartLog.w(TAG, "获取经验值失败", e);
                        e.printStackTrace();
                    }
                }
            }
        };
        task.run();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.call://打电话
                // ACTION_DIAL only opens the dialer with the number filled in. resolveActivity
                // returns null on devices without a dialer, and then nothing starts.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + player_tel));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
                break;
            case R.id.ll_pay_jyz:
                // Choosing a row moves the check mark to it. After setClickable(false) the
                // experience row no longer reaches this case, so the user cannot switch back to
                // it.
                pay_type = 0;
                findViewById(R.id.pay_jyz).setVisibility(View.VISIBLE);
                findViewById(R.id.pay_zfb).setVisibility(View.GONE);
                break;
            case R.id.ll_pay_zfb:
                pay_type = 1;
                findViewById(R.id.pay_zfb).setVisibility(View.VISIBLE);
                findViewById(R.id.pay_jyz).setVisibility(View.GONE);
                break;
            case R.id.confirm:
                ConfirmReception();//确定接待

                break;
            case R.id.evaluation:
                //评价
                Intent evaluateIntent = new Intent(MyOrderdetailsActivity.this, EvaluateActivity.class);
                evaluateIntent.putExtra("order", order);
                startActivityForResult(evaluateIntent, 0);
                break;
            case R.id.pay:
                // Experience value first asks for confirmation in a dialog; Alipay opens
                // PayWebActivity straight away, but only when the product id has loaded.
                if (pay_type == 0) {
                    ExperienceValueToPay();//经验值支付
                } else if (pay_type == 1) {
                    if (!TextUtils.isEmpty(product_guid)) {
                        Intent payIntent = new Intent(MyOrderdetailsActivity.this, PayWebActivity.class);
                        payIntent.putExtra("order_guid", order_guid);
                        payIntent.putExtra("productguid", product_guid);
                        startActivityForResult(payIntent, 0);
                    }
                }
                break;
            // These four ids belong to views inside the two custom dialogs, which register this
            // activity as their click listener.
            case R.id.tv_dialog_sure:
                ConfirmSure();//确定接待
                break;
            case R.id.tv_dialog_cancel:
                dialog_confirm.dismiss();
                break;
            case R.id.pay_sure:
                paySure();//经验值支付
                break;
            case R.id.pay_cancel:
                dialog_pay.dismiss();
                break;
        }
    }

    /**
     * 经验值支付
     */
    private void paySure() {
        User user = LocalCache.getInstance(this).getUserLoginInfo();
        String token = null;
        if (user != null)
            token = user.getToken();

        JSONObject param = new JSONObject();
        try {
            param.put("order_guid", order_guid);//订单标识
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //创建任务
        BaseTask task = new BaseTask(this, token, "orderPayByExp", param) {
            @Override
            protected void onPostExecute(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int error_code = jsonObject.optInt("code", -1);
                        String error_message = jsonObject.optString("codeDesc", "");
                        if (error_code == 0) {
                            // The payment dialog is closed only on success. On an error it stays
                            // open behind the toast so the user can retry or cancel.
                            dialog_pay.dismiss();
                            Toast.makeText(MyOrderdetailsActivity.this, "经验值支付成功", Toast.LENGTH_SHORT).show();
                            // Started with request code 0, so a RESULT_OK from the success screen
                            // reloads this order through onActivityResult.
                            Intent intent = new Intent(MyOrderdetailsActivity.this, OperationSuccessActivity.class);
                            intent.putExtra("type", 4);
                            intent.putExtra("product_guid", product_guid);
                            intent.putExtra("order_guid", order_guid);
                            startActivityForResult(intent, 0);
                        } else {
                            Toast.makeText(MyOrderdetailsActivity.this, error_message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        SmartLog.w(TAG, "经验值支付成功", e);
                        e.printStackTrace();
                    }
                }
            }
        };
        task.run();
    }

    /**
     * 确定接待
     */
    private void ConfirmSure() {
        User user = LocalCache.getInstance(this).getUserLoginInfo();
        String token = null;
        if (user != null)
            token = user.getToken();

        // Same request shape as getData and paySure: only the order id, sent to the "orderConfirm"
        // method.
        JSONObject param = new JSONObject();
        try {
            param.put("order_guid", order_guid);//订单标识
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //创建任务
        BaseTask task = new BaseTask(this, token, "orderConfirm", param) {
            @Override
            protected void onPostExecute(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int error_code = jsonObject.optInt("code", -1);
                        String error_message = jsonObject.optString("codeDesc", "");
                        if (error_code == 0) {
                            // On success the dialog closes and ConfirmCompletedActivity gets the
                            // Order built in setData; request code 0 again reloads the order on
                            // RESULT_OK.
                            dialog_confirm.dismiss();
                            Intent intent = new Intent(MyOrderdetailsActivity.this, ConfirmCompletedActivity.class);
                            intent.putExtra("order", order);
                            startActivityForResult(intent, 0);
                        } else {
                            Toast.makeText(MyOrderdetailsActivity.this, error_message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        SmartLog.w(TAG, "获取订单详情失败", e);
                        e.printStackTrace();
                    }
                }
            }
        };
        task.run();
    }

    /**
     * 是否前往支付
     */
    private void ExperienceValueToPay() {
        // The dialog is sized to four fifths of the screen width: on a 1080 px wide screen the
        // window is 864 px wide.
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        int width = d.getWidth();
        dialog_pay = new AlertDialog.Builder(this).create();
        // show() comes before setContentView so that the custom layout replaces the AlertDialog's
        // default content rather than being overwritten when the dialog is first shown.
        dialog_pay.show();
        dialog_pay.setContentView(R.layout.dialog_experience_value_to_pay);       //设置弹出框加载的布局
        Window window = dialog_pay.getWindow();
        window.setLayout(width * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tv_pay_experience_value = (TextView) window.findViewById(R.id.pay_experience_value);//扣除金额
        // The cost is 100 experience points per unit of the total: a total of 12.5 costs 1250.0,
        // and with usable_exp 3000 the dialog shows 1750.0 remaining. Nothing stops the remainder
        // going below zero.
        double pay_experience_value = total_price * 100;//支付的经验值
        tv_pay_experience_value.setText("扣除经验值：" + pay_experience_value);
        TextView tv_residual_experience_value = (TextView) window.findViewById(R.id.residual_experience_value);//剩余经验值
        double residual_experience_value = usable_exp - pay_experience_value;//剩余经验值
        tv_residual_experience_value.setText("剩余经验值：" + residual_experience_value);
        // Both buttons go back to onClick as pay_cancel and pay_sure; pay_sure triggers the
        // "orderPayByExp" request.
        window.findViewById(R.id.pay_cancel).setOnClickListener(MyOrderdetailsActivity.this);//取消
        window.findViewById(R.id.pay_sure).setOnClickListener(MyOrderdetailsActivity.this);//确定
    }

    /**
     * 是否确认接待
     */
    private void ConfirmReception() {
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        int width = d.getWidth();
        dialog_confirm = new AlertDialog.Builder(this).create();
        dialog_confirm.show();
        // A shared dialog layout is reused, and its title is replaced with the reception question.
        dialog_confirm.setContentView(R.layout.dialog_change_self_introduction);       //设置弹出框加载的布局
        Window window = dialog_confirm.getWindow();
        window.setLayout(width * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tv_dialog_title = (TextView) window.findViewById(R.id.title);
        tv_dialog_title.setText("确认玩主已接待？");
        window.findViewById(R.id.tv_dialog_cancel).setOnClickListener(MyOrderdetailsActivity.this);
        window.findViewById(R.id.tv_dialog_sure).setOnClickListener(MyOrderdetailsActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every child screen here uses request code 0. A RESULT_OK from any of them marks the
        // order as changed and fetches it again, and setData then resets the status views.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                ischange = true;
                getData();
            }
        }
    }
}
