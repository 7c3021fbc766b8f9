/*
 * Replaces one of Typeface's static fonts through reflection with the bundled roboto_slab font
 * resource. The constants are the Typeface static field names that can be passed in.
 */
package no.peldero.core.nyheter.utils

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import no.peldero.core.R

object FontChanger {
    @JvmStatic
    val DEFAULT = "DEFAULT"
    @JvmStatic
    val DEFAULT_BOLD = "DEFAULT_BOLD"
    @JvmStatic
    val SANS_SERIF = "SANS_SERIF"
    @JvmStatic
    val SERIF = "SERIF"
    @JvmStatic
    val MONOSPACE = "MONOSPACE"

    @JvmStatic
    fun overrideDefaultFont(
        context: Context, staticTypefaceFieldName: String,
        fontAssetName: String
    ) {
        // The font is always loaded from R.font.roboto_slab; fontAssetName is not read.
        val typeface = ResourcesCompat.getFont(context, R.font.roboto_slab)
        replaceFont(staticTypefaceFieldName, typeface)
    }

    private fun replaceFont(
        staticTypefaceFieldName: String,
        typeface: Typeface?
    ) {
        try {
            val staticField = Typeface::class.java
                .getDeclaredField(staticTypefaceFieldName)
            staticField.isAccessible = true
            // Writing with a null receiver sets the static field; any failure, such as an unknown
            // field name, is printed and swallowed.
            staticField[null] = typeface
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
