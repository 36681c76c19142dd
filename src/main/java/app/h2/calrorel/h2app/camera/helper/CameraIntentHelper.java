/*
 * Starts the camera app for a photo into a new media store entry, on behalf of a fragment, and
 * reports the outcome to a CameraIntentHelperCallback. startCameraIntent creates the entry and
 * sends the capture intent from the fragment. The fragment passes its results to onActivityResult,
 * which answers only REQUEST_CODE_CAMERA and reports the entry's Uri with its rotation. The start
 * time and the Uri are shared across these calls; onSaveInstanceState and onRestoreInstanceState
 * carry them across recreation and need calls from the fragment's matching lifecycle steps.
 */
package app.h2.calrorel.h2app.camera.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.util.Date;

/**
 * Asks the camera app for a photo into a new media store entry, on behalf of a fragment that
 * receives the result.
 */
public class CameraIntentHelper {

    /**
     * Differs from the request codes the fragments use themselves.
     */
    public static final int REQUEST_CODE_CAMERA = 1338;

    /**
     * The bundle keys carry the class name as a prefix because they share a bundle with the
     * fragment's own state.
     */
    private static final String STATE_DATE = "CameraIntentHelper_Date";
    private static final String STATE_URI = "CameraIntentHelper_Uri";

    private Fragment fragment;
    private CameraIntentHelperCallback callback;
    /**
     * Set when a capture starts. It is part of the entry's title and is handed to onPhotoUriFound.
     */
    private Date dateCameraIntentStarted;
    private Uri preDefinedCameraUri;

    public CameraIntentHelper(Fragment fragment, CameraIntentHelperCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    public void startCameraIntent() {
        // Without mounted external storage no entry is created and the camera is not started.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            callback.onSdCardNotMounted();
            return;
        }
        try {
            // The entry's title is photo_ followed by this time in epoch milliseconds.
            dateCameraIntentStarted = new Date();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "photo_" + dateCameraIntentStarted.getTime() + ".jpg");
            preDefinedCameraUri = fragment.getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, preDefinedCameraUri);
            // Sent from the fragment, so the result comes back to the fragment's onActivityResult.
            fragment.startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } catch (ActivityNotFoundException e) {
            callback.logException(e);
            callback.onCouldNotTakePhoto();
        }
    }

    /**
     * The fragment hands on every result here; only the camera's own is answered, through the
     * callback. The photo is in the media store entry made for it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_CAMERA) {
            return;
        }
        // A cancel is reported before the Uri is checked.
        if (resultCode != Activity.RESULT_OK) {
            callback.onCanceled();
        } else if (preDefinedCameraUri == null) {
            callback.onPhotoUriNotFound();
        } else {
            callback.onPhotoUriFound(dateCameraIntentStarted, preDefinedCameraUri, getOrientation(preDefinedCameraUri));
        }
    }

    /**
     * The media store's rotation of the photo, 0 when it has none.
     */
    private int getOrientation(Uri photoUri) {
        Cursor cursor = fragment.getActivity().getContentResolver().query(photoUri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
        try {
            // A query with no rows yields 0. The media store gives the rotation in degrees, which
            // is passed on as rotateXDegrees.
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // Only values that are set are saved, so a restore leaves missing ones as they are.
        if (dateCameraIntentStarted != null) {
            outState.putLong(STATE_DATE, dateCameraIntentStarted.getTime());
        }
        if (preDefinedCameraUri != null) {
            outState.putString(STATE_URI, preDefinedCameraUri.toString());
        }
    }

    /**
     * Null on the first creation.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STATE_DATE)) {
                dateCameraIntentStarted = new Date(savedInstanceState.getLong(STATE_DATE));
            }
            if (savedInstanceState.containsKey(STATE_URI)) {
                // The Uri was saved in its string form.
                preDefinedCameraUri = Uri.parse(savedInstanceState.getString(STATE_URI));
            }
        }
    }
}
