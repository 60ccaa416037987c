package unnamed;

public class PushApi {
  private static String PUSH_BIND_PATH = "v1.0/user/push_bind";

  /**
   * Binds the push id to the user; addCommonParams adds app_channel.
   */
  public static void bindPush(String pushId, ResponseCallback callback) {
    RequestParams params = new RequestParams();
    params.addParam("mi_reg_id", pushId);
    params.addParam("device_type", 3);
    params.addParam("app_env", 1);

    BaseRequest.request(HttpMethod.POST, PUSH_BIND_PATH, params, callback);
  }
}
