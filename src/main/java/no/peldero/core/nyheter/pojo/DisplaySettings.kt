package no.peldero.core.nyheter.pojo

/**
 * Look of a deals widget: logo (SVG or bitmap URL), main colour ("#rrggbb") and the page shown
 * when the widget has no offers.
 */
data class DisplaySettings(
    val logoUrl: String = "",
    val mainColor: String = "",
    val name: String? = null,
    val landingPageUrl: String? = null
)
