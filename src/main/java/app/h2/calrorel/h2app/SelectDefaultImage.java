/*
 * Shows the default images from BosHelper in a two-column grid and returns the one the user taps.
 * onCreate builds the grid once. Each image's click listener ends the activity with RESULT_OK and
 * the chosen drawable resource id under PARAMETER_SELECTED_RESOURCE.
 */
package app.h2.calrorel.h2app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.h2.calrorel.h2app.utility.BosHelper;

public class SelectDefaultImage extends AppCompatActivity
{
    /**
     * Extra key under which the chosen drawable resource id is returned to the caller.
     */
    public final static String PARAMETER_SELECTED_RESOURCE = "SelectedResource";
    private View galleryContainer;
    private LinearLayout galleryItemContainer;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_image);

        galleryContainer = findViewById(R.id.select_image_gallery_container);
        galleryItemContainer = (LinearLayout) findViewById(R.id.select_image_gallery_item_container);

        initializeGallery(getLayoutInflater(), null);
    }

    /**
     * With a null parent the row is inflated without layout parameters from its root element, and
     * addView gives it the container's defaults. Example: five images fill rows of 2, 2 and 1; the
     * last row's right image is never set.
     */
    private void initializeGallery(LayoutInflater inflater, ViewGroup viewGroup)
    {
        View currentView = null;
        int count = 0;
        // Images are laid out two per row: even indices start a new row on the left.
        for (final Integer resource : BosHelper.getDefaultImages())
        {
            if (count % 2 == 0)
            {
                currentView = inflater.inflate(R.layout.control_image_gallery, viewGroup, false);
                galleryItemContainer.addView(currentView);
                ImageView imgLeft = (ImageView) currentView.findViewById(R.id.control_image_gallery_image_left);
                imgLeft.setImageResource(resource);
                imgLeft.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        resourceSelected(resource);
                    }
                });
            }
            else
            {
                // currentView is always the row made on the previous, even index, because count
                // starts at 0.
                ImageView imgRight = (ImageView) currentView.findViewById(R.id.control_image_gallery_image_right);
                imgRight.setImageResource(resource);
                imgRight.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        resourceSelected(resource);
                    }
                });

            }
            count++;
        }
    }

    /**
     * Ends the activity, handing the resource id back to whichever activity started it for a
     * result.
     */
    private void resourceSelected(Integer resource)
    {
        Intent i = new Intent();
        i.putExtra(PARAMETER_SELECTED_RESOURCE, resource);
        setResult(RESULT_OK, i);
        finish();
    }
}
