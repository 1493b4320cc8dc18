/*
 * Declares a notification listener service that adds nothing to the platform's default behaviour.
 */
package com.renroza.liquidglass.widgets.services;

import android.service.notification.NotificationListenerService;

public class NotificationListener extends NotificationListenerService {
}
