/*
 * Lets the user pick a feed topic from a list fetched from the server, and returns the choice to
 * the calling activity. onCreate builds empty lists and the adapter, then request fetches the
 * topics. The success callback fills mTopics, and updateDataSource copies them into mContent, the
 * rows given to the adapter; when there are at least two topics, row 0 becomes a header view
 * showing the first topic. A tap looks up mTopics at the same position, puts that topic in the
 * result intent under EXTRA_RESULT, and finishes the activity.
 */
package net.tortador.lanatus.activity;

import com.google.gson.Gson;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.tortador.lanatus.R;
import net.tortador.lanatus.model.SSJFeedTopic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.DisplayUtils;
import unnamed.PostApi;
import unnamed.ResponseCallback;
import unnamed.TopicAdapter;

public class SSJFeedTopicSelector extends SSJBaseActivity implements AdapterView.OnItemClickListener {
    private LinearLayout mHeaderCell;
    private LinearLayout mHeaderRoot;
    private TextView mHeaderSubtitle;
    private TextView mHeaderTitle;
    private TopicAdapter mAdapter;
    /**
     * Rows handed to TopicAdapter: topic objects, with the header LinearLayout put into slot 0
     * once there are two or more topics.
     */
    private ArrayList<Object> mContent;
    private ListView mListView;

    public static final String EXTRA_RESULT = "select_result";

    /**
     * Parsed topics in server order; list positions map straight onto it, including row 0 when
     * that row shows the header.
     */
    ArrayList<SSJFeedTopic> mTopics;

    private void assignViews() {
        mListView = (ListView) findViewById(R.id.list_view);
        mHeaderRoot = (LinearLayout) findViewById(R.id.header_root);
        mHeaderCell = (LinearLayout) findViewById(R.id.header_cell);
        mHeaderTitle = (TextView) findViewById(R.id.header_title);
        mHeaderSubtitle = (TextView) findViewById(R.id.header_subtitle);

        // The header cell is detached from its layout parent so that it can later sit in the list
        // as a row, because a view that already has a parent cannot be added to another.
        mHeaderRoot.removeView(mHeaderCell);

        // List rows take AbsListView layout params; the header row is full width and 69 dp tall,
        // converted to pixels for this screen.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(this, 69.0F));
        mHeaderCell.setLayoutParams(params);

    }

    private void request() {
        PostApi.getTopic(new ResponseCallback() {
            @Override
            public void onResponseError(int code, JSONObject obj) {
            }

            @Override
            public void onResponseSuccess(JSONObject obj) {
                try {
                    Gson parser = new Gson();
                    JSONArray array = obj.getJSONArray("data");

                    // Old topics are dropped so that the list holds only this response's entries.
                    mTopics.clear();

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject subObj = array.getJSONObject(i);
                        // Each element is turned back into a JSON string and mapped onto
                        // SSJFeedTopic by Gson, which matches fields by name.
                        SSJFeedTopic item = parser.fromJson(subObj.toString(), SSJFeedTopic.class);

                        mTopics.add(item);
                    }

                    updateDataSource();
                } catch (JSONException e) {
                    // A malformed reply keeps any topics already added to mTopics but skips
                    // updateDataSource, so the rows on screen stay as they were.
                    AppLogger.error("SSJFeedTopicSelector", e.toString());
                }
            }

            @Override
            public void onResponseFinished() {
                // Closes the progress dialog that onCreate opened.
                SSJFeedTopicSelector.this.hideProgressDialog();
            }
        });
    }

    final void updateDataSource() {
        // With no topics nothing is cleared or redrawn, so the previous rows stay.
        if (mTopics.size() > 0) {
            mContent.clear();

            for (int i = 0; i < mTopics.size(); i++) {
                mContent.add(mTopics.get(i));
            }

            // Example: topics [A, B, C] give rows [header showing A, B, C]; a single topic [A]
            // stays a plain row and no header is used.
            if (mContent.size() > 1) {
                SSJFeedTopic topic = mTopics.get(0);

                mHeaderTitle.setText(topic.title);
                mHeaderSubtitle.setText((topic.description == null) ? "" : topic.description);

                mContent.set(0, mHeaderCell);
            }

            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected SSJBaseActivity getCurrentActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_topic_selector);

        assignViews();

        mTopics = new ArrayList<SSJFeedTopic>();
        mContent = new ArrayList<Object>();

        mAdapter = new TopicAdapter(this, getLayoutInflater(), mContent);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        request();
        showProgressDialog("正在请求 ...");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mTopics directly; row 0 as the header still stands for topic 0, so
        // the returned topic matches what the row shows.
        SSJFeedTopic topic = mTopics.get(position);
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT, topic);

        setResult(RESULT_OK, data);

        finish();
    }
}
