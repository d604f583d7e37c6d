/*
 * Wraps an invoice identifier string, which serializes as the plain string.
 */
package se.mirilia.bokio.client

import kotlinx.serialization.Serializable

@JvmInline
@Serializable
value class InvoiceId(
    val value: String,
)
