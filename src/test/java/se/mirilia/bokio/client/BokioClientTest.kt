/*
 * Drives a BokioClient against the BokioStub server from StandInTest and checks both what each
 * call returns and what the server recorded in its maps. The assertions therefore fix the wire
 * keys and value formats the client must send. The last test runs Main as a separate JVM,
 * configured through environment variables.
 */
package se.mirilia.bokio.client

import arrow.core.Either
import arrow.core.nonEmptyListOf
import kotlin.io.path.Path
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.LocalDate
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

class BokioClientTest : StandInTest() {
    /**
     * No unit type is passed here, yet the createInvoice test expects it to arrive as Hour, with
     * TWENTY_FIVE sent as 0.25.
     */
    private val consulting = InvoiceRow("Konsulttimmar", 2.0, 1000.0, InvoiceRow.RowKind.SERVICES, VatPercentage.TWENTY_FIVE)
    private val books = InvoiceRow("Böcker", 3.0, 200.0, InvoiceRow.RowKind.GOODS, VatPercentage.SIX, InvoiceRow.UnitType.PIECE)

    @Test
    fun `forCompany logs in and picks the company by its exact name`() = runBlocking {
        // The seeded user's first membership is the other company, whose name starts with the same
        // text. This test passes only if the client matches the name exactly.
        val client = client()
        assertEquals("anna@mirilia.se", stub.sessions.values.single().text("username"))
        // k1 is a customer of "Mirilia AB" only; the stand-in answers 404 for it in "Mirilia AB Konsult".
        assertEquals("Kund AB", client.fetchCustomer(CustomerId("k1"))?.name)
    }

    @Test
    fun `createInvoice stores a draft with customer, rows in order and due date`() = runBlocking {
        val result = client().createInvoice("Kund AB", nonEmptyListOf(consulting, books), LocalDate(2026, 1, 20), paymentDays = 30)

        // Exactly one draft must exist, and its server-made id is the one the client returns.
        val (id, invoice) = stub.invoices.entries.single()
        assertEquals(Either.Right(InvoiceId(id)), result)
        assertEquals("k1", invoice.customerId)
        // The deadline is paymentDays after the invoice date. Day 20 of a 31-day month plus 30
        // days lands on day 19 of the next month.
        assertEquals(java.time.LocalDate.of(2026, 2, 19), invoice.deadline)
        // Without autoPublish nothing is published, so the invoice has no number.
        assertNull(invoice.number)
        // Rows must keep the order of the NonEmptyList, and each must carry the draft's id.
        assertEquals(
            listOf(
                listOf(id, "Konsulttimmar", "2.0", "1000.0", "0.25", "Hour", "Services"),
                listOf(id, "Böcker", "3.0", "200.0", "0.06", "Piece", "Goods"),
            ),
            invoice.rows.map { row -> listOf("InvoiceId", "Description", "Units", "UnitPrice", "VAT", "UnitType", "Kind").map { row.text(it) } },
        )
    }

    @Test
    fun `createInvoice with autoPublish publishes and notifies`() = runBlocking {
        val notified = mutableListOf<List<Any>>()
        // The callback arguments are collected so the test can check it ran exactly once, with the
        // resolved customer including its email.
        val result = client().createInvoice("Kund AB", nonEmptyListOf(consulting), autoPublish = true) { customer, companyId, invoiceId, number ->
            notified += listOf(customer, companyId, invoiceId, number)
        }

        val (id, invoice) = stub.invoices.entries.single()
        assertEquals(Either.Right(InvoiceId(id)), result)
        // The seed gives this company prefix F- and next number 1001, so the first publish yields
        // F-1001.
        assertEquals("F-1001", invoice.number)
        assertEquals(
            listOf(listOf(Customer(CustomerId("k1"), "Kund AB", "faktura@kund.se"), CompanyId("c1"), InvoiceId(id), InvoiceNumber("F-1001"))),
            notified,
        )
    }

    @Test
    fun `publishInvoice gives successive numbers`() = runBlocking {
        val client = client()
        val first = client.createInvoice("Kund AB", nonEmptyListOf(consulting)).getOrNull()!!
        val second = client.createInvoice("Kund AB", nonEmptyListOf(books)).getOrNull()!!

        // Numbers count up per company: 1001, then 1002. The second invoice keeps its number.
        assertEquals(InvoiceNumber("F-1001"), client.publishInvoice(first))
        assertEquals(InvoiceNumber("F-1002"), client.publishInvoice(second))
        assertEquals("F-1002", stub.invoices.getValue(second.value).number)
    }

    @Test
    fun `downloadInvoice returns the invoice's PDF`() = runBlocking {
        val client = client()
        val id = client.createInvoice("Kund AB", nonEmptyListOf(consulting), autoPublish = true).getOrNull()!!

        // The invoice is published first, so the rendered PDF contains its number.
        val pdf = client.downloadInvoice(id)
        assertContentEquals(stub.pdf(stub.invoices.getValue(id.value)), pdf)
        // ISO-8859-1 maps each byte to one char, so the raw PDF can be searched as text.
        assert(String(pdf, Charsets.ISO_8859_1).let { it.startsWith("%PDF-") && "F-1001" in it && "Kund AB" in it })
    }

    @Test
    fun `emailInvoice sends recipient, message and delivery settings`() = runBlocking {
        val client = client()
        val id = client.createInvoice("Kund AB", nonEmptyListOf(consulting), autoPublish = true).getOrNull()!!
        // A display name with the address in angle brackets must pass through unchanged, both as
        // Email and inside DataJson.
        val recipient = "\"Kund AB\" <faktura@kund.se>"
        client.emailInvoice(id, recipient, "Tack för köpet")

        val email = stub.outbox.single()
        // DataJson is JSON sent as a string field, so it is parsed a second time.
        assertEquals(listOf(id.value, recipient, "Tack för köpet", "Email"), listOf("InvoiceId", "Email", "PersonalMessage", "Method").map { email.text(it) })
        assertEquals(recipient, Json.parseToJsonElement(email.text("DataJson")).jsonObject.text("Recipient"))
    }

    @Test
    fun `registerSupplierInvoice uploads the file and books the verification`() = runBlocking {
        // A zero byte and bytes above 0x7F check that the upload keeps binary content intact.
        val pdf = byteArrayOf(0x25, 0x50, 0x44, 0x46, 0x2d, 0x00, 0xff.toByte(), 0x80.toByte(), 0xc3.toByte())
        val transactions = listOf(Transaction(-1250, 2440), Transaction(1000, 5410), Transaction(250, 2641))
        client().registerSupplierInvoice(pdf, "Kontorsvaror AB", LocalDate(2026, 3, 1), LocalDate(2026, 3, 31), "Kontorsstolar", transactions)

        assertContentEquals(pdf, stub.receipts.values.single().bytes)
        assertEquals("-1250", stub.supplierInvoices.values.single().text("Sum"))
        val verification = stub.verifications.single()
        assertEquals("Kontorsstolar", verification.text("Title"))
        // The sign picks the side: -1250 on 2440 becomes credit 1250, while 1000 and 250 become
        // debits. The amounts sum to zero.
        assertEquals(
            listOf(listOf("2440", "0", "1250"), listOf("5410", "1000", "0"), listOf("2641", "250", "0")),
            verification["Transactions"]!!.jsonArray.map { tx -> listOf("Account", "Debet", "Credit").map { tx.jsonObject.text(it) } },
        )
    }

    @Test
    fun `fetchCustomer returns name and email`() = runBlocking {
        val client = client()
        assertEquals(Customer(CustomerId("k1"), "Kund AB", "faktura@kund.se"), client.fetchCustomer(CustomerId("k1")))
        // Customer k2 has a null email in the seed.
        assertNull(client.fetchCustomer(CustomerId("k2"))?.email)
    }

    @Test
    fun `Main creates, publishes and emails an invoice`() {
        // Starts a fresh JVM on this test's classpath, so Main reads its settings only from the
        // variables set below.
        val process = ProcessBuilder(Path(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"), "se.mirilia.bokio.client.MainKt")
            .redirectErrorStream(true)
            .apply {
                environment() += mapOf(
                    "BOKIO_COMPANY_NAME" to "Mirilia AB",
                    "BOKIO_USERNAME" to credentials.username,
                    "BOKIO_PASSWORD" to credentials.password,
                    "BOKIO_CUSTOMER_NAME" to "Kund AB",
                    "BOKIO_BASE_URL" to baseUrl,
                )
            }
            .start()
        // Stderr is merged into this output and read fully before waitFor. A nonzero exit then
        // shows the process log in the failure message.
        val output = process.inputStream.bufferedReader().readText()
        assertEquals(0, process.waitFor(), output)

        val invoice = stub.invoices.values.single()
        assertEquals("F-1001", invoice.number)
        // Main is expected to invoice one row, Test at 1337.0, then publish it and email it to the
        // customer's stored address.
        assertEquals(listOf("Test", "1337.0"), listOf("Description", "UnitPrice").map { invoice.rows.single().text(it) })
        assertEquals("faktura@kund.se", stub.outbox.single().text("Email"))
    }
}
