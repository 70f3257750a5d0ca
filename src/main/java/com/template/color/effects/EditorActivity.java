/*
 * Loads one picture, from a gallery path or a camera file, scales it to fit the screen, and lets
 * the user tint it with one of six lookup-table colour filters before saving or sharing a snapshot
 * of the picture area. onCreate reads the path from the intent and calls one of two readImage
 * variants. Both decode a downsampled bitmap through returnScaledResource and
 * calculateInSampleSize, rotate it by its EXIF angle, pick a scale case and scale it with
 * calculateFactor. The unfiltered result lives in currentBitmap, and each colour click filters
 * that copy afresh through doAmatorkaFilter. A successful save or finished share ends in an
 * interstitial shown via CMSMain, while showNativeAd and setStatusNativeView keep the native ad's
 * visibility and the layout weights in step.
 */
package com.template.color.effects;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.template.color.effects.gpuImage.GPUImage;
import com.template.color.effects.gpuImage.GPUImageLookupFilter;

import customComponents.CustomDialog;

import helpers.Helper;
import helpers.SaveHelper;
import helpers.share.ShareManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class EditorActivity extends MasterActivity implements View.OnClickListener, SaveHelper.ISaveHelperInterface, ShareManager.IShareTaskStatus {
	
	ImageView pictureImageView, buttonC1, buttonC2, buttonC3, buttonC4, buttonC5, buttonC6, resetButton, saveButton, shareButton, colorsButton, backButton;
	RelativeLayout ContentLayout;
	/**
	 * The scaled, rotated picture without any filter. Every colour button filters this copy and
	 * reset redisplays it, so filters never stack; it stays null when no image could be read.
	 */
	Bitmap currentBitmap;
	LinearLayout topContainerL, mainMenu, colorsMenu; 
	int ScreenWidth, ScreenHeight;
	/**
	 * Offsets that centre the picture on the screen; readImage(Uri) sets them and onCreate
	 * translates the image matrix by them for gallery images.
	 */
	private float centarW, centarH;
	
	/**
	 * _ChangesMade drives the unsaved-changes dialog in onBackPressed, filterOn keeps the native
	 * ad hidden while a filter is shown, and colorsOpened tells which of the two menus is visible.
	 */
	boolean _ChangesMade=false, filterOn=false, colorsOpened = false;
	String selectedImagePath;
	/**
	 * Kept in a field so permission results reach the same instance that started the save.
	 */
	SaveHelper saveHelper;
	/**
	 * Shared by both readImage variants for rotation and scaling and by onCreate for positioning;
	 * each reader resets it before returning a bitmap.
	 */
	Matrix matrix = new Matrix();
	/**
	 * Not changed anywhere in this class, so it stays the identity and serves to clear matrix.
	 */
	Matrix resetMatrix = new Matrix();
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
	
        initViews();
        setBackButtonId(getString(R.string.Back));
		setStatusNativeView(false);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		ScreenWidth=dm.widthPixels;
		ScreenHeight=dm.heightPixels;  

		Intent intent = getIntent();
		selectedImagePath = intent.getStringExtra("selectedImagePath");
		// 1 = image picked from the gallery, 0 = image taken with the camera
		int reqCode = intent.getIntExtra("requestCode", 1);
		
        // Gallery images are locked to portrait and placed with a translated image matrix; camera
        // images keep the identity matrix that readImage leaves behind.
        if (reqCode == 1) {
			// A path containing "http" anywhere is not loaded, so currentBitmap stays null.
			if (!checkIfImageIsURL(selectedImagePath)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				readImage(Uri.fromFile(new File(selectedImagePath)));
				// With a 1080x1920 screen and a final 1080x810 bitmap, readImage leaves centarW at
				// 0 and centarH at 960 - 405 = 555.
				matrix.set(resetMatrix);
				matrix.postTranslate(centarW, centarH);
				pictureImageView.setImageMatrix(matrix);
			}
			else{
				Toast.makeText(this, getString(R.string.read_from_gallery_failed), Toast.LENGTH_LONG).show();
			}
		}
		else if (reqCode == 0)
		{
			readImage();
			pictureImageView.setImageMatrix(matrix); 
		}	
		
		// Also runs for request codes other than 0 and 1, where currentBitmap is still null and
		// the view is cleared.
		pictureImageView.setImageBitmap(currentBitmap);

	}
	
	private boolean checkIfImageIsURL(String selectedImagePath) {
		return selectedImagePath.contains("http");
	}

	/**
	 * Decodes in two passes: the first reads only the dimensions, and the second decodes pixels
	 * with a sample size derived from them and the screen size, so large photos come in
	 * downsampled.
	 */
	private Bitmap returnScaledResource(Uri uri, float rotationAngle)
	{
	    Bitmap bitmap = null;
	    try
	    {
	        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
	        bmpFactoryOptions.inJustDecodeBounds = true;
	        
	        InputStream in = getContentResolver().openInputStream(uri);
	        BitmapFactory.decodeStream(in, null, bmpFactoryOptions);
	        in.close();
	        
	        bmpFactoryOptions.inSampleSize = calculateInSampleSize(bmpFactoryOptions, ScreenWidth, ScreenHeight, rotationAngle);
	        
	        // Round the sample size up to a power of two for large images
	        if ((bmpFactoryOptions.outHeight >= ScreenHeight 
	                || bmpFactoryOptions.outWidth >= ScreenWidth) 
	                && !isPowerOfTwo(bmpFactoryOptions.inSampleSize))
	        {
	            // For example a computed size of 3 becomes 2^ceil(log2 3) = 4, so a 4000x3000
	            // photo decodes at 1000x750.
	            bmpFactoryOptions.inSampleSize = (int) Math.pow(2, 
	                    Math.ceil(Math.log(bmpFactoryOptions.inSampleSize) 
	                            / Math.log(2)));
	        }

	        // The stream is reopened for the pixel pass because the bounds pass has already read
	        // it.
	        bmpFactoryOptions.inJustDecodeBounds = false;
	        in = getContentResolver().openInputStream(uri);
	        bitmap = BitmapFactory.decodeStream(in, null, bmpFactoryOptions);
	        in.close();

	    }
	    catch(Exception e)
	    {
	        // Any failure, including an unreadable URI, yields null and a message. Both readImage
	        // variants then return without touching currentBitmap.
	        Log.v("ERROR",e.toString());
	        Toast.makeText(this, getString(R.string.read_from_gallery_failed), Toast.LENGTH_LONG).show();
	        bitmap = null;
	    }  
	    return bitmap;
	}
	
	/**
	 * Halves x while it is even and above 1, then checks for 1: 12 goes to 6 and 3 and fails, 8
	 * goes to 4, 2 and 1 and passes, and 0 or a negative fails.
	 */
	public boolean isPowerOfTwo(int x)
	{
	    while (((x % 2) == 0) && x > 1) /* While x is even and > 1 */
	        x /= 2;

	    return x == 1;
	}   
	
	/**
	 * Returns the larger floored ratio of image side to requested side, or 1 when the image fits.
	 * With a 1080x1920 request, a 4000x3000 image at angle 0 gives max(floor(3000/1920),
	 * floor(4000/1080)) = 3; at angle 90 the sides are swapped, giving max(floor(4000/1920),
	 * floor(3000/1080)) = 2.
	 */
	public static int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight, float angle) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			int hRatio;
			int wRatio;
			if (height < width && (angle == 90 || angle == 270)) {
				// The image will be rotated, so compare swapped dimensions
				// with the requested height and width
				hRatio = (int) Math.floor((float) width /reqHeight);
				wRatio = (int) Math.floor((float) height / reqWidth);
	
				// Use the larger ratio as inSampleSize value
				inSampleSize = hRatio > wRatio ? hRatio : wRatio;
			} else if (height > width) {
				// Calculate ratios of height and width to requested height and
				// width
				hRatio = (int) Math.floor((float) height / reqHeight);
				wRatio = (int) Math.floor((float) width / reqWidth);
	
				// Use the larger ratio as inSampleSize value
				inSampleSize = hRatio > wRatio ? hRatio : wRatio;
			} else{
				hRatio = (int) Math.floor((float) height / reqHeight);
				wRatio = (int) Math.floor((float) width / reqWidth);
	
				// Use the larger ratio as inSampleSize value
				inSampleSize = hRatio > wRatio ? hRatio : wRatio;
			}
		}

		return inSampleSize;
	}
	
	/**
	 * Must run before any other view access in onCreate, since setStatusNativeView needs
	 * topContainerL and both menus. The reset button starts hidden until a filter is chosen.
	 */
	void initViews(){

		pictureImageView= findViewById(R.id.picture);
		ContentLayout= findViewById(R.id.Content_Layout);
		topContainerL = findViewById(R.id.topContainerL);

		buttonC1 = findViewById(R.id.button_blue);
		buttonC1.setOnClickListener(this);
		buttonC2 = findViewById(R.id.button_cyan);
		buttonC2.setOnClickListener(this);
		buttonC3 = findViewById(R.id.button_green);
		buttonC3.setOnClickListener(this);
		buttonC4 = findViewById(R.id.button_yellow);
		buttonC4.setOnClickListener(this);
		buttonC5 = findViewById(R.id.button_red);
		buttonC5.setOnClickListener(this);
		buttonC6 = findViewById(R.id.button_magenta);
		buttonC6.setOnClickListener(this);

		resetButton = findViewById(R.id.reset_button);
		resetButton.setOnClickListener(this);
		resetButton.setVisibility(View.GONE);
		colorsButton = findViewById(R.id.colors_button);
		colorsButton.setOnClickListener(this);
		saveButton = findViewById(R.id.save_button);
		saveButton.setOnClickListener(this);
		shareButton = findViewById(R.id.share_button);
		shareButton.setOnClickListener(this);
		backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(this);

		mainMenu = findViewById(R.id.menu_layout);
		colorsMenu = findViewById(R.id.colorPickLayout);
	}
	
	/**
	 * Builds a new GPUImage and lookup filter on every call. Modes 0 to 5 match the blue, cyan,
	 * green, yellow, red and magenta buttons, and any other mode uses the plain lookup table.
	 */
	public Bitmap doAmatorkaFilter(Bitmap bitmap, int mode)
	{
		// With no picture loaded there is nothing to filter.
		if (bitmap == null) return null;
		GPUImage gpuImage = new GPUImage(this);
 		GPUImageLookupFilter amatorka = new GPUImageLookupFilter();
 		
 		switch (mode) {
	 		case 0:
     			amatorka.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lookup_amatorka_b));
				break;
	 		case 1:
     			amatorka.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lookup_amatorka_c));
				break;
	 		case 2:
     			amatorka.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lookup_amatorka_g));
				break;
	 		case 3:
     			amatorka.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lookup_amatorka_y));
				break;
	 		case 4:
	 			amatorka.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lookup_amatorka_r));
				break;
	 		case 5:
     			amatorka.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lookup_amatorka_m));
				break;
	 		default:
     			amatorka.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lookup_amatorka));
				break;
		}
 			
 		gpuImage.setFilter(amatorka);
 		return gpuImage.getBitmapWithFilterApplied(bitmap);
	}

	/**
	 * Save and share both capture ContentLayout, so they take the picture as displayed, filter
	 * included.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Restores the plain button drawables and the unfiltered currentBitmap; the native ad
		// comes back only when nativeShowed is set.
		case R.id.reset_button:
			resetButton.setVisibility(View.GONE);
			if (nativeShowed){
				showNativeAd(CMSMain.getNativeAdForActionID(this, getString(R.string.Native)));
				nativeAd.setVisibility(View.VISIBLE);
			}
			buttonC1.setImageResource(R.drawable.color1);
			buttonC2.setImageResource(R.drawable.color2);
			buttonC3.setImageResource(R.drawable.color3);
			buttonC4.setImageResource(R.drawable.color4);
			buttonC5.setImageResource(R.drawable.color5);
			buttonC6.setImageResource(R.drawable.color6);
			_ChangesMade=false;
			pictureImageView.setImageBitmap(currentBitmap);
			filterOn = false;
			break;
		case R.id.colors_button:
			openCloseSubMenu();
			break;
		case R.id.save_button:			
			saveHelper = new SaveHelper(this);
			// A fresh SaveHelper per tap; this activity is passed in and implements its callback
			// interface.
			saveHelper.save(getViewBitmap(ContentLayout));
			break;
		case R.id.share_button:
			// The shared manager receives this activity, a snapshot of the picture area and the
			// share texts, and is then asked to share.
			ShareManager.getInstance().initShareManager(
					EditorActivity.this, 
					getViewBitmap(ContentLayout), 
					"https://play.google.com/store/apps/details?id=",
					getString(R.string.message),
					getString(R.string.title));
	
			ShareManager.getInstance().shareViaSocialNetworks();
			break;
		case R.id.back_button:
			openCloseSubMenu();
			break;
		case R.id.button_blue:
			resetButton.setVisibility(View.VISIBLE);
			// Hidden directly here; filterOn then stops showNativeAd from showing it again.
			nativeAd.setVisibility(View.GONE);
			buttonC1.setImageResource(R.drawable.color1_sel);
			buttonC2.setImageResource(R.drawable.color2);
			buttonC3.setImageResource(R.drawable.color3);
			buttonC4.setImageResource(R.drawable.color4);
			buttonC5.setImageResource(R.drawable.color5);
			buttonC6.setImageResource(R.drawable.color6);
			_ChangesMade=true;
			filterOn = true;

			// Filtering currentBitmap rather than the displayed image means switching colour
			// replaces the previous filter.
			pictureImageView.setImageBitmap(doAmatorkaFilter(currentBitmap, 0));
			break;
		case R.id.button_cyan:
			resetButton.setVisibility(View.VISIBLE);
			nativeAd.setVisibility(View.GONE);
			buttonC2.setImageResource(R.drawable.color2_sel);
			buttonC1.setImageResource(R.drawable.color1);
			buttonC3.setImageResource(R.drawable.color3);
			buttonC4.setImageResource(R.drawable.color4);
			buttonC5.setImageResource(R.drawable.color5);
			buttonC6.setImageResource(R.drawable.color6);
			_ChangesMade=true;
			filterOn = true;

			pictureImageView.setImageBitmap(doAmatorkaFilter(currentBitmap, 1));		
			break;
		case R.id.button_green:
			resetButton.setVisibility(View.VISIBLE);
			nativeAd.setVisibility(View.GONE);
			buttonC3.setImageResource(R.drawable.color3_sel);
			buttonC1.setImageResource(R.drawable.color1);
			buttonC2.setImageResource(R.drawable.color2);
			buttonC4.setImageResource(R.drawable.color4);
			buttonC5.setImageResource(R.drawable.color5);
			buttonC6.setImageResource(R.drawable.color6);
			_ChangesMade=true;
			filterOn = true;

			pictureImageView.setImageBitmap(doAmatorkaFilter(currentBitmap, 2));		
			break;
		case R.id.button_yellow:
			resetButton.setVisibility(View.VISIBLE);
			nativeAd.setVisibility(View.GONE);
			buttonC4.setImageResource(R.drawable.color4_sel);
			buttonC1.setImageResource(R.drawable.color1);
			buttonC2.setImageResource(R.drawable.color2);
			buttonC3.setImageResource(R.drawable.color3);
			buttonC5.setImageResource(R.drawable.color5);
			buttonC6.setImageResource(R.drawable.color6);
			_ChangesMade=true;
			filterOn = true;

			pictureImageView.setImageBitmap(doAmatorkaFilter(currentBitmap, 3));		
			break;
		case R.id.button_red:
			resetButton.setVisibility(View.VISIBLE);
			nativeAd.setVisibility(View.GONE);
			buttonC5.setImageResource(R.drawable.color5_sel);
			buttonC1.setImageResource(R.drawable.color1);
			buttonC2.setImageResource(R.drawable.color2);
			buttonC3.setImageResource(R.drawable.color3);
			buttonC4.setImageResource(R.drawable.color4);
			buttonC6.setImageResource(R.drawable.color6);
			_ChangesMade=true;
			filterOn = true;

			pictureImageView.setImageBitmap(doAmatorkaFilter(currentBitmap, 4));		
			break;
		case R.id.button_magenta:
			resetButton.setVisibility(View.VISIBLE);
			nativeAd.setVisibility(View.GONE);
			buttonC6.setImageResource(R.drawable.color6_sel);
			buttonC1.setImageResource(R.drawable.color1);
			buttonC2.setImageResource(R.drawable.color2);
			buttonC3.setImageResource(R.drawable.color3);
			buttonC4.setImageResource(R.drawable.color4);
			buttonC5.setImageResource(R.drawable.color5);
			_ChangesMade=true;
			filterOn = true;

			pictureImageView.setImageBitmap(doAmatorkaFilter(currentBitmap, 5));		
			break;
		}
	}

	
	/**
	 * Hands ContentLayout to Helper.SavePic with a folder named after the app inside the public
	 * Pictures directory, then confirms and clears the unsaved flag.
	 */
	private void SaveImage(){

		File pathSave = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		Helper.SavePic(pathSave.getAbsolutePath()+"/"+getString(R.string.app_name), ContentLayout, this);
		Toast.makeText(this, getString(R.string.messageSaved), Toast.LENGTH_SHORT).show();
		_ChangesMade=false;
	}

	/**
	 * Sends the picture area through the system chooser; request code 3 makes onActivityResult
	 * show the interstitial when the chooser returns.
	 */
	private void ShareImage(){
		Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
		targetedShare.setType("image/*");
		targetedShare.putExtra(Intent.EXTRA_STREAM, getImageUri(EditorActivity.this,getViewBitmap(ContentLayout)));
		startActivityForResult(Intent.createChooser(targetedShare, getString(R.string.select_app_to_share)), 3);
	}
	
	/**
	 * Copies what the view draws into a new bitmap by turning the drawing cache on with a zero
	 * background, then restores both settings.
	 */
	private Bitmap getViewBitmap(View v) {

	    v.clearFocus();
	    v.setPressed(false);

	    boolean willNotCache = v.willNotCacheDrawing();
	    v.setWillNotCacheDrawing(false);

	    int color = v.getDrawingCacheBackgroundColor();
	    v.setDrawingCacheBackgroundColor(0);

	    // A cache built with another background colour is dropped so the rebuilt one uses the zero
	    // background.
	    if (color != 0) {
	        v.destroyDrawingCache();
	    }
	    v.buildDrawingCache();
	    Bitmap cacheBitmap = v.getDrawingCache();
	    if (cacheBitmap == null) {
	        return null;
	    }

	    // Copied because the cache bitmap is destroyed on the next step.
	    Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

	    v.destroyDrawingCache();
	    v.setWillNotCacheDrawing(willNotCache);
	    v.setDrawingCacheBackgroundColor(color);

	    return bitmap;
	}
	
	/**
	 * Inserts the bitmap into the MediaStore images collection with an empty title and description
	 * and parses the returned string as a Uri.
	 */
	public static Uri getImageUri(Context inContext, Bitmap inImage) {
	    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	    inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
	    String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "", "");
	    return Uri.parse(path);
	}	

	/**
	 * Returning to the main menu also requests a native ad again, which showNativeAd keeps hidden
	 * while filterOn is set.
	 */
	private void openCloseSubMenu(){
		if (colorsOpened){
			colorsMenu.setVisibility(View.GONE);
			showNativeAd(CMSMain.getNativeAdForActionID(this, getString(R.string.Native)));
			mainMenu.setVisibility(View.VISIBLE);
			colorsOpened = false;
		}
		else{
			mainMenu.setVisibility(View.GONE);
			colorsMenu.setVisibility(View.VISIBLE);
			colorsOpened=true;
		}
	}
	
	/**
	 * Closing the colour menu comes first, then unsaved changes open a full-screen CustomDialog;
	 * only otherwise does the activity close.
	 */
	@Override
	public void onBackPressed() { 
		if (colorsOpened){
			openCloseSubMenu();
		}
		else if (_ChangesMade) { 
			CustomDialog cdd = new CustomDialog(this); 
			cdd.show(); 
			if(cdd.getWindow()!=null) {
				cdd.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT); 
				cdd.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
			}
		} else {
			super.onBackPressed();
		} 
	}
	
	/**
	 * Gallery path: decodes with no rotation hint, rotates by the file's EXIF angle, scales,
	 * stores and shows the result, then sets centarW and centarH to centre it on the full screen.
	 */
	void readImage(Uri uri){
		
		Bitmap bmp = returnScaledResource(uri, 0f); 
		if (bmp != null){
			int rotationAngle = checkRotationAngle(selectedImagePath);
			matrix.set(resetMatrix);

			float h = bmp.getHeight();
            float w = bmp.getWidth();
            float W = ScreenWidth;
            float H = ScreenHeight;
			// Rotation pivot: for a bitmap narrower than the screen it is its own centre, and for
			// a wider one W minus half its width.
			centarW = W/2 -  java.lang.Math.abs((W-w)/2);
			centarH = H/2 -  java.lang.Math.abs((H-h)/2);	

			if (rotationAngle != 0)
				matrix.postRotate(rotationAngle, centarW, centarH);			

			// createBitmap sizes the result to the rotated bounds, so a 90 or 270 degree turn
			// swaps width and height.
			Bitmap newbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), 
					bmp.getHeight(), matrix, true);
			
			// Later tests override earlier ones. On a 1080x1920 screen a 1080x1080 bitmap matches
			// case 1, then case 5, and keeps its size.
			int _Case = 0;
			if (newbmp.getWidth() == newbmp.getHeight())
				_Case = 1;
			if (newbmp.getWidth() > ScreenWidth && newbmp.getHeight() == ScreenHeight)
				_Case = 2;
			if (newbmp.getWidth() <= ScreenWidth && newbmp.getHeight() == ScreenHeight)
				_Case = 3;
			if (newbmp.getWidth() == ScreenWidth && newbmp.getHeight() > ScreenHeight)
				_Case = 4;
			if (newbmp.getWidth() == ScreenWidth && newbmp.getHeight() <= ScreenHeight)
				_Case = 5;

			float scaleFactor = calculateFactor(_Case, newbmp);
			
			matrix.reset();
			matrix.postScale(scaleFactor, scaleFactor);
			Bitmap newbmp1 = Bitmap.createBitmap(newbmp, 0, 0, newbmp.getWidth(), 
					newbmp.getHeight(), matrix, true);
			pictureImageView.setImageBitmap(newbmp1);
			currentBitmap = newbmp1;
	
			h = currentBitmap.getHeight();
			w = currentBitmap.getWidth();
			// Recomputed for the final bitmap as plain centring offsets, which onCreate turns into
			// a translation.
			centarW = W/2 -  w/2;
			centarH = H/2 -  h/2;
			matrix.reset();
		}
	}
	
	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees; any other value, a missing tag or
	 * an IOException gives 0.
	 */
	protected int checkRotationAngle(String pathPic) {
		int rotationAngle = 0;
		try {
			ExifInterface exif = new ExifInterface(pathPic);
			String orientString = exif
					.getAttribute(ExifInterface.TAG_ORIENTATION);
			int orientation = orientString != null ? Integer
					.parseInt(orientString)
					: ExifInterface.ORIENTATION_NORMAL;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
				rotationAngle = 90;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
				rotationAngle = 180;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
				rotationAngle = 270;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return rotationAngle;
	}
	
	/**
	 * Camera path: reads the EXIF angle first so the sample size accounts for swapped sides, then
	 * rotates and scales against the picture area rather than the full screen. Returns early if
	 * decoding fails.
	 */
	public void readImage(){
		
		ExifInterface exif;
		int rotationAngle = 0;
		try {
			exif = new ExifInterface(selectedImagePath);
			String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
			int orientation =  orientString != null ? Integer.parseInt(orientString) :  ExifInterface.ORIENTATION_NORMAL;
			if(orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
			if(orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
			if(orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;
		} catch (IOException e) {
			e.printStackTrace();
		}

		Bitmap bmp = returnScaledResource(Uri.fromFile(new File(selectedImagePath)), rotationAngle);
		if (bmp == null)
			return;
		int _Case = 0;
		matrix.set(resetMatrix);
		// The picture area takes 84.7% of the screen height
		float W = ScreenWidth;
		float H = (float) (ScreenHeight * 0.847);
		
		float h = bmp.getHeight();
        float w = bmp.getWidth();
		// These locals shadow the fields of the same name, so they serve only as the rotation
		// pivot.
		float centarW = W/2 -  java.lang.Math.abs((W-w)/2);
		float centarH = H/2 -  java.lang.Math.abs((H-h)/2);	

		if (rotationAngle!= 0)
			matrix.postRotate(rotationAngle, centarW, centarH);

		Bitmap newbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), 
				bmp.getHeight(), matrix, true);
		
		if (newbmp.getWidth() == newbmp.getHeight())
			_Case = 1;
		if (newbmp.getWidth() > ScreenWidth && newbmp.getHeight() == ScreenHeight * 0.847)
			_Case = 2;
		if (newbmp.getWidth() <= ScreenWidth && newbmp.getHeight() == ScreenHeight * 0.847)
			_Case = 3;
		if (newbmp.getWidth() == ScreenWidth && newbmp.getHeight() > ScreenHeight * 0.847)
			_Case = 4;
		if (newbmp.getWidth() == ScreenWidth && newbmp.getHeight() <= ScreenHeight * 0.847)
			_Case = 5;

		float scaleFactor = calculateFactor(_Case, newbmp);
				
		matrix.reset();
		matrix.postScale(scaleFactor, scaleFactor);
		Bitmap newbmp1 = Bitmap.createBitmap(newbmp, 0, 0, newbmp.getWidth(), 
				newbmp.getHeight(), matrix, true);
		pictureImageView.setImageBitmap(newbmp1);
		currentBitmap = newbmp1;
		matrix.reset();
	}
	
	/**
	 * Cases 1 and 2 fit the width, case 4 fits the picture-area height, and cases 3 and 5 keep the
	 * size. In the default case a 1000x750 bitmap on a 1080x1920 screen fits both bounds, so it
	 * grows by min(1080/1000, 1626.24/750) = 1.08 to 1080x810.
	 */
	private float calculateFactor(int c, Bitmap newbmp){
		float scaleFactor = 1.0f;
		switch (c) {
		case 1:
			scaleFactor = (float) ScreenWidth / newbmp.getWidth();					
			break;
		case 2:
			scaleFactor = (float) ScreenWidth / newbmp.getWidth();					
			break;
		case 3:
			scaleFactor = 1.0f;					
			break;
		case 4:
			scaleFactor = (float) (ScreenHeight * 0.847) / newbmp.getHeight();					
			break;
		case 5:
			scaleFactor = 1.0f;					
			break;
		default:
			// Width is checked first; the height bound applies only when the width already fits.
			if (newbmp.getWidth() > ScreenWidth)
				scaleFactor = (float) ScreenWidth / newbmp.getWidth();
			else if (newbmp.getHeight() > (ScreenHeight * 0.847))
				scaleFactor = (float) (ScreenHeight * 0.847) / newbmp.getHeight();
			else{
				float widthRatio = (float) ScreenWidth / newbmp.getWidth();
				float heightRatio = (float) (ScreenHeight * 0.847) / newbmp.getHeight();
				
				scaleFactor =  (widthRatio < heightRatio ? widthRatio : heightRatio);
			}
					
			break;
		}
		return scaleFactor;
	}
	
	/**
	 * The parent's handling runs for every code; only code 3, the chooser from ShareImage, adds an
	 * interstitial.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 3: // returned from the share chooser
			CMSMain.showInterstitialForActionID(EditorActivity.this, getString(R.string.SaveShare));
			break;
		default:
			break;
		}
	}	
	
	/**
	 * Shows the progress bar while saving; saveFinish and saveFailed hide it again.
	 */
	@Override
	public void saveStart() {
		findViewById(R.id.progressbar).setVisibility(View.VISIBLE);		
	}

	/**
	 * Marks the changes as saved, so back no longer opens the dialog.
	 */
	@Override
	public void saveFinish() {
		findViewById(R.id.progressbar).setVisibility(View.GONE);
		CMSMain.showInterstitialForActionID(EditorActivity.this, getString(R.string.SaveShare));
		Toast.makeText(this, getString(R.string.messageSaved), Toast.LENGTH_SHORT).show();
		_ChangesMade=false;
	}

	@Override
	public void saveFailed() {
		findViewById(R.id.progressbar).setVisibility(View.GONE);
	}

	/**
	 * Shows the interstitial whatever the share status or message.
	 */
	@Override
	public void onShareTaskFinished(boolean shareProcessStatus, String shareProcessMessage) {
		CMSMain.showInterstitialForActionID(EditorActivity.this, getString(R.string.SaveShare));
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    // Forwarded so SaveHelper can continue once permission is answered. Changes are marked as
	    // saved only when it is granted.
	    if (saveHelper != null){
	        saveHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
	            _ChangesMade=false;
	    }
	}

	/**
	 * Feeds the parent's result to setStatusNativeView so the weights follow whether an ad is
	 * shown, hides the ad again while a filter is on, and returns the status unchanged.
	 */
	@Override
	public boolean showNativeAd(CMSAd ad) {
		boolean status = super.showNativeAd(ad);
		setStatusNativeView(status);

		if (filterOn)
			nativeAd.setVisibility(View.GONE);

		return status;
	}

	/**
	 * Finds nativeAd afresh and rebalances the weights. Without an ad the picture container gets
	 * 85 and each menu 15; with one the container gets 70, each menu 30, and mainMenu's weight sum
	 * is 6 instead of 4.
	 */
	void setStatusNativeView(boolean show){
		
		nativeAd = findViewById(R.id.nativeAd);
		LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) topContainerL.getLayoutParams();
		
		if (show){
			nativeAd.setVisibility(View.VISIBLE);
			mLayoutParams.weight = 70f;
		}
		else{
			nativeAd.setVisibility(View.GONE);
			mLayoutParams.weight = 85f;
		}
		topContainerL.setLayoutParams(mLayoutParams);

		mLayoutParams =(LinearLayout.LayoutParams) mainMenu.getLayoutParams();
		
		if (show)
			mLayoutParams.weight = 30f;
		else
			mLayoutParams.weight = 15f;
		mainMenu.setLayoutParams(mLayoutParams);

		mLayoutParams = (LinearLayout.LayoutParams) colorsMenu.getLayoutParams();
		if (show){
			mLayoutParams.weight = 30f;
			mainMenu.setWeightSum(6f);
		}
		else{
			mLayoutParams.weight = 15f;
			mainMenu.setWeightSum(4f);
		}

		colorsMenu.setLayoutParams(mLayoutParams);
	}
	
}
