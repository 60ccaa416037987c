/*
 * Takes the text passed under PARSE_URL, pulls a URL out of it and asks PostApi for the item
 * details at that URL while a looping loading animation plays. On success the JSON "data" object
 * is mapped to SSJGoods with Gson, the first entry of its comma-separated pics becomes pic_url,
 * and the goods go back to the caller as RESULT_OK under "select_result". When no URL is
 * extracted, the data can't be read or the server reports an error, the loading view is swapped
 * for the error view, whose button ends the activity with RESULT_CANCELED.
 */
package net.tortador.lanatus.activity;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.tortador.lanatus.R;
import net.tortador.lanatus.model.SSJGoods;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.AppUtil;
import unnamed.PostApi;
import unnamed.ResponseCallback;

public class SSJTaeUrlParseActivity extends SSJBaseActivity {
    /**
     * Intent extra key for the raw text; onCreate runs it through AppUtil.extractUrl before any
     * request is made.
     */
    public static final String PARSE_URL = "parse_url"; //原始文本

    private AnimationDrawable mAnimationDrawable;
    private LinearLayout mRequestView, mRequestErrView;
    private ImageView mRequestImageview;
    private Button mActionBtn;

    private void assignViews() {
        mRequestErrView = (LinearLayout) findViewById(R.id.request_err_view);
        mActionBtn = (Button) findViewById(R.id.action_btn);
        mRequestView = (LinearLayout) findViewById(R.id.request_view);
        mRequestImageview = (ImageView) findViewById(R.id.request_imageview);
    }

    private void initAnimations() {
        mAnimationDrawable = (AnimationDrawable) getResources().getDrawable(R.anim.anim_loading);
        // Looping makes the frames repeat for as long as the request is pending, instead of
        // stopping after one pass.
        mAnimationDrawable.setOneShot(false);
        mRequestImageview.setImageDrawable(mAnimationDrawable);
        mAnimationDrawable.start();
    }

    private void initListener() {
        mActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新选择
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }


    /**
     * 请求淘宝商品详情信息
     *
     * @param itemurl 商品完整URL
     */
    private void request(String itemurl) {
        PostApi.getItemDetailByUrl(itemurl, new ResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject result) {
                try {
                    JSONObject data = result.getJSONObject("data");
                    if (data != null) {
                        SSJGoods goods = new Gson().fromJson(data.toString(), SSJGoods.class);
                        if (goods != null) {
                            // For "a.jpg,b.jpg" pic_url becomes "a.jpg"; the length check matters
                            // because a pics value of only commas, such as ",", splits to an empty
                            // array.
                            String[] pics = goods.pics.split(",");
                            if (pics.length > 0)
                                goods.pic_url = pics[0];

                            Intent i = new Intent();
                            // The caller reads the parsed goods from this key, and finish() right
                            // after hands the result back.
                            i.putExtra("select_result", goods);
                            setResult(Activity.RESULT_OK, i);
                            finish();
                        } else {
                            //提示用户拷贝失败
                            showErr(true);
                        }
                    } else {
                        showErr(true);
                    }
                } catch (JSONException e) {
                    // A missing "data" key makes getJSONObject throw, so that case is logged and
                    // ends here with the error view.
                    AppLogger.error(SSJTaeUrlParseActivity.this, e.toString());
                    showErr(true);
                }
            }

            @Override
            public void onResponseError(int responseCode, JSONObject result) {
                showErr(true);
            }

            @Override
            public void onResponseFinished() {
            }
        });
    }

    /**
     * true shows the error view and hides the loading view, false does the reverse; INVISIBLE
     * keeps each view's layout space.
     */
    final void showErr(boolean err) {
        //显示错误界面
        mRequestErrView.setVisibility(err ? View.VISIBLE : View.INVISIBLE);
        mRequestView.setVisibility(err ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected SSJBaseActivity getCurrentActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tae_url_parse);

        assignViews();
        initAnimations();
        initListener();

        String url = getIntent().getStringExtra(PARSE_URL);
        url = AppUtil.extractUrl(url);

        // With no URL found in the text, the error view shows at once and no request is sent.
        if (url == null) {
            showErr(true);
        } else {
            // The loading view is made visible before the request starts, so the animation shows
            // while waiting.
            showErr(false);
            request(url);
        }
    }
}
