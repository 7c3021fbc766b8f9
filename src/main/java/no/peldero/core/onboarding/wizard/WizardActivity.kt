/*
 * Runs a paged onboarding wizard on top of a WizardModel that owns the page list, the current
 * index and whether the user may go on. The activity only reacts: it shows each page the model
 * emits as a fragment, and redraws the step indicators, the next and skip buttons and the warning
 * text from the model's flows. Next, skip and back hand navigation back to the model. When the
 * model reports onboarding as completed, the activity opens MainActivity in a fresh task.
 */
package no.peldero.core.onboarding.wizard

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.android.synthetic.main.onboarding_wizard_activity.*
import kotlinx.coroutines.flow.collect
import no.peldero.core.R
import no.peldero.core.base.EdgeToEdgeActivity
import no.peldero.core.configuration.AppConfiguration
import no.peldero.core.doOnApplyWindowInsets
import no.peldero.core.nyheter.ui.MainActivity
import no.peldero.external.utils.childrenRecursiveSequence
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class WizardActivity : EdgeToEdgeActivity(R.layout.onboarding_wizard_activity) {
    internal val model: WizardModel by viewModel()
    private val appConfiguration: AppConfiguration by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only on first creation; after recreation the fragment manager puts the previous fragment
        // back.
        if (savedInstanceState == null) {
            openPage(model.page)
        }

        bottomView.doOnApplyWindowInsets { bottomView, windowInsets, _ ->
            val lpMargins = bottomView.layoutParams as ViewGroup.MarginLayoutParams

            val insets = windowInsets.getInsets(
                WindowInsetsCompat.Type.systemBars()
            )
            // Each insets pass overwrites the bottom margin with the system bar inset and keeps
            // the other three margins.
            lpMargins.setMargins(
                lpMargins.leftMargin,
                lpMargins.topMargin,
                lpMargins.rightMargin,
                insets.bottom
            )
            bottomView.layoutParams = lpMargins

            windowInsets
        }

        status.doOnApplyWindowInsets { view, windowInsets, initialPaddings ->
            val layoutParams = view.layoutParams

            val insets = windowInsets.getInsets(
                WindowInsetsCompat.Type.systemBars()
            )
            // The status view becomes a spacer: its starting top padding plus the top system bar
            // inset, for example 0 + 24 = 24.
            layoutParams.height = initialPaddings.top + insets.top
            view.layoutParams = layoutParams

            windowInsets
        }

        backTextView.setOnClickListener {
            // behaves like the system back button
            onBackPressed()
        }

        skipTextView.setOnClickListener {
            model.proceedWithNextStep()
        }

        nextButton.setOnClickListener {
            model.proceedWithNextStep()
        }

        lifecycleScope.launchWhenStarted {
            model.canProceed.collect { canProceed ->
                nextButton.animate()
                    .alpha(if (canProceed) 1f else 0f)
                    .setDuration(250)
                    .start()

                nextButton.visibility = if (canProceed) View.VISIBLE else View.GONE
                // The warning appears only while the user is blocked and the model has a
                // requirement message to show.
                warningTextView.visibility = if (!canProceed && model.currentRequirementMessage != null) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

                // Only the last page changes the skip button here; on earlier pages
                // setCurrentIndicator hides it.
                if (model.currentPageIndex.value == (model.pagesCount() - 1)) {
                    // we are at the last page
                    // the skip button is shown only while the user can't proceed
                    skipTextView.visibility = if (canProceed) View.GONE else View.VISIBLE
                }
            }
        }

        model.currentPage.observe(this, ::openPage)

        lifecycleScope.launchWhenStarted {
            model.currentPageIndex.collect { currentPageIndex ->
                setCurrentIndicator(currentPageIndex)
            }
        }

        lifecycleScope.launchWhenStarted {
            model.requirementMessage.collect { message ->
                warningTextView.setText(message)
            }
        }

        // This uses launchWhenCreated rather than launchWhenStarted, so completion is collected
        // from creation onward and not only while the activity is started.
        lifecycleScope.launchWhenCreated {
            model.onboardingCompletedState.collect { isOnboardingCompleted ->
                if (isOnboardingCompleted) openApp()
            }
        }

        // This runs in onCreate, before the launchWhenStarted blocks first draw indicators, so the
        // indicator code sees the reduced child count.
        removeIndicatorForTUMedia()
    }

    private fun removeIndicatorForTUMedia() {
        if (appConfiguration.clientFlavor == "tumedia") {
            // The last two indicator children are removed when the client flavor matches.
            pageIndicatorsContainer.removeViewAt(pageIndicatorsContainer.childCount - 1)
            pageIndicatorsContainer.removeViewAt(pageIndicatorsContainer.childCount - 1)
        }
    }

    internal fun setCurrentIndicator(
        index: Int, // current page index
    ) {
        val pagesCount = model.pagesCount()
        val indicatorsCount = pageIndicatorsContainer.childCount
        // Indicators past the page count are hidden; with 4 pages and 6 indicators, children 4 and
        // 5 are hidden, and a null child from getChildAt is skipped by the safe call.
        if (pagesCount <= indicatorsCount) {
            // hide indicators beyond the page count
            repeat(indicatorsCount - pagesCount + 1) { i ->
                pageIndicatorsContainer.getChildAt(pagesCount + i)?.visibility = View.GONE
            }
        }

        // The index i counts ImageViews found anywhere under the container, not direct children.
        // With index 2, images 0 and 1 get checkmarks, image 2 the current marker, and the rest
        // the next marker.
        pageIndicatorsContainer.childrenRecursiveSequence()
            .filterIsInstance<ImageView>()
            .forEachIndexed { i, imageView ->
                val resId = when {
                    i < index -> R.drawable.ic_checkmark_checked
                    i == index -> R.drawable.onboarding_wizard_indicator_current
                    else -> R.drawable.onboarding_wizard_indicator_next
                }
                imageView.setImageResource(resId)
            }

        // On the last page the next button reads as done.
        if (index == model.pagesCount() - 1) {
            nextButton.setText(R.string.core__general_action__button_done)
        } else {
            nextButton.setText(R.string.onboarding__wizard__button_next)
            skipTextView.visibility = View.GONE
        }
    }

    private fun openPage(page: Wizardable) {
        startFragment(page.fragment)

        // Only personalization pages carry a requirement message to preload into the warning view.
        if (page is WizardablePersonalization)
            warningTextView.text = page.requirementMessage
    }

    internal fun openApp() {
        startActivity(
            Intent(this, MainActivity::class.java).apply {
                // Clearing the task with a new task leaves MainActivity as the only screen, so
                // back cannot return to the wizard.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        )
        finish()
    }

    private fun startFragment(fragment: Fragment) {
        // commitNow applies the replacement at once, so the new page is attached before this
        // method returns.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .commitNow()
    }

    override fun onBackPressed() {
        // Back steps to the previous page; on the first page it falls through to the default
        // behaviour.
        if (model.currentPageIndex.value > 0) {
            model.previous()
        } else {
            super.onBackPressed()
        }
    }
}
