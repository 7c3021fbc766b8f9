/*
 * Builds the header row of a city pulse section: an icon loaded with Coil, a title, a subtitle and
 * an optional map button. The item type decides whether the map button is shown and where a click
 * goes. Most map types first report the type to the optional onMapClicked callback and then open
 * their own map activity. The ski track type opens a web page instead and skips the callback. For
 * list diffing, any two headers count as the same row, and their content counts as equal when
 * their items are equal.
 */
package no.peldero.core.citypulse.ui.items

import android.graphics.Bitmap
import android.view.View
import android.webkit.CookieManager
import android.widget.ImageView

import coil.Coil
import coil.request.ImageRequest

import com.xwray.groupie.Item
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

import kotlinx.android.synthetic.main.city_pulse_header.view.*

import no.peldero.core.R
import no.peldero.core.citypulse.dto.CityPulseItem
import no.peldero.core.citypulse.dto.CityPulseItemType
import no.peldero.core.citypulse.ui.SnowPlowingMapActivity
import no.peldero.core.citypulse.ui.TrafficMessagesMapActivity
import no.peldero.core.citypulse.ui.WaterTemperatureMapActivity
import no.peldero.core.nyheter.ui.AppWebActivity
import no.peldero.core.onboarding.secondary.GroupieItem

class CityPulseHeaderItem(
  val item: CityPulseItem,
  val onMapClicked: ((CityPulseItemType?) -> Unit)? = null,
  val itemsCount: Int
) : GroupieItem(R.layout.city_pulse_header) {

  override fun bind(viewHolder: GroupieViewHolder, position: Int) {
    viewHolder.itemView.apply {
      setupIcon(item)

      title.text = item.title
      subtitle.text = item.subtitle
      // Hide the map first so a recycled view does not keep a button left over from a map type;
      // each map case below shows it again.
      map.visibility = View.GONE

      when (item.type) {
        CityPulseItemType.WaterTemperature -> {
          map.visibility = View.VISIBLE
          // The button is only dimmed when itemsCount is zero. It still takes clicks.
          map.alpha = mapAlphaValue
          map.setOnClickListener {
            onMapClicked?.invoke(item.type)
            WaterTemperatureMapActivity.open(context, item)
          }
        }
        CityPulseItemType.TrafficMessages -> {
          map.visibility = View.VISIBLE
          map.alpha = mapAlphaValue
          map.setOnClickListener {
            // With no subitems the click does nothing, and the callback is not invoked either.
            if (item.items.isNotEmpty()) {
              onMapClicked?.invoke(item.type)
              TrafficMessagesMapActivity.open(context, item)
            }
          }
        }
        CityPulseItemType.SnowPlow -> {
          map.visibility = View.VISIBLE
          map.alpha = mapAlphaValue
          map.setOnClickListener {
          // Snow plowing needs both subitems and a map locations URL before anything happens.
          if (item.items.isNotEmpty() && item.mapLocationsUrl != null) {
            onMapClicked?.invoke(item.type)
            openSnowPlowingMap(item)
          }
        }}
        // SeaLevel keeps the map hidden and replaces the subtitle with the first subitem's
        // location name, or an empty string if there is none.
        CityPulseItemType.SeaLevel -> {
          subtitle.text = item.items.firstOrNull()?.location?.name ?: ""
        }
        CityPulseItemType.SkiTrack -> {
          map.visibility = View.VISIBLE
          map.alpha = mapAlphaValue
          map.setOnClickListener {
          // Unlike the other map types, this click does not invoke onMapClicked.
          if (item.items.isNotEmpty()) {
            openSkiTracksMap()
          }
        }}
        else -> Unit
      }
    }
  }

  private fun View.openSnowPlowingMap(item: CityPulseItem) {
    // The null check is repeated here, so the helper does nothing if it is called for an item
    // without a map URL.
    item.takeIf { it.mapLocationsUrl != null }?.let {
      SnowPlowingMapActivity.open(context, it)
    }
  }

  private fun View.openSkiTracksMap() {
    // Open the ski track site without any stored cookies
    CookieManager.getInstance().removeAllCookies(null)
    // flush writes the cookie removal to storage before the web page opens.
    CookieManager.getInstance().flush()
    AppWebActivity.open(context, "https://skisporet.no/")
  }

  private fun View.setupIcon(item: CityPulseItem) {
    with(findViewById<ImageView>(R.id.icon)) {
      val iconUrl = item.icon

      val imageLoader = Coil.imageLoader(context)
      val request = ImageRequest.Builder(context)
        .data(iconUrl)
        .target(this)
        .apply {
          // The placeholder icon shows while loading, and the same drawable is used if the load
          // fails.
          bitmapConfig(Bitmap.Config.ARGB_8888)
          placeholder(R.drawable.ic_pulse_dark)
          error(R.drawable.ic_pulse_dark)
        }
        .build()
      imageLoader.enqueue(request)
    }
  }

  /**
   * For example, itemsCount 3 gives full opacity 1.0, and itemsCount 0 gives 0.38.
   */
  private val mapAlphaValue: Float get() = if (itemsCount > 0) 1.0f else 0.38f

  override fun isSameAs(other: Item<*>) = other is CityPulseHeaderItem
  /**
   * Only item is compared, so a change in itemsCount or onMapClicked alone is not treated as new
   * content.
   */
  override fun hasSameContentAs(other: Item<*>) =
    other is CityPulseHeaderItem && other.item == item
}
