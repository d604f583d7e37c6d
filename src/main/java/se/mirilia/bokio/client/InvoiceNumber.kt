/*
 * Wraps an invoice number string as a type distinct from plain strings.
 */
package se.mirilia.bokio.client

@JvmInline
value class InvoiceNumber(val number: String)
