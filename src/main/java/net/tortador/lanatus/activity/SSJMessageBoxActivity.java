/*
 * Shows the user's notices in a pull-to-refresh list and opens the screen that matches a tapped
 * notice. The list loads from UserApi.getNotices on create and again on each pull. The right
 * action-bar item clears the list on the server after a confirm dialog. mNotices is the one list
 * that the NoticeAdapter and every callback work on: a load clears and refills it, the clear
 * action empties it, and a tap reads it by position. onCreate must create that list before
 * assignViews, because the adapter is built with it.
 */
package net.tortador.lanatus.activity;

import com.google.gson.Gson;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

import net.tortador.lanatus.R;
import net.tortador.lanatus.model.SSJNotice;
import net.tortador.lanatus.model.SSJSingle;
import net.tortador.lanatus.model.SSJTopic;
import net.tortador.lanatus.model.SSJUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NoticeAdapter;
import unnamed.ResponseCallback;
import unnamed.UserApi;

/**
 * 消息盒子
 */
public class SSJMessageBoxActivity extends SSJBaseActivity {

    /**
     * The adapter is told to redraw through notifyDataSetChanged after each change to mNotices.
     */
    NoticeAdapter mAdapter;

    /**
     * Assigned once in onCreate; after that it is only cleared and refilled in place.
     */
    ArrayList<SSJNotice> mNotices;

    private ListView mListView;

    private void assignViews() {
        this.mListView = (ListView) this.findViewById(R.id.list_view);
        // This receives mNotices, which onCreate has already created; later changes go to that
        // same list object.
        this.mAdapter = new NoticeAdapter(SSJMessageBoxActivity.this, this.mNotices);
        this.mListView.setAdapter(this.mAdapter);

        this.mListView.setOnItemClickListener(new MessageBoxItemClickListener());
    }

    /**
     * Copies only nickname, avatar and uiid from the notice into a new SSJUser and opens the user
     * page with it.
     */
    private void gotoUserActivity(final SSJNotice notice) {
        final SSJUser user = new SSJUser(this);
        user.nickname = notice.nickname;
        user.avatar = notice.avatar;
        user.uiid = notice.uiid;
        SSJUserActivity.gotoActivity(this, user);
    }

    /**
     * A pull reloads the notices; requestNotice's onResponseFinished calls refreshComplete to end
     * the pull state.
     */
    @Override
    protected void doRefresh(PtrFrameLayout refreshView) {
        this.requestNotice();
    }

    @Override
    protected SSJBaseActivity getCurrentActivity() {
        return this;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_message_box);

        this.initActionBar();

        this.mNotices = new ArrayList<SSJNotice>();
        this.addRefreshView();

        this.assignViews();
        this.requestNotice();
    }

    @Override
    public void onRightItemClick(final View v) {
        // An empty list has nothing to clear, so no confirm dialog appears.
        if (this.mNotices.size() == 0) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要清空消息列表?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // The progress dialog stays up until onResponseFinished dismisses it, whether the
                // request succeeds or fails.
                final ProgressDialog progressDialog = new ProgressDialog(SSJMessageBoxActivity.this);
                progressDialog.show();

                UserApi.deleteNotices(new ResponseCallback() {
                    @Override
                    public void onResponseError(final int errno, final JSONObject err) {
                        Toast.makeText(SSJMessageBoxActivity.this, "清空失败，请检查网络连接", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponseFinished() {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onResponseSuccess(final JSONObject data) {
                        // The local list is emptied only after the server reports success; on
                        // error it keeps its notices.
                        SSJMessageBoxActivity.this.mNotices.clear();
                        SSJMessageBoxActivity.this.mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Failed loads are ignored and leave the current list as it was; every outcome ends the
     * refresh through onResponseFinished.
     */
    public void requestNotice() {
        UserApi.getNotices(new ResponseCallback() {
            @Override
            public void onResponseError(final int errno, final JSONObject err) {
            }

            @Override
            public void onResponseFinished() {
                SSJMessageBoxActivity.this.refreshView.refreshComplete();
            }

            @Override
            public void onResponseSuccess(final JSONObject data) {
                try {
                    // The list is cleared before parsing, so if parsing throws partway the catch
                    // skips notifyDataSetChanged and only the notices parsed so far remain.
                    SSJMessageBoxActivity.this.mNotices.clear();
                    final JSONArray array = data.getJSONArray("data");
                    final Gson parser = new Gson();
                    for (int i = 0; i < array.length(); i++) {
                        final JSONObject obj = array.getJSONObject(i);
                        // Gson fills the notice's fields from the element's JSON text; args is
                        // then taken from the org.json object itself.
                        final SSJNotice notice = parser.fromJson(obj.toString(), SSJNotice.class);
                        // If "args" is not a JSON object, the exception is swallowed and the Gson
                        // value stays, which the null check below covers.
                        if (obj.has("args")) {
                            try {
                                notice.args = obj.getJSONObject("args");
                            } catch (final JSONException e1) {
                            }
                        }
                        // A notice without args reads as empty ones, which open and preview nothing.
                        if (notice.args == null) {
                            notice.args = new JSONObject();
                        }
                        SSJMessageBoxActivity.this.mNotices.add(notice);
                    }
                    SSJMessageBoxActivity.this.mAdapter.notifyDataSetChanged();
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    class MessageBoxItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
            // The tapped position is used directly as an index into mNotices.
            final SSJNotice notice = SSJMessageBoxActivity.this.mNotices.get(position);
            final Gson parser = new Gson();
            // Type 1 opens the sender's user page, type 3 opens a topic, and every other type
            // opens a post.
            switch (notice.notice_type) {
            case 1:
                SSJMessageBoxActivity.this.gotoUserActivity(notice);
                break;
            case 3:
                // With empty args "{}", Gson leaves topic_id at 0, so the check below opens
                // nothing.
                final SSJTopic topic = parser.fromJson(notice.args.toString(), SSJTopic.class);
                if (topic.topic_id != 0) {
                    // Video topics go to the video screen; any other topic type goes to the
                    // thumbnail screen.
                    if (topic.topic_type == SSJTopic.TOPIC_TYPE_VIDEO) {
                        SSJVideoActivity.gotoActivity(SSJMessageBoxActivity.this, topic);
                    } else {
                        SSJTopicThumbActivity.gotoActivity(SSJMessageBoxActivity.this, topic);
                    }
                }
                break;
            default:
                // Nothing opens when post_id is null or empty.
                final SSJSingle single = parser.fromJson(notice.args.toString(), SSJSingle.class);
                if (!TextUtils.isEmpty(single.post_id)) {
                    SSJFeedDetailActivity.gotoActivity(SSJMessageBoxActivity.this, single.post_id);
                }
                break;
            }
        }
    }
}
