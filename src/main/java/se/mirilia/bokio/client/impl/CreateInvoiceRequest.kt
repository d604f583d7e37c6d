/*
 * JSON body for creating an invoice; both dates serialize as ISO 8601 strings under the keys
 * Deadline and InvoiceDate.
 */
package se.mirilia.bokio.client.impl

import kotlinx.datetime.LocalDate
import kotlinx.datetime.serializers.LocalDateIso8601Serializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Unannotated fields use their property names as keys; defaulted values are only emitted when the
 * Json instance has encodeDefaults enabled.
 */
@Serializable
internal data class CreateInvoiceRequest(
    @SerialName("Deadline")
    @Serializable(with = LocalDateIso8601Serializer::class)
    val dueDate: LocalDate,
    @SerialName("InvoiceDate")
    @Serializable(with = LocalDateIso8601Serializer::class)
    val invoiceDate: LocalDate,
    val InvoiceFee: Int = 0,
    val RecurringInvoiceEnabled: Boolean = false,
    val Type: String = "Invoice"
)
