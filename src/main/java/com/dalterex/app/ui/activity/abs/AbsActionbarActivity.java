/*
 * Gives every action-bar screen an up arrow and two back hooks that a subclass can override, plus
 * the four transition animations its sub pages use. onCreate turns the arrow on, and
 * onOptionsItemSelected sends the arrow's tap to onActionbarBack. onActionbarBack and
 * onFragmentBack both end in onBackPressed unless a subclass overrides them.
 */
package com.dalterex.app.ui.activity.abs;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.fragment.abs.BaseFragment;

/**
 * A screen with the theme's action bar, whose up button is the screen's own back
 * (onActionbarBack), and with sub pages (fragments) that slide in over it and ask it to go back
 * (onFragmentBack).
 */
public class AbsActionbarActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so the arrow is
        // enabled only when a bar exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id the platform gives the up arrow. Returning true consumes the
        // tap so the base class does not handle it again, and every other item goes to the base.
        if (item.getItemId() == android.R.id.home) {
            onActionbarBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The action bar's up button: back, unless the screen does more.
     */
    public void onActionbarBack() {
        onBackPressed();
    }

    /**
     * A sub page asks to be closed: back, unless the screen does more.
     */
    public void onFragmentBack(BaseFragment fragment) {
        onBackPressed();
    }

    /** Animations of a sub page coming in over the screen's content, and of the content leaving. */
    public int getEnterAnim() {
        return R.anim.window_fade_open_enter;
    }

    public int getExitAnim() {
        return R.anim.window_fade_open_exit;
    }

    /** Animations of the content coming back, and of the sub page leaving. */
    public int getPopEnterAnim() {
        return R.anim.window_fade_close_enter;
    }

    public int getPopExitAnim() {
        return R.anim.window_fade_close_exit;
    }
}
