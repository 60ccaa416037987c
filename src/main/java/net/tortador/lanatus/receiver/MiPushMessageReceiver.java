/*
 * Handles push callbacks from the Xiaomi push SDK and turns a tapped notification into a screen
 * launch. The arrival, pass-through and click callbacks record the message content, plus its topic
 * or else its alias, into instance fields. A click also posts a Message to the application
 * handler, carrying the notification's "w" extra as a URL when one is present. PushMessageHandler
 * handles messages of that shape: TAG_URL with a URL opens the web view, and anything else opens
 * the main screen. On a successful register command, the first argument is bound through PushApi
 * and saved in preferences.
 */
package net.tortador.lanatus.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Map;

import net.tortador.lanatus.SSJApplication;
import net.tortador.lanatus.activity.SSJMainActivity;
import net.tortador.lanatus.activity.SSJWebViewActivity;

import unnamed.CollectPrefs;
import com.xiaomi.mipush.sdk.MiPushCommandResult;
import com.xiaomi.mipush.sdk.MiPushMessage;
import unnamed.NotificationHelper;
import unnamed.PushApi;

public class MiPushMessageReceiver extends PushMessageReceiver {

    /**
     * Last values reported by the SDK callbacks below; each callback overwrites only the fields it
     * sets, so the others keep earlier values.
     */
    private String mRegId;
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mStartTime;
    private String mEndTime;

    private static final String KEY_URL = "url";

    /**
     * Message.what code for "open a URL"; a bare Message.obtain() has what 0, which lands in the
     * default branch of handleMessage.
     */
    private static final int TAG_URL = 4096;

    public static class PushMessageHandler extends Handler {
        private Context context;

        /**
         * The context is kept for the handler's whole lifetime and is used for every activity
         * start.
         */
        public PushMessageHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TAG_URL:
                    // show web view
                    Bundle data = msg.getData();
                    if (data != null) {
                        String url = data.getString(KEY_URL);
                        // A missing bundle or an empty URL skips the break and drops into default,
                        // so every handled message opens some screen.
                        if (!TextUtils.isEmpty(url)) {
                            Intent intent = new Intent(context, SSJWebViewActivity.class);
                            // Android requires NEW_TASK when an activity is started from a
                            // non-Activity context such as the application context.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra(KEY_URL, url);
                            context.startActivity(intent);
                            break;
                        }
                    }
                    // no url: fall through and open the main screen
                default:
                    Intent intent = new Intent(context, SSJMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandResult result) {
        String command = result.getCommand();
        List<String> arguments = result.getCommandArguments();
        // Arguments may be null or shorter than expected; a missing position becomes null instead
        // of throwing.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // Result code 0 means success; on any other code mRegId keeps its previous value.
            if (result.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        // Topic wins over alias: the alias is recorded only when the topic is empty, and neither
        // field is cleared when both are empty.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        Map<String, String> extra = message.getExtra();
        if (extra != null) {
            // Extra key "w" carries the page to open; e.g. extras {w: "page"} give a message with
            // what 4096 and data url="page".
            String url = extra.get("w");
            if (!TextUtils.isEmpty(url)) {
                Message msg = Message.obtain();
                Bundle data = new Bundle();
                data.putString(KEY_URL, url);
                msg.what = TAG_URL;
                msg.setData(data);
                // Returning here keeps the fallback message below from also being sent, which
                // would start the main screen as well as the web view.
                SSJApplication.getHandler().sendMessage(msg);
                return;
            }
        }
        // Empty message with what 0, so the handler falls to its default branch and opens the main
        // screen.
        SSJApplication.getHandler().sendMessage(Message.obtain());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandResult result) {
        String command = result.getCommand();
        List<String> arguments = result.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // Called for every register result, successful or not, before the success check.
            NotificationHelper.onRegisterResult(context);
            if (result.getResultCode() == 0L) {
                // On success the first argument is used as the registration id, bound through
                // PushApi and persisted under "xiaomi_regid"; it is null if the SDK supplied no
                // arguments.
                PushApi.bindPush(cmdArg1, null);
                CollectPrefs.putStringPref(SSJApplication.getAppContext(), "xiaomi_regid", cmdArg1);
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // Same topic-over-alias recording as a click, but an arrival opens no screen.
        mMessage = message.getContent();
        if(!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if(!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        // Pass-through messages are recorded the same way and also open nothing.
        mMessage = message.getContent();
        if(!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if(!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }
}
