package se.mirilia.bokio.client.impl

import kotlinx.serialization.Serializable

/**
 * Raw transaction to add to a [PublishSupplierInvoiceAccountingRequest].
 * [Account] is the account number.
 * [AccountName] is the name of the account.
 * [Debet] debit amount.
 * [Credit] credit amount.
 * [Id] optional ID of the transaction. Default: `0`
 */
@Serializable
internal data class TransactionDto(
    val Account: Long,
    val AccountName: String? = "",
    val Credit: Long,
    val Debet: Long,
    val Id: Long = 0,
)
