/*
 * Holds the types passed from a share source to the share panel: a provider interface the panel
 * calls, and ShareData, a value whose uri, kind and text are final.
 */
package com.dalterex.app.ui.widget;

import android.net.Uri;

import app.kit.client.ui.dialog.ShareType;

/**
 * What the share panel hands to the app the user picks: a file, its kind and a text.
 */
public class ShareViewLayout {

    /** Gives the data to share when the user shares. */
    public interface ShareDataProvider {
        ShareData getShareData();
    }

    public static class ShareData {
        public final Uri uri;
        public final ShareType type;
        public final String text;

        public ShareData(Uri uri, ShareType type, String text) {
            this.uri = uri;
            this.type = type;
            this.text = text;
        }
    }
}
