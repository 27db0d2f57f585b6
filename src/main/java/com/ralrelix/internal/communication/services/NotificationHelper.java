package com.ralrelix.internal.communication.services;

import android.app.NotificationManager;
import android.content.Context;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.ralrelix.internal.core.context.ServiceContext;
import com.ralrelix.internal.util.AndroidVersion;

import java.util.List;
import java.util.Random;

/**
 * Holds what notification posting needs: the context, the application icon resource id, the
 * Android version and the system NotificationManager, which is taken from the service context
 * rather than the plain context. Two static helpers inspect lists of notification entries.
 */
public class NotificationHelper {
    private static final Logger logger = LoggerFactory.getLogger(NotificationHelper.class.getName());


    Random random;
    final Context context;
    int iconResId;

    AndroidVersion version;
    NotificationManager notificationManager;

    public NotificationHelper(Context context, ServiceContext serviceContext, AndroidVersion version) {
        this.random = new Random();
        this.context = context;
        this.version = version;
        // Defaults the icon to the application's own icon from its ApplicationInfo.
        this.iconResId = context.getApplicationInfo().icon;

        notificationManager = (NotificationManager) serviceContext.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns true for an empty list, or when every entry's builder is null. A single non-null
     * builder makes it false.
     */
    static boolean hasNoBuilders(List<NotificationEntry> notifications) {
        for (NotificationEntry entry : notifications) {
            if (entry.builder != null) return false;
        }
        return true;
    }

    /**
     * The result has the same length and order as the list, so index i holds the identifier of
     * entry i.
     */
    public static String[] getIdentifiers(List<NotificationEntry> notifications) {
        String[] result = new String[notifications.size()];

        for (int i = 0; i < notifications.size(); i++) {
            result[i] = notifications.get(i).communication.getIdentifier();
        }

        return result;
    }

}
