/*
 * Builds GET requests for category listings and for the items in one category, and sends both
 * through BaseRequest.request.
 */
package unnamed;

public class CategoryRequest extends BaseRequest {
	private static String categoryUrl = "category/query";
	private static String itemUrl = "item/query_in_category";

	public static void getCategories(int parentId, int depth,
			ResponseCallback callback) {
		RequestParams params = new RequestParams();
		params.addParam("parent_id", parentId);
		params.addParam("depth", depth);

		request(HttpMethod.GET, categoryUrl, params, callback);
	}

	public static void getItemsInCategory(int categoryId, String pageCursor,
			ResponseCallback callback) {
		RequestParams params = new RequestParams();
		params.addParam("category_id", categoryId);
		// Pages hold a fixed 10 items. page_cursor is added only when a non-null cursor is given,
		// so null sends no cursor at all.
		params.addParam("num_per_page", 10);
		if (pageCursor != null) {
			params.addParam("page_cursor", pageCursor);
		}

		request(HttpMethod.GET, itemUrl, params, callback);
	}

}
