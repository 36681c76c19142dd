package app.h2.calrorel.h2app.camera.helper;

import android.net.Uri;

import java.util.Date;

/**
 * What CameraIntentHelper reports about a photo it asked the camera app for.
 */
public interface CameraIntentHelperCallback {

    void onPhotoUriFound(Date dateCameraIntentStarted, Uri photoUri, int rotateXDegrees);

    void deletePhotoWithUri(Uri photoUri);

    void onSdCardNotMounted();

    void onCanceled();

    void onCouldNotTakePhoto();

    void onPhotoUriNotFound();

    void logException(Exception e);
}
