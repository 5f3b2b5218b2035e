/*
 * Base for players that render into a TextureView: the constructor rejects any other view, and
 * snapshot() saves the view's current bitmap through BitmapUtils.saveBitmap.
 */
package app.media.view;

import app.base.util.Logger;
import app.core.sdk.media.utils.BitmapUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;

public abstract class TexturePlayer extends AbsPlayer {
    public TextureView textureView;
    public Bundle extras = new Bundle();

    public TexturePlayer(View view, Context context) {
        super(view, context);
        if (!(view instanceof TextureView)) {
            throw new IllegalArgumentException("The view is not TextureView.");
        }
        textureView = (TextureView) view;
    }

    @Override
    public boolean snapshot(String path) {
        Logger.info("AbsTexturePlayerLib", "Snapshot:" + path);
        // Returns false without reading the view when it is detached, when either video dimension
        // is not positive, or when getBitmap gives null; otherwise it returns whatever saveBitmap
        // returns.
        if (textureView != null
                && videoWidth > 0 && videoHeight > 0) {
            Bitmap bitmap = textureView.getBitmap();
            if (bitmap != null) {
                Logger.info("AbsTexturePlayerLib", "Snapshot ok return");
                return BitmapUtils.saveBitmap(bitmap, path);
            }
        }
        return false;
    }

    @Override
    public void detachView() {
        super.detachView();
        textureView = null;
    }
}
