package no.peldero.core.onboarding.wizard;

import androidx.fragment.app.Fragment;

/**
 * One page of the onboarding wizard. Declared in Java so that Kotlin callers can read the page's
 * fragment as {@code page.fragment} while implementations override {@code getFragment()}.
 */
public interface Wizardable {
    Fragment getFragment();
}
