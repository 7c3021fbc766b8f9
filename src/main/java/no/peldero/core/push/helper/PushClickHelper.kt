/*
 * Turns a Bundle into a PushItem and handles a tapped push for that item.
 */
package no.peldero.core.push.helper

import android.content.Context
import android.os.Bundle

import no.peldero.core.push.model.PushItem

interface PushClickHelper {

    fun pushClickReceived(context: Context, pushItem: PushItem)

    fun transformToPushItem(bundle: Bundle?): PushItem?
}
