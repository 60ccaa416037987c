/*
 * Fetches an upload token with a GET to user/get_qiniu_token, with the reply going to the
 * callback.
 */
package unnamed;

public class QiniuApi extends BaseRequest {
    private static String qiniuTokenPath = "user/get_qiniu_token";

    public static void getQiniuToken(ResponseCallback callback){
        request(HttpMethod.GET, qiniuTokenPath, callback);
    }
}
