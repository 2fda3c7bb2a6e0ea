/*
 * Shows one order's owner and title, collects a star rating and a text comment, and sends them as
 * an "orderComment" request through BaseTask with the logged-in user's token. init reads the Order
 * from the "order" intent extra and fills the views, and onClick sends the comment button through
 * a non-empty check before evaluate builds the request. A response code of 0 opens
 * OperationSuccessActivity with request code 0. When that screen returns RESULT_OK, this activity
 * also returns RESULT_OK to its caller and finishes.
 */
package com.android.yiqiwan.personalcenter.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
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
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.widget.SelectableRoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：评价页面
 */
public class EvaluateActivity extends BaseActivity {

    private TextView tv_cancel;
    private SelectableRoundedImageView iv_head;
    private Button btn_comment;
    private TextView tv_depict;
    private Order order;
    private TextView tv_name;
    private RatingBar rb_star;
    private EditText et_content;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_evaluate);
    }

    @Override
    public void init() {
        // The caller must supply the order under the "order" extra, because it is used without a
        // null check here and again in evaluate and its callback.
        order = (Order) getIntent().getSerializableExtra("order");
        tv_cancel = (TextView) findViewById(R.id.tv_evaluate_cannel);
        iv_head = (SelectableRoundedImageView) findViewById(R.id.img_evaluate_head);
        btn_comment = (Button) findViewById(R.id.btn_evaluate_comment);
        tv_depict = (TextView) findViewById(R.id.tv_evaluate_depict);
        tv_name = (TextView) findViewById(R.id.tv_evaluate_name);
        rb_star = (RatingBar) findViewById(R.id.rb_evaluate_star);
        et_content = (EditText) findViewById(R.id.et_evaluate_content);
        tv_cancel.setOnClickListener(this);
        btn_comment.setOnClickListener(this);
        // With no owner, the name and head image keep their layout defaults, but the title is
        // still set from the order.
        Owner owner = order.getOwner();
        if (owner != null) {
            tv_name.setText(owner.getNickName());
        }
        tv_depict.setText(order.getTitle());
        if (owner != null) {
            // head_img_nomal is passed as the fallback drawable for the owner's head image.
            YQWApplication.displayUriImage(owner.getHeadImage(), iv_head, R.drawable.head_img_nomal);
        }
        iv_head.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv_head.setOval(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_evaluate_cannel:
                finish();
                break;
            case R.id.btn_evaluate_comment:
                // Empty content blocks the request without any message to the user.
                if (isContentFilled()) {
                    evaluate();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 评价内容是否已填写
     */
    private boolean isContentFilled() {
        // TextUtils.isEmpty only rejects zero-length text, so whitespace-only content counts as
        // filled.
        if (TextUtils.isEmpty(et_content.getText().toString())) {
            return false;
        }
        return true;
    }

    private void evaluate() {
        // If no user is cached, token stays null and the request is still sent with a null token.
        User user = LocalCache.getInstance(this).getUserLoginInfo();
        String token = null;
        if (user != null) {
            token = user.getToken();
        }
        try {
            final JSONObject obj = new JSONObject();
            obj.put("order_guid", order.getId());
            obj.put("comment_content", et_content.getText().toString());
            // RatingBar gives a float and Math.round turns it into an int score, so 3.5 stars are
            // sent as 4 and 2.0 as 2.
            obj.put("comment_number", Math.round(rb_star.getRating()));
            new BaseTask(this, token, "orderComment", obj) {

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // A null or empty response shows nothing, and the user stays on this page.
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A missing "code" defaults to -1 and is treated as failure. The toast
                            // then shows codeDesc, or an empty string if codeDesc is absent.
                            int error_code = jsonObject.optInt("code", -1);
                            String error_message = jsonObject.optString("codeDesc", "");
                            if (error_code == 0) {
                                Intent intent = new Intent(EvaluateActivity.this, OperationSuccessActivity.class);
                                intent.putExtra("type", 2);
                                intent.putExtra("product_guid", order.getProductid());
                                intent.putExtra("order_guid", order.getId());
                                // Request code 0 matches the case handled in onActivityResult
                                // below.
                                startActivityForResult(intent, 0);
                            } else {
                                Toast.makeText(EvaluateActivity.this, error_message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.run();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request 0 closes this page. Leaving the success screen any other way
        // keeps the form open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // Returning RESULT_OK lets the caller react. MyOrderActivity, for one, reloads
                    // both order lists on RESULT_OK with request code 0.
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

}
