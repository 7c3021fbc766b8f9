/*
 * Extension properties report null-safely whether a PushItem has a usable url, deep link or menu
 * item, each giving false when the item is null.
 */
@file:JvmName("PushItemKt")

package no.peldero.core.push.model

import no.peldero.core.deepLink.isValid

val PushItem?.urlIsValid get() = !this?.url.isNullOrEmpty()

val PushItem?.deepLinkIsValid get() =
    (this?.deepLink?.isValid() ?: false)

val PushItem?.menuItemIsValid get() =
    (this?.type == PushItemType.CityPulse && this.menuItem != null)
