/*
 * Builds a Ktor client on the CIO engine with JSON content negotiation, header logging and cookie
 * storage. The caller's configuration block runs after JSON setup but before the logging and
 * cookie plugins are installed.
 */
package se.mirilia.bokio.client

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.cio.CIO
import io.ktor.client.engine.cio.CIOEngineConfig
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.cookies.HttpCookies
import io.ktor.client.plugins.logging.DEFAULT
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.http.HttpHeaders
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

fun createDefaultClient(config: HttpClientConfig<CIOEngineConfig>.() -> Unit): HttpClient =
    HttpClient(CIO) {
        install(ContentNegotiation) {
            json(
                Json {
                    // Response fields with no matching property are skipped instead of failing
                    // decoding.
                    ignoreUnknownKeys = true
                    // Properties left at their default values are still written into request
                    // bodies.
                    encodeDefaults = true
                },
            )
        }
        config()
        install(Logging) {
            logger = Logger.DEFAULT
            level = LogLevel.HEADERS
            // At header-level logging these three headers would print credentials and session
            // cookies, so their values are masked.
            sanitizeHeader { header ->
                header.equals(HttpHeaders.Authorization, ignoreCase = true) ||
                    header.equals(HttpHeaders.Cookie, ignoreCase = true) ||
                    header.equals(HttpHeaders.SetCookie, ignoreCase = true)
            }
        }
        install(HttpCookies)
    }
