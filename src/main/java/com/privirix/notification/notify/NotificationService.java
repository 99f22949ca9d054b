/*
 * Declares an empty notification service class that has no members.
 */
package com.privirix.notification.notify;

public class NotificationService
 {
}
