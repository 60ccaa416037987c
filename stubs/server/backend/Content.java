/* Backend replacement, a stand-in for the app's API server, which can't be had: topics, items, posts and collections. */
package backend;

import static backend.BackendServer.hex;
import static backend.BackendServer.now;
import static backend.BackendServer.obj;
import static backend.BackendServer.page;
import static backend.BackendServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Operator content from the seed (topics, items, slides, categories, boxes, feed topics) and the
 * users' posts, comments, likes and collections.
 */
final class Content {
    static final int TOPIC = 1;
    static final int SINGLE = 2;
    static final int GOODS = 3;

    static final class Post {
        String id = hex(12);
        int author;
        long topicId;
        String description = "";
        final JsonArray images = new JsonArray();
        String extra;
        String openIids;
        int openIidCount;
        long time = now();
        final Set<Integer> likes = new LinkedHashSet<Integer>();
        final List<JsonObject> comments = new ArrayList<JsonObject>();
    }

    private final BackendServer server;
    final JsonObject seed;
    private final List<JsonObject> topics;
    private final List<JsonObject> singles;
    private final List<JsonObject> goods;
    private final List<JsonObject> categories;
    private final List<JsonObject> feedTopics;
    /** uid -> "type:id" -> time, oldest first. */
    private final Map<Integer, LinkedHashMap<String, Long>> collections = new HashMap<Integer, LinkedHashMap<String, Long>>();
    /** Newest first. */
    private final List<Post> posts = new ArrayList<Post>();
    private final List<JsonObject> reports = new ArrayList<JsonObject>();

    Content(BackendServer server, JsonObject seed) {
        this.server = server;
        this.seed = seed;
        topics = objects("topics");
        singles = objects("singles");
        goods = objects("goods");
        categories = objects("categories");
        feedTopics = objects("feed_topics");
        for (JsonObject o : objects("posts")) {
            Post p = new Post();
            p.id = o.has("id") ? str(o, "id") : p.id;
            p.author = o.get("author_uid").getAsInt();
            p.topicId = o.get("post_topic").getAsLong();
            p.description = str(o, "description");
            for (JsonElement url : o.getAsJsonArray("images")) {
                p.images.add(obj("image_url", url.getAsString(), "thumbnail_url", url.getAsString()));
            }
            p.extra = o.has("extra") ? o.get("extra").toString() : null;
            JsonArray open = new JsonArray();
            for (JsonElement id : o.getAsJsonArray("goods_ids")) {
                open.add(find(goods, "id", id.getAsLong()));
            }
            p.openIids = open.toString();
            p.openIidCount = open.size();
            p.time = o.get("time").getAsLong();
            for (JsonElement e : o.has("comments") ? o.getAsJsonArray("comments") : new JsonArray()) {
                Accounts.User u = server.accounts.users.get(e.getAsJsonObject().get("author_uid").getAsInt());
                p.comments.add(obj("key", hex(12), "feed_id", p.id, "uid", u.uid, "uiid", u.uiid, "nickname", u.nickname,
                        "avatar", u.avatar, "content", str(e.getAsJsonObject(), "content"), "insert_datetime", p.time));
            }
            posts.add(p);
        }
    }

    private List<JsonObject> objects(String key) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : seed.getAsJsonArray(key)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static JsonObject find(List<JsonObject> list, String key, long id) {
        for (JsonObject o : list) {
            if (o.get(key).getAsLong() == id) {
                return o;
            }
        }
        return null;
    }

    private static JsonObject need(List<JsonObject> list, String key, long id) throws ApiError {
        JsonObject o = find(list, key, id);
        if (o == null) {
            throw new ApiError(ApiError.BAD_PARAM, "no such " + key + " " + id);
        }
        return o;
    }

    JsonObject single(int itemId) {
        return find(singles, "item_id", itemId);
    }

    // ---------------------------------------------------------------- JSON per viewer

    private boolean collected(Accounts.User viewer, int type, long id) {
        Map<String, Long> mine = viewer == null ? null : collections.get(viewer.uid);
        return mine != null && mine.containsKey(type + ":" + id);
    }

    private JsonObject topicJson(JsonObject t, Accounts.User viewer) {
        JsonObject o = t.deepCopy();
        o.remove("item_ids");
        o.remove("daren_uiids");
        o.remove("hot");
        o.addProperty("collect_type", TOPIC);
        o.addProperty("is_my_collection", collected(viewer, TOPIC, t.get("topic_id").getAsLong()) ? 1 : 0);
        o.add("daren_list", darens(t, viewer));
        o.addProperty("share_html_url", server.shareUrl("topic", t.get("topic_id").getAsString()));
        return o;
    }

    /** The recommenders of a seed topic or single, as users. */
    private JsonArray darens(JsonObject seedObject, Accounts.User viewer) {
        JsonArray darens = new JsonArray();
        for (JsonElement uiid : seedObject.getAsJsonArray("daren_uiids")) {
            darens.add(server.accounts.json(server.accounts.byUiid(uiid.getAsString()), viewer));
        }
        return darens;
    }

    /** The shared topic's or post's title and text, or null. */
    String[] sharePage(String kind, String id) {
        if (kind.equals("topic")) {
            JsonObject t = find(topics, "topic_id", Long.parseLong(id));
            return t == null ? null : new String[]{str(t, "topic_title"), str(t, "topic_desc")};
        }
        for (Post p : posts) {
            if (p.id.equals(id)) {
                return new String[]{str(find(feedTopics, "id", p.topicId), "title"), p.description};
            }
        }
        return null;
    }

    /** A single with its recommenders, and the comments of its post (if it has one) as its own. */
    JsonObject singleJson(JsonObject s, Accounts.User viewer) {
        JsonObject o = s.deepCopy();
        o.remove("daren_uiids");
        o.addProperty("collect_type", SINGLE);
        o.addProperty("is_my_collection", collected(viewer, SINGLE, s.get("item_id").getAsLong()) ? 1 : 0);
        o.add("daren_list", darens(s, viewer));
        JsonArray comments = new JsonArray();
        for (Post p : posts) {
            if (p.id.equals(str(s, "post_id"))) {
                for (JsonObject c : p.comments) {
                    comments.add(c.deepCopy());
                }
            }
        }
        o.add("item_comment_list", comments);
        o.addProperty("item_comment_nums", comments.size());
        return o;
    }

    private JsonObject goodsJson(JsonObject g, Accounts.User viewer) {
        JsonObject o = g.deepCopy();
        o.addProperty("collect_type", GOODS);
        o.addProperty("is_my_collection", collected(viewer, GOODS, g.get("id").getAsLong()) ? 1 : 0);
        return o;
    }

    /** A slide with its extra as the JSON text SSJSlideTopic.extra_params holds. */
    private JsonArray slides(String key, Accounts.User viewer) {
        JsonArray list = new JsonArray();
        for (JsonObject s : objects(key)) {
            JsonObject extra = s.getAsJsonObject("extra").deepCopy();
            if (extra.has("topic_id")) {
                extra.add("topic_detail", topicJson(find(topics, "topic_id", extra.get("topic_id").getAsLong()), viewer));
            }
            list.add(obj("type", s.get("type").getAsInt(), "id", str(s, "id"), "img_url", str(s, "img_url"),
                    "extra_params", extra.toString()));
        }
        return list;
    }

    // ---------------------------------------------------------------- HomeApi

    /**
     * v1.0/main/index {page_cursor?, query_from, sort_type}: topic_list by sort_type (0 seed order,
     * 1 newest, 2 most viewed, 3 most collected), five a page; slide_list and slide_pop_list on the
     * first page unless query_from is 3 (NO_BANNER).
     */
    JsonElement index(Req r) throws ApiError {
        final int sort = r.i("sort_type", 0);
        List<JsonObject> sorted = new ArrayList<JsonObject>(topics);
        if (sort >= 1 && sort <= 3) {
            final String key = sort == 1 ? "inserted_timestamp" : sort == 2 ? "topic_view_pv" : "topic_collected_times";
            Collections.sort(sorted, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Double.compare(b.get(key).getAsDouble(), a.get(key).getAsDouble());
                }
            });
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject t : sorted) {
            list.add(topicJson(t, r.user));
        }
        JsonObject data = page(new JsonObject(), "topic_list", list, r, 5);
        if (BackendServer.cursorOffset(r.p("page_cursor")) == 0 && r.i("query_from", 1) != 3) {
            data.add("slide_list", slides("slides", r.user));
            data.add("slide_pop_list", slides("slide_pops", r.user));
        }
        return data;
    }

    /** v1.4/main/topic_details {topic_id}: data {topic, item_list}; counts a view. */
    JsonElement topicDetails(Req r) throws ApiError {
        JsonObject t = need(topics, "topic_id", r.l("topic_id", 0));
        t.addProperty("topic_view_pv", t.get("topic_view_pv").getAsLong() + 1);
        JsonArray items = new JsonArray();
        for (JsonElement id : t.getAsJsonArray("item_ids")) {
            items.add(singleJson(single(id.getAsInt()), r.user));
        }
        return obj("topic", topicJson(t, r.user), "item_list", items);
    }

    /** topic/query_hot {current_topic_id}: data [hot topics other than the current one]. */
    JsonElement hotTopics(Req r) throws ApiError {
        long current = r.l("current_topic_id", 0);
        JsonArray list = new JsonArray();
        for (JsonObject t : topics) {
            if (t.has("hot") && t.get("hot").getAsBoolean() && t.get("topic_id").getAsLong() != current) {
                list.add(topicJson(t, r.user));
            }
        }
        return list;
    }

    /** goods/collect, goods/cancel_collect {collect_type 1 topic / 2 single / 3 goods, collect_id}. */
    JsonElement collect(Req r, boolean add) throws ApiError {
        Accounts.User me = r.me();
        int type = r.i("collect_type", 0);
        long id = r.l("collect_id", 0);
        JsonObject target;
        if (type == TOPIC) {
            target = need(topics, "topic_id", id);
        } else if (type == SINGLE) {
            target = need(singles, "item_id", id);
        } else if (type == GOODS) {
            target = need(goods, "id", id);
        } else {
            throw new ApiError(ApiError.BAD_PARAM, "bad collect_type");
        }
        LinkedHashMap<String, Long> mine = collections.get(me.uid);
        if (mine == null) {
            mine = new LinkedHashMap<String, Long>();
            collections.put(me.uid, mine);
        }
        String key = type + ":" + id;
        boolean changed = add ? mine.put(key, now()) == null : mine.remove(key) != null;
        String counter = type == TOPIC ? "topic_collected_times" : "item_collected_times";
        if (changed) {
            target.addProperty(counter, Math.max(0, target.get(counter).getAsLong() + (add ? 1 : -1)));
        }
        return obj("is_my_collection", add ? 1 : 0, counter, target.get(counter).getAsLong());
    }

    int collectionCount(int uid) {
        Map<String, Long> mine = collections.get(uid);
        return mine == null ? 0 : mine.size();
    }

    /**
     * goods/query_collection {collect_type, page_cursor?}: collection_list newest first, ten a
     * page. Type 3 is the wish list's item tab, which lists singles and goods together.
     */
    JsonElement collections(Req r) throws ApiError {
        Accounts.User me = r.me();
        int type = r.i("collect_type", 0);
        List<JsonObject> list = new ArrayList<JsonObject>();
        Map<String, Long> mine = collections.get(me.uid);
        List<String> keys = new ArrayList<String>(mine == null ? Collections.<String>emptySet() : mine.keySet());
        Collections.reverse(keys);
        for (String key : keys) {
            int kind = Integer.parseInt(key.substring(0, key.indexOf(':')));
            long id = Long.parseLong(key.substring(key.indexOf(':') + 1));
            if (kind == TOPIC && type == TOPIC) {
                list.add(topicJson(find(topics, "topic_id", id), me));
            } else if (kind == SINGLE && (type == SINGLE || type == GOODS)) {
                list.add(singleJson(find(singles, "item_id", id), me));
            } else if (kind == GOODS && type == GOODS) {
                list.add(goodsJson(find(goods, "id", id), me));
            }
        }
        return page(new JsonObject(), "collection_list", list, r, 10);
    }

    // ---------------------------------------------------------------- CategoryRequest, BoxRequest

    /** category/query {parent_id, depth}: data [the parent itself, then its children of that depth]. */
    JsonElement categories(Req r) throws ApiError {
        long parent = r.l("parent_id", 0);
        int depth = r.i("depth", 1);
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject c : categories) {
            if (c.get("parent_id").getAsLong() == parent && c.get("depth").getAsInt() == depth) {
                list.add(c);
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return a.get("order_value").getAsInt() - b.get("order_value").getAsInt();
            }
        });
        if (parent > 0) {
            list.add(0, need(categories, "id", parent));
        }
        JsonArray out = new JsonArray();
        for (JsonObject c : list) {
            out.add(c.deepCopy());
        }
        return out;
    }

    /**
     * item/query_in_category {category_id, num_per_page, page_cursor?}: the items of the category
     * and its sub-categories, singles first; a page splits into item_list2 (singles) and item_list
     * (goods).
     */
    JsonElement itemsInCategory(Req r) throws ApiError {
        Set<Long> ids = new HashSet<Long>();
        ids.add(need(categories, "id", r.l("category_id", 0)).get("id").getAsLong());
        for (int round = 0; round < 3; round++) {
            for (JsonObject c : categories) {
                if (ids.contains(c.get("parent_id").getAsLong())) {
                    ids.add(c.get("id").getAsLong());
                }
            }
        }
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonObject s : singles) {
            if (ids.contains(s.get("category_id").getAsLong())) {
                all.add(singleJson(s, r.user));
            }
        }
        for (JsonObject g : goods) {
            if (ids.contains(g.get("category_id").getAsLong())) {
                all.add(goodsJson(g, r.user));
            }
        }
        JsonObject data = page(new JsonObject(), "page", all, r, r.i("num_per_page", 10));
        JsonArray list = new JsonArray();
        JsonArray list2 = new JsonArray();
        for (JsonElement e : data.remove("page").getAsJsonArray()) {
            (e.getAsJsonObject().get("collect_type").getAsInt() == SINGLE ? list2 : list).add(e);
        }
        data.add("item_list", list);
        data.add("item_list2", list2);
        return data;
    }

    /** box/get_list_by_id {id 1-12}: data [{box_title, item_list}] of that constellation; box/get_list: all. */
    JsonElement boxes(Req r, boolean all) throws ApiError {
        int id = all ? 0 : r.i("id", 0);
        JsonArray out = new JsonArray();
        for (JsonObject box : objects("boxes")) {
            if (all || box.get("id").getAsInt() == id) {
                for (JsonElement e : box.getAsJsonArray("sections")) {
                    JsonArray items = new JsonArray();
                    for (JsonElement itemId : e.getAsJsonObject().getAsJsonArray("item_ids")) {
                        items.add(singleJson(single(itemId.getAsInt()), r.user));
                    }
                    out.add(obj("box_title", str(e.getAsJsonObject(), "box_title"), "item_list", items));
                }
            }
        }
        if (out.size() == 0) {
            throw new ApiError(ApiError.BAD_PARAM, "no such box " + id);
        }
        return out;
    }

    // ---------------------------------------------------------------- PostApi: posts

    /** bbs/get_topic: data [feed topics]. */
    JsonElement feedTopics() {
        JsonArray out = new JsonArray();
        for (JsonObject t : feedTopics) {
            out.add(t.deepCopy());
        }
        return out;
    }

    private Post post(Req r) throws ApiError {
        String id = r.need("_id");
        for (Post p : posts) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        throw new ApiError(ApiError.BAD_PARAM, "no such post " + id);
    }

    /** SSJFeedItem; img_url_list, extra and open_iid_list are JSON text. */
    private JsonObject postJson(Post p, Accounts.User viewer) {
        Accounts.User author = server.accounts.users.get(p.author);
        JsonObject topic = find(feedTopics, "id", p.topicId);
        int images = p.images.size();
        return obj("_id", p.id, "title", str(topic, "title"), "description", p.description,
                "uiid", author.uiid, "nickname", author.nickname, "avatar", author.avatar,
                "occupation", author.occupation,
                "is_concerned", viewer != null && viewer.follows.contains(author.uid) ? 1 : 0,
                "like_count", p.likes.size(), "is_my_like", viewer != null && p.likes.contains(viewer.uid) ? 1 : 0,
                "comment_count", p.comments.size(),
                "img_url_list", images == 0 ? null : p.images.toString(), "extra", p.extra,
                "open_iid_list", p.openIids, "open_iid_count", p.openIidCount,
                "post_topic", p.topicId, "post_topic_id", p.topicId, "post_topic_title", str(topic, "title"),
                "post_topic_description", str(topic, "description"),
                "insert_datetime", p.time, "update_datetime", p.time, "add_to_topic", 0,
                "mode", images == 0 ? 0 : images == 1 ? 1 : 2, "share_html_url", server.shareUrl("post", p.id));
    }

    /**
     * bbs/post {post_topic, description, img_url_list? (JSON list of upload keys), extra?,
     * open_iid_list? (JSON list of SSJGoods)}: data {_id}.
     */
    JsonElement publishPost(Req r) throws ApiError {
        Post p = new Post();
        p.author = r.me().uid;
        p.topicId = r.l("post_topic", 0);
        JsonObject topic = need(feedTopics, "id", p.topicId);
        if (topic.get("can_be_selected").getAsInt() == 0) {
            throw new ApiError(ApiError.BAD_PARAM, "topic closed");
        }
        p.description = r.p("description") == null ? "" : r.p("description");
        try {
            if (r.p("img_url_list") != null && !r.p("img_url_list").isEmpty()) {
                for (JsonElement key : JsonParser.parseString(r.p("img_url_list")).getAsJsonArray()) {
                    String url = server.fileUrl(key.getAsString());
                    p.images.add(obj("image_url", url, "thumbnail_url", url));
                }
            }
            if (r.p("open_iid_list") != null && !r.p("open_iid_list").isEmpty()) {
                p.openIidCount = JsonParser.parseString(r.p("open_iid_list")).getAsJsonArray().size();
                p.openIids = r.p("open_iid_list");
            }
        } catch (RuntimeException e) {
            throw new ApiError(ApiError.BAD_PARAM, "bad JSON list");
        }
        p.extra = r.p("extra") == null || r.p("extra").isEmpty() ? null : r.p("extra");
        posts.add(0, p);
        return obj("_id", p.id);
    }

    /** bbs/query_post {page_cursor?} (+ default_post_topic), bbs/query_my_post {uiid, page_cursor?}. */
    JsonElement queryPosts(Req r, String uiid) throws ApiError {
        Accounts.User owner = uiid == null ? null : server.accounts.byUiid(uiid);
        if (uiid != null && owner == null) {
            throw new ApiError(ApiError.USER_NOT_EXIST, "no such user");
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Post p : posts) {
            if (owner == null || p.author == owner.uid) {
                list.add(postJson(p, r.user));
            }
        }
        JsonObject data = page(new JsonObject(), "post_list", list, r, 10);
        for (JsonObject t : feedTopics) {
            if (uiid == null && t.has("default") && t.get("default").getAsBoolean()) {
                data.add("default_post_topic", t.deepCopy());
            }
        }
        return data;
    }

    JsonElement postDetails(Req r) throws ApiError {
        return postJson(post(r), r.user);
    }

    /** Up to three first images of the user's newest posts (SSJUser.recent_activity_img). */
    JsonArray recentImages(int uid) {
        JsonArray out = new JsonArray();
        for (Post p : posts) {
            if (p.author == uid && p.images.size() > 0 && out.size() < 3) {
                out.add(p.images.get(0).deepCopy());
            }
        }
        return out;
    }

    JsonElement likePost(Req r) throws ApiError {
        Post p = post(r);
        int uid = r.me().uid;
        if (r.i("like", 1) > 0) {
            p.likes.add(uid);
        } else {
            p.likes.remove(uid);
        }
        return obj("like_count", p.likes.size(), "is_my_like", p.likes.contains(uid) ? 1 : 0);
    }

    JsonElement deletePost(Req r) throws ApiError {
        Post p = post(r);
        if (p.author != r.me().uid) {
            throw new ApiError(ApiError.BAD_PARAM, "not your post");
        }
        posts.remove(p);
        return new JsonObject();
    }

    /** bbs/report {reported_uiid, _id?, key?}. */
    JsonElement report(Req r) throws ApiError {
        reports.add(obj("uid", r.me().uid, "reported_uiid", r.p("reported_uiid"), "_id", r.p("_id"), "key", r.p("key")));
        return new JsonObject();
    }

    // ---------------------------------------------------------------- PostApi: comments

    /** bbs/query_comment {_id, num_per_page, page_cursor?}: comment_list oldest first, total_num. */
    JsonElement comments(Req r) throws ApiError {
        Post p = post(r);
        JsonObject data = page(new JsonObject(), "comment_list", p.comments, r, r.i("num_per_page", 20));
        data.addProperty("total_num", p.comments.size());
        return data;
    }

    /**
     * bbs/comment {_id, content, avatar? (the index of a preset head, stored as a placeholder
     * picture of its own colour), reply_uid? (a uiid), reply_nickname?}: data is the comment's key.
     * The post's author and the replied user get notice type 2.
     */
    JsonElement comment(Req r) throws ApiError {
        Post p = post(r);
        Accounts.User me = r.me();
        String content = r.need("content");
        String replyUid = r.p("reply_uid");
        String key = hex(12);
        int head = r.i("avatar", 0);
        String avatar = head > 0 ? String.format("%simg/head-%d.png?c=%06x&w=96&h=96", server.baseUrl(), head,
                Color.HSBtoRGB(head / 12f, 0.6f, 0.9f) & 0xffffff) : me.avatar;
        p.comments.add(obj("key", key, "feed_id", p.id, "uid", me.uid, "uiid", me.uiid, "nickname", me.nickname,
                "avatar", avatar, "content", content,
                "insert_datetime", now(), "reply_uid", replyUid, "reply_nickname", r.p("reply_nickname")));
        JsonObject args = obj("content", content, "post_id", p.id, "title", p.description,
                "image_url", p.images.size() > 0 ? str(p.images.get(0).getAsJsonObject(), "image_url") : null,
                "reply_uid", replyUid, "reply_nickname", r.p("reply_nickname"));
        Accounts.User author = server.accounts.users.get(p.author);
        server.accounts.notify(author, me, 2, args);
        Accounts.User replied = server.accounts.byUiid(replyUid);
        if (replied != author) {
            server.accounts.notify(replied, me, 2, args.deepCopy());
        }
        return new JsonPrimitive(key);
    }

    /** bbs/delete_comment {_id, key}: by the comment's or the post's author. */
    JsonElement deleteComment(Req r) throws ApiError {
        Post p = post(r);
        int uid = r.me().uid;
        String key = r.need("key");
        for (Iterator<JsonObject> it = p.comments.iterator(); it.hasNext(); ) {
            JsonObject c = it.next();
            if (key.equals(str(c, "key"))) {
                if (c.get("uid").getAsInt() != uid && p.author != uid) {
                    throw new ApiError(ApiError.BAD_PARAM, "not your comment");
                }
                it.remove();
                return new JsonObject();
            }
        }
        throw new ApiError(ApiError.BAD_PARAM, "no such comment");
    }

    // ---------------------------------------------------------------- PostApi: Taobao items

    /** tae/atb_items_get {keyword, pagesize, pageno from 1}: data {list, total_nums}. */
    JsonElement searchItems(Req r) throws ApiError {
        String keyword = r.p("keyword") == null ? "" : r.p("keyword").trim().toLowerCase();
        int size = Math.max(1, r.i("pagesize", 15));
        int pageNo = Math.max(1, r.i("pageno", 1));
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject g : goods) {
            if (str(g, "title").toLowerCase().contains(keyword)) {
                found.add(g);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (pageNo - 1) * size; i < Math.min(found.size(), pageNo * size); i++) {
            list.add(goodsJson(found.get(i), r.user));
        }
        return obj("list", list, "total_nums", found.size());
    }

    /** tae/item_detail_from_tburl {url}: the goods whose auction_id is the URL's item id. */
    JsonElement itemByUrl(Req r) throws ApiError {
        Matcher m = Pattern.compile("(?:[?&](?:id|item_id)=|/i)(\\d+)").matcher(r.need("url"));
        if (!m.find()) {
            throw new ApiError(ApiError.BAD_PARAM, "no item id in url");
        }
        return goodsByAuction(m.group(1), r);
    }

    /** tae/item_detail_v2 {auction_id}. */
    JsonElement itemDetail(Req r) throws ApiError {
        return goodsByAuction(r.need("auction_id"), r);
    }

    private JsonElement goodsByAuction(String auctionId, Req r) throws ApiError {
        for (JsonObject g : goods) {
            if (auctionId.equals(str(g, "auction_id"))) {
                return goodsJson(g, r.user);
            }
        }
        throw new ApiError(ApiError.BAD_PARAM, "no such item " + auctionId);
    }
}
