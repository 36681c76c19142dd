/*
 * Describes a place image as either a drawable resource id or a URI string; a non-null resource id
 * decides which one, and the load methods and equalContent branch on it. Rotation is stored
 * alongside the image but not used by any method here.
 */
package app.h2.calrorel.h2app.utility;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

public class PlaceImage {

    private String imageUri;
    private Integer imageResource;
    private Integer rotation;

    public PlaceImage(String imageUri, Integer imageResource, Integer rotation) {
        this.imageUri = imageUri;
        this.imageResource = imageResource;
        this.rotation = rotation;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public Integer getImageResource() {
        return imageResource;
    }

    public void setImageResource(Integer imageResource) {
        this.imageResource = imageResource;
    }

    public boolean isResourceImage() {
        return imageResource != null;
    }

    public Integer getRotation() {
        return rotation;
    }

    public void setRotation(Integer rotation) {
        this.rotation = rotation;
    }

    /**
     * Resource images are decoded from the app resources; URI images are read through BitmapHelper
     * with the activity's content resolver.
     */
    public Bitmap loadBitmap(Activity activity) {
        return isResourceImage() ? BitmapFactory.decodeResource(activity.getResources(), getImageResource()) :
                BitmapHelper.readBitmap(Uri.parse(getImageUri()), activity.getContentResolver());
    }

    /**
     * Returns null for resource images; only URI images are read, with an explicit argument of 1.
     */
    public Bitmap loadBitmapUnscaled(Activity activity) {
        return isResourceImage() ? null :
                BitmapHelper.readBitmap(Uri.parse(getImageUri()), activity.getContentResolver(), 1);
    }

    /**
     * Equal only when both are resource images with the same id, or both are URI images with equal
     * URI strings; a resource image and a URI image are never equal, whatever their values.
     */
    public boolean equalContent(PlaceImage image) {
        if((isResourceImage() && image.isResourceImage()) && getImageResource().equals(image.getImageResource())) {
            return true;
        }

        return ((!isResourceImage() && !image.isResourceImage()) && getImageUri().equals(image.getImageUri()));

    }
}
