/*
 * Serializable record holding a language's name plus its display and English names.
 */
package se.mirilia.bokio.client.impl

import kotlinx.serialization.Serializable

@Serializable
data class Language(
    val Name: String,
    val DisplayName: String, val EnglishName: String,
)
