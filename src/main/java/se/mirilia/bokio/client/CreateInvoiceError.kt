/*
 * Typed failure cases for invoice creation; one carries a customer name that had no match.
 */
package se.mirilia.bokio.client

sealed interface CreateInvoiceError {
    data class CustomerNotFound(val customerName: String) : CreateInvoiceError
}
