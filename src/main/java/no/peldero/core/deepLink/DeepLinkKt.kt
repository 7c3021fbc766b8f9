/*
 * A DeepLink counts as valid only when it is non-null and has a non-empty URL.
 */
@file:JvmName("DeepLinkKt")

package no.peldero.core.deepLink

fun DeepLink?.isValid() = !this?.url.isNullOrEmpty()
