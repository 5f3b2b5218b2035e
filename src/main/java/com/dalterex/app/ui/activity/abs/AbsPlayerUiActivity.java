/*
 * Base for playback screens: the subclass picks presenter P and supplies the player view. Every
 * PlayerListener callback is an empty default, so a subclass overrides only the ones it needs.
 * Messages arriving at onHandleMessage go to handleMessage. onStop calls onLeavePreview after the
 * base stop, so a preview is stopped whenever the screen stops being seen.
 */
package com.dalterex.app.ui.activity.abs;

import android.os.Message;

import app.media.view.AbsPlayer;
import app.ui.player.presenter.PlayerListener;
import app.ui.player.presenter.PlayerPresenter;

/**
 * A screen that plays through a presenter P: it is the presenter's PlayerListener (each callback
 * does nothing unless the screen overrides it) and gets its handler's messages in handleMessage.
 */
public abstract class AbsPlayerUiActivity<P extends PlayerPresenter> extends BaseActivity implements PlayerListener {

    /** The player's view, null when the screen keeps none. */
    public abstract AbsPlayer getPlayerView();

    @Override
    public void onHandleMessage(Message msg) {
        // Forwards to the screen's own hook, so subclasses override handleMessage, not
        // onHandleMessage.
        handleMessage(msg);
    }

    /** A message of the screen's handler (sent with handler.sendEmptyMessage and the like). */
    public void handleMessage(Message msg) {
    }

    /** The screen is in front and not closing, so its preview is seen. */
    public boolean isPreviewVisible() {
        // isFinishing adds the case where finish was already called but the screen is still in
        // front.
        return isForeground() && !isFinishing();
    }

    /** The screen is no longer seen (stopped): a preview that must not run in the background stops here. */
    public void onLeavePreview() {
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs after super.onStop, so the base class has already stopped when the preview is told
        // to leave.
        onLeavePreview();
    }

    @Override
    public void onUrlReady(String url) {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onBuffering(int percent) {
    }

    @Override
    public void onPlaying() {
    }

    @Override
    public void onPresenterChanged(PlayerErrorType type) {
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onFinished() {
    }
}
