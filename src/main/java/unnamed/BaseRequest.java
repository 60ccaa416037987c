/*
 * Static helpers that subclasses call to send an API request. Each overload ends in the first one,
 * which stamps the API name and HTTP method onto the parameters and passes them, with the
 * callback, to a new ApiRequester.
 */
package unnamed;

import java.util.Map;

public class BaseRequest {
	protected static void request(HttpMethod method, String apiName,
			RequestParams params, ResponseCallback callback) {
		if (params == null) {
			params = new RequestParams();
		}

		params.setApiName(apiName);
		params.setMethod(method);

		ApiRequester requester = new ApiRequester();
		requester.execute(params, callback);
	}

	protected static void request(HttpMethod method, String apiName,
			ResponseCallback callback) {
		request(method, apiName, (RequestParams) null, callback);
	}

	protected static void request(HttpMethod method, String apiName,
			Map<String, Object> paramMap, ResponseCallback callback) {
		RequestParams params = new RequestParams();

		for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
			// Values are sent in their toString() form.
			params.addParam(entry.getKey(), entry.getValue().toString());
		}

		request(method, apiName, params, callback);
	}
}
