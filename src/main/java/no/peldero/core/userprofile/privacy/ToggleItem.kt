/*
 * Renders a title, description and switch row in a Groupie list and lets outside code drive the
 * switch after binding. bind copies the model into the views and keeps references to the
 * description and switch. forceSwitchActive and forceSwitchNotActive then change those views
 * directly. unbind drops the references, so both force methods do nothing while the row is not
 * bound.
 */
package no.peldero.core.userprofile.privacy

import android.os.Build
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import no.peldero.core.R
import no.peldero.core.onboarding.secondary.GroupieItem

class ToggleItem(
    val model: Model
) : GroupieItem(R.layout.user_profile_toggle_item) {
    var descriptionView: TextView? = null
    var switch: SwitchCompat? = null

    override fun bind(viewHolder: GroupieViewHolder, position: Int) = with(viewHolder.itemView) {
        findViewById<TextView>(R.id.title).text = model.title
        findViewById<TextView>(R.id.description).text = model.subtitle
        findViewById<TextView>(R.id.description).setTextColor(
            ContextCompat.getColor(context, R.color.masterGrey)
        )
        descriptionView = findViewById(R.id.description)

        switch = findViewById(R.id.switchView)
        // Removing the listener before setting isChecked keeps a recycled view's rebind from
        // calling onCheckedChange for a state the model already holds.
        findViewById<SwitchCompat>(R.id.switchView).setOnCheckedChangeListener(null)
        findViewById<SwitchCompat>(R.id.switchView).isChecked = model.isChecked
        findViewById<SwitchCompat>(R.id.switchView).setOnCheckedChangeListener { _, isChecked ->
            model.onCheckedChange(isChecked)
        }
    }

    override fun unbind(viewHolder: GroupieViewHolder) {
        super.unbind(viewHolder)
        switch = null
        descriptionView = null
    }

    /**
     * Setting isChecked here fires the listener installed in bind, so model.onCheckedChange(true)
     * runs if the switch was off.
     */
    fun forceSwitchActive() {
        switch?.isChecked = true
        descriptionView?.run {
            text = model.subtitle
            setTextColor(
                ContextCompat.getColor(context, R.color.masterGrey)
            )
        }
    }

    /**
     * Shows a red warning in place of the subtitle and turns the switch off, which also calls
     * model.onCheckedChange(false) through the bound listener.
     */
    fun forceSwitchNotActive() {
        descriptionView?.run {
            setTextColor(
                ContextCompat.getColor(context, R.color.red)
            )
            // API levels below Q (29) get the legacy message text.
            val message = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                R.string.bluetooth__services_toggle__message_legacy
            } else {
                R.string.bluetooth__services_toggle__message
            }
            setText(message)
        }
        switch?.isChecked = false
    }

    /**
     * A null subtitle leaves the description empty.
     */
    data class Model(
        val title: String,
        val subtitle: String?,
        val isChecked: Boolean,
        val isEnabled: Boolean = true,
        val onCheckedChange: (Boolean) -> Unit
    )
}
