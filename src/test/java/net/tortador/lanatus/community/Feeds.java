/*
 * Turns PostApi's callback calls into blocking helpers for the tests. Each helper starts a request
 * with a ResponseCallback that writes its results into final one-element arrays. It then runs
 * TestSupport.idleUntil until onResponseFinished sets the done flag. all() walks every page by
 * passing each returned page_cursor back into queryPosts. byText and byId search the result of
 * all(), so every lookup reads the whole feed again.
 */
package net.tortador.lanatus.community;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;

import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.model.SSJFeedItem;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.gson.Gson;

import unnamed.PostApi;
import unnamed.ResponseCallback;

/** Posts read and written through the app's PostApi, for the community tests. */
final class Feeds {
    private Feeds() {
    }

    /** All pages of bbs/query_post as the current user sees them. */
    static ArrayList<SSJFeedItem> all() {
        final ArrayList<SSJFeedItem> out = new ArrayList<SSJFeedItem>();
        // One-element arrays let the anonymous callbacks write results back; the loop ends when a
        // page has no page_cursor or the request fails.
        final String[] cursor = {null};
        do {
            // A fresh done flag per page makes each wait cover only its own response.
            final boolean[] done = {false};
            PostApi.queryPosts(cursor[0], new ResponseCallback() {
                @Override
                public void onResponseSuccess(JSONObject json) {
                    JSONObject data = json.optJSONObject("data");
                    JSONArray list = data.optJSONArray("post_list");
                    for (int i = 0; i < list.length(); i++) {
                        out.add(new Gson().fromJson(list.optJSONObject(i).toString(), SSJFeedItem.class));
                    }
                    // For example, a page with page_cursor "c" queues one more query from "c", and
                    // the last page has no cursor, which sets null and ends the loop.
                    cursor[0] = data.has("page_cursor") ? data.optString("page_cursor") : null;
                }

                @Override
                public void onResponseError(int code, JSONObject body) {
                    // An error stops paging, and all() returns only the pages collected so far.
                    cursor[0] = null;
                }

                @Override
                public void onResponseFinished() {
                    done[0] = true;
                }
            });
            TestSupport.idleUntil("bbs/query_post", TestSupport.flag(done));
        } while (cursor[0] != null);
        return out;
    }

    /** The newest post with this text. */
    static SSJFeedItem byText(String description) {
        // Returns the first match in the order the server lists posts, and fails the test with an
        // AssertionError when no post has this text.
        for (SSJFeedItem item : all()) {
            if (description.equals(item.description)) {
                return item;
            }
        }
        throw new AssertionError("no post " + description);
    }

    /** The post with this id, or null when it is gone. */
    static SSJFeedItem byId(String id) {
        // Returns null instead of failing, so callers can assert that a post has been removed.
        for (SSJFeedItem item : all()) {
            if (id.equals(item._id)) {
                return item;
            }
        }
        return null;
    }

    /** Publishes a text post on topic 1 as the current user and returns its id. */
    static String publish(String text) {
        final String[] id = {null};
        final boolean[] done = {false};
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Every post made this way goes on topic 1 and carries text only.
        params.put("post_topic", 1);
        params.put("description", text);
        PostApi.publishPost(params, new ResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject json) {
                // The id is read from data._id; an error leaves it null, and the assertion below
                // then fails.
                id[0] = json.optJSONObject("data").optString("_id");
            }

            @Override
            public void onResponseError(int code, JSONObject body) {
            }

            @Override
            public void onResponseFinished() {
                done[0] = true;
            }
        });
        TestSupport.idleUntil("bbs/post", TestSupport.flag(done));
        assertTrue("published", id[0] != null);
        return id[0];
    }

    /** Comments on a post as the current user. */
    static void comment(String postId, String text) {
        boolean[] done = {false};
        // TestSupport.finished(done) supplies the callback whose completion this flag waits on.
        PostApi.comment(postId, 0, text, null, null, TestSupport.finished(done));
        TestSupport.idleUntil("bbs/comment", TestSupport.flag(done));
    }

    /** The post's comments as the server holds them, oldest first. */
    static ArrayList<JSONObject> comments(String postId) {
        final ArrayList<JSONObject> out = new ArrayList<JSONObject>();
        final boolean[] done = {false};
        PostApi.queryComments(postId, null, 100, new ResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject json) {
                // Comments are added in the order the server's comment_list gives them, as raw
                // JSONObjects.
                JSONArray list = json.optJSONObject("data").optJSONArray("comment_list");
                for (int i = 0; i < list.length(); i++) {
                    out.add(list.optJSONObject(i));
                }
            }

            @Override
            public void onResponseError(int code, JSONObject body) {
            }

            @Override
            public void onResponseFinished() {
                done[0] = true;
            }
        });
        TestSupport.idleUntil("bbs/query_comment", TestSupport.flag(done));
        return out;
    }
}
