/*
 * Holds two calls. getMoodFood sends a smile score to the mood food endpoint through BaseRequest.
 * detectSmile posts an image straight to an external face detection service and lets
 * FaceDetectHandler turn the JSON reply into callback calls.
 */
package unnamed;

import com.loopj.android.http.AsyncHttpClient;

import java.io.ByteArrayInputStream;

public class MoodFoodRequest extends BaseRequest {
    private static String moodFoodUrl = "item/mood_food";

    public static void getMoodFood(double smile, ResponseCallback callback) {
        RequestParams params = new RequestParams();
        params.addParam("smile", smile);

        request(HttpMethod.GET, moodFoodUrl, params, callback);
    }

    public static void detectSmile(byte[] image, ResponseCallback callback) {
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("api_key", "YOUR_FACEPP_API_KEY");
        params.put("api_secret", "YOUR_FACEPP_API_SECRET");
        params.put("mode", "oneface");
        params.put("attribute", "smiling");
        // Wrapping the bytes in a stream makes the library send them as a multipart file part.
        params.put("img", new ByteArrayInputStream(image));

        // Face++ follows the API host when lanatus.api.base points it at a test server.
        String host = System.getProperty("lanatus.api.base", "http://apicn.faceplusplus.com/");
        new AsyncHttpClient().post(host + "v2/detection/detect", params, new FaceDetectHandler(callback));
    }
}
