/*
 * save records the bitmap and either writes at once or requests WRITE_EXTERNAL_STORAGE; the write
 * then goes on only when the activity passes its permission reply to onRequestPermissionsResult.
 * write calls saveStart on the calling thread, makes the folder and compresses the JPEG on a new
 * thread, then goes back to the UI thread to scan the file and call saveFinish or saveFailed. The
 * activity given to the constructor must implement ISaveHelperInterface, since write casts it.
 */
package helpers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.template.color.effects.MainActivity;
import com.template.color.effects.R;

import java.io.File;

/**
 * Saves a bitmap as a JPEG into Pictures/<app name>/, asking for the storage permission first when
 * it is missing. The activity hears the outcome through ISaveHelperInterface.
 */
public class SaveHelper {

    public interface ISaveHelperInterface {
        void saveStart();

        void saveFinish();

        void saveFailed();
    }

    private static final int PERMISSION_REQUEST_CODE = 123;

    private final Activity activity;
    private Bitmap bitmap;

    public SaveHelper(Activity activity) {
        this.activity = activity;
    }

    public void save(Bitmap bitmap) {
        // Kept in a field because the write may only happen later, after the permission reply; a
        // second save before that reply replaces the pending bitmap.
        this.bitmap = bitmap;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        } else {
            write();
        }
    }

    /**
     * Goes on with the save once the activity forwards the grant.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial, an empty result array or another request code does nothing, so no listener
        // method is called at all.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            write();
        }
    }

    private void write() {
        final ISaveHelperInterface listener = (ISaveHelperInterface) activity;
        // Copied into a final local so the background thread keeps this bitmap even if save is
        // called again meanwhile.
        final Bitmap toSave = bitmap;
        if (toSave == null) {
            listener.saveFailed();
            return;
        }
        listener.saveStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        activity.getString(R.string.app_name));
                final File file = new File(folder, MainActivity.createFileName());
                // Short-circuits: a folder that neither exists nor can be made skips the write and
                // is reported as a failure.
                final boolean saved = (folder.exists() || folder.mkdirs()) && Helper.saveJpeg(toSave, file);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (saved) {
                            MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
                            listener.saveFinish();
                        } else {
                            listener.saveFailed();
                        }
                    }
                });
            }
        }).start();
    }
}
