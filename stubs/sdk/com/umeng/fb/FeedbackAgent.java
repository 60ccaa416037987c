/* Stand-in for Umeng feedback's FeedbackAgent: there is no Umeng feedback service, so the
 * feedback screen is not opened; the request and the user's contact are logged. */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {
    private static final String TAG = "FeedbackAgent";

    private UserInfo userInfo;

    public FeedbackAgent(Context context) {
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void startFeedbackActivity() {
        Log.i(TAG, "feedback requested, contact "
                + (userInfo == null ? null : userInfo.getContact()));
    }
}
