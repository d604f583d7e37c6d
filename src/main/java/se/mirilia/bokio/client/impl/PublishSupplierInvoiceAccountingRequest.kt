/*
 * Serializable request that books a supplier invoice by tying it to a receipt file, a booking
 * date, an expected payment date and transaction rows; IgnoreDuplicateCheck is false unless the
 * caller sets it.
 */
package se.mirilia.bokio.client.impl

import kotlinx.datetime.LocalDate
import kotlinx.serialization.Serializable

@Serializable
internal data class PublishSupplierInvoiceAccountingRequest(
    val Title: String,
    val SupplierInvoiceId: SupplierInvoiceId,
    val RecieptId: FileId,
    val Date: LocalDate,
    val ExpectPaymentAt: LocalDate,
    val Transactions: List<TransactionDto>,
    val IgnoreDuplicateCheck: Boolean = false,
)
