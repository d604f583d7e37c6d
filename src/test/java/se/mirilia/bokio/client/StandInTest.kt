/*
 * Gives each test a fresh BokioStub server and a client logged into it. JUnit makes a new instance
 * for each test method by default, so server state never carries over between tests. stopStandIn
 * shuts the server down after each test.
 */
package se.mirilia.bokio.client

import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.jupiter.api.AfterEach
import stubs.BokioStub

/**
 * Starts the Bokio stand-in from stubs/ for each test, with this seed: one user in two companies
 * whose names share a prefix; the first company has a customer with an email, one without, and
 * a supplier.
 */
abstract class StandInTest {
    /**
     * Lists the user's membership in the second company first. It also starts the first company's
     * invoice numbering at F-1001, which the invoice tests rely on.
     */
    val stub = BokioStub(
        Json.parseToJsonElement(
            """
            {"Users": [{"username": "anna@mirilia.se", "password": "hemligt",
              "User": {"Id": "u1", "Email": "anna@mirilia.se", "FirstName": "Anna", "LastName": "Lind",
                "PhoneNumber": null, "Language": "sv-SE", "EmailConfirmed": true, "UserResearchGroup": false,
                "Languages": [{"Name": "sv-SE", "DisplayName": "Svenska", "EnglishName": "Swedish"}],
                "UserFeatureToggles": []},
              "Memberships": [{"CompanyId": "c2", "Type": "Admin", "IsOwner": false},
                              {"CompanyId": "c1", "Type": "Owner", "IsOwner": true}]}],
             "Companies": [
              {"Id": "c1", "Name": "Mirilia AB", "OrgNumber": "559123-4567", "InvoicePrefix": "F-",
               "NextInvoiceNumber": 1001,
               "Customers": [{"Id": "k1", "Name": "Kund AB", "Email": "faktura@kund.se"},
                             {"Id": "k2", "Name": "Utan Epost AB", "Email": null}],
               "Suppliers": [{"Id": "s1", "Name": "Kontorsvaror AB"}]},
              {"Id": "c2", "Name": "Mirilia AB Konsult", "OrgNumber": "559765-4321", "InvoicePrefix": "K-",
               "NextInvoiceNumber": 1, "Customers": [], "Suppliers": []}]}
            """,
        ).jsonObject,
    )
    /**
     * The server binds port 0, so the URL uses the port it actually got.
     */
    val baseUrl = "http://127.0.0.1:${stub.port}"
    /**
     * ErrorPathsTest copies these credentials with a different password.
     */
    val credentials = Credentials("anna@mirilia.se", "hemligt")

    /**
     * Blocks until login and the company lookup finish.
     */
    fun client() = runBlocking { BokioClient.forCompany("Mirilia AB", credentials, baseUrl) }

    /**
     * Throws when the key is absent or not a primitive, which fails the test at that field.
     */
    fun JsonObject.text(key: String) = this[key]!!.jsonPrimitive.content

    @AfterEach
    fun stopStandIn() = stub.stop()
}
