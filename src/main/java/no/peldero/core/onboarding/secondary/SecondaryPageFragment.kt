/*
 * Shows the secondary onboarding page as a Groupie list. Items given to newInstance are stored in
 * the arguments bundle, read back on each resume, turned into a title row plus choice rows by
 * SecondaryViewModel, and handed to the adapter. On view creation the activity-scoped WizardModel
 * is told that the user can proceed from this page.
 */
package no.peldero.core.onboarding.secondary

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import kotlinx.android.synthetic.main.personalization_fragment.*
import no.peldero.core.R
import no.peldero.core.applySafeInsets
import no.peldero.core.onboarding.wizard.OnboardingSecondaryItem
import no.peldero.core.onboarding.wizard.WizardModel
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

class SecondaryPageFragment : Fragment(R.layout.personalization_fragment) {

    companion object {
        /**
         * Arguments survive fragment recreation, so the list can be rebuilt without the items
         * being passed in again.
         */
        fun newInstance(items: ArrayList<OnboardingSecondaryItem>) = SecondaryPageFragment().apply {
            arguments = Bundle().apply {
                putParcelableArrayList("items", items)
            }
        }
    }

    private val wizardModel: WizardModel by lazy(LazyThreadSafetyMode.NONE) { getSharedViewModel<WizardModel>() }
    private val secondaryModel: SecondaryViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getViewModel<SecondaryViewModel>() }

    private val groupieAdapter = GroupAdapter<GroupieViewHolder>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        list.apply {
            layoutManager = LinearLayoutManager(activity)
            // With no item animator, rows are swapped without change animations when the list is
            // refreshed.
            itemAnimator = null
            adapter = groupieAdapter
            // fixed 164dp bottom padding
            setPadding(paddingLeft, paddingTop, paddingRight, (164 * context.resources.displayMetrics.density).toInt())
        }.applySafeInsets(top = true, bottom = true)

        wizardModel.notifyAbleToProceed()
    }

    override fun onResume() {
        super.onResume()

        // The list is rebuilt on every resume so checkmarks pick up choices made in
        // PersonalizationActivity. With no items argument only the title row is shown, and
        // updateAsync diffs the new rows against the current ones.
        lifecycleScope.launchWhenResumed {
            groupieAdapter.updateAsync(
                secondaryModel.getItems(
                    getString(R.string.onboarding__secondary_page__title),
                    arguments?.getParcelableArrayList<OnboardingSecondaryItem>("items")
                        ?: emptyList()
                )
            )
        }
    }
}
