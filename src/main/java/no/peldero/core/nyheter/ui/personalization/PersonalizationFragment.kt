/*
 * Shows a selectable list of items for one personalization mode (organizers, interests, districts
 * or associations), reached from onboarding or elsewhere. Mode and initiator travel in the
 * arguments bundle set by newInstance; they are passed to PersonalizationViewModel, whose Data,
 * Progress and Error states are drawn through PersonalizationAdapter in a flexbox list. The
 * selected count sets the shared WizardModel's proceed state. On detach, a changed selection is
 * stored through UserProfileViewModel for the current mode, and UserPreferenceEventBus is
 * notified. Text typed in the search menu item filters the adapter.
 */
package no.peldero.core.nyheter.ui.personalization

import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment

import com.google.android.flexbox.FlexboxLayoutManager

import kotlinx.android.synthetic.main.personalization_fragment.*

import no.peldero.core.R
import no.peldero.core.applySafeInsets
import no.peldero.core.nyheter.bus.UserPreferenceEventBus
import no.peldero.core.onboarding.wizard.WizardModel
import no.peldero.core.onboarding.wizard.WizardablePersonalization
import no.peldero.core.userprofile.UserProfileViewModel

import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class PersonalizationFragment : Fragment(R.layout.personalization_fragment) {

	companion object {
		private const val PARAM_FEED = "FEED_NAME"
		private const val PARAM_MODE = "ACTIVITY_MODE"
		private const val PARAM_INITIATOR = "INITIATOR"

		/**
		 * Build the fragment only through here. Without these arguments, getActivityMode and
		 * getInitiator return null, the title resolves to null and the adapter falls back to
		 * Initiator.MENU.
		 */
		fun newInstance(
			feedName: String,
			mode: PersonalizationActivity.Mode,
			initiator: PersonalizationActivity.Initiator
		): PersonalizationFragment {
			return PersonalizationFragment().apply {
				arguments = Bundle().apply {
					putString(PARAM_FEED, feedName)
					putSerializable(PARAM_INITIATOR, initiator)
					putSerializable(PARAM_MODE, mode)
				}
			}
		}
	}

	private val wizardModel by sharedViewModel<WizardModel>()
	/**
	 * The parameters read the arguments when model is first touched, in onStart or onViewCreated,
	 * so the arguments must already be set by then.
	 */
	private val model by viewModel<PersonalizationViewModel> { parametersOf(getActivityMode(), getInitiator())}
	private val userProfileViewModel by sharedViewModel<UserProfileViewModel>()
	/**
	 * Null when the shared wizard page is not a WizardablePersonalization. The proceed check then
	 * treats the page as not required.
	 */
	val wizardablePage by lazy { wizardModel.page as? WizardablePersonalization }
	/**
	 * Assigned in onViewCreated. LiveData delivers to the observers registered above only once the
	 * view lifecycle is started, which is after this assignment, so showData never sees it unset.
	 */
	private lateinit var mAdapter: PersonalizationAdapter

	override fun onStart() {
		super.onStart()

		model.onStart()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		model.stateLiveData.observe(viewLifecycleOwner) { state ->
			when (state) {
				is State.Data -> showData(state.items)
				is State.Progress -> showProgress()
				is State.Error -> showError()
			}
		}

		model.selectedItemsCountLiveData.observe(viewLifecycleOwner) { selectedCount ->
			if (wizardablePage?.required != true || (wizardablePage?.required == true && selectedCount > 0)) {
				wizardModel.notifyAbleToProceed()
			} else {
				wizardModel.notifyUnableToProceed()
			}
		}

		activity?.setTitle(getActivityTitle())

		mAdapter = PersonalizationAdapter(
			{ item -> model.itemSelectionChanged(item) },
			getAdapterTitle(),
			getInitiator() ?: PersonalizationActivity.Initiator.MENU
		)
		setHasOptionsMenu(true)

		list.apply {
			if (getInitiator() == PersonalizationActivity.Initiator.ONBOARDING) {
				// leave room below the list for the onboarding wizard controls
				setPadding(
					paddingLeft,
					paddingTop,
					paddingRight,
					(148 * context.resources.displayMetrics.density).toInt()
				)
			}
			// The first flag is false only for the onboarding initiator, matching the padding case
			// above.
			applySafeInsets(getInitiator() != PersonalizationActivity.Initiator.ONBOARDING, true, true)
			setHasFixedSize(false)
			layoutManager = FlexboxLayoutManager(activity)
			adapter = mAdapter
		}

		// The refresh button sits inside the error group, so it can only be pressed while that
		// group is visible.
		ibRefresh.setOnClickListener {
			model.loadData()
		}
	}

	private fun getActivityTitle() =
		when (getActivityMode()) {
			PersonalizationActivity.Mode.ORGANIZERS -> R.string.calendar__personalization_page__title
			PersonalizationActivity.Mode.INTERESTS -> R.string.interests__personalization_page__title
			PersonalizationActivity.Mode.DISTRICTS -> R.string.districts__personalization_page__title
			PersonalizationActivity.Mode.ASSOCIATIONS -> R.string.associations__personalization_page__title
			else -> null
		}?.let { getString(it) }

	/**
	 * During onboarding the wizard page supplies the heading, which is null if that page is not a
	 * WizardablePersonalization. Otherwise the heading is a per-mode description string.
	 */
	private fun getAdapterTitle() =
		if (getInitiator() == PersonalizationActivity.Initiator.ONBOARDING) {
			wizardablePage?.pageTitle
		} else {
			when (getActivityMode()) {
				PersonalizationActivity.Mode.ORGANIZERS -> R.string.calendar__personalization_page__description
				PersonalizationActivity.Mode.INTERESTS -> R.string.interests__personalization_page__description
				PersonalizationActivity.Mode.DISTRICTS -> R.string.districts__personalization_page__description
				PersonalizationActivity.Mode.ASSOCIATIONS -> R.string.associations__personalization_page__description
				else -> null
			}?.let { getString(it) }
		}

	override fun onDetach() {
		// Copy the selection into a HashSet before storing it.
		val receivedSelectedItems = model.selectedItems.toHashSet()

		// Stores nothing if the selection is unchanged. Resetting the flag afterwards keeps a
		// later detach from storing and posting the same set again.
		if (model.wasChanged) {
			when (getActivityMode()) {
				PersonalizationActivity.Mode.ORGANIZERS -> userProfileViewModel.storeOrganizers(receivedSelectedItems)
				PersonalizationActivity.Mode.INTERESTS -> userProfileViewModel.storeInterests(receivedSelectedItems)
				PersonalizationActivity.Mode.DISTRICTS -> userProfileViewModel.storeDistricts(receivedSelectedItems)
				PersonalizationActivity.Mode.ASSOCIATIONS -> userProfileViewModel.storeAssociations(receivedSelectedItems)
				else -> {}
			}

			// A null event carries no payload and serves only as a signal that preferences
			// changed.
			UserPreferenceEventBus.instance.post(null)
			model.resetWasChanged()
		}

		super.onDetach()
	}

	//region Arguments
	private fun getInitiator(): PersonalizationActivity.Initiator? =
		arguments?.getSerializable(PARAM_INITIATOR) as? PersonalizationActivity.Initiator

	private fun getActivityMode(): PersonalizationActivity.Mode? =
		arguments?.getSerializable(PARAM_MODE) as? PersonalizationActivity.Mode
	//endregion

	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		super.onCreateOptionsMenu(menu, inflater)

		inflater.inflate(R.menu.organizers_menu, menu)

		//configure the search view
		menu.findItem(R.id.action_search)?.let { menuItem ->
			val searchManager = context?.getSystemService(Context.SEARCH_SERVICE) as SearchManager
			(menuItem.actionView as? SearchView)?.apply {
				// Int.MAX_VALUE removes the width cap so the expanded search field can fill the
				// toolbar.
				maxWidth = Int.MAX_VALUE
				queryHint = getString(R.string.core__general_action__button_filter)
				setSearchableInfo(searchManager.getSearchableInfo(activity?.componentName))

				//listening to search query text change
				setOnQueryTextListener(object : SearchView.OnQueryTextListener {
					override fun onQueryTextSubmit(query: String): Boolean {
						// Returning false leaves submit handling to the SearchView default.
						// Filtering already happens on every change.
						return false
					}

					override fun onQueryTextChange(newText: String): Boolean {
						//filter recycler view as the query changes
						filter(newText)
						// The query goes to the adapter's Filter, which is then responsible for
						// filtering the list.
						return true
					}
				})
			}
		}
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return when (item.itemId) {
			// Consumed with no action, because the item's SearchView expands on its own.
			R.id.action_search -> {
				true
			}
			else -> super.onOptionsItemSelected(item)
		}
	}

	//region Progress / Error views visibility
	private fun setProgressViewVisibility(visible: Boolean) {
		val visibility = if (visible) View.VISIBLE else View.GONE

		progressGroup.visibility = visibility
		progressBg.visibility = visibility
		progressBar.visibility = visibility
	}

	private fun setErrorMessageVisibility(visible: Boolean) {
		val visibility = if (visible) View.VISIBLE else View.GONE

		rlErrMessage.visibility = visibility
		errBg.visibility = visibility
		textView.visibility = visibility
		l2.visibility = visibility
		ibRefresh.visibility = visibility
	}
	//endregion

	//region View model callbacks
	private fun showData(items: List<Item>) {
		mAdapter.swapData(items)

		setProgressViewVisibility(false)
		// An empty result after the swap shows the error message with its refresh button, rather
		// than a blank list.
		setErrorMessageVisibility(mAdapter.isEmpty)
	}

	fun filter(query: String) {
		mAdapter.filter.filter(query)
	}

	private fun showProgress() {
		setProgressViewVisibility(true)
		setErrorMessageVisibility(false)
	}

	private fun showError() {
		setProgressViewVisibility(false)

		setErrorMessageVisibility(true)

		// A failed load still lets the wizard move on, so a network error cannot trap the user on
		// this onboarding page.
		wizardModel.notifyAbleToProceed()
	}
	//endregion
}
