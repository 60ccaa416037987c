/*
 * Shows a topic as pages in a flip view: the topic from the intent goes into a TopicDetailAdapter
 * together with the lists of single items and hot topics, which two requests sent from onCreate
 * then fill. The item-list request refills mSingles, refreshes the adapter, replaces mTopic with
 * the server copy and, on the first successful load ever, shows a two-step tip remembered through
 * a stored preference; its finished callback hides the loading label. The hot-topic request
 * refills mHotTopics and refreshes the adapter's grid. Follow changes from the adapter update the
 * matching author in mSingles, and share() builds a credit line from the topic's authors before
 * opening the share view.
 */
package net.tortador.lanatus.activity;

import com.google.gson.Gson;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;

import net.tortador.lanatus.R;
import net.tortador.lanatus.model.SSJSingle;
import net.tortador.lanatus.model.SSJTopic;
import net.tortador.lanatus.model.SSJUser;
import net.tortador.lanatus.view.SSJFlipView;
import net.tortador.lanatus.view.SSJShareView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CollectPrefs;
import unnamed.HomeApi;
import unnamed.ResponseCallback;
import unnamed.TextEllipsizer;
import unnamed.TopicDetailAdapter;

public class SSJTopicThumbActivity extends SSJBaseActivity {
    /**
     * gotoActivity stores the Serializable topic under this key and getTopicFromIntent reads it
     * back.
     */
    public static final String TOPIC_KEY = "topic_key";
    /**
     * Preference key; absent or false means the tip has not yet been shown.
     */
    public static final String FIRST_TIME_KEY = "first_time_to_open_topic_thumb";

    /**
     * Starts as the intent's topic and is replaced by the server copy once the item list arrives;
     * share() reads it.
     */
    SSJTopic mTopic;
    ArrayList<SSJTopic> mHotTopics;
    ArrayList<SSJSingle> mSingles;

    private SSJFlipView mFlipView;
    private SSJShareView mShareView;
    LinearLayout mTipView1;
    LinearLayout mTipView2;
    TextView mLoadingView;
    TopicDetailAdapter mAdapter;

    private void assignViews() {
        mFlipView = (SSJFlipView) findViewById(R.id.flip_view);

        // The list is created before the adapter so the adapter and requestSingleList work on one
        // object; that request clears this list instead of replacing it.
        if (mSingles == null) {
            mSingles = new ArrayList<>();
        }
        mAdapter = new TopicDetailAdapter(this, mTopic, mSingles, mHotTopics);
        mAdapter.setFollowListener(new TopicDetailAdapter.FollowListener() {
            @Override
            public void onFollow(SSJUser daren, boolean follow) {
                // Each item's first author is compared by uid with the followed one; the loop
                // stops at the first match, so one item at most changes, and the adapter is
                // refreshed either way.
                for (SSJSingle single : mSingles) {
                    if (single.daren_list != null && single.daren_list.size() > 0) {
                        SSJUser user = single.daren_list.get(0);
                        if (user != null && user.uid == daren.uid) {
                            if (follow) {
                                user.is_concerned = 1;
                            } else {
                                user.is_concerned = 0;
                            }
                            break;
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        mFlipView.setAdapter(mAdapter);
        mShareView = (SSJShareView) findViewById(R.id.shareView);
        mTipView1 = (LinearLayout) findViewById(R.id.tip_view_1);
        mTipView2 = (LinearLayout) findViewById(R.id.tip_view_2);
        mLoadingView = (TextView) findViewById(R.id.loading_view);
        TextEllipsizer.ellipsize(mLoadingView).prepare().build();
    }

    /**
     * Returns null when the extra is missing or not an SSJTopic; both request methods then return
     * without sending anything.
     */
    private SSJTopic getTopicFromIntent() {
        Serializable s = getIntent().getSerializableExtra(TOPIC_KEY);
        if (s == null) {
            return null;
        }

        if (s instanceof SSJTopic) {
            return (SSJTopic) s;
        }

        return null;
    }

    public static void gotoActivity(Context context, SSJTopic topic) {
        Intent i = new Intent(context, SSJTopicThumbActivity.class);

        i.putExtra(TOPIC_KEY, topic);
        context.startActivity(i);
    }

    private void requestHotTopic(SSJTopic topic) {
        if (topic == null) {
            return;
        }

        HomeApi.queryHotTopics(topic.topic_id, new ResponseCallback() {
            @Override
            public void onResponseSuccess(final JSONObject result) {
                try {
                    // Cleared before parsing so a repeated response does not duplicate entries;
                    // this is the same list object handed to the adapter in assignViews.
                    mHotTopics.clear();

                    JSONArray singleArray = result.getJSONArray("data");
                    Gson gsonParser = new Gson();

                    for (int i = 0; i < singleArray.length(); i++) {
                        SSJTopic topic = gsonParser.fromJson(singleArray.getJSONObject(i).toString(), SSJTopic.class);
                        mHotTopics.add(topic);
                    }

                    mAdapter.refreshGrid();

                } catch (JSONException e) {
                    // A JSONException partway leaves mHotTopics with only the topics parsed so far
                    // and skips refreshGrid.
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseError(int reponseCode, JSONObject result) {
               //TODO 获取不到话题暂不处理
            }

            @Override
            public void onResponseFinished() {
            }
        });
    }

    private void requestSingleList(SSJTopic topic) {
        if (topic == null) {
            return;
        }

        HomeApi.getTopicDetails(topic.topic_id, new ResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject result) {
                try {
                    JSONObject data = result.getJSONObject("data");
                    if (data != null) {
                        Gson gsonParser = new Gson();
                        JSONArray singleArray = data.getJSONArray("item_list");
                        if (singleArray != null) {
                            if (mSingles == null) {
                                mSingles = new ArrayList<>();
                            } else {
                                // Clearing keeps the list object the adapter already holds, so
                                // notifyDataSetChanged shows the new items.
                                mSingles.clear();
                            }
                            for (int i = 0; i < singleArray.length(); i++) {
                                SSJSingle single = gsonParser.fromJson(singleArray.getJSONObject(i).toString(), SSJSingle.class);
                                mSingles.add(single);
                            }
                            mAdapter.notifyDataSetChanged();
                            // The default is false, so on the first load the stored value reads
                            // false, isFirst is true, the tip shows and true is saved; every later
                            // load reads true and skips it.
                            final boolean isFirst = !CollectPrefs.getBoolPref(SSJTopicThumbActivity.this, FIRST_TIME_KEY, false);
                            if (isFirst) {
                                showTip();
                                CollectPrefs.putBoolPref(SSJTopicThumbActivity.this, FIRST_TIME_KEY, true);
                            }
                        }
                        // org.json's getJSONObject throws when "topic" is missing; the catch below
                        // then ends parsing, but the items already loaded stay.
                        JSONObject t = data.getJSONObject("topic");
                        if (t != null) {
                            SSJTopic topic = gsonParser.fromJson(t.toString(), SSJTopic.class);
                            if (topic != null) {
                                mTopic = topic;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseError(int reponseCode, JSONObject result) {
            }

            @Override
            public void onResponseFinished() {
                // Runs after success and after error alike, so the loading label never stays
                // visible.
                mLoadingView.setVisibility(View.GONE);
            }
        });

    }

    @Override
    protected SSJBaseActivity getCurrentActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_thumb);
        // Order matters: mHotTopics must exist before assignViews hands it to the adapter, and the
        // requests start only after the adapter exists, because their callbacks refresh it.
        mTopic = getTopicFromIntent();
        mHotTopics = new ArrayList<>();
        assignViews();
        requestSingleList(mTopic);
        requestHotTopic(mTopic);
    }

    public void share() {
        String owner = "";
        // No authors gives an empty credit; one author gives "NAME推荐"; several authors are joined
        // with "，", so authors A and B give "A，B联合推荐".
        if (mTopic.daren_list != null && mTopic.daren_list.size() > 0) {
            if (mTopic.daren_list.size() == 1) {
                owner = mTopic.daren_list.get(0).getDisplayName() + "推荐";
            } else {
                String echo = "";

                for (SSJUser user : mTopic.daren_list) {
                    echo += user.getDisplayName() + "，";
                }

                // Drops the single trailing "，" that the loop adds after the last name.
                owner = echo.substring(0, echo.length() - 1) + "联合推荐";
            }
        }

        // The disk-cached bitmap and the image URL both go to the share view, along with the title
        // and share link.
        Bitmap cached = getDiskCache(mTopic.getTopicImgUrl());
        mShareView.setUp(owner, mTopic.topic_title, mTopic.share_html_url, cached, mTopic.getTopicImgUrl());
        mShareView.show();
    }

    /**
     * Step one shows the first tip panel; a tap on it swaps in the second, and a tap on the second
     * hides it.
     */
    public void showTip() {
        mTipView1.setVisibility(View.VISIBLE);
        mTipView2.setVisibility(View.GONE);
        mTipView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTipView2.setVisibility(View.VISIBLE);
                mTipView1.setVisibility(View.GONE);
            }
        });

        mTipView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTipView2.setVisibility(View.GONE);
            }
        });
    }
}
