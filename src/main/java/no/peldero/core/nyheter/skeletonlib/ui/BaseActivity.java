package no.peldero.core.nyheter.skeletonlib.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import no.peldero.core.R;
import no.peldero.core.nyheter.skeletonlib.core.BackStackInterface;

import rx.subscriptions.CompositeSubscription;

/**
 * Base screen: the subclass sets its content in inflateLayout(); a view with id toolbar becomes the
 * action bar, with tvToolbarTitle as its custom title inside the custom toolbar (toolbarLayout).
 * Fragment back stack changes are reported to onBackStackChanged().
 */
public abstract class BaseActivity extends AppCompatActivity implements BackStackInterface {

    /**
     * Subscriptions added here are unsubscribed when the activity is destroyed.
     */
    protected final CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    @Nullable
    protected View mRlCustomToolbar;

    protected TextView mTvCustomTitle;

    private Toolbar mToolbar;

    protected abstract void inflateLayout();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateLayout();
        mRlCustomToolbar = findViewById(R.id.toolbarLayout);
        mTvCustomTitle = findViewById(R.id.tvToolbarTitle);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setToolbar(toolbar);
        }
        getSupportFragmentManager().addOnBackStackChangedListener(this::onBackStackChanged);
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Makes [toolbar] the action bar. When it holds a custom title view, the toolbar's own title is
     * hidden so the title shows once.
     */
    public void setToolbar(Toolbar toolbar) {
        mToolbar = toolbar;
        setSupportActionBar(toolbar);
        TextView customTitle = toolbar.findViewById(R.id.tvToolbarTitle);
        if (customTitle != null) {
            mTvCustomTitle = customTitle;
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && mTvCustomTitle != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Shows [iconRes] as the action bar's up button, or as the toolbar's navigation icon when
     * there is no action bar.
     */
    public void setHomeIcon(int iconRes) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(iconRes);
        } else if (mToolbar != null) {
            mToolbar.setNavigationIcon(iconRes);
        }
    }

    public void showCustomToolbar(boolean show) {
        if (mRlCustomToolbar != null) {
            mRlCustomToolbar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The custom toolbar shows only while there is a title.
     */
    public void setCustomTitle(@Nullable String title) {
        if (mTvCustomTitle != null) {
            mTvCustomTitle.setText(title);
        }
        showCustomToolbar(!TextUtils.isEmpty(title));
    }

    public void setCustomTitle(@StringRes int titleResource) {
        setCustomTitle(getString(titleResource));
    }

    @Override
    protected void onDestroy() {
        mCompositeSubscription.unsubscribe();
        super.onDestroy();
    }
}
