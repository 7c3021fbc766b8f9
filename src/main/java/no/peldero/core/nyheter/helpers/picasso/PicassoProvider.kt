/*
 * Builds a single Picasso instance, with logging on, the first time instance is read.
 */
package no.peldero.core.nyheter.helpers.picasso

import android.content.Context
import com.squareup.picasso.Picasso

class PicassoProvider(context: Context) {

  val instance: Picasso by lazy {
    Picasso.Builder(context)
        .loggingEnabled(true)
        .build()
  }

}
