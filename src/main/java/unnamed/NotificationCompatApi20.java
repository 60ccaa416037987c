/*
 * Builds platform notifications from a compat description: CompatNotificationBuilder copies fields
 * of an existing Notification plus explicit arguments into a Notification.Builder at construction,
 * collects extras in its own Bundle, and attaches them only when build is called. Actions arrive
 * through onResult and are added by addAction, so they must be delivered before build.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NotificationBuilderWithBuilderAccessor;
import android.widget.RemoteViews;

import java.util.ArrayList;

class NotificationCompatApi20 {

    public static class CompatNotificationBuilder implements NotificationBuilderWithBuilderAccessor, ResultListener {
        private Notification.Builder builder;
        private Bundle extras;

        public CompatNotificationBuilder(Context context, Notification n, 
                    CharSequence contentTitle, CharSequence contentText,
                    CharSequence contentInfo, RemoteViews tickerView, int number,
                    PendingIntent contentIntent, PendingIntent fullScreenIntent,
                    Bitmap largeIcon, int progressMax, int progress,
                    boolean progressIndeterminate, boolean showWhen,
                    boolean useChronometer, int priority, CharSequence subText,
                    boolean localOnly, ArrayList<String> people, Bundle extras,
                    String groupKey, boolean groupSummary, String sortKey) {

            // Flag bits of n become boolean setters by masking; for example flags holding
            // FLAG_AUTO_CANCEL give setAutoCancel(true), and FLAG_HIGH_PRIORITY marks the
            // full-screen intent as high priority.
            builder = new Notification.Builder(context)
                    .setWhen(n.when)
                    .setShowWhen(showWhen)
                    .setSmallIcon(n.icon, n.iconLevel)
                    .setContent(n.contentView)
                    .setTicker(n.tickerText, tickerView)
                    .setSound(n.sound, n.audioStreamType)
                    .setVibrate(n.vibrate)
                    .setLights(n.ledARGB, n.ledOnMS, n.ledOffMS)
                    .setOngoing((n.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                    .setOnlyAlertOnce((n.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                    .setAutoCancel((n.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                    .setDefaults(n.defaults)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setSubText(subText)
                    .setContentInfo(contentInfo)
                    .setContentIntent(contentIntent)
                    .setDeleteIntent(n.deleteIntent)
                    .setFullScreenIntent(fullScreenIntent,
                            (n.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                    .setLargeIcon(largeIcon)
                    .setNumber(number)
                    .setUsesChronometer(useChronometer)
                    .setPriority(priority)
                    .setProgress(progressMax, progress, progressIndeterminate)
                    .setLocalOnly(localOnly)
                    .setGroup(groupKey)
                    .setGroupSummary(groupSummary)
                    .setSortKey(sortKey);

            // A fresh Bundle receives the caller's extras with putAll, so adding people below does
            // not write into the caller's Bundle.
            this.extras = new Bundle();
            
            if (extras != null) {
                this.extras.putAll(extras);
            }

            // People go in under EXTRA_PEOPLE as a String array only when the list is non-empty; a
            // null or empty list leaves any people key from the given extras untouched.
            if (people != null && !people.isEmpty()) {
                this.extras.putStringArray(Notification.EXTRA_PEOPLE, people
                        .toArray(new String[people.size()]));
            }
        }

        /**
         * Gives callers the live builder; changes made through it show up in build.
         */
        @Override
        public Notification.Builder getBuilder() {
            return builder;
        }

        @Override
        public void onResult(NotificationAction.ActionSpec a) {
            NotificationCompatApi20.addAction(builder, a);
        }

        @Override
        public Notification build() {
            // Extras are set on the builder here rather than in the constructor, so everything
            // collected in the Bundle is included in the built notification.
            builder.setExtras(extras);
            return builder.build();
        }
    }

    /**
     * Converts one action spec into a Notification.Action: icon, title and intent come from the
     * spec, remote inputs are converted and added in order, and extras are added when present.
     */
    public static void addAction(Notification.Builder b, NotificationAction.ActionSpec a) {
        Notification.Action.Builder actionBuilder =
            new Notification.Action.Builder(a.getIcon(), a.getTitle(), a.getIntent());
        
        if (a.getRemoteInputs() != null) {
            RemoteInput[] remoteInputs = RemoteInputConverter.convert(a.getRemoteInputs());
            for (RemoteInput r : remoteInputs) {
                actionBuilder.addRemoteInput(r);
            }
        }

        if (a.getExtras() != null) {
            actionBuilder.addExtras(a.getExtras());
        }

        b.addAction(actionBuilder.build());
    }
}
