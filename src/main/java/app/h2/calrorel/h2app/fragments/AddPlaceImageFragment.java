/*
 * Fragment that lets the user choose a place image in one of three ways: a default picture picked
 * in SelectDefaultImage, an image from the media library, or a camera photo. Library and camera
 * results go through correctRotation, which applies the EXIF rotation, writes a copy to a new file
 * under the app's pictures directory and wraps that file's URI in a PlaceImage. A default picture
 * becomes a resource PlaceImage. Photos from the camera helper arrive through onPhotoUriFound with
 * their rotation. Picks go through setCurrentImage, which notifies the selected-image listener,
 * while setImage from outside only redraws.
 */
package app.h2.calrorel.h2app.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.h2.calrorel.h2app.R;
import app.h2.calrorel.h2app.SelectDefaultImage;
import app.h2.calrorel.h2app.camera.helper.CameraIntentHelper;
import app.h2.calrorel.h2app.camera.helper.CameraIntentHelperCallback;
import app.h2.calrorel.h2app.utility.BitmapHelper;
import app.h2.calrorel.h2app.utility.PlaceImage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AddPlaceImageFragment extends Fragment implements CameraIntentHelperCallback {
    private View takePhotoBtn;
    private View chooseFromLibBtn;
    private View chooseDefaultBtn;
    private ImageView imageView;
    /**
     * URI parsed from the current file image each time updateImage draws it.
     */
    private Uri currentUri;

    /**
     * Bitmap last decoded, either by correctRotation or by updateImage. It is recycled before
     * updateImage decodes the next file image.
     */
    private Bitmap currentBitmap;
    /**
     * Activity request codes that onActivityResult compares against; together with
     * REQUEST_IMAGE_CAPTURE their values 1, 3 and 1337 are distinct.
     */
    private int PICK_IMAGE_REQUEST = 1;
    /**
     * Permission request codes. onRequestPermissionsResult does not look at them and only rechecks
     * which permissions are held.
     */
    private int READ_STORAGE_PERMISSION_REQUEST = 2;
    private int READ_CAMERA_REQUEST = 28;

    private int CHOOSE_DEFAULT_IMAGE_REQUEST = 3;

    private CameraIntentHelper helper;
    private IImageChangedByUser userChangedListener;
    private ISelectedImageChanged imageListener;
    /**
     * Image currently selected. It is null until setImage or a pick supplies one, and while it is
     * null updateImage draws nothing.
     */
    private PlaceImage currentImage;
    private Integer currentResourceImage;

    /**
     * Request code for the capture started from the photo button. Results from the helper's own
     * capture are handed to the helper instead.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 1337;
    private Uri photoURI;
    /**
     * Whether the last tap that asked for permissions was the library's, which the granted
     * permissions then open instead of the camera.
     */
    private boolean pickAfterPermissions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_place_image, container, false);
        // Created here because onActivityCreated, which runs after onCreateView, restores saved
        // state into this instance.
        helper = new CameraIntentHelper(this, this);

        chooseDefaultBtn = rootView.findViewById(R.id.add_place_choose_image_gallery_btn);
        chooseDefaultBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDefaultGallerySelect();
            }
        });
        imageView = (ImageView) rootView.findViewById(R.id.add_place_chosen_image);
        takePhotoBtn = rootView.findViewById(R.id.add_place_choose_image_take_photo_btn);
        takePhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the camera as the target, so a later permission grant starts a capture
                // instead of reopening the library.
                pickAfterPermissions = false;
                // If a permission is missing, the check asks for it and returns false, and the
                // capture continues from onRequestPermissionsResult instead.
                if (checkPermissionReadWrite()) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Ensure that there's a camera activity to handle the intent
                    if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        // Create the File where the photo should go
                        File photoFile = null;
                        try {
                            photoFile = createImageFile();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Continue only if the File was successfully created
                        if (photoFile != null) {
                            // A new MediaStore entry with this title receives the capture, while
                            // the file from createImageFile is only tested for null.
                            String photoName = "temp.jpg";
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, photoName);
                            values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
                            // photoURI is kept to read the captured image in onActivityResult
                            photoURI = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Tells the camera app to write the full image into the new entry
                            // instead of returning a thumbnail in the result.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
                        }
                    }
                }
            }
        });

        chooseFromLibBtn = rootView.findViewById(R.id.add_place_choose_image_media_lib_btn);
        chooseFromLibBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the library as the target, so a later permission grant reopens it through
                // performClick.
                pickAfterPermissions = true;
                // The library path passes through the same check as the camera, so it also waits
                // for the camera permission.
                if (checkPermissionReadWrite()) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // The chooser lets the user pick any app that returns image content, and the
                    // picked URI comes back in onActivityResult under PICK_IMAGE_REQUEST.
                    AddPlaceImageFragment.this.startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
                }
            }
        });

        // Draws an image set before the view existed. Passing true keeps the selected-image
        // listener quiet for this first draw.
        updateImage(true);

        return rootView;
    }

    public void setIImageChangedByUserListener(IImageChangedByUser userChangedListener) {
        this.userChangedListener = userChangedListener;
    }

    public void setISelectedImageChangedListener(ISelectedImageChanged imageListener) {
        this.imageListener = imageListener;
    }

    private void openDefaultGallerySelect() {
        // The chosen picture's id comes back as the "SelectedResource" extra under
        // CHOOSE_DEFAULT_IMAGE_REQUEST.
        Intent i = new Intent(getContext(), SelectDefaultImage.class);
        startActivityForResult(i, CHOOSE_DEFAULT_IMAGE_REQUEST);
    }

    /**
     * Asks for at most one permission per call: storage first, and the camera only once storage is
     * held. With neither held, a first tap only asks for storage, and the granted result still
     * fails the camera test in onRequestPermissionsResult. The action then waits for a second tap,
     * which asks for the camera, and only that grant carries the action out.
     */
    private boolean checkPermissionReadWrite() {
        boolean hasPermission = false;
        if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, READ_STORAGE_PERMISSION_REQUEST);
        } else {
            if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.CAMERA}, READ_CAMERA_REQUEST);
            } else {
                hasPermission = true;
            }
        }
        return hasPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Ignores which request finished and goes on only when both permissions are held. It then
        // opens the library when its button asked, else starts the camera through the helper, not
        // through the intent the button builds.
        if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            if (pickAfterPermissions) {
                chooseFromLibBtn.performClick();
            } else {
                helper.startCameraIntent();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CHOOSE_DEFAULT_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            try {
                // A missing extra yields -1, which leaves the current image unchanged.
                Integer resource = data.getIntExtra("SelectedResource", -1);
                if (resource != -1) {
                    setCurrentImage(new PlaceImage(null, resource, null));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            // The library result carries the picked content URI in getData. Without it, nothing
            // changes.
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                try {
                    // Returns null when decoding or saving fails, and the current image is then
                    // kept.
                    PlaceImage newImage = correctRotation(uri);
                    if (newImage != null)
                        setCurrentImage(newImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The camera wrote into photoURI, which is also saved across recreation, so the image is
        // read from there rather than from data.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            PlaceImage newImage = correctRotation(photoURI);
            if (newImage != null)
                setCurrentImage(newImage);
        }
        // A photo started through the helper comes back under the helper's own request code.
        helper.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Maps the EXIF orientation to degrees, so ORIENTATION_ROTATE_90 gives 90 and 180 and 270
     * follow the same way. Any other tag, a failed read, or a null ExifInterface (which throws
     * inside the try) leaves 0. BitmapHelper.readBitmap then decodes the image rotated by that
     * amount, passing 5 on as given, and the result is saved to a fresh file. The returned
     * PlaceImage holds that file's URI with no rotation, because the pixels are already turned, or
     * it is null if decoding or saving fails.
     */
    public PlaceImage correctRotation(Uri photoURI) {
        int rotateXDegrees = 0;

        try {
            ExifInterface ei = getExifInterface(photoURI);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotateXDegrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotateXDegrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotateXDegrees = 270;
                    break;
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        PlaceImage image;

        try {
            // This bitmap is usually recycled by the updateImage that follows setCurrentImage,
            // which decodes the saved file again.
            currentBitmap = BitmapHelper.readBitmap(photoURI, rotateXDegrees, getActivity().getContentResolver(), 5);
            File f = createImageFile();
            Uri newUri = Uri.fromFile(f);
            BitmapHelper.saveToFile(newUri, currentBitmap);

            image = new PlaceImage(newUri.toString(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
            image = null;
        }

        return image;
    }

    /**
     * Chooses the source by URI scheme. A file URI is read by its path string, and a content URI
     * is read through a stream on API 24 and later. Anything else, including content URIs on older
     * releases, is resolved to a file through the media DATA column. An IOException yields null,
     * and other exceptions propagate to correctRotation, which then treats the orientation as
     * normal.
     */
    public ExifInterface getExifInterface(Uri uri) {
        ExifInterface ei;
        try {
            String path = uri.toString();
            if (path.startsWith("file://")) {
                ei = new ExifInterface(path);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && path.startsWith("content://")) {
                InputStream in = getActivity().getContentResolver().openInputStream(uri);
                ei = new ExifInterface(in);
            } else {
                File f = convertImageUriToFile(uri);
                ei = new ExifInterface(f.getAbsolutePath());
            }
        } catch (IOException e) {
            e.printStackTrace();
            ei = null;
        }
        return ei;
    }

    /**
     * Queries the media DATA path and returns it as a File from the first row, or null when the
     * cursor has no rows. The finally block closes the cursor on every path. DATA and ORIENTATION
     * must both be present in the result, or getColumnIndexOrThrow throws.
     */
    public File convertImageUriToFile(Uri imageUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.ORIENTATION};
            cursor = getActivity().getContentResolver().query(imageUri, proj, null, null, null);
            int file_ColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int orientation_ColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION);
            if (cursor.moveToFirst()) {
                String orientation = cursor.getString(orientation_ColumnIndex);
                return new File(cursor.getString(file_ColumnIndex));
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Entry point for callers outside this fragment. It stores and redraws only when the content
     * differs, and it redraws with initial set to true, so the selected-image listener is not
     * told.
     */
    public void setImage(PlaceImage image) {
        if (currentImage == null || !currentImage.equalContent(image)) {
            currentImage = image;
            updateImage(true);
        }
    }

    /**
     * Same test as setImage, but the redraw reports the change to the selected-image listener.
     * Every user pick goes through here.
     */
    private void setCurrentImage(PlaceImage newImage) {
        if (currentImage == null || !currentImage.equalContent(newImage)) {
            currentImage = newImage;
            updateImage(false);
        }
    }

    /**
     * Frees the old pixels before a new decode and clears the field, so the same bitmap is not
     * recycled twice.
     */
    private void recycleCurrentBitmap() {
        if (currentBitmap != null) {
            try {
                currentBitmap.recycle();
                currentBitmap = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing until both an image and the view exist. A resource image is set by its id. A
     * file image is decoded from its URI, with its stored rotation when it has one (helper photos)
     * and without when it has none (files already turned by correctRotation). The listener fires
     * whenever initial is false, even if decoding threw.
     */
    public void updateImage(boolean initial) {
        if (currentImage != null && imageView != null) {
            if (currentImage.isResourceImage()) {
                imageView.setImageResource(currentImage.getImageResource());
            } else {
                try {
                    recycleCurrentBitmap();
                    currentUri = Uri.parse(currentImage.getImageUri());

                    if (currentImage.getRotation() == null) {
                        currentBitmap = BitmapHelper.readBitmap(currentUri, getActivity().getContentResolver());
                    } else {
                        currentBitmap = BitmapHelper.readBitmap(currentUri, currentImage.getRotation(), getActivity().getContentResolver());
                    }

                    currentResourceImage = null;
                    imageView.setImageBitmap(currentBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!initial && imageListener != null) {
                imageListener.onSelectedImageChanged(currentImage);
            }
        }
    }

    private File createImageFile() throws IOException {
        // File names follow JPEG_yyyyMMdd_HHmmss_ plus the unique part and suffix that
        // createTempFile adds, so two calls in the same second still get different files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // The app's own external pictures directory, so these copies belong to this app.
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */);
        return image;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera helper keeps its own state across recreation, and the photo's entry is kept
        // beside it, so saving here and restoring in onActivityCreated must stay paired.
        helper.onSaveInstanceState(outState);
        outState.putParcelable("PhotoUri", photoURI);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        helper.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the capture target, so a REQUEST_IMAGE_CAPTURE result that arrives after
            // recreation can still be read.
            photoURI = savedInstanceState.getParcelable("PhotoUri");
        }
    }

    /**
     * Notified only for photos delivered by the camera helper, after the new image has been set.
     */
    public interface IImageChangedByUser {
        void onImageChangedByUser();
    }

    @Override
    public void onPhotoUriFound(Date dateCameraIntentStarted, Uri photoUri, int rotateXDegrees) {
        // The helper reports the rotation apart from the URI, so it is stored with the image and
        // applied by updateImage when drawing.
        setCurrentImage(new PlaceImage(photoUri.toString(), null, rotateXDegrees));
        if (userChangedListener != null)
            userChangedListener.onImageChangedByUser();
    }

    @Override
    public void deletePhotoWithUri(Uri photoUri) {

    }

    /**
     * This callback and the ones below it do nothing, so a cancelled or failed helper capture
     * leaves the current image as it was.
     */
    @Override
    public void onSdCardNotMounted() {

    }

    @Override
    public void onCanceled() {

    }

    @Override
    public void onCouldNotTakePhoto() {

    }

    @Override
    public void onPhotoUriNotFound() {

    }

    @Override
    public void logException(Exception e) {

    }

    /**
     * Null when nothing has been set or picked yet.
     */
    public PlaceImage getCurrentImage() {
        return currentImage;
    }

    /**
     * Fires for each image change that comes from a pick or a photo, but not for setImage or the
     * first draw in onCreateView.
     */
    public interface ISelectedImageChanged {
        void onSelectedImageChanged(PlaceImage image);
    }
}
