/*
 * Performs the BokioClient operations as HTTP calls whose paths all start with the company id.
 * createInvoice chains calls in a fixed order: customer lookup by name, draft creation, customer
 * assignment, one call per row, then optional publishing and notification. registerSupplierInvoice
 * uploads the PDF first, because the returned file id is needed by both the supplier invoice and
 * the accounting verification. Lookups by name fetch the whole list and take the first exact
 * match.
 */
package se.mirilia.bokio.client.impl

import arrow.core.Either
import arrow.core.NonEmptyList
import arrow.core.raise.either
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.plus
import se.mirilia.bokio.client.BokioClient
import se.mirilia.bokio.client.CompanyId
import se.mirilia.bokio.client.CreateInvoiceError
import se.mirilia.bokio.client.Customer
import se.mirilia.bokio.client.CustomerId
import se.mirilia.bokio.client.InvoiceId
import se.mirilia.bokio.client.InvoiceNumber
import se.mirilia.bokio.client.InvoiceRow
import se.mirilia.bokio.client.Transaction
import se.mirilia.bokio.client.noopNotificationStrategy

/**
 * Holds only the HTTP client and the company id; every request uses both, and no other state is
 * kept between calls.
 */
internal class BokioClientImpl(
    private val client: HttpClient,
    private val companyId: CompanyId,
) : BokioClient {

  override suspend fun createInvoice(
      customerName: String,
      rows: NonEmptyList<InvoiceRow>,
      invoiceDate: LocalDate,
      paymentDays: Int,
      autoPublish: Boolean,
      notificationStrategy: suspend (Customer, CompanyId, InvoiceId, InvoiceNumber) -> Unit,
  ): Either<CreateInvoiceError, InvoiceId> = either {
    // DatePeriod adds calendar days, so 30 payment days from the 15th of a 31-day month gives the
    // 14th of the next month.
    val dueDate = invoiceDate.plus(DatePeriod(days = paymentDays))

    // The customer is looked up first, so an unknown customer leaves no draft behind.
    val customerId =
        findCustomerByName(customerName) ?: raise(CreateInvoiceError.CustomerNotFound(customerName))

    // The draft is created with only its dates; the id it returns drives every later call in this
    // method.
    val invoiceId =
        client
            .post("/${companyId.value}/Invoices/Invoice/CreateInvoice") {
              contentType(ContentType.Application.Json)
              setBody(
                  CreateInvoiceRequest(
                      dueDate = dueDate,
                      invoiceDate = invoiceDate,
                  ))
            }
            .body<CreateInvoiceResponse>()
            .id

    // The customer is assigned before any rows are added to the draft.
    setInvoiceCustomer(invoiceId, customerId)

    // Each row is one request, sent in list order; if a request throws partway, the rows already
    // sent stay on the draft.
    for (row in rows) {
      addInvoiceRow(invoiceId, row)
    }

    // Only a published invoice has a number, so the notification strategy runs only here, with the
    // customer fetched fresh by id.
    if (autoPublish) {
      val invoiceNumber = publishInvoice(invoiceId)
      notificationStrategy(
        fetchCustomer(customerId),
        companyId,
        invoiceId,
        invoiceNumber
      )
    } else {
      // The check matches only the noopNotificationStrategy value itself; any other function, even
      // one that does nothing, prints the warning.
      if (notificationStrategy != noopNotificationStrategy) {
        println("WARNING: Notification strategy was set, but invoice is not published")
      }
    }

    invoiceId
  }

  /**
   * Maps the row's fields onto the request and sends the VAT percentage as a Double.
   */
  private suspend fun addInvoiceRow(invoiceId: InvoiceId, row: InvoiceRow) {
    client.post("/${companyId.value}/Invoices/Invoice/AddRow") {
      contentType(ContentType.Application.Json)
      setBody(
          AddInvoiceRowRequest(
              InvoiceId = invoiceId,
              Description = row.description,
              Units = row.quantity,
              UnitPrice = row.price,
              Kind = row.kind,
              UnitType = row.unitType,
              VAT = row.vatPercentage.toDouble()))
    }
  }

  /**
   * Publishes the draft and returns the prefixed invoice number from the response's data wrapper.
   */
  override suspend fun publishInvoice(invoiceId: InvoiceId): InvoiceNumber {
    val invoiceNumber =
        client
            .post("/${companyId.value}/Invoices/Invoice/PublishInvoice") {
              contentType(ContentType.Application.Json)
              setBody(
                  PublishInvoiceRequest(
                      InvoiceId = invoiceId,
                      InvoiceSystem = "Bokio",
                      PersonalMessage = "Message"))
            }
            .body<Data<PublishInvoiceResponse>>()
            .data
            .InvoiceNumberWithPrefix

    return InvoiceNumber(invoiceNumber)
  }

  /**
   * Returns the latest PDF for the invoice as raw bytes.
   */
  override suspend fun downloadInvoice(invoiceId: InvoiceId): ByteArray {
    return client
        .get("/${companyId.value}/Invoices/Invoice/LatestPdf/${invoiceId.value}") {
          contentType(ContentType.Application.Json)
        }
        .body<ByteArray>()
  }

  /**
   * The recipient appears twice: escaped inside the DataJson string and unescaped in the Email
   * field.
   */
  override suspend fun emailInvoice(invoiceId: InvoiceId, recipient: String, message: String) {
    // The delivery settings are sent as a JSON string inside the request body
    val escapedRecipient = recipient.replace("\\", "\\\\").replace("\"", "\\\"")
    val dataJson = """{"DeliveryType":"LinkAndPdf","Recipient":"$escapedRecipient"}"""

    client.post("/${companyId.value}/Invoices/Invoice/SendPdf") {
      contentType(ContentType.Application.Json)
      setBody(
          SendEmailRequest(
              DataJson = dataJson,
              Email = recipient,
              InvoiceId = invoiceId,
              Method = "Email",
              PersonalMessage = message,
          ))
    }
  }

  override suspend fun registerSupplierInvoice(
      pdfBytes: ByteArray,
      supplierName: String,
      invoiceDate: LocalDate,
      dueDate: LocalDate,
      title: String,
      transactions: List<Transaction>,
  ) {
    // The upload comes first, because its file id is the receipt for both the supplier invoice and
    // the verification.
    val fileId = uploadFile(pdfBytes)

    // The invoice total is taken from the transaction on account 2440
    val supplierInvoiceId =
        createSupplierInvoice(
            supplierName,
            fileId,
            invoiceDate,
            dueDate,
            transactions.find { tx -> tx.account == 2440L }!!.amount
        )

    // The verification links the supplier invoice and the uploaded receipt, and carries every
    // transaction converted by toDto.
    val request =
        PublishSupplierInvoiceAccountingRequest(
            Title = title,
            SupplierInvoiceId = supplierInvoiceId,
            RecieptId = fileId,
            Date = invoiceDate,
            ExpectPaymentAt = dueDate,
            Transactions = transactions.map { tx -> tx.toDto() },
        )

    publishAccounting(request)
  }

  private suspend fun publishAccounting(request: PublishSupplierInvoiceAccountingRequest) {
    client.post("/${companyId.value}/Accounting/Verification/RegisterSupplierInvoice") {
      contentType(ContentType.Application.Json)
      setBody(request)
    }
  }

  /**
   * Splits a signed amount into two non-negative columns: -500 gives (account, null, 500, 0), 300
   * gives (account, null, 0, 300), and 0 gives zeros in both.
   */
  private fun Transaction.toDto() =
      TransactionDto(account, null, if (amount < 0) -amount else 0, if (amount >= 0) amount else 0)

  private suspend fun createSupplierInvoice(
      supplierName: String,
      fileId: FileId,
      invoiceDate: LocalDate,
      dueDate: LocalDate,
      totalAmount: Long
  ): SupplierInvoiceId {
    // An unknown supplier throws through error() rather than returning a typed failure, and the
    // uploaded file is not removed.
    val supplierId =
        findSupplierByName(supplierName)
            ?: error(
                "Unable to find supplier $supplierName"
            )

    return client
        .post("/${companyId.value}/Accounting/SupplierInvoice/Add") {
          contentType(ContentType.Application.Json)
          setBody(
              CreateSupplierInvoiceRequest(
                  InvoiceTitle = supplierName,
                  Date = invoiceDate,
                  Deadline = dueDate,
                  Sum = totalAmount,
                  SupplierId = supplierId,
                  ReceiptId = fileId,
              ))
        }
        .body<CreateSupplierInvoiceResponse>()
        .Id
  }

  private suspend fun findSupplierByName(name: String): SupplierId? {
    val suppliers = getSuppliers()
    // Returns the id of the first supplier whose name is exactly equal, or null when none matches.
    return suppliers.find { supplier -> supplier.SupplierName == name }?.SupplierId
  }

  private suspend fun getSuppliers(): List<SupplierDto> {
    return client
        .get("/${companyId.value}/Accounting/Suppliers/GetStatusOfSuppliers")
        .body<Data<List<SupplierDto>>>()
        .data
  }

  /**
   * Sends the bytes as a multipart form built from UploadFileForm and returns the id the server
   * assigns to the file.
   */
  private suspend fun uploadFile(file: ByteArray): FileId {
    val response =
        client
            .submitFormWithBinaryData(
                "/${companyId.value}/Accounting/Receipt/UploadPdf",
                formData(UploadFileForm(file)))
            .body<UploadFileResponse>()

    return response.Id
  }

  private suspend fun findCustomerByName(name: String): CustomerId? {
    val customers = fetchCustomers()

    // Matching is exact and case-sensitive; if two customers share a name, the first in the list
    // wins.
    return customers.find { it.Name == name }?.Id
  }

  private suspend fun fetchCustomers(): List<BasicCustomer> {
    return client
        .get("/${companyId.value}/Invoices/Customer/ListBasicDetails") {
          contentType(ContentType.Application.Json)
        }
        .body<List<BasicCustomer>>()
  }

  /**
   * Reads the customer from the data wrapper and takes the name and email from its default invoice
   * receiver, not from the customer record itself.
   */
  override suspend fun fetchCustomer(customerId: CustomerId): Customer {
    val response =
        client.get("/${companyId.value}/Invoices/Customer/Get/$customerId") {
          contentType(ContentType.Application.Json)
        }

    val customer = response.body<Data<CustomerDto>>().data

    return Customer(
      id = customer.Id,
      name = customer.DefaultInvoiceReciverData.Name,
      email = customer.DefaultInvoiceReciverData.Email
    )
  }

  /**
   * Links the draft invoice to the customer found by createInvoice.
   */
  private suspend fun setInvoiceCustomer(invoiceId: InvoiceId, customerId: CustomerId) {
    client.post("/${companyId.value}/Invoices/Invoice/SetCustomer") {
      contentType(ContentType.Application.Json)
      setBody(
          SetInvoiceCustomerRequest(
              InvoiceId = invoiceId,
              CustomerId = customerId,
          ))
    }
  }
}
