/*
 * Builds an ACTION_SEND intent from a ShareData (a Uri, a ShareType giving the MIME type, optional
 * text) and opens the system chooser; the path-based share wraps a path into such data. The
 * singleton holds no state.
 */
package lib.common.app.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.dalterex.app.ui.widget.ShareViewLayout;

import java.io.File;

import app.kit.client.ui.dialog.ShareType;

/**
 * Sends a file of the phone to another app the user picks (the system's share sheet). A file is
 * handed over through the app's FileProvider.
 */
public class ShareHelper {
    public static final ShareType SHARE_TYPE_IMG = ShareType.SHARE_TYPE_IMG;
    public static final ShareType SHARE_TYPE_VIDEO = ShareType.SHARE_TYPE_VIDEO;
    /** The authority of the FileProvider named in the manifest. */
    public static final String AUTHORITY = "com.dalterex.app.fileprovider";

    private static final ShareHelper INSTANCE = new ShareHelper();

    public static ShareHelper getInstance() {
        return INSTANCE;
    }

    public void share(Activity activity, String path, ShareType type) {
        share(activity, new ShareViewLayout.ShareData(Uri.fromFile(new File(path)), type, ""));
    }

    public void share(Activity activity, ShareViewLayout.ShareData data) {
        Uri uri = data.uri;
        if ("file".equals(uri.getScheme())) {
            // Throws IllegalArgumentException when the file lies outside the paths this provider
            // is configured to serve.
            uri = FileProvider.getUriForFile(activity, AUTHORITY, new File(uri.getPath()));
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(data.type.mimeType);
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // The path-based share passes empty text, so no EXTRA_TEXT is added for it.
        if (data.text != null && !data.text.isEmpty()) {
            send.putExtra(Intent.EXTRA_TEXT, data.text);
        }
        // Without this grant the receiving app could not open the content Uri.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, null));
    }
}
