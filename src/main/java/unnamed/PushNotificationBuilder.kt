/*
 * Takes a push payload, notification builder, click intent and id, storing none.
 */
package unnamed

import android.content.Intent
import androidx.core.app.NotificationCompat

internal class PushNotificationBuilder(
    payload: StorageKey,
    notificationBuilder: NotificationCompat.Builder,
    clickIntent: Intent,
    notificationId: Int,
)
