/*
 * Builds the forum and item-lookup calls. Every method packs its arguments into request fields and
 * hands verb, path and params (or a raw map, or nothing) to request; results come back only
 * through the callback. Optional fields are left out rather than sent empty, via explicit checks
 * or the null filter in addParam.
 */
package unnamed;

import java.util.Map;

public class PostApi extends BaseRequest{
  public static String POST_PATH = "bbs/post";
  public static String GET_TOPIC_PATH = "bbs/get_topic";
  public static String GET_ATB_ITEMS_PATH = "tae/atb_items_get";
  public static String ITEM_DETAIL_BY_URL_PATH = "tae/item_detail_from_tburl";
  public static String ITEM_DETAIL_PATH = "tae/item_detail_v2";
  public static String QUERY_POST_PATH = "bbs/query_post";
  public static String QUERY_MY_POST_PATH = "bbs/query_my_post";
  public static String QUERY_COMMENT_PATH = "bbs/query_comment";
  public static String COMMENT_PATH = "bbs/comment";
  public static String GET_POST_DETAILS_PATH = "bbs/get_post_details";
  public static String LIKE_POST_PATH = "bbs/like_dislike_post";
  public static String REPORT_PATH = "bbs/report";
  public static String DELETE_POST_PATH = "bbs/delete_post";
  public static String DELETE_COMMENT_PATH = "bbs/delete_comment";

  // 获取宝贝信息从淘宝链接
  public static void getItemDetailByUrl(String url, ResponseCallback callback){
    RequestParams params = new RequestParams();
    params.addParam("url", url);
    request(HttpMethod.GET, ITEM_DETAIL_BY_URL_PATH, params, callback);
  }

  // bbs搜索宝贝
  public static void searchItems(String keyword, int pageSize, int page, ResponseCallback callback){
    RequestParams params = new RequestParams();
    params.addParam("keyword", keyword);
    // Page size and page number go out as pagesize and pageno, as decimal text.
    params.addParam("pagesize", pageSize);
    params.addParam("pageno", page);
    request(HttpMethod.GET, GET_ATB_ITEMS_PATH, params, callback);
  }

  // 删除留言
  public static void deleteComment(String postId, String commentId, ResponseCallback callback){
    RequestParams params = new RequestParams();
    // The comment's id travels under the field name key, alongside the post's _id.
    params.addParam("_id", postId);
    params.addParam("key", commentId);
    request(HttpMethod.POST, DELETE_COMMENT_PATH, params, callback);
  }

  // 举报
  public static void report(Map<String, Object> args, ResponseCallback callback){
    // The map goes to request unchanged, with no RequestParams built here.
    request(HttpMethod.POST, REPORT_PATH, args, callback);
  }

  // 删除帖子
  public static void deletePost(String postId, ResponseCallback callback){
    RequestParams params = new RequestParams();
    params.addParam("_id", postId);
    request(HttpMethod.POST, DELETE_POST_PATH, params, callback);
  }

  // 喜欢一条帖子
  public static void likePost(String postId, int like, ResponseCallback callback){
    RequestParams params = new RequestParams();
    params.addParam("_id", postId);
    // like is passed through as decimal text, so the caller chooses its value.
    params.addParam("like", like);
    request(HttpMethod.POST, LIKE_POST_PATH, params, callback);
  }

  public static void comment(String postId, int avatar,
                             String comment, String replyUserId, String replyUserNickName, ResponseCallback callback){
    RequestParams params = new RequestParams();
    params.addParam("_id", postId);
    params.addParam("content", comment);
    // avatar is sent only when positive; zero or negative leaves it out.
    if (avatar > 0){
      params.addParam("avatar", avatar);
    }
    // Both reply fields depend only on replyUserId; a null nickname with a set id sends reply_uid
    // alone, since addParam drops null values.
    if (replyUserId != null){
      params.addParam("reply_uid", replyUserId);
      params.addParam("reply_nickname", replyUserNickName);
    }
    // This comment call is sent by GET, so its fields travel in the query string.
    request(HttpMethod.GET, COMMENT_PATH, params, callback);
  }

  // 获取帖子详情
  public static void getPostDetails(String postId, ResponseCallback callback){
    RequestParams params = new RequestParams();
    params.addParam("_id", postId);
    request(HttpMethod.GET, GET_POST_DETAILS_PATH, params, callback);
  }

  // 查询留言
  public static void queryComments(String postId, String pageCursor, int num, ResponseCallback callback){
    RequestParams params = new RequestParams();
    params.addParam("_id", postId);
    params.addParam("num_per_page", num);
    // A null cursor is dropped by addParam, so no separate check is needed here.
    params.addParam("page_cursor", pageCursor);
    request(HttpMethod.GET, QUERY_COMMENT_PATH, params, callback);
  }

  // 获取宝贝详情
  public static void getItemDetail(String itemId, ResponseCallback callback){
    RequestParams params = new RequestParams();
    // The item id is sent under auction_id.
    params.addParam("auction_id", itemId);
    request(HttpMethod.GET, ITEM_DETAIL_PATH, params, callback);
  }

  // 获取宝贝流
  public static void queryPosts(String pageCursor, ResponseCallback callback){
    RequestParams params = new RequestParams();
    // A null cursor leaves page_cursor out of the query.
    if (pageCursor != null) {
      params.addParam("page_cursor", pageCursor);
    }
    request(HttpMethod.GET, QUERY_POST_PATH, params, callback);
  }

  // 获取个人宝贝流
  public static void queryMyPosts(String uiid, String pageCursor, ResponseCallback callback){
    RequestParams params = new RequestParams();
    // uiid is sent as given; addParam drops it when null.
    params.addParam("uiid", uiid);
    if (pageCursor != null) {
      params.addParam("page_cursor", pageCursor);
    }
    request(HttpMethod.GET, QUERY_MY_POST_PATH, params, callback);
  }

  // 获取话题
  public static void getTopic(ResponseCallback callback){
    request(HttpMethod.GET, GET_TOPIC_PATH, callback);
  }

  // 发布post
  public static void publishPost(Map<String, Object> obj, ResponseCallback callback){
    RequestParams params = new RequestParams();
    // Every value is sent as its toString text, so a null value throws before sending; keys are
    // used as given.
    for( Map.Entry<String, Object> entry : obj.entrySet() ) {
      params.addParam(entry.getKey(), entry.getValue().toString());
    }
    request(HttpMethod.POST, POST_PATH, params, callback);
  }
}
