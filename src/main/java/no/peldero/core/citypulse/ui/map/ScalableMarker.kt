/*
 * Base for cluster items that carry a SubItem and a mutable scaled flag.
 */
package no.peldero.core.citypulse.ui.map

import com.google.maps.android.clustering.ClusterItem

import no.peldero.core.citypulse.dto.SubItem

abstract class ScalableMarker(open val subItem: SubItem) : ClusterItem {
    var scaled: Boolean = false
}
