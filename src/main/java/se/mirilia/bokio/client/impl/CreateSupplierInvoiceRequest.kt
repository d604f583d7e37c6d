/*
 * Serializable request body for creating a supplier invoice from a title, dates, sum, supplier and
 * receipt file.
 */
package se.mirilia.bokio.client.impl

import kotlinx.datetime.LocalDate
import kotlinx.serialization.Serializable

@Serializable
internal data class CreateSupplierInvoiceRequest (
    val InvoiceTitle: String,
    val Date: LocalDate,
    val Deadline: LocalDate,
    val Sum: Long,
    val SupplierId: SupplierId,
    val ReceiptId: FileId
) {
    /**
     * These three values are fixed in the class body rather than the constructor, so callers
     * cannot set them.
     */
    val Type: String = "Invoice"
    val PaymentMessage: String = ""
    val PaymentMessageType: String = ""
}
