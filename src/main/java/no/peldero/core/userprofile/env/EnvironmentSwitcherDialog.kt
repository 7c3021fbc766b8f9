/*
 * Shows a full-screen dialog where the user picks a backend endpoint and a newspaper token through
 * two radio groups, each with a free-text option. The listeners write each choice into a local
 * variable, where null means "read the matching text field". The confirm button resolves both
 * values and passes them to the caller's onConfirm lambda, and nothing is saved here. Callbacks
 * are set only through newInstance and are cleared in onDestroy.
 */
package no.peldero.core.userprofile.env

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup

import androidx.fragment.app.DialogFragment

import no.peldero.core.R
import no.peldero.core.configuration.AppConfiguration

import org.koin.android.ext.android.inject

class EnvironmentSwitcherDialog : DialogFragment() {
    private val environmentRepository: EnvironmentRepository by inject()
    private val appConfiguration: AppConfiguration by inject()

    companion object {
        // The lambdas are stored in fields of the new instance. onDismiss is optional and is
        // skipped when null.
        fun newInstance(
            onConfirm: (String, String) -> Unit,
            onLater: () -> Unit,
            onDismiss: (() -> Unit)? = null
        ): EnvironmentSwitcherDialog {
            val dialog = EnvironmentSwitcherDialog()
            dialog.onConfirm = onConfirm
            dialog.onLater = onLater
            dialog.onDismiss = onDismiss
            return dialog
        }
    }


    private var onConfirm: ((String, String) -> Unit)? = null
    private var onLater: (() -> Unit)? = null
    private var onDismiss: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_environment_switcher, container)
        // Stretches the window to full screen and clears the default background, so only the
        // layout's own drawing shows.
        dialog?.window?.apply {
            setLayout(MATCH_PARENT, MATCH_PARENT)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The start values match the production endpoint and the configured token, so confirming
        // without touching the radio groups passes those.
        var selectedEnv: String? = environmentRepository.ENV_PROD
        var selectedToken: String? = appConfiguration.secureConfiguration.newsPaperToken
        requireView().findViewById<RadioGroup>(R.id.env_group).apply {
            // Every change first disables the custom URL field. Only the custom option re-enables
            // and focuses it, and its null value marks the typed text as the source.
            setOnCheckedChangeListener { _, checkedId ->
                requireView().findViewById<EditText>(R.id.custom_env).apply {
                    isEnabled = false
                }

                when (checkedId) {
                    R.id.production -> selectedEnv = environmentRepository.ENV_PROD
                    R.id.stage -> selectedEnv = environmentRepository.ENV_STAGE
                    R.id.development -> selectedEnv = environmentRepository.ENV_DEV
                    R.id.custom -> {
                        selectedEnv = null
                        requireView().findViewById<EditText>(R.id.custom_env).apply {
                            isEnabled = true
                            requestFocus()
                        }
                    }
                }
            }
        }

        requireView().findViewById<RadioGroup>(R.id.token_group).apply {
            // Follows the same pattern as the environment group: the token field is enabled only
            // while the custom token option is checked.
            setOnCheckedChangeListener { _, checkedId ->
                requireView().findViewById<EditText>(R.id.custom_token_value).apply {
                    isEnabled = false
                }

                when (checkedId) {
                    R.id.default_token -> selectedToken = appConfiguration.secureConfiguration.newsPaperToken
                    R.id.custom_token -> {
                        selectedToken = null
                        requireView().findViewById<EditText>(R.id.custom_token_value).apply {
                            isEnabled = true
                            requestFocus()
                        }
                    }
                }
            }
        }

        view.findViewById<Button>(R.id.positive).apply {
            setOnClickListener {
                // For example, choosing the custom environment and typing a URL leaves selectedEnv
                // null, so the field's text at click time is sent. An untouched token group still
                // sends the configured token.
                onConfirm?.invoke(
                    selectedEnv ?: requireView().findViewById<EditText>(R.id.custom_env).text.toString(),
                    selectedToken ?: requireView().findViewById<EditText>(R.id.custom_token_value).text.toString()
                )
                // Dismissing here also runs onDismiss below, so the optional dismiss callback
                // fires after confirm or later as well.
                dismiss()
            }
        }

        view.findViewById<Button>(R.id.negative).apply {
            setOnClickListener {
                onLater?.invoke()
                dismiss()
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismiss?.invoke()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the lambdas releases whatever the caller captured in them once the fragment is
        // destroyed.
        onConfirm = null
        onLater = null
        onDismiss = null
    }
}
