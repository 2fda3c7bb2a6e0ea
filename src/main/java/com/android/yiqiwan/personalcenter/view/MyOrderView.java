/*
 * Builds a standalone order-list view that callers embed through getView. The constructor stores
 * the context and type, inflates view_myorder and fetches data straight away. getData calls
 * myOrderListV2 with the login token and no body. It then reads ongoing_array when type is 0 or
 * ended_array when type is 1, maps each object to an Order with an Owner, and refreshes the shared
 * list. Tapping an order starts MyOrderdetailsActivity for a result, which requires the context to
 * be a FragmentActivity.
 */
package com.android.yiqiwan.personalcenter.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.Order;
import com.android.general.data.entity.Owner;
import com.android.general.data.entity.User;
import com.android.yiqiwan.R;
import com.android.yiqiwan.personalcenter.activity.order.MyOrderdetailsActivity;
import com.android.yiqiwan.personalcenter.adapter.MyOrderAdapter;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.SmartLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderView implements AdapterView.OnItemClickListener {
    private Context context;
    private ListView listView;
    private MyOrderAdapter adapter;
    private List<Order> orderList;
    private View view;
    /**
     * 0 selects ongoing orders and 1 selects ended ones. With any other value, every successful
     * reply leaves the list untouched.
     */
    private int type;

    /**
     * Returns the layout built in init, which is set once the constructor returns.
     */
    public View getView() {

        return view;
    }

    public MyOrderView(Context context, int type) {
        this.context = context;
        this.type = type;
        init();
    }

    private void init() {
        // Inflated with no parent, so the caller decides where it is attached.
        view = LayoutInflater.from(context).inflate(R.layout.view_myorder, null);
        listView = (ListView) view.findViewById(R.id.listview);
        orderList = new ArrayList<Order>();
        adapter = new MyOrderAdapter(context, orderList);

        listView.setAdapter(adapter);
        listView.setEmptyView(view.findViewById(R.id.empty));
        listView.setOnItemClickListener(this);
        getData();
    }

    /**
     * Public so that callers can reload. Each call sends a new request, and a successful reply
     * replaces the rows.
     */
    public void getData() {
        User user = LocalCache.getInstance(context).getUserLoginInfo();
        // Without a cached login the token stays null, and the request is still sent.
        String token = null;
        if (user != null) {
            token = user.getToken();
        }
        BaseTask task = new BaseTask(context, token, "myOrderListV2", null) {
            protected void onPostExecute(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A reply without a code counts as -1 and toasts codeDesc, which is empty
                        // when absent.
                        int error_code = jsonObject.optInt("code", -1);
                        String error_message = jsonObject.optString("codeDesc", "");
                        if (error_code == 0) {
                            JSONArray jsonArray = null;
                            if (type == 0) {
                                jsonArray = jsonObject.optJSONArray("ongoing_array");
                            } else if (type == 1) {
                                jsonArray = jsonObject.optJSONArray("ended_array");
                            }
                            // A missing or non-array key leaves jsonArray null, and the current
                            // rows stay as they were.
                            if (jsonArray != null) {
                                List<Order> orders = new ArrayList<Order>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.optJSONObject(i);
                                    // Entries that are not objects are skipped instead of failing
                                    // the whole batch.
                                    if (object != null) {
                                        Order order = new Order();
                                        // Every field is read with an opt default, so an absent
                                        // field becomes 0, -1 for status, or an empty string
                                        // rather than throwing.
                                        order.setBuy_number(object.optInt("buy_number", 0));
                                        order.setId(object.optString("order_guid", ""));

                                        Owner owner = new Owner();
                                        owner.setUserGuid(object.optString("owner_guid", ""));
                                        order.setOwner(owner);
                                        // The reply's start_time is stored as the order's create
                                        // time.
                                        order.setCreate_time(object.optString("start_time", ""));
                                        order.setOrder_status(object.optInt("order_status", -1));
                                        order.setOrder_status_desc(object.optString("order_status_desc", ""));
                                        order.setPrice(object.optDouble("price", 0d));
                                        order.setTotal_price(object.optDouble("total_price", 0d));
                                        order.setTitle(object.optString("title", ""));
                                        order.setProductid(object.optString("product_guid",""));
                                        orders.add(order);

                                    }
                                }
                                // The reply replaces the old rows, an empty reply too.
                                orderList.clear();
                                orderList.addAll(orders);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(context, error_message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        SmartLog.w("MyOrderView", "获取我的订单列表失败", e);
                        e.printStackTrace();
                    }
                }
            }

            ;
        };
        task.run();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Order order = (Order) parent.getItemAtPosition(position);
        // The cast throws ClassCastException when the context is not a FragmentActivity. Request
        // code 0 goes back to that activity's onActivityResult.
        Intent intent = new Intent(context, MyOrderdetailsActivity.class);
        // The details screen is keyed by the order guid, which is stored as the Order's id.
        intent.putExtra("order_guid", order.getId());
        ((FragmentActivity) context).startActivityForResult(intent, 0);

    }
}
