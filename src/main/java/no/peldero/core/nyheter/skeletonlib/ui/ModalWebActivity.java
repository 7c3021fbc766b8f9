package no.peldero.core.nyheter.skeletonlib.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import no.peldero.core.R;
import no.peldero.core.nyheter.skeletonlib.ui.fragments.WebFragment;

/**
 * A screen around one web fragment, which gets this activity's intent extras as its arguments.
 * onTryBackPress hands Back to the page history first.
 */
public abstract class ModalWebActivity extends BaseActivity {

    protected WebFragment mAppWebFragment;

    /**
     * Creates mAppWebFragment and adds it to the container web_fragment.
     */
    protected abstract void initWebFragment();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            initWebFragment();
            // The add is committed but not yet run, so the arguments can still be set.
            mAppWebFragment.setArguments(getIntent().getExtras());
        } else {
            mAppWebFragment = (WebFragment) getSupportFragmentManager().findFragmentById(R.id.web_fragment);
        }
    }

    /**
     * A new intent brought to this screen replaces the page: its extras become the fragment's
     * arguments and the fragment loads again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mAppWebFragment.setArguments(intent.getExtras());
        mAppWebFragment.updateModel(true);
    }

    /**
     * The fragment asks for permissions through this activity, so it gets the results from here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mAppWebFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean hasBackStack() {
        return mAppWebFragment.hasBackStack();
    }

    /**
     * True when the page history took the back press.
     */
    @Override
    public boolean onTryBackPress() {
        return mAppWebFragment.onTryBackPress();
    }

    @Override
    public void onBackStackChanged() {
    }
}
