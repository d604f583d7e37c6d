package se.mirilia.bokio.client

import arrow.core.Either
import arrow.core.NonEmptyList
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import se.mirilia.bokio.client.impl.BokioClientImpl
import se.mirilia.bokio.client.impl.User

/**
 * This is the main API of this BOKIO API client library.
 */
@Suppress("unused")
interface BokioClient {
	/**
	 * The default invoice date is today's UTC date, computed at each call. The default
	 * notification callback does nothing.
	 */
	suspend fun createInvoice(
		customerName: String,
		rows: NonEmptyList<InvoiceRow>,
		invoiceDate: LocalDate = Clock.System.now().toLocalDateTime(TimeZone.UTC).date,
		paymentDays: Int = 30,
		autoPublish: Boolean = false,
		notificationStrategy: suspend (
			createdCustomer: Customer,
			companyId: CompanyId,
			invoiceId: InvoiceId,
			invoiceNumber: InvoiceNumber,
		) -> Unit = noopNotificationStrategy,
	): Either<CreateInvoiceError, InvoiceId>

	suspend fun publishInvoice(invoiceId: InvoiceId): InvoiceNumber
	suspend fun downloadInvoice(invoiceId: InvoiceId): ByteArray
	suspend fun emailInvoice(invoiceId: InvoiceId, recipient: String, message: String)
	suspend fun registerSupplierInvoice(
		pdfBytes: ByteArray,
		supplierName: String,
		invoiceDate: LocalDate,
		dueDate: LocalDate,
		title: String,
		transactions: List<Transaction>,
	)

	suspend fun fetchCustomer(customerId: CustomerId): Customer?

	companion object {
		/**
		 * Create a BokioClient for a specific BOKIO company.
		 *
		 * @param companyName the name of the BOKIO company to operate on.
		 * @param credentials the credentials to use for login (username + password of any user with access to your
		 *               desired company).
		 * @param baseUrl the protocol + authority + path base URL to pass all methods to. If omitted this will default
		 *               to the official BOKIO auth and API host URL. If you want to use a proxy or some other N:1 host
		 *               setup you may define a different host here as long as the path correctly routes any requests
		 *               beginning with "/Account/Login", "/Settings/User" and "/Company/{id}" to the correct N:1 host.
		 * @param clientConfig additional configuration applied to the created HTTP client before login.
		 */
		suspend fun forCompany(
			companyName: String,
			credentials: Credentials,
			baseUrl: String = "https://app.bokio.se",
			clientConfig: HttpClient.() -> Unit = {},
		): BokioClient {
			val client = createDefaultClient {
				defaultRequest {
					// Relative paths such as "/Account/Login" are resolved against this base URL.
					url(baseUrl)
				}
			}
			// Runs after the base URL is set and before login, so login and company lookup both go
			// through this configuration.
			client.clientConfig()

			// Login is sent before /Settings/User is read; its response is not inspected here.
			client.post("/Account/Login") {
				contentType(ContentType.Application.Json)
				setBody(credentials)
			}

			val companyId = client.findCompanyByName(companyName)
				?: run {
					client.close()
					error("Company $companyName not found (or not accessible with the given credentials)")
				}
			return BokioClientImpl(client, companyId)
		}

		private suspend fun HttpClient.findCompanyByName(companyName: String): CompanyId? {
			val user = get("/Settings/User").body<User>()
			// singleOrNull yields null both when no membership has this exact name and when
			// several do, so duplicate company names also end in the error below.
			return user.CompanyMemberships.singleOrNull { it.CompanyName == companyName }?.CompanyId
		}
	}
}
