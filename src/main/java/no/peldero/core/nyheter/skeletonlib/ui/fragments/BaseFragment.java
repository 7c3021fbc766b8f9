package no.peldero.core.nyheter.skeletonlib.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import no.peldero.core.nyheter.skeletonlib.core.BackStackInterface;
import no.peldero.core.nyheter.skeletonlib.ui.BaseActivity;

/**
 * Base screen part: the subclass inflates its view in inflateLayout() and loads its data in
 * updateModel(), which runs once the view exists (forceUpdate false) and again on refreshes. A
 * top-level fragment with a title shows it as its screen's title (in a pager, the pager does).
 */
public abstract class BaseFragment extends Fragment implements BackStackInterface {

    @Nullable
    private String mCurrentFragmentTitle;

    /**
     * Left without nullability annotations, so Kotlin overrides may pick either for the container
     * and the result.
     */
    protected abstract View inflateLayout(LayoutInflater inflater, ViewGroup container);

    public abstract void updateModel(boolean forceUpdate);

    @Nullable
    public String getCurrentFragmentTitle() {
        return mCurrentFragmentTitle;
    }

    public void setCurrentFragmentTitle(@Nullable String title) {
        mCurrentFragmentTitle = title;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflateLayout(inflater, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateModel(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCurrentFragmentTitle != null && getParentFragment() == null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setCustomTitle(mCurrentFragmentTitle);
        }
    }
}
