/*
 * Base for sub pages. It provides a back hook the host screen asks first, and AnimListener, which
 * finishes closing a page when the container's leaving animation ends. The container is hidden and
 * the back stack popped only in onAnimationEnd, so the page stays visible while the animation
 * plays.
 */
package com.dalterex.app.ui.activity.fragment.abs;

import android.view.View;
import android.view.animation.Animation;

import androidx.fragment.app.FragmentManager;

/**
 * A sub page shown in its screen's fragment container.
 */
public class AbsFragment extends BaseFragment {

    /**
     * Back was pressed while this page shows: true when the page used it itself, false to let the
     * screen close the page.
     */
    public boolean handleBackPressed() {
        return false;
    }

    /**
     * Closes the last sub page when the container's leaving animation ends: the container is hidden
     * and the page taken off the back stack.
     */
    public static class AnimListener implements Animation.AnimationListener {
        public final FragmentManager fragmentManager;
        public final View container;

        public AnimListener(FragmentManager fragmentManager, View container) {
            this.fragmentManager = fragmentManager;
            this.container = container;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            container.setVisibility(View.GONE);
            // popBackStack removes only the top entry and runs asynchronously, so each finished
            // animation closes one page.
            fragmentManager.popBackStack();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
