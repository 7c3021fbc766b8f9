/*
 * Shows the invite-friends screen: it reads the referral link and signed-up count from the view
 * model, fills the card and link texts, and wires each share button to a send path. Every path
 * builds the invitation message from the link at the moment it runs. The fixed-app, SMS and email
 * paths first check that some activity can handle the intent, then log the channel and launch it,
 * or otherwise show an OK-only dialog with a channel-specific message. The copy path puts the
 * message on the clipboard and shows a toast, and the last button opens the system chooser.
 */
package no.peldero.core.nyheter.ui.referrals

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.getSystemService
import androidx.fragment.app.Fragment
import no.peldero.core.R
import no.peldero.core.applySafeInsets
import no.peldero.core.nyheter.core.analytics.AnalyticsConstants
import no.peldero.core.nyheter.ui.personalization.PersonalizationActivity
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class InviteFriendsFragment : Fragment(R.layout.invite_friends_fragment) {
    private val model: InviteFriendsViewModel by viewModel()

    private val analyticsTrackerManager: AnalyticsTrackerManager by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.title = title

        view.applySafeInsets(bottom = true)

        // A count of zero, which is also what a missing referral yields, leaves the layout's
        // default image and card title. For example, a count of 3 swaps in the full image and
        // picks the plural form for 3, passing 3 again as the format argument.
        model.invitationsCount.takeIf {
            it > 0
        }?.also { invitationsCount ->
            requireView().findViewById<ImageView>(R.id.imageView2)
                .setImageResource(R.drawable.ic_invite_friends_full)
            requireView().findViewById<TextView>(R.id.card_title).text =
                resources.getQuantityString(
                    R.plurals.referral__invite_friend_page__friends_signed_up_count,
                    invitationsCount,
                    invitationsCount
                )
        }

        // The description text is formatted with the app name.
        requireView().findViewById<TextView>(R.id.inviteFriendExplanationTextView).text =
            getString(R.string.referral__invite_friend_page__description, getString(R.string.app_name))

        // A null link leaves the TextView empty.
        requireView().findViewById<TextView>(R.id.link).text = model.invitationLink
        // The whole view2 container acts as the tap target for copying.
        requireView().findViewById<View>(R.id.view2).setOnClickListener {
            copyToClipboard()
        }

        requireView().findViewById<ImageView>(R.id.inviteViaMessenger).setOnClickListener {
            openMessengerDirectly()
        }
        requireView().findViewById<ImageView>(R.id.inviteViaWatsapp).setOnClickListener {
            openWhatsAppDirectly()
        }
        requireView().findViewById<ImageView>(R.id.inviteViaSms).setOnClickListener {
            openSmsApp()
        }
        requireView().findViewById<ImageView>(R.id.inviteViaEmail).setOnClickListener {
            openEmailApp()
        }
        requireView().findViewById<ImageView>(R.id.inviteViaOther).setOnClickListener {
            share()
        }

        analyticsTrackerManager.trackScreen(AnalyticsConstants.ScreenName.InviteFriends)
    }

    private val initiator get() = arguments?.getSerializable("INITIATOR") as? PersonalizationActivity.Initiator

    private val title get() = getString(R.string.referral__invite_friend_page__title)

    // Send Logic
    private fun copyToClipboard() {
        // The copy event is logged before the copy is attempted, so it is recorded even when the
        // fragment has no context or the copy fails.
        analyticsTrackerManager.trackReferralLinkCopied()
        // runCatching catches and discards any exception, including the one from the !! below when
        // no clipboard service is returned.
        runCatching {
            context?.also { context ->
                val clipboard = context.getSystemService<ClipboardManager>()
                val clip: ClipData = ClipData.newPlainText(
                    getString(R.string.referral__invite_friend_page__title),
                    invitationMessage
                )
                clipboard!!.setPrimaryClip(clip)
                Toast.makeText(
                    context,
                    getString(R.string.referral__invite_friend_page__link_copied_message),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * A new Intent is built on each access, so it always carries the current message; setPackage
     * limits it to one app, so resolveActivity returns null when that app is absent.
     */
    private val messengerAppIntent: Intent get() = Intent().apply {
        action = Intent.ACTION_SEND
        putExtra(Intent.EXTRA_TEXT, invitationMessage)
        type = "text/plain"
        setPackage("com.facebook.orca")
    }

    private fun openMessengerDirectly() {
        val intent = messengerAppIntent
        // A share is logged only when an activity resolves the intent; otherwise nothing is
        // launched.
        if (intent.resolveActivity(requireContext().packageManager) != null) {
            analyticsTrackerManager.trackReferralLinkShared(AnalyticsConstants.ReferralLinkChannel.FacebookMessenger)
            startActivity(intent)
        } else {
            appNotFoundDialog(R.string.referral__invitation_sharing__messenger_error)
        }
    }

    /**
     * Nothing is shown when the fragment is detached; the OK button only dismisses the dialog.
     */
    private fun appNotFoundDialog(@StringRes messageResId: Int) {
        context?.let { context ->
            AlertDialog.Builder(context)
                .setMessage(messageResId)
                .setPositiveButton(R.string.ok) { _, _ -> }
                .create()
                .show()
        }
    }


    private val whatsAppAppIntent: Intent get() = Intent().apply {
        action = Intent.ACTION_SEND
        putExtra(Intent.EXTRA_TEXT, invitationMessage)
        type = "text/plain"
        setPackage("com.whatsapp")
    }

    /**
     * The link fills the message's format argument; a null link is formatted as the text "null".
     */
    private val invitationMessage get() = getString(R.string.referral__invitation_sharing__message, model.invitationLink)

    private fun openWhatsAppDirectly() {
        val intent = whatsAppAppIntent
        if (intent.resolveActivity(requireContext().packageManager) != null) {
            analyticsTrackerManager.trackReferralLinkShared(AnalyticsConstants.ReferralLinkChannel.WhatsApp)
            startActivity(intent)
        } else {
            appNotFoundDialog(R.string.referral__invitation_sharing__whatsapp_error)
        }
    }

    /**
     * smsto: with no recipient lets the user pick one in the messaging app, and "sms_body" is the
     * extra that messaging apps read for the draft text.
     */
    private val smsIntent get() = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).apply {
        // Prefills the message
        putExtra("sms_body", invitationMessage)
    }

    private fun openSmsApp() {
        val intent = smsIntent
        if (intent.resolveActivity(requireContext().packageManager) != null) {
            analyticsTrackerManager.trackReferralLinkShared(AnalyticsConstants.ReferralLinkChannel.SMS)
            startActivity(intent)
        } else {
            appNotFoundDialog(R.string.referral__invitation_sharing__sms_error)
        }
    }

    /**
     * The mailto: scheme limits the matching activities to email clients.
     */
    private val emailIntent get() = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
        // Prefills subject and message

        putExtra(Intent.EXTRA_SUBJECT, getString(R.string.referral__invitation_sharing__subject, getString(R.string.app_name)))
        putExtra(Intent.EXTRA_TEXT, invitationMessage)
    }

    private fun openEmailApp() {
        val intent = emailIntent
        if (intent.resolveActivity(requireContext().packageManager) != null) {
            analyticsTrackerManager.trackReferralLinkShared(AnalyticsConstants.ReferralLinkChannel.Email)
            startActivity(emailIntent)
        } else {
            appNotFoundDialog(R.string.referral__invitation_sharing__email_error)
        }
    }

    private val shareIntent: Intent get() = Intent().apply {
        action = Intent.ACTION_SEND
        putExtra(Intent.EXTRA_TEXT, invitationMessage)
        type = "text/plain"
    }

    /**
     * The chooser path has no resolve check and always logs the SystemDialog channel before
     * launching; the null title means the chooser's default title is used.
     */
    private fun share() {
        analyticsTrackerManager.trackReferralLinkShared(AnalyticsConstants.ReferralLinkChannel.SystemDialog)
        startActivity(Intent.createChooser(shareIntent, null))
    }
}
