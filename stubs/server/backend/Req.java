/* Backend replacement, a stand-in for the app's API server, which can't be had: a parsed request. */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One parsed request: method, path without the leading slash, every parameter with all its values
 * in arrival order, multipart file parts, and the user the sign proved (null when anonymous).
 */
final class Req {
    final String method;
    final String path;
    final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
    final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    Accounts.User user;

    Req(String method, String path) {
        this.method = method;
        this.path = path;
    }

    void add(String name, String value) {
        List<String> values = params.get(name);
        if (values == null) {
            values = new ArrayList<String>();
            params.put(name, values);
        }
        values.add(value);
    }

    String p(String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    String need(String name) throws ApiError {
        String value = p(name);
        if (value == null || value.isEmpty()) {
            throw new ApiError(ApiError.BAD_PARAM, "missing " + name);
        }
        return value;
    }

    int i(String name, int def) throws ApiError {
        return (int) l(name, def);
    }

    long l(String name, long def) throws ApiError {
        String value = p(name);
        if (value == null || value.isEmpty() || value.equals("null")) {
            return def;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new ApiError(ApiError.BAD_PARAM, "bad number " + name);
        }
    }

    double d(String name) throws ApiError {
        try {
            return Double.parseDouble(need(name));
        } catch (NumberFormatException e) {
            throw new ApiError(ApiError.BAD_PARAM, "bad number " + name);
        }
    }

    /** The signed-in user; endpoints that act for a user call this. */
    Accounts.User me() throws ApiError {
        if (user == null) {
            throw new ApiError(ApiError.BAD_SESSION, "session required");
        }
        return user;
    }
}
