package unnamed;

import android.app.PendingIntent;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;

/**
 * A notification action as NotificationCompatApi20.addAction copies it onto a builder.
 */
class NotificationAction {

    interface ActionSpec {
        int getIcon();

        CharSequence getTitle();

        PendingIntent getIntent();

        RemoteInput[] getRemoteInputs();

        Bundle getExtras();

        interface Listener {
        }
    }
}
