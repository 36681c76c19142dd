/*
 * Takes a photo with the camera app into a new media store entry and decodes a QR code from it
 * with ZXing. onCreate creates the entry and starts the capture. onActivityResult reads the
 * picture back, decodes it, deletes the entry and finishes, returning the text when one was found.
 * The entry's Uri is kept in the saved state, so a recreated activity can still read and delete
 * the picture.
 */
package app.h2.calrorel.h2app;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import app.h2.calrorel.h2app.utility.BitmapHelper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;

/**
 * Asks the camera app for a picture and returns the text of the QR code in it under
 * RESULT_QR_CODE. Without a code it finishes with the default RESULT_CANCELED and no data.
 */
public class ReadQRCode extends AppCompatActivity {

    public static final String RESULT_QR_CODE = "QR_Code";

    private static final int REQUEST_PICTURE = 1;
    private static final String STATE_PICTURE_URI = "PictureUri";

    /**
     * The entry the camera app writes into; null if the insert returns no Uri.
     */
    private Uri pictureUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_qrcode);

        findViewById(R.id.read_qrcode_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // After a recreation the camera app is already open.
        if (savedInstanceState != null) {
            // Restores the entry for onActivityResult and skips starting a second capture.
            pictureUri = savedInstanceState.getParcelable(STATE_PICTURE_URI);
            return;
        }

        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "qrcode.jpg");
            // The camera app writes the picture into this entry through EXTRA_OUTPUT, so
            // onActivityResult reads it from there and not from the result intent.
            pictureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            i.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
            startActivityForResult(i, REQUEST_PICTURE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_PICTURE_URI, pictureUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String text = null;
        // A canceled capture, or any other request code, leaves text null.
        if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK) {
            text = decode(BitmapHelper.readBitmap(pictureUri, getContentResolver(), 1));
        }
        // The entry is deleted after every result, decoded or not, so the photo doesn't stay in
        // the media store.
        if (pictureUri != null) {
            getContentResolver().delete(pictureUri, null, null);
        }
        if (text == null) {
            finish();
        } else {
            Intent result = new Intent();
            result.putExtra(RESULT_QR_CODE, text);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    /**
     * The text of the QR code in the picture, or null when it holds none.
     */
    private String decode(Bitmap picture) {
        if (picture == null) {
            return null;
        }
        // One ARGB int per pixel, row after row, with the width as stride. Example: a 640 by 480
        // picture fills 307200 ints.
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels)));
        // The pixels are already copied out, so the bitmap can be freed before decoding.
        picture.recycle();
        try {
            // TRY_HARDER makes ZXing search the image more thoroughly. Any exception, including no
            // code found, yields null.
            return new QRCodeReader().decode(bitmap, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
