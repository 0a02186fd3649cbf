/*
 * Sets up each of the app's screens in a fixed order. onCreate first layers the detail overrides
 * style onto the theme for detail screens, then lets the subclass set its content, then makes the
 * view with id toolbar the action bar, showing Up when isParentReachable says so. Pressing Up
 * starts the first parent class name that is not the activity itself and finishes this screen. The
 * nested helpers read the manifest theme through ThemeResolver.
 */
package com.mivorio.dev898163.app1027278;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.util.Locale;

/**
 * Base of the app's screens: applies the detail overrides, lays out the subclass's content,
 * sets its Toolbar as action bar and offers Up to the parent screen.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Tells whether the activity's theme resource name holds the given name.
     */
    public static class ThemeHelper {
        /**
         * themeName is matched against the lower-cased entry name, so only a lower-case name can
         * match; a theme id of 0 returns false without a lookup.
         */
        public boolean isTheme(Activity activity, String themeName) {
            final int themeId = ThemeResolver.getThemeId(activity);
            return themeId != 0 && activity.getResources().getResourceEntryName(themeId)
                    .toLowerCase(Locale.US).contains(themeName);
        }
    }

    /**
     * A parent is reachable with the given theme when the activity names a parent other than
     * itself.
     */
    public static class ParentHelper extends ThemeHelper {
        /**
         * The activity must be a MivorioActivity, or the cast throws ClassCastException once the
         * theme check passes.
         */
        public boolean isReachable(Activity activity, String themeName) {
            return isTheme(activity, themeName) && ((MivorioActivity) activity).getParentClassName() != null;
        }
    }

    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isParentReachable();

    protected abstract boolean isDetailActivity();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    public abstract String[] getParentClassNamesArray();

    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    public void onDelayedAdLoad() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The style is applied before super.onCreate so that views inflated afterwards already see
        // the overridden attributes.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        // Must run before the Toolbar lookup below, since findViewById needs the content in place.
        setContentView();
        if (isToolbarEnabled()) {
            final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
            }
        }
    }

    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    String getParentClassName() {
        // Returns the first entry that differs from this class's own name, so listing itself never
        // makes a screen its own parent; an empty array, or one holding only itself, gives null.
        for (String name : getParentClassNamesArray()) {
            if (!name.equals(getClass().getName())) {
                return name;
            }
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final String parent = getParentClassName();
        if (item.getItemId() == android.R.id.home && parent != null) {
            startActivity(new Intent().setClassName(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
