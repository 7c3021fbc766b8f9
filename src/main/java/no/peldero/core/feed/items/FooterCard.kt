package no.peldero.core.feed.items

import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import java.util.Calendar
import kotlinx.android.synthetic.main.menu_footer.view.*
import no.peldero.core.R

class FooterCard : FeedCard(R.layout.menu_footer) {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        with(viewHolder.itemView) {
            // LinkMovementMethod lets taps on link spans inside these TextViews be handled instead
            // of being ignored.
            tvLine1.movementMethod = LinkMovementMethod.getInstance()
            tvLine2.movementMethod = LinkMovementMethod.getInstance()
            tvLine3.movementMethod = LinkMovementMethod.getInstance()
            tvLine4.movementMethod = LinkMovementMethod.getInstance()

            // The template gets the app name and the Date at the moment of binding, so a rebind
            // refreshes the time.
            tvLine4.text = context.getString(
                R.string.menu_footer_line4,
                context.getString(R.string.app_name),
                Calendar.getInstance().time
            )
            tvLine5.visibility = View.GONE

            tvLine1.visibility = when {
                TextUtils.isEmpty(tvLine1.text) -> View.GONE
                else -> View.VISIBLE
            }

            tvLine2.visibility = when {
                TextUtils.isEmpty(tvLine2.text) -> View.GONE
                else -> View.VISIBLE
            }

            tvLine3.visibility = when {
                TextUtils.isEmpty(tvLine3.text) -> View.GONE
                else -> View.VISIBLE
            }

            tvLine4.visibility = when {
                TextUtils.isEmpty(tvLine4.text) -> View.GONE
                else -> View.VISIBLE
            }

            tvLine5.visibility = when {
                TextUtils.isEmpty(tvLine5.text) -> View.GONE
                else -> View.VISIBLE
            }

            // Only the left padding changes and the other three are kept. At density 2.0 this is
            // 32 × 2 = 64 px.
            setPadding((32 * context.resources.displayMetrics.density).toInt(), paddingTop, paddingRight, paddingBottom)
        }
    }
}
