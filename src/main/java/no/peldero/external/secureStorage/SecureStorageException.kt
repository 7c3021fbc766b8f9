/*
 * Thrown by SecurePreferences.setValue when the commit fails; the message names the key.
 */
package no.peldero.external.secureStorage

class SecureStorageException(message: String) : Exception(message)
