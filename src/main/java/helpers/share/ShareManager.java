/*
 * Holds one shared set of share inputs: initShareManager must be called before
 * shareViaSocialNetworks, which reads the activity, bitmap and texts stored there. The picture
 * always goes to the same cache file, so each share overwrites the last one.
 */
package helpers.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.template.color.effects.R;

import helpers.Helper;

import java.io.File;

/**
 * Shares a picture with the app's message and store link through the system's chooser.
 */
public class ShareManager {

    public interface IShareTaskStatus {
        void onShareTaskFinished(boolean shareProcessStatus, String shareProcessMessage);
    }

    private static ShareManager instance;

    private Activity activity;
    private Bitmap bitmap;
    private String storeLinkPrefix;
    private String message;
    private String title;

    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    public void initShareManager(Activity activity, Bitmap bitmap, String storeLinkPrefix, String message, String title) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.storeLinkPrefix = storeLinkPrefix;
        this.message = message;
        this.title = title;
    }

    /**
     * Writes the picture to a file that the FileProvider serves and offers it to the apps that take
     * ACTION_SEND, then tells the activity, when it listens, how that went.
     */
    public void shareViaSocialNetworks() {
        File folder = new File(activity.getCacheDir(), "share");
        File file = new File(folder, "share.jpg");
        // A null bitmap, a folder that can't be made or a failed compress all give false; then no
        // chooser starts, but the status is still reported below.
        boolean written = bitmap != null && (folder.exists() || folder.mkdirs()) && Helper.saveJpeg(bitmap, file);
        if (written) {
            // The authority is the package name plus ".provider"; getUriForFile throws when no
            // FileProvider with that authority covers the file.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            // The text is the message, then the link prefix, then the package name, joined with no
            // separator.
            share.putExtra(Intent.EXTRA_TEXT, message + storeLinkPrefix + activity.getPackageName());
            share.putExtra(Intent.EXTRA_SUBJECT, title);
            // Lets the receiving app read the content URI without the file being public.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(share, activity.getString(R.string.select_app_to_share)));
        }
        if (activity instanceof IShareTaskStatus) {
            ((IShareTaskStatus) activity).onShareTaskFinished(written, written ? file.getAbsolutePath() : "The picture could not be written");
        }
    }
}
