package se.mirilia.bokio.client

/**
 * Ignores all four arguments and does nothing, for callers needing no notification.
 */
val noopNotificationStrategy: NotificationStrategy = { _, _, _, _ -> Unit }
