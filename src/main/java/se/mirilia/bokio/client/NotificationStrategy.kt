/*
 * A suspending four-argument callback type and a default that ignores everything.
 */
package se.mirilia.bokio.client

typealias NotificationStrategy = suspend (Customer, CompanyId, InvoiceId, InvoiceNumber) -> Unit

val noopNotificationStrategy: NotificationStrategy = { _, _, _, _ -> Unit }
