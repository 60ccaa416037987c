/*
 * Gson type token fixed to SSJFeedItem, created in FeedItemAdapter.openFeedDetail to supply the
 * type Gson serializes with.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import net.tortador.lanatus.model.SSJFeedItem;

class FeedItemTypeToken extends TypeToken<SSJFeedItem>{
    final FeedItemAdapter adapter;
    FeedItemTypeToken(FeedItemAdapter adapter) {
        this.adapter = adapter;
    }
}
