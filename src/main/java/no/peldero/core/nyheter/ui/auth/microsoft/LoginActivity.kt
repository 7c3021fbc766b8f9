package no.peldero.core.nyheter.ui.auth.microsoft

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import no.peldero.core.R
import no.peldero.core.nyheter.auth.microsoft.AuthRepository

/**
 * STAND-IN. The Microsoft Active Directory sign-in that this screen ran is not part of this build.
 * "Sign in" reports what that service reports after a successful sign-in (the user is marked
 * authorized and RESULT_OK is returned) without asking for or checking any credentials and without
 * any network call; "Cancel" returns RESULT_CANCELED. Both results carry an intent, as the callers
 * hand only such results on to the auth helper.
 */
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply {
                text = "Stand-in: Microsoft sign-in is not part of this build. " +
                    "Signing in here checks no credentials."
            })
            addView(Button(context).apply {
                setText(R.string.core__user_profile__button_login)
                setOnClickListener { finishWithResult(RESULT_OK) }
            })
            addView(Button(context).apply {
                setText(R.string.core__general_action__button_cancel)
                setOnClickListener { finishWithResult(RESULT_CANCELED) }
            })
        })
    }

    private fun finishWithResult(resultCode: Int) {
        if (resultCode == RESULT_OK) AuthRepository.setAuthorized(true)
        setResult(resultCode, Intent())
        finish()
    }
}
