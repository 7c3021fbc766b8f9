package no.peldero.core.nyheter.ui.assistant

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * STAND-IN. The custom assistant (shown when featureConfiguration.hasCustomAssistant is set) is a
 * service that is not part of this build; this screen only says so.
 */
class AssistantActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(TextView(this).apply {
            text = "Stand-in: the assistant is not part of this build."
        })
    }
}
