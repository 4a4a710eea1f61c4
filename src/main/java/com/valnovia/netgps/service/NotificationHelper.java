/*
 * Builds the service's status notification and cancels notifications. On API 26 and later the
 * constructor registers a notification channel, and each builder from createNotificationBuilder is
 * tied to that channel id, so the two ids must stay equal. Tapping the notification opens
 * MainActivity. A list of id and tag pairs records entries to remove when they are cancelled.
 */
package com.valnovia.netgps.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.valnovia.netgps.MainActivity;
import com.valnovia.netgps.R;
import com.valnovia.netgps.model.Logger;

import java.util.LinkedList;

public class NotificationHelper {
    public final String logTag = this.getClass().getName();
    public Notification notification;
    private ServiceMain service;
    private Context context;
    private NotificationManager notificationManager;
    private Logger logger = null;
    private LinkedList<NotificationEntry> pendingNotifications = new LinkedList<>();
    /**
     * The large icon size is read in pixels from the platform dimension at construction and
     * truncated to int.
     */
    final int largeIconHeight;
    final int largeIconWidth;

    NotificationHelper(ServiceMain service) {
        this.service = service;
        this.context = service;
        logger = service.getLogger();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // get notification sizes
        largeIconHeight = (int) (context.getResources()
                .getDimension(android.R.dimen.notification_large_icon_height));
        largeIconWidth = (int) (context.getResources()
                .getDimension(android.R.dimen.notification_large_icon_width));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "channelName";// The user-visible name of the channel.
            String description = "channelDesc";// The user-visible description of the channel.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            String CHANNEL_ID = "ncd";
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(description);

            notificationManager.createNotificationChannel(mChannel);
        }
    }

    class NotificationEntry {
        public int id;
        public String tag;
    }

    /**
     * Matches the id by value and the tag by reference (==), so only the exact String object
     * stored in the entry matches. When nothing matches, remove(null) leaves the list unchanged.
     */
    private void removePendingNotification(final int id, final String tag) {
        // remove from pending list
        synchronized (pendingNotifications) {
            NotificationEntry toRemove = null;
            for (NotificationEntry entry : pendingNotifications) {
                if (entry.id == id && entry.tag == tag) {
                    toRemove = entry;
                    break;
                }
            }
            pendingNotifications.remove(toRemove);
        }
    }

    private Notification.Builder createNotificationBuilder() {
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle(context.getString(R.string.server_running_elp));

        // A stored preference chooses minimum priority over the default. Priority matters on older
        // platforms; on API 26 and later the channel's importance applies instead.
        boolean lowPri = service.getLocalStore().getBoolean("pref_ui_notif_low_pri", false);
        if (lowPri)
            builder.setPriority(Notification.PRIORITY_MIN);
        else
            builder.setPriority(Notification.PRIORITY_DEFAULT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "ncd";
            builder.setChannelId(CHANNEL_ID);
        }
        return builder;
    }

    private PendingIntent createContentIntent() {
        // REORDER_TO_FRONT brings an existing MainActivity to the top instead of starting another
        // one. With request code 0 and the same intent, repeated calls produce matching
        // PendingIntents.
        final Intent myIntent = new Intent(context, MainActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        return PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * A null builder is replaced by the default one; the built result is also kept in the public
     * notification field.
     */
    public Notification buildNotification(Notification.Builder builder) {
        if (builder == null)
            builder = createNotificationBuilder();
        builder.setContentIntent(createContentIntent());
        notification = builder.build();
        return notification;
    }

    /**
     * Clears everything posted through the manager first, then cancels each tracked entry and
     * empties the list, all under the list lock.
     */
    void cancelAll() {
        notificationManager.cancelAll();
        synchronized (pendingNotifications) {
            for (NotificationEntry entry : pendingNotifications)
                cancelNotification(entry.tag, entry.id);
            pendingNotifications.clear();
        }
    }

    void cancelNotification(final String tag, final int id) {
        notificationManager.cancel(tag, id);
        removePendingNotification(id, tag);
    }
}
