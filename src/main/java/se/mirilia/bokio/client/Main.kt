/*
 * Reads company, login and customer names from the environment, builds a client, and creates one
 * test invoice with autoPublish set, whose callback emails it when the customer has an address.
 */
package se.mirilia.bokio.client

import arrow.core.nonEmptyListOf

suspend fun main() {
	val companyName = getEnv("BOKIO_COMPANY_NAME")
	val credentials = Credentials(
		getEnv("BOKIO_USERNAME"),
		getEnv("BOKIO_PASSWORD"),
	)

	// BOKIO_BASE_URL is optional: unset, the client talks to forCompany's default host.
	val client = System.getenv("BOKIO_BASE_URL")?.let { baseUrl ->
		BokioClient.forCompany(companyName, credentials, baseUrl)
	} ?: BokioClient.forCompany(
		companyName, credentials
	)

	val customerName = getEnv("BOKIO_CUSTOMER_NAME")
	// The trailing lambda receives four values; only the customer and invoice id are used, and a
	// customer without email only gets a printed warning.
	client.createInvoice(
		customerName,
		nonEmptyListOf(
			InvoiceRow(
				description = "Test",
				quantity = 1.0,
				price = 1337.0,
				vatPercentage = VatPercentage.TWENTY_FIVE,
				kind = InvoiceRow.RowKind.SERVICES,
			),
		),
		autoPublish = true,
	) { customer, _, invoiceId, _ ->
		if (customer.email != null) {
			client.emailInvoice(invoiceId, customer.email, "ASDFG")
		} else {
			println("[warn] No email for customer ${customer.name}, unable to send $invoiceId")
		}
	}
}
