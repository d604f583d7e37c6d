/*
 * A stand-in for the Bokio web service, for tries and tests; it is not the service. It serves only
 * the endpoints that se.mirilia.bokio.client calls, on state held in memory and seeded from a JSON
 * file (stubs/seed.json when started by hand), and reads and writes the service's wire keys.
 * Start it with: mvn -B -q test-compile exec:java -Dexec.classpathScope=test
 *   -Dexec.mainClass=stubs.BokioStubKt -Dexec.args="8080 stubs/seed.json"
 */
package stubs

import io.ktor.http.ContentType
import io.ktor.http.Cookie
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.call
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.NotFoundException
import io.ktor.server.request.path
import io.ktor.server.request.receiveMultipart
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import io.ktor.utils.io.toByteArray
import java.io.File
import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class BokioStub(seed: JsonObject, port: Int = 0) {
    class Invoice(val companyId: String, val invoiceDate: LocalDate, val deadline: LocalDate) {
        var customerId: String? = null
        val rows = mutableListOf<JsonObject>()
        var number: String? = null
    }

    class Receipt(val companyId: String, val bytes: ByteArray, val fields: Map<String, String>)

    private val users = seed.list("Users")
    private val companies = seed.list("Companies").associateBy { it.str("Id") }
    private val nextNumbers = companies.mapValues { it.value.str("NextInvoiceNumber").toInt() }.toMutableMap()
    val sessions = mutableMapOf<String, JsonObject>()
    val invoices = mutableMapOf<String, Invoice>()
    val outbox = mutableListOf<JsonObject>()
    val receipts = mutableMapOf<String, Receipt>()
    val supplierInvoices = mutableMapOf<String, JsonObject>()
    val verifications = mutableListOf<JsonObject>()

    private val server = embeddedServer(CIO, port = port, host = "127.0.0.1") {
        intercept(ApplicationCallPipeline.Plugins) {
            if (call.request.path() != "/Account/Login" && call.user() == null) {
                call.respond(HttpStatusCode.Unauthorized)
                finish()
            }
        }
        routing {
            post("/Account/Login") {
                val login = call.json()
                val user = users.find { it.str("username") == login.str("username") && it.str("password") == login.str("password") }
                    ?: return@post call.respond(HttpStatusCode.Unauthorized)
                val token = UUID.randomUUID().toString()
                sessions[token] = user
                call.response.cookies.append(Cookie("BokioSession", token, path = "/"))
                call.respond(HttpStatusCode.OK)
            }
            get("/Settings/User") {
                val user = call.user()!!
                call.respondJson(JsonObject(user["User"]!!.jsonObject + ("CompanyMemberships" to buildJsonArray {
                    for (membership in user.list("Memberships")) {
                        val company = companies.getValue(membership.str("CompanyId"))
                        add(buildJsonObject {
                            put("CompanyName", company.str("Name"))
                            put("Type", membership.str("Type"))
                            put("CompanyId", company.str("Id"))
                            put("OrgNumber", company.str("OrgNumber"))
                            put("OtherMembers", users.count { other -> other.list("Memberships").any { it.str("CompanyId") == company.str("Id") } } > 1)
                            put("IsOwner", membership["IsOwner"]!!)
                        })
                    }
                })))
            }
            route("/{companyId}") {
                post("Invoices/Invoice/CreateInvoice") {
                    val request = call.json()
                    val id = UUID.randomUUID().toString()
                    invoices[id] = Invoice(company().str("Id"), LocalDate.parse(request.str("InvoiceDate")), LocalDate.parse(request.str("Deadline")))
                    println("Bokio stand-in: draft invoice $id created, dated ${request.str("InvoiceDate")}, due ${request.str("Deadline")}")
                    call.respondJson(buildJsonObject { put("Id", id) })
                }
                get("Invoices/Customer/ListBasicDetails") {
                    call.respondJson(buildJsonArray {
                        company().list("Customers").forEach { add(buildJsonObject { put("Id", it.str("Id")); put("Name", it.str("Name")) }) }
                    })
                }
                post("Invoices/Invoice/SetCustomer") {
                    val request = call.json()
                    invoice(request.str("InvoiceId")).customerId = customer(request.str("CustomerId")).str("Id")
                    call.respond(HttpStatusCode.OK)
                }
                post("Invoices/Invoice/AddRow") {
                    val row = call.json()
                    invoice(row.str("InvoiceId")).rows += row
                    println("Bokio stand-in: row \"${row.str("Description")}\" added to invoice ${row.str("InvoiceId")}")
                    call.respond(HttpStatusCode.OK)
                }
                post("Invoices/Invoice/PublishInvoice") {
                    val invoice = invoice(call.json().str("InvoiceId"))
                    val company = company()
                    val number = invoice.number ?: (company.str("InvoicePrefix") + nextNumbers.getValue(invoice.companyId))
                        .also { nextNumbers[invoice.companyId] = nextNumbers.getValue(invoice.companyId) + 1 }
                    invoice.number = number
                    println("Bokio stand-in: invoice $number published")
                    call.respondJson(buildJsonObject { put("Data", buildJsonObject { put("InvoiceNumberWithPrefix", number) }) })
                }
                get("Invoices/Invoice/LatestPdf/{invoiceId}") {
                    call.respondBytes(pdf(invoice(call.parameters["invoiceId"]!!)), ContentType.Application.Pdf)
                }
                post("Invoices/Invoice/SendPdf") {
                    val email = call.json()
                    val invoice = invoice(email.str("InvoiceId"))
                    outbox += email
                    println("Bokio stand-in: invoice ${invoice.number} sent by ${email.str("Method")} to ${email.str("Email")}")
                    call.respond(HttpStatusCode.OK)
                }
                get("Invoices/Customer/Get/{customerId}") {
                    val customer = customer(call.parameters["customerId"]!!)
                    call.respondJson(buildJsonObject {
                        put("Data", buildJsonObject {
                            put("Id", customer.str("Id"))
                            put("DefaultInvoiceReciverData", buildJsonObject { put("Email", customer["Email"]!!); put("Name", customer.str("Name")) })
                        })
                    })
                }
                post("Accounting/Receipt/UploadPdf") {
                    val companyId = company().str("Id")
                    var bytes: ByteArray? = null
                    val fields = mutableMapOf<String, String>()
                    call.receiveMultipart().forEachPart { part ->
                        when (part) {
                            is PartData.FileItem -> bytes = part.provider().toByteArray()
                            is PartData.FormItem -> fields[part.name!!] = part.value
                            else -> {}
                        }
                        part.dispose()
                    }
                    val file = bytes ?: return@post call.respond(HttpStatusCode.BadRequest)
                    val id = UUID.randomUUID().toString()
                    receipts[id] = Receipt(companyId, file, fields)
                    println("Bokio stand-in: receipt $id uploaded, ${file.size} bytes, $fields")
                    call.respondJson(buildJsonObject { put("Id", id) })
                }
                get("Accounting/Suppliers/GetStatusOfSuppliers") {
                    call.respondJson(buildJsonObject {
                        put("Data", buildJsonArray {
                            company().list("Suppliers").forEach { add(buildJsonObject { put("SupplierName", it.str("Name")); put("SupplierId", it.str("Id")) }) }
                        })
                    })
                }
                post("Accounting/SupplierInvoice/Add") {
                    val request = call.json()
                    company().list("Suppliers").find { it.str("Id") == request.str("SupplierId") } ?: throw NotFoundException()
                    receipt(request.str("ReceiptId"))
                    val id = UUID.randomUUID().toString()
                    supplierInvoices[id] = request
                    println("Bokio stand-in: supplier invoice $id \"${request.str("InvoiceTitle")}\" added, sum ${request.str("Sum")}")
                    call.respondJson(buildJsonObject { put("Data", id) })
                }
                post("Accounting/Verification/RegisterSupplierInvoice") {
                    val verification = call.json()
                    if (verification.str("SupplierInvoiceId") !in supplierInvoices) throw NotFoundException()
                    receipt(verification.str("RecieptId"))
                    verification.list("Transactions").forEach { it.str("Account"); it.str("Debet"); it.str("Credit") }
                    verifications += verification
                    println("Bokio stand-in: verification \"${verification.str("Title")}\" booked: ${verification["Transactions"]}")
                    call.respond(HttpStatusCode.OK)
                }
            }
        }
    }.start(wait = false)

    val port = runBlocking { server.engine.resolvedConnectors().first().port }

    fun stop() = server.stop(0, 0)

    /** A one-page PDF of the invoice: its number, customer, dates and rows. */
    fun pdf(invoice: Invoice): ByteArray {
        val customer = companies.getValue(invoice.companyId).list("Customers").find { it.str("Id") == invoice.customerId }
        val lines = listOf(
            "Invoice ${invoice.number ?: "(draft)"}",
            "Customer: ${customer?.str("Name")}",
            "Date: ${invoice.invoiceDate}  Due: ${invoice.deadline}",
        ) + invoice.rows.map { "${it.str("Description")}: ${it.str("Units")} x ${it.str("UnitPrice")}, VAT ${it.str("VAT")}" }
        val text = lines.withIndex().joinToString("\n") { (i, line) ->
            "BT /F1 12 Tf 50 ${780 - 16 * i} Td (${line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")}) Tj ET"
        }
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length ${text.toByteArray(Charsets.ISO_8859_1).size} >>\nstream\n$text\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
        )
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, body -> out.length.also { out.append("${i + 1} 0 obj\n$body\nendobj\n") } }
        val xref = out.length
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
        out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray(Charsets.ISO_8859_1)
    }

    private fun ApplicationCall.user() = request.cookies["BokioSession"]?.let { sessions[it] }

    private fun RoutingContext.company(): JsonObject {
        val companyId = call.parameters["companyId"]
        call.user()!!.list("Memberships").find { it.str("CompanyId") == companyId } ?: throw NotFoundException()
        return companies.getValue(companyId!!)
    }

    private fun RoutingContext.invoice(id: String) =
        invoices[id]?.takeIf { it.companyId == company().str("Id") } ?: throw NotFoundException()

    private fun RoutingContext.customer(id: String) =
        company().list("Customers").find { it.str("Id") == id } ?: throw NotFoundException()

    private fun RoutingContext.receipt(id: String) =
        receipts[id]?.takeIf { it.companyId == company().str("Id") } ?: throw NotFoundException()
}

private fun JsonObject.str(key: String) = get(key)?.jsonPrimitive?.contentOrNull ?: error("$key missing in $this")

private fun JsonObject.list(key: String) = get(key)!!.jsonArray.map { it.jsonObject }

private suspend fun ApplicationCall.json() = Json.parseToJsonElement(receiveText()).jsonObject

private suspend fun ApplicationCall.respondJson(json: JsonElement) = respondText(json.toString(), ContentType.Application.Json)

/** Arguments: the port, then the seed file (default stubs/seed.json). */
fun main(args: Array<String>) {
    val seed = Json.parseToJsonElement(File(args.getOrElse(1) { "stubs/seed.json" }).readText()).jsonObject
    val stub = BokioStub(seed, args.getOrElse(0) { "8080" }.toInt())
    println("Bokio stand-in listening on http://127.0.0.1:${stub.port}")
    Thread.currentThread().join()
}
