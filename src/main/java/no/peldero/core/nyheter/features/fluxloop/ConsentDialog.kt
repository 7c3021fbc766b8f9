/*
 * Shows a consent dialog whose title, message and button labels come from string resource ids that
 * newInstance stores in the fragment arguments. onCreateView inflates the layout, makes the window
 * transparent with no title and resolves the ids to strings. onViewCreated then binds those
 * strings, rendering the message as HTML with tappable links. Pressing either button runs its
 * callback and then dismisses the dialog, and every dismissal also runs the optional onDismiss
 * callback. The callbacks are kept only in fields set by newInstance, not in the arguments.
 */
package no.peldero.core.nyheter.features.fluxloop

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import no.peldero.core.R

class ConsentDialog : DialogFragment() {

    /**
     * These are filled from the arguments in onCreateView; they are lateinit, so reading them
     * before that, or when the arguments are null, throws.
     */
    private lateinit var title: String
    private lateinit var message: String
    private lateinit var positive: String
    private lateinit var negative: String
    private var onConfirm: (() -> Unit)? = null
    private var onLater: (() -> Unit)? = null
    private var onDismiss: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_fluxloop_consent, container)

        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            requestFeature(Window.FEATURE_NO_TITLE)
        }

        arguments?.let {
            // Each key holds a @StringRes id written by newInstance, and getString resolves it to
            // text in the current locale.
            title = getString(it.getInt(KEY_TITLE))
            message = getString(it.getInt(KEY_MESSAGE))
            positive = getString(it.getInt(KEY_POSITIVE))
            negative = getString(it.getInt(KEY_NEGATIVE))
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.title).apply {
            text = title
        }

        view.findViewById<TextView>(R.id.message).apply {
            // FROM_HTML_MODE_LEGACY parses the message as HTML, so markup in the resource, such as
            // links, is rendered rather than shown literally.
            text = HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY)
        }

        view.findViewById<TextView>(R.id.message).apply {
            // Without LinkMovementMethod, link spans from the HTML would be drawn but would not
            // respond to taps.
            movementMethod = LinkMovementMethod.getInstance()
        }

        view.findViewById<Button>(R.id.positive).apply {
            text = positive
        }
        view.findViewById<Button>(R.id.positive).apply {
            // The callback runs before dismiss, so the confirm action always comes before the
            // dismissal and its onDismiss callback.
            setOnClickListener { onConfirm?.invoke(); dismiss() }
        }

        view.findViewById<Button>(R.id.negative).apply {
            text = negative
        }
        view.findViewById<Button>(R.id.negative).apply {
            // Same order as the positive button: onLater runs first, then dismiss, which in turn
            // triggers onDismiss.
            setOnClickListener { onLater?.invoke(); dismiss() }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, whether a button or something else closed the dialog.
        onDismiss?.invoke()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clearing the callbacks means the destroyed fragment no longer holds references to the
        // caller's lambdas.
        onConfirm = null
        onLater = null
        onDismiss = null
    }

    companion object {

        private const val KEY_TITLE = "title"
        private const val KEY_MESSAGE = "message"
        private const val KEY_POSITIVE = "positive"
        private const val KEY_NEGATIVE = "negative"

        /**
         * Only the resource ids go into the arguments bundle; the lambdas are assigned as fields
         * on the new instance, and onDismiss defaults to null, which means no dismissal callback.
         */
        fun newInstance(
            @StringRes title: Int, @StringRes message: Int,
            @StringRes positive: Int, @StringRes negative: Int,
            onConfirm: () -> Unit, onLater: () -> Unit,
            onDismiss: (() -> Unit)? = null
        ) = ConsentDialog().apply {
            arguments = bundleOf(
                KEY_TITLE to title,
                KEY_MESSAGE to message,
                KEY_POSITIVE to positive,
                KEY_NEGATIVE to negative
            )
            this.onConfirm = onConfirm
            this.onLater = onLater
            this.onDismiss = onDismiss
        }
    }
}
