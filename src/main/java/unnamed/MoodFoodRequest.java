package unnamed;

import java.io.ByteArrayInputStream;

public class MoodFoodRequest extends BaseRequest {
    private static String moodFoodUrl = "item/mood_food";

    public static void getMoodFood(double smile, ResponseCallback callback) {
        RequestParams params = new RequestParams();
        params.addParam("smile", smile);

        request(HttpMethod.GET, moodFoodUrl, params, callback);
    }

    public static void detectSmile(byte[] image, ResponseCallback callback) {
        MultipartParams params = new MultipartParams();
        params.put("api_key", "YOUR_FACEPP_API_KEY");
        params.put("api_secret", "YOUR_FACEPP_API_SECRET");
        params.put("mode", "oneface");
        params.put("attribute", "smiling");
        params.put("img", new ByteArrayInputStream(image));

        new WebClient().post("http://apicn.faceplusplus.com/v2/detection/detect", params, new FaceDetectHandler(callback));
    }
}
