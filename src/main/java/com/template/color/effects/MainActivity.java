/*
 * Lets the user start from a gallery pick or a new camera photo, then opens EditorActivity with
 * the image's file path. Both buttons first ask for storage write permission through
 * checkPermision. The camera path then creates a timestamped file under the public Pictures
 * folder, wraps it in a FileProvider URI and launches a capture app with request code 0; the
 * gallery path launches GalleryActivity with request code 1. output holds the camera file from
 * launch until onActivityResult and is carried through saved state. The clicked flag lets only one
 * button press act until onResume or a denied permission clears it.
 */
package com.template.color.effects;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MainActivity extends MasterActivity implements View.OnClickListener {

    private String selectedImagePath;

    ImageView GalleryBtn;
    ImageView CameraBtn;
    /**
     * The file the camera writes into; set by getImageFileUri and read by the request-0 branch of
     * onActivityResult.
     */
    private File output=null;
    /**
     * Set on the first button press so repeated taps cannot launch twice; cleared by
     * permissionDenied or onResume.
     */
    boolean clicked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        GalleryBtn = findViewById(R.id.gallery_button);
        GalleryBtn.setOnClickListener(this);

        CameraBtn = findViewById(R.id.camera_button);
        CameraBtn.setOnClickListener(this);

        // The camera's file is kept across a recreation while the camera app is in front.
        if (savedInstanceState != null) output = (File) savedInstanceState.getSerializable("output");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null output is stored as well, so a restored bundle yields null when no capture is
        // pending.
        outState.putSerializable("output", output);
    }

    @Override
    public void onClick(View v) {

        if(!clicked){
            clicked = true;
            switch (v.getId()) {
                case R.id.gallery_button: {
                    checkPermision(Manifest.permission.WRITE_EXTERNAL_STORAGE,122, getString(R.string.permission_storage), getString(R.string.no_storage_permission), new IPermissionInterface() {
                        @Override
                        public void permissionAllowed() {
                            // Request code 1 sends the returned Intent to the gallery branch of
                            // onActivityResult.
                            startActivityForResult(new Intent(MainActivity.this, GalleryActivity.class), 1);
                        }

                        @Override
                        public void permissionDenied() {
                            clicked = false;
                        }
                    });
                    break;
                }
                case R.id.camera_button: {
                    checkPermision(Manifest.permission.WRITE_EXTERNAL_STORAGE,122, getString(R.string.permission_storage), getString(R.string.no_storage_permission), new IPermissionInterface() {
                        @Override
                        public void permissionAllowed() {
                            // With no camera, no mounted storage or no folder for the photo,
                            // nothing starts and clicked stays true until the next onResume.
                            if (deviceHasCamera(MainActivity.this) && isExternalStorageWritable()) {
                                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                Uri uri = getImageFileUri();
                                if (uri == null) return;
                                i.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                                // The URI comes from a FileProvider, so each app that can handle
                                // the capture intent is granted read and write on it; without this
                                // grant, the chosen camera app could not write the photo into the
                                // file.
                                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
                                for (ResolveInfo resolveInfo : resInfoList) {
                                    String packageName = resolveInfo.activityInfo.packageName;
                                    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }

                                // Request code 0 marks a camera capture, whose photo
                                // onActivityResult reads from output rather than from the returned
                                // Intent.
                                startActivityForResult(i, 0);
                            }
                        }

                        @Override
                        public void permissionDenied() {
                            clicked = false;
                        }
                    });
                    break;
                }
            }
        }

    }

    /**
     * Returns a content URI for a new file in a folder named after the app under Pictures, or null
     * when that folder is missing and cannot be made. File names have one-second resolution, so
     * two captures in the same second share a name and the exists check reuses that file.
     * FileProvider.getUriForFile throws IllegalArgumentException if no provider with the authority
     * package name plus .provider covers this path.
     */
    private Uri getImageFileUri(){
        File imagesFolder =
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
        output = imagesFolder;
        Uri uri;
        if (!imagesFolder.exists() && !imagesFolder.mkdirs()) {
            return null;
        }else {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            output = new File(imagesFolder, "IMAGE_" + timeStamp + ".jpeg");
            if(!output.exists()){
                try {
                    // A failure here is only logged, and the URI is still built and returned.
                    output.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            uri = FileProvider.getUriForFile(this, getPackageName() + ".provider",output);

            return uri;
        }
    }

    /**
     * True only for MEDIA_MOUNTED; a read-only mount (MEDIA_MOUNTED_READ_ONLY) counts as not
     * writable.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public static boolean deviceHasCamera(Context c){
        PackageManager manager = c.getPackageManager();
        // FEATURE_CAMERA refers to a back-facing camera, so a device with only a front camera
        // reports false.
        return manager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    private File createImageFile() throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String fileName = createFileName();
        dir.mkdirs();
        return new File(dir, fileName);
    }


    public static String createFileName() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return "IMG_" + timeStamp + ".jpg";
    }

    public String getPath(Uri contentUri) {
        String res = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }
    /**
     * Treats any path containing the substring http anywhere as a URL, so /sdcard/http_pics/a.jpg
     * also returns true. A null path throws NullPointerException, which the caller's catch block
     * absorbs.
     */
    private boolean checkIfImageIsURL(String selectedImagePath){
        if (selectedImagePath.contains("http")){
            return true;
        }
        return false;
    }

    /**
     * Actions after activity result
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);


        // Any result other than OK clears output, so a cancelled capture keeps no file reference;
        // the empty file made for it is deleted.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0: {
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.messageSaved), Toast.LENGTH_SHORT);
                    toast.show();

                    // The camera wrote into output, so the path is taken from there; the returned
                    // Intent is not read for this request.
                    String mPaths[] = {output.getAbsolutePath()};

                    // Scanning adds the new photo to the media store so that gallery apps list it;
                    // the completion callback does nothing.
                    MediaScannerConnection.scanFile(this, mPaths, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });

                    Intent i = new Intent(this, EditorActivity.class);
                    selectedImagePath = output.getAbsolutePath();
                    i.putExtra("selectedImagePath", selectedImagePath);
                    // The editor also receives the request code, which is 0 for a camera image and
                    // 1 for a gallery image.
                    i.putExtra("requestCode", requestCode);
                    startActivity(i);
                    break;
                }
                case 1: {
                    selectedImagePath = data.getStringExtra("result");
                    // A path containing http is refused with a toast instead of being sent to the
                    // editor; any exception raised inside this block is caught and only logged.
                    try{

                        if(!checkIfImageIsURL(selectedImagePath)){
                            Intent i = new Intent(this, EditorActivity.class);
                            i.putExtra("selectedImagePath",selectedImagePath);
                            i.putExtra("requestCode", requestCode);
                            startActivity(i);
                        }else{
                            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.read_from_gallery_failed), Toast.LENGTH_SHORT);
                            toast.show();
                        }

                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
        else {
            // Only a zero-length camera file is deleted, so a capture that wrote bytes before
            // returning a non-OK result keeps its file. length() also returns 0 for a file that
            // does not exist, and delete() then simply returns false.
            if (requestCode == 0 && output != null && output.length() == 0) output.delete();
            output = null;
        }
        
    }


    @Override
    public void onResume() {
        // Clearing the flag before super means any return to this screen, whether from the camera,
        // the gallery or the editor, re-enables both buttons.
        clicked = false;
        super.onResume();
    }

}
