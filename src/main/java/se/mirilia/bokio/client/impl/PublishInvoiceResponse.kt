/*
 * Serializable holder for the prefixed invoice number returned when an invoice is published.
 */
package se.mirilia.bokio.client.impl

import kotlinx.serialization.Serializable

@Serializable
data class PublishInvoiceResponse(
    val InvoiceNumberWithPrefix: String,
)
