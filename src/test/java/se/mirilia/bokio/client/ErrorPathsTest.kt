/*
 * Checks the failure paths of BokioClient against the BokioStub server. Each test expects a given
 * exception or Left, then checks that nothing was stored.
 */
package se.mirilia.bokio.client

import arrow.core.Either
import arrow.core.nonEmptyListOf
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFails
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.LocalDate

class ErrorPathsTest : StandInTest() {
    @Test
    fun `forCompany fails for an unknown company and for a wrong password`() = runBlocking {
        // Both seeded company names start with this text, but neither equals it.
        val unknown = assertFailsWith<IllegalStateException> { BokioClient.forCompany("Mirilia", credentials, baseUrl) }
        assertEquals("Company Mirilia not found (or not accessible with the given credentials)", unknown.message)

        assertFails { BokioClient.forCompany("Mirilia AB", credentials.copy(password = "fel"), baseUrl) }
        // The one session comes from the first attempt, which logged in before failing on the
        // name. The wrong password added no session.
        assertEquals(1, stub.sessions.size)
    }

    @Test
    fun `createInvoice for an unknown customer is CustomerNotFound`() = runBlocking {
        val row = InvoiceRow("Konsulttimmar", 1.0, 1000.0, InvoiceRow.RowKind.SERVICES, VatPercentage.TWENTY_FIVE)
        val result = client().createInvoice("Okänd Kund AB", nonEmptyListOf(row), autoPublish = true)

        // An unknown customer yields a Left rather than an exception, and no draft is created even
        // with autoPublish.
        assertEquals(Either.Left(CreateInvoiceError.CustomerNotFound("Okänd Kund AB")), result)
        assertTrue(stub.invoices.isEmpty())
    }

    @Test
    fun `registerSupplierInvoice for an unknown supplier throws`() = runBlocking {
        val failure = assertFailsWith<IllegalStateException> {
            client().registerSupplierInvoice(byteArrayOf(1), "Okänd AB", LocalDate(2026, 3, 1), LocalDate(2026, 3, 31), "Stolar", listOf(Transaction(-100, 2440)))
        }
        assertEquals("Unable to find supplier Okänd AB", failure.message)
        assertTrue(stub.supplierInvoices.isEmpty() && stub.verifications.isEmpty())
    }

    @Test
    fun `Main without its variables throws`() = runBlocking {
        // Runs main in this JVM, so the test relies on its environment lacking the variable. The
        // company name is the first one checked.
        val failure = assertFailsWith<IllegalStateException> { main() }
        assertEquals("Missing environment variable BOKIO_COMPANY_NAME", failure.message)
    }
}
