package unnamed;

import net.tortador.lanatus.SSJApplication;

public class PushApi {
  private static String PUSH_BIND_PATH = "v1.0/user/push_bind";

  /**
   * Binds the push id to the user; addCommonParams adds another app_channel pair, so the request
   * carries two.
   */
  public static void bindPush(String pushId, ResponseCallback callback) {
    RequestParams params = new RequestParams();
    params.addParam("mi_reg_id", pushId);
    params.addParam("device_type", 3);
    params.addParam("app_env", 1);
    params.addParam("app_channel", AppUtil.getChannelId(SSJApplication.b()));

    BaseRequest.request(HttpMethod.POST, PUSH_BIND_PATH, params, callback);
  }
}
