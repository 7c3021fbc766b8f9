package no.peldero.core.onboarding.wizard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import no.peldero.core.base.BaseViewModel
import no.peldero.core.configuration.AppConfiguration
import no.peldero.core.onboarding.LocalParamsStorage

/**
 * Steps through the configured onboarding pages. Done on the last page stores onboarding as
 * completed, so the next start goes straight to the main screen.
 */
class WizardModel(
    appConfiguration: AppConfiguration,
    private val localParamsStorage: LocalParamsStorage,
    dispatcher: CoroutineDispatcher
) : BaseViewModel(dispatcher) {

    private val pages: List<Wizardable> = appConfiguration.personalizationConfiguration?.primary.orEmpty()

    private val _currentPageIndex = MutableStateFlow(0)
    val currentPageIndex: StateFlow<Int> = _currentPageIndex

    val page: Wizardable
        get() = pages[currentPageIndex.value]

    /**
     * Set only when the page changes; the first page is opened by the activity itself.
     */
    private val _currentPage = MutableLiveData<Wizardable>()
    val currentPage: LiveData<Wizardable> = _currentPage

    /**
     * Each page's fragment reports whether its requirement is met.
     */
    private val _canProceed = MutableStateFlow(false)
    val canProceed: Flow<Boolean> = _canProceed

    /**
     * The current page's requirement message; null for pages without one.
     */
    private val _requirementMessage = MutableStateFlow(requirementMessageOf(0))
    val requirementMessage: StateFlow<String?> = _requirementMessage
    val currentRequirementMessage: String?
        get() = requirementMessage.value

    private val _onboardingCompletedState = MutableStateFlow(false)
    val onboardingCompletedState: Flow<Boolean> = _onboardingCompletedState

    fun pagesCount() = pages.size

    fun proceedWithNextStep() {
        val index = currentPageIndex.value
        if (index < pages.lastIndex) {
            openPage(index + 1)
        } else {
            localParamsStorage.setOnboardingCompleted()
            _onboardingCompletedState.value = true
        }
    }

    fun previous() {
        val index = currentPageIndex.value
        if (index > 0) openPage(index - 1)
    }

    fun notifyAbleToProceed() {
        _canProceed.value = true
    }

    fun notifyUnableToProceed() {
        _canProceed.value = false
    }

    /**
     * The index and message change before the page is published, so the new page's fragment
     * already sees itself as the current page; it then reports whether it can proceed. The index
     * changes before canProceed too, as the activity's collectors run at once on the main thread
     * and read the index when canProceed changes.
     */
    private fun openPage(index: Int) {
        _currentPageIndex.value = index
        _requirementMessage.value = requirementMessageOf(index)
        _canProceed.value = false
        _currentPage.value = pages[index]
    }

    private fun requirementMessageOf(index: Int) =
        (pages.getOrNull(index) as? WizardablePersonalization)?.requirementMessage
}
