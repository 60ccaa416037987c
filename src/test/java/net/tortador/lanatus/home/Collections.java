/*
 * Test helpers that read the user's collection from the backend through HomeApi and record
 * collect-changed local broadcasts. collected sends one query and turns each entry into a
 * "type:id" string in the callback. It then waits on a done flag set by onResponseFinished, so the
 * list is complete when it returns. listen registers a receiver that appends each broadcast to a
 * list the caller keeps and reads later.
 */
package net.tortador.lanatus.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.core.SSJEnum;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import unnamed.HomeApi;
import unnamed.ResponseCallback;

/** What the backend holds in the user's collection, and the collect-changed broadcasts sent. */
final class Collections {
    private Collections() {
    }

    /** "type:id" of each collected entry, as goods/query_collection lists it (topics or items). */
    static List<String> collected(boolean topics) {
        // A one-element array so the anonymous callback can set the flag that the outer method
        // waits on.
        final boolean[] done = {false};
        final List<String> keys = new ArrayList<String>();
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject json) {
                JSONArray list = json.optJSONObject("data").optJSONArray("collection_list");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject entry = list.optJSONObject(i);
                    // Topic entries carry topic_id and are typed as Topic; other entries give
                    // collect_type. Goods take their id from "id" and other items from "item_id",
                    // so a goods entry with id 1 becomes "<Goods type>:1".
                    int type = entry.has("topic_id") ? SSJEnum.CollectType.Topic : entry.optInt("collect_type");
                    long id = entry.has("topic_id") ? entry.optLong("topic_id")
                            : type == SSJEnum.CollectType.Goods ? entry.optLong("id") : entry.optLong("item_id");
                    keys.add(type + ":" + id);
                }
            }

            @Override
            public void onResponseError(int code, JSONObject body) {
                // An error is added as a key, so the caller's list comparison fails and shows the
                // code instead of seeing an empty list.
                keys.add("error " + code);
            }

            @Override
            public void onResponseFinished() {
                done[0] = true;
            }
        };
        // true queries the topic collection; false queries by type, which in CollectTest returns
        // singles and goods.
        if (topics) {
            HomeApi.queryCollection(null, callback);
        } else {
            HomeApi.queryCollectionByType(null, callback);
        }
        TestSupport.idleUntil("the collection", TestSupport.flag(done));
        return keys;
    }

    /** Records the Flag2 broadcasts as "type:id:liked". */
    static List<String> listen() {
        final List<String> sent = new ArrayList<String>();
        // The receiver stays registered after this returns, so the returned list keeps growing
        // with every later broadcast of this action.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle b = intent.getExtras();
                // Bundle getters give 0, 0 and false for missing keys; a broadcast with no extras
                // at all would make b null.
                sent.add(b.getInt("type") + ":" + b.getLong("id") + ":" + b.getBoolean("liked"));
            }
        }, new IntentFilter(String.valueOf(SSJEnum.BroadcastType.Flag2)));
        return sent;
    }
}
