/*
 * Shows a payment-success screen with the title passed in the intent and a button back to the main
 * screen. It loads product details through "getActivity" with the product guid, then sets up
 * sharing. The share buttons get their click listener only in the success branch, at the same
 * point where share is created, so onClick reaches the share cases only after share exists. The
 * go_chat button and the back key both restart MainActivity with type 1 in a fresh task.
 */
package com.android.yiqiwan.paly.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.MainActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.share.Share;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.SmartLog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付成功界面
 */
public class PaySuccessActivity extends BaseActivity {
    private TextView tv_title;
    private TextView tv_title1;
    /**
     * title, content, shareUrl and imgUrl are filled only from a successful "getActivity" reply
     * and are passed straight into Share.
     */
    private String title;
    private String productguid;
    private String content;
    private String shareUrl;
    private String imgUrl;
    private Share share;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_pay_success);
    }

    @Override
    public void init() {
        // The same intent title is shown in both title views.
        String titles = getIntent().getStringExtra("title");
        // Must be read before getData runs, because the request and the share link are both built
        // from it.
        productguid = getIntent().getStringExtra("productguid");
        tv_title = (TextView) findViewById(R.id.title);
        tv_title.setText(titles);
        tv_title1 = (TextView) findViewById(R.id.title1);
        tv_title1.setText(titles);
        findViewById(R.id.go_chat).setOnClickListener(this);
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_chat:
                Intent intent = new Intent(PaySuccessActivity.this, MainActivity.class);
                intent.putExtra("type", 1);
                // NEW_TASK plus CLEAR_TASK empties the existing task, so pressing back in
                // MainActivity cannot return to this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            case R.id.weixin:
                // share is non-null here, because these ids only get this listener once share has
                // been built.
                share.performShare(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.weixinpyq:
                share.performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.qq:
                share.performShare(SHARE_MEDIA.QQ);
                break;
            case R.id.sina:
                share.performShare(SHARE_MEDIA.SINA);
                break;
            default:
                break;
        }
    }

    private void getData() {
        // Reads the token from the cached login; this screen expects a logged-in user.
        String token = LocalCache.getInstance(this).getUserLoginInfo().getToken();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("product_guid", productguid);
            new BaseTask(this, token, "getActivity", jsonObject) {
                @Override
                protected void onPostExecute(String result) {
                    if (result != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int error_code = jsonObject.optInt("code", -1);
                            String error_message = jsonObject.optString("codeDesc", "");
                            if (error_code == 0) {
                                // The listeners are attached only after a successful reply, so a
                                // failed or null response leaves the share buttons inert.
                                findViewById(R.id.weixin).setOnClickListener(PaySuccessActivity.this);
                                findViewById(R.id.weixinpyq).setOnClickListener(PaySuccessActivity.this);
                                findViewById(R.id.qq).setOnClickListener(PaySuccessActivity.this);
                                findViewById(R.id.sina).setOnClickListener(PaySuccessActivity.this);
                                title = jsonObject.optString("title", "");
                                content = jsonObject.optString("reason", "");
                                // The link is built from productguid, not from the response, while
                                // title, reason and image come from the server.
                                shareUrl = "https://api.share-host.example/wx/product-details?productGuid=" + productguid;
                                imgUrl = jsonObject.optString("image_url", "");
                                // Created last, after all four values are set, so the Share object
                                // gets the complete set.
                                share = new Share(PaySuccessActivity.this, title, content, shareUrl, imgUrl);
                            } else {
                                // A missing "code" is read as -1 and lands here, showing
                                // "codeDesc" or empty text.
                                Toast.makeText(PaySuccessActivity.this, error_message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            SmartLog.w(PaySuccessActivity.this.TAG, "获取玩详情失败", e);
                            e.printStackTrace();
                        }
                    }
                }

            }.run();
        } catch (JSONException e) {
            SmartLog.w(TAG, "获取玩详情失败", e);
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reacts only to ACTION_DOWN so one press starts MainActivity once. Returning true
        // consumes the key, so the default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent = new Intent(PaySuccessActivity.this, MainActivity.class);
            intent.putExtra("type", 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // share is null until the product data has loaded; a result arriving earlier has no
        // handler to go to.
        UMSsoHandler ssoHandler = share == null ? null : share.getmController().getConfig()
                .getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
