/*
 * Builds the home, topic and collection calls: each method fills a RequestParams and either passes
 * it with a verb and path to request, or sets the path itself and calls ApiRequester.execute,
 * which then uses the default GET. Results arrive only through the given callback.
 */
package unnamed;

import net.tortador.lanatus.core.SSJEnum;

public class HomeApi extends BaseRequest{
  private static String INDEX_PATH = "v1.0/main/index";
  private static String TOPIC_DETAILS_PATH = "v1.4/main/topic_details";
  private static String COLLECT_PATH = "goods/collect";
  private static String CANCEL_COLLECT_PATH = "goods/cancel_collect";
  private static String QUERY_COLLECTION_PATH = "goods/query_collection";
  private static String QUERY_HOT_TOPIC_PATH = "topic/query_hot";


  public static void getIndex(String pageCursor, int queryFrom, int sortType, ResponseCallback callback) {
    RequestParams params = new RequestParams();
    params.setApiName(INDEX_PATH);

    // A null cursor omits page_cursor entirely rather than sending an empty value.
    if (null != pageCursor) {
      params.addParam("page_cursor", pageCursor);
    }

    params.addParam("query_from", queryFrom);

    params.addParam("sort_type", sortType);

    // No setMethod call here, so this goes out as GET, the RequestParams default.
    ApiRequester requester = new ApiRequester();
    requester.execute(params, callback);
  }

  /**
   * Same collect_type and collect_id fields as collectGoods, sent by POST to the cancel path.
   */
  public static void cancelCollect(int collectType, long collectId, ResponseCallback callback) {
    RequestParams params = new RequestParams();
    params.addParam("collect_type", collectType);
    params.addParam("collect_id", collectId);
    request(HttpMethod.POST, CANCEL_COLLECT_PATH, params, callback);
  }

  public static void queryHotTopics(long currentTopicId, ResponseCallback callback) {
    RequestParams params = new RequestParams();
    params.addParam("current_topic_id", currentTopicId);
    request(HttpMethod.GET, QUERY_HOT_TOPIC_PATH, params, callback);
  }

  public static void queryCollection(String pageCursor, ResponseCallback callback) {
    RequestParams params = new RequestParams();

    if (null != pageCursor) {
      params.addParam("page_cursor", pageCursor);
    }

    // Same path as queryCollectionByType; only the collect_type constant differs, Topic here
    // versus Goods there.
    params.addParam("collect_type", SSJEnum.CollectType.Topic);

    params.setApiName(QUERY_COLLECTION_PATH);

    ApiRequester requester = new ApiRequester();
    requester.execute(params, callback);
  }

  public static void queryCollectionByType(String pageCursor, ResponseCallback callback) {
    RequestParams params = new RequestParams();

    if (null != pageCursor) {
      params.addParam("page_cursor", pageCursor);
    }

    params.addParam("collect_type", SSJEnum.CollectType.Goods);

    params.setApiName(QUERY_COLLECTION_PATH);

    ApiRequester requester = new ApiRequester();
    requester.execute(params, callback);
  }

  /**
   * The topic id is sent as its decimal text, since long values go through string concatenation in
   * addParam.
   */
  public static void getTopicDetails(long topicId, ResponseCallback callback) {
    RequestParams params = new RequestParams();
    params.addParam("topic_id", topicId);
    request(HttpMethod.GET, TOPIC_DETAILS_PATH, params, callback);
  }

  /**
   * collect_type is passed through, so the caller picks the kind of item; sent by POST to the
   * collect path.
   */
  public static void collectGoods(int collectType, long collectId, ResponseCallback callback) {
    RequestParams params = new RequestParams();
    params.addParam("collect_type", collectType);
    params.addParam("collect_id", collectId);
    request(HttpMethod.POST, COLLECT_PATH, params, callback);
  }
}
