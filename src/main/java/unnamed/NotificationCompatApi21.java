/*
 * Wraps a platform Notification.Builder that is filled from a base Notification plus explicit
 * fields. Callers may change it through getBuilder and add actions through onResult, which reuses
 * NotificationCompatApi20.addAction, before calling build. Unlike the API 20 builder, the caller's
 * extras go straight to setExtras in the constructor, and people are added one by one with
 * addPerson instead of being stored in the extras.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NotificationBuilderWithBuilderAccessor;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Iterator;

class NotificationCompatApi21 {

    /**
     * Builds a Notification.Builder from an existing Notification plus explicit fields; actions
     * are added through onResult.
     */
    public static class NotificationBuilderWrapper implements ResultListener, NotificationBuilderWithBuilderAccessor {
        private Notification.Builder builder;

        /**
         * The base notification supplies when, icon, content view, ticker text, sound, vibration,
         * lights, defaults, delete intent and flags; every other value comes from the arguments.
         */
        public NotificationBuilderWrapper(Context ctx, Notification n, CharSequence title, CharSequence text, CharSequence info, RemoteViews tickerView, int number, PendingIntent contentIntent, PendingIntent fullScreenIntent, Bitmap largeIcon, int maxProgress, int progress, boolean indeterminate, boolean showWhen, boolean useChronometer, int priority, CharSequence subText, boolean localOnly, String category, ArrayList<String> people, Bundle extras, int color, int visibility, Notification publicVersion, String groupKey, boolean groupSummary, String sortKey) {
            // Flag bits map to setters, matching the Notification.FLAG_* values: 2 is ongoing, 8
            // is only-alert-once, 16 is auto-cancel, and 128 is the full-screen high-priority
            // flag. The chain calls API 21 setters such as setColor and setVisibility.
            this.builder = (new Notification.Builder(ctx)).setWhen(n.when).setShowWhen(showWhen).setSmallIcon(n.icon, n.iconLevel).setContent(n.contentView).setTicker(n.tickerText, tickerView).setSound(n.sound, n.audioStreamType).setVibrate(n.vibrate).setLights(n.ledARGB, n.ledOnMS, n.ledOffMS).setOngoing((n.flags & Notification.FLAG_ONGOING_EVENT) != 0).setOnlyAlertOnce((n.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0).setAutoCancel((n.flags & Notification.FLAG_AUTO_CANCEL) != 0).setDefaults(n.defaults).setContentTitle(title).setContentText(text).setSubText(subText).setContentInfo(info).setContentIntent(contentIntent).setDeleteIntent(n.deleteIntent).setFullScreenIntent(fullScreenIntent, (n.flags & Notification.FLAG_HIGH_PRIORITY) != 0).setLargeIcon(largeIcon).setNumber(number).setUsesChronometer(useChronometer).setPriority(priority).setProgress(maxProgress, progress, indeterminate).setLocalOnly(localOnly).setExtras(extras).setGroup(groupKey).setGroupSummary(groupSummary).setSortKey(sortKey).setCategory(category).setColor(color).setVisibility(visibility).setPublicVersion(publicVersion);
            // people must be non-null; each entry is added in order.
            Iterator iterator = people.iterator();

            // The iterator is raw, so each element is cast to String when read.
            while(iterator.hasNext()) {
                String user = (String)iterator.next();
                this.builder.addPerson(user);
            }

        }

        @Override
        public Notification.Builder getBuilder() {
            // This is the live builder, so changes made through it appear in what build returns.
            return this.builder;
        }

        @Override
        public void onResult(NotificationAction.ActionSpec r) {
            // Actions are appended in the order onResult receives them.
            NotificationCompatApi20.addAction(this.builder, r);
        }

        @Override
        public Notification build() {
            // The same builder serves every call, so actions added after one build also appear in
            // the next.
            return this.builder.build();
        }
    }
}
