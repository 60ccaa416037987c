/*
 * Fetches one box: getBoxById sends a GET to the by-id endpoint with the id as its only parameter.
 */
package unnamed;

public class BoxRequest extends BaseRequest {
	public static String listUrl = "box/get_list";
	public static String listByIdUrl = "box/get_list_by_id";

	public static void getBoxById(int boxId, ResponseCallback callback) {
		RequestParams params = new RequestParams();
		params.addParam("id", boxId);

		request(HttpMethod.GET, listByIdUrl, params, callback);
	}
}
