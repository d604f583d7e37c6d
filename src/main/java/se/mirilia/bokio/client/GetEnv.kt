/*
 * Reads an environment variable, throwing IllegalStateException when it is unset.
 */
package se.mirilia.bokio.client

fun getEnv(variable: String) = System.getenv(variable) ?: error("Missing environment variable $variable")
