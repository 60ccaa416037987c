/*
 * Handles the reply to a report sent from the action menu. Success shows a confirmation toast
 * through the menu, errors are only logged as warnings, and finishing does nothing.
 */
package unnamed;

import org.json.JSONObject;

class ReportCallback implements ResponseCallback
{

    final ItemActionMenu menu;

    ReportCallback(ItemActionMenu menu)
    {
        this.menu = menu;
    }

    @Override
    public void onResponseError(int code, JSONObject response)
    {
        AppLogger.warn("==============" + response);
    }

    @Override
    public void onResponseFinished()
    {
    }

    @Override
    public void onResponseSuccess(JSONObject response)
    {
        menu.showToast("您的举报已成功受理");
    }
}
