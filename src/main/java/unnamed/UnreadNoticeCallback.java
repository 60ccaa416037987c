/*
 * Reads the unread notice count from a success response and shows it as a badge through the
 * owner's menuAdapter; errors and completion are ignored.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

class UnreadNoticeCallback implements ResponseCallback{
    final ProfileFragment owner;

    UnreadNoticeCallback(ProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponseError(int statusCode, JSONObject errorResponse) {}

    @Override
    public void onResponseFinished() {}

    @Override
    public void onResponseSuccess(JSONObject result) {
        // Without data or unread_notice_nums, the badge is left as it was.
        if(result.has("data")) {
            try {
                JSONObject data = result.getJSONObject("data");
                if(data.has("unread_notice_nums")) {
                    String unreadNum = data.getString("unread_notice_nums");

                    // menuAdapter is created in bindUser, which runs in onCreateView.
                    owner.menuAdapter.updateBadgeCount(Integer.parseInt(unreadNum));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
