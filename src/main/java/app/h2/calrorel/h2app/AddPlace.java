/*
 * Runs a three-page wizard (room type, image, name) that creates a place on a gateway and returns
 * the new place id and gateway id to the caller. The activity keeps the chosen type, image and
 * name in fields; the pages report changes through listener interfaces, and AddPlaceWizardAdapter
 * hands them the current values when they are created. Until the user edits the name or image,
 * choosing a type refills both with that type's defaults. Next on the last page calls trySave,
 * which runs a CreatePlaceTask; on success the image is stored with an assignment for the new
 * place and the screen finishes with RESULT_OK.
 */
package app.h2.calrorel.h2app;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.h2.calrorel.h2app.fragments.AddPlaceDataFragment;
import app.h2.calrorel.h2app.fragments.AddPlaceImageFragment;
import app.h2.calrorel.h2app.fragments.AddPlaceNodesFragment;
import app.h2.calrorel.h2app.fragments.AddPlaceTypeFragment;
import app.h2.calrorel.h2app.tasks.CreatePlaceTask;
import app.h2.calrorel.h2app.tasks.ITaskListener;
import app.h2.calrorel.h2app.utility.BitmapHelper;
import app.h2.calrorel.h2app.utility.BosHelper;
import app.h2.calrorel.h2app.utility.PlaceImage;
import app.h2.calrorel.h2app.utility.PlaceImageAssignment;

import de.calrorel.h2.api.bos.Permission;
import de.calrorel.h2.api.bos.RoomType;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class AddPlace extends LoggedInBaseActivity
        implements AddPlaceDataFragment.INameChanged, AddPlaceTypeFragment.ISelectedTypeChangedListener, AddPlaceImageFragment.ISelectedImageChanged, AddPlaceImageFragment.IImageChangedByUser {

    /**
     * Required extras; if either is missing, onCreate finishes the screen as cancelled.
     */
    public static final String PARAMETER_TARGET_GATEWAY_ID = "ParamTargetGatewayId";
    public static final String PARAMETER_TARGET_GATEWAY_NAME = "ParamTargetGatewayName";

    /**
     * Extras of the result intent on success: the new place id and the gateway it was created on.
     */
    public static final String PARAMETER_RESULT_ID = "ResultId";
    public static final String PARAMETER_RESULT_GATEWAY_ID = "ResultGatewayId";

    private View messageContainer;
    private TextView messageText;

    private ViewPager viewerPager;
    private AddPlaceWizardAdapter adapter;

    private TabLayout tabLayout;

    private View nextContainer;
    private TextView nextLbl;
    private View previousContainer;

    private String selectedGatewayId;
    private String selectedGatewayName;
    private RoomType selectedType;
    private String selectedName;
    private PlaceImage selectedImage;
    /**
     * References to the image and name pages, kept so that type changes can update them; they are
     * null until the adapter creates or restores those pages.
     */
    private AddPlaceDataFragment currentDataFragment;
    private AddPlaceImageFragment currentImageFragment;
    private CreatePlaceTask createPlaceTask;
    /**
     * Once true, these flags stay true, so later type changes no longer overwrite the user's own
     * name or image.
     */
    private boolean imageChanged;
    private boolean nameChanged;

    @Override
    protected void onCurrentPermissionsAvailable(List<Permission> list) {
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_place);
        try {
            selectedGatewayId = getIntent().getStringExtra(PARAMETER_TARGET_GATEWAY_ID);
            selectedGatewayName = getIntent().getStringExtra(PARAMETER_TARGET_GATEWAY_NAME);
            // Missing gateway extras end the screen through onBackPressed, which means
            // RESULT_CANCELED, before any view is set up.
            if (selectedGatewayId == null || selectedGatewayName == null) {
                onBackPressed();
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            onBackPressed();
            return;
        }

        setEnablePulltoRefresh(false);

        tabLayout = (TabLayout) findViewById(R.id.add_place_tabs);
        messageContainer = findViewById(R.id.add_place_message_container);
        messageText = (TextView) findViewById(R.id.add_place_status_txt);

        // Defaults before the user chooses anything: living room, its friendly name and its
        // resource image, which the pages show when they are created.
        selectedType = RoomType.LIVING_ROOM;
        selectedName = BosHelper.getFriendlyName(selectedType, this);

        adapter = new AddPlaceWizardAdapter(getSupportFragmentManager());
        nextLbl = (TextView) findViewById(R.id.add_place_register_next_label);
        previousContainer = findViewById(R.id.add_place_register_previous);
        nextContainer = findViewById(R.id.add_place_register_next);

        selectedImage = new PlaceImage(null, BosHelper.getImageResourceForRoomType(selectedType), null);
        previousContainer.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Does nothing on the first page.
                        if (viewerPager.getCurrentItem() != 0)
                            viewerPager.setCurrentItem(viewerPager.getCurrentItem() - 1, true);
                    }
                }
        );
        nextContainer.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With three pages, positions 0 and 1 move forward, and position 2 calls
                        // trySave instead.
                        if (viewerPager.getCurrentItem() != (adapter.getCount() - 1))
                            viewerPager.setCurrentItem(viewerPager.getCurrentItem() + 1, true);
                        else {
                            trySave();
                        }
                    }
                }
        );

        viewerPager = (ViewPager) findViewById(R.id.add_place_viewer_pager);
        viewerPager.setAdapter(adapter);
        // A limit above the page count keeps every page alive, so no page is torn down while the
        // user moves between them.
        viewerPager.setOffscreenPageLimit(10);
        viewerPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Each page change clears any status message; the previous button is
                        // dimmed to 0.2 alpha on page 0, and the next label reads save on the last
                        // page, for example at position 2 of 3.
                        updateStatus("");
                        previousContainer.setAlpha(position == 0 ? 0.2f : 1.0f);
                        nextLbl.setText((position == (adapter.getCount() - 1)) ? getString(R.string.save_caps) : getString(R.string.next));
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

        findViewById(R.id.add_place_back_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });

        // Update the texts of the fragments when those are changed
        tabLayout.addOnLayoutChangeListener(
                new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        for (int i = 0; i < tabLayout.getTabCount(); i++) {
                            TabLayout.Tab tab = tabLayout.getTabAt(i);
                            if (tab.getCustomView() == null) {
                                // get tab-custom-view
                                final View tabLayoutView = LayoutInflater.from(AddPlace.this).inflate(R.layout.tab_place_detail, null);
                                // update its text with the page's title set in the adapter
                                ((TextView) tabLayoutView.findViewById(R.id.tab_place_detail_text))
                                        .setText(adapter.getPageTitle(i));

                                // set new custom view
                                tab.setCustomView(tabLayoutView);

                                // When view is selected it has to be changed the font color to it
                                if (tabLayout.getTabAt(i).isSelected())
                                    ((TextView)tab.getCustomView().findViewById(R.id.tab_place_detail_text))
                                            .setTextColor(ContextCompat.getColor(AddPlace.this, R.color.text_contrast_active));
                            }
                        }
                    }
                });

        // ad tabs to corresponding ui-pager
        tabLayout.setupWithViewPager(viewerPager);

        // Selecting a tab moves the pager through the super call and recolors the labels: active
        // for the selected tab and inactive for the tab left.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewerPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                if (tab.getCustomView() != null)
                    ((TextView)tab.getCustomView().findViewById(R.id.tab_place_detail_text))
                                    .setTextColor(ContextCompat.getColor(AddPlace.this, R.color.text_contrast_active));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                if (tab.getCustomView() != null)
                    ((TextView)tab.getCustomView().findViewById(R.id.tab_place_detail_text))
                            .setTextColor(ContextCompat.getColor(AddPlace.this, R.color.text_contrast_inactive));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }
        });

        setEnablePulltoRefresh(false);
    }

    private void updateStatus(String message) {
        // Null or empty text hides the message box; any other text shows it.
        messageContainer.setVisibility(message == null || message.length() <= 0 ? View.GONE : View.VISIBLE);
        messageText.setText(message);
    }

    /**
     * Ignored while a save is running. An empty name moves to page 2, where the name is edited,
     * and shows a hint instead of saving. Otherwise refresh() is called and a CreatePlaceTask with
     * the gateway, type and name runs on the thread pool.
     */
    private void trySave() {
        if (!isRefreshing()) {
            boolean ok = true;
            if (selectedName == null || selectedName.length() == 0) {
                updateStatus(getString(R.string.name_required));
                viewerPager.setCurrentItem(2, true);
                ok = false;
            }
            if (ok) {
                refresh();
                createPlaceTask = new CreatePlaceTask(getCloudConnection(), selectedGatewayId, selectedType,
                        selectedName, createTaskListener());
                createPlaceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Listener for the create task. It clears the indicator on the UI thread, and on failure it
     * shows the task's message and keeps the screen open. On success it reads the new id from the
     * task, stores the image assignment for this gateway and place, and finishes with both ids in
     * the result intent.
     */
    private ITaskListener<Void> createTaskListener() {
        return new ITaskListener<Void>() {
            @Override
            public void notifyDone(Boolean success, final String statusMessage, Void taskResult) {
                AddPlace.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(false);
                    }
                });
                if (!success) {
                    updateStatus(statusMessage);
                } else {
                    final String placeId = createPlaceTask.getId();

                    // copy a user-picked image into app storage and drop the temporary file
                    if (!selectedImage.isResourceImage()) {
                        File tmpF = new File(selectedImage.getImageUri());
                        File newF = createImageFile(UUID.randomUUID().toString());
                        try {
                            // If copying throws, the error is only logged and selectedImage keeps
                            // its original uri.
                            BitmapHelper.copy(Uri.parse(selectedImage.getImageUri()), Uri.fromFile(newF));
                            selectedImage.setImageUri(Uri.fromFile(newF).toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        tmpF.delete();
                    }
                    BosHelper.addPlaceImageAssignment(AddPlace.this, new PlaceImageAssignment(selectedGatewayId, placeId, selectedImage));
                    Intent i = new Intent();
                    i.putExtra(PARAMETER_RESULT_ID, placeId);
                    i.putExtra(PARAMETER_RESULT_GATEWAY_ID, selectedGatewayId);
                    setResult(RESULT_OK, i);
                    finish();
                }
            }
        };
    }

    /**
     * Builds a path in the app's private files directory named fileId plus .jpg, so an id of abc
     * gives abc.jpg there; the file itself is not created here.
     */
    private File createImageFile(String fileId) {
        return new File(getFilesDir(), fileId + ".jpg");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called by the type page. The name and image follow the type only until the user has changed
     * them, and the pages already created are updated too so they show the new defaults.
     */
    @Override
    public void onSelectedTypeChanged(RoomType type) {
        selectedType = type;
        if (!nameChanged) {
            selectedName = BosHelper.getFriendlyName(selectedType, this);
            if (currentDataFragment != null)
                currentDataFragment.setName(selectedName);
        }
        if (!imageChanged) {
            selectedImage = new PlaceImage(null, BosHelper.getImageResourceForRoomType(selectedType), null);
            if (currentImageFragment != null)
                currentImageFragment.setImage(selectedImage);
        }
    }

    /**
     * Only sets the flag, so the current image stops following type changes.
     */
    @Override
    public void onImageChangedByUser() {
        imageChanged = true;
    }

    /**
     * Any image reported by the image page is kept and blocks further defaults from type changes.
     */
    @Override
    public void onSelectedImageChanged(PlaceImage image) {
        imageChanged = true;
        selectedImage = image;
    }

    /**
     * Any name edit counts as a change, even one that clears the field; trySave then catches the
     * empty name.
     */
    @Override
    public void nameChanged(String newName) {
        nameChanged = true;
        selectedName = newName;
    }

    /**
     * FragmentPagerAdapter creates pages lazily; getItem builds each page with the activity's
     * current values and registers the activity as its listener.
     */
    public class AddPlaceWizardAdapter extends FragmentPagerAdapter {

        /**
         * Three pages: type, image and data.
         */
        private static final int PAGE_COUNT = 3;

        public AddPlaceWizardAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    AddPlaceTypeFragment typeFragment = new AddPlaceTypeFragment();
                    fragment = typeFragment;
                    typeFragment.setOnSelectedTypeChangedListener(AddPlace.this);
                    typeFragment.setSelectedValue(selectedType);
                    break;
                case 1:
                    // The new page is also kept in a field so that onSelectedTypeChanged can push
                    // new defaults to it.
                    currentImageFragment = new AddPlaceImageFragment();
                    currentImageFragment.setIImageChangedByUserListener(AddPlace.this);
                    currentImageFragment.setISelectedImageChangedListener(AddPlace.this);
                    currentImageFragment.setImage(selectedImage);
                    fragment = currentImageFragment;
                    break;
                case 2:
                    currentDataFragment = new AddPlaceDataFragment();
                    currentDataFragment.setSelectedGatewayName(selectedGatewayName);
                    currentDataFragment.setOnNameChangedListener(AddPlace.this);
                    currentDataFragment.setName(selectedName);
                    fragment = currentDataFragment;
                    break;
                case 3:
                    fragment = new AddPlaceNodesFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A recreated screen gets its restored pages from here without getItem, so they are
            // given their listeners here too.
            Object item = super.instantiateItem(container, position);
            // Only listeners and field references are renewed here, not the page values.
            if (position == 0) {
                ((AddPlaceTypeFragment) item).setOnSelectedTypeChangedListener(AddPlace.this);
            } else if (position == 1) {
                currentImageFragment = (AddPlaceImageFragment) item;
                currentImageFragment.setIImageChangedByUserListener(AddPlace.this);
                currentImageFragment.setISelectedImageChangedListener(AddPlace.this);
            } else if (position == 2) {
                currentDataFragment = (AddPlaceDataFragment) item;
                currentDataFragment.setOnNameChangedListener(AddPlace.this);
            }
            return item;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        /**
         * Titles used for the tab labels built in the layout listener.
         */
        @Override
        public CharSequence getPageTitle(int page) {
            String title = null;
            switch (page) {
                case 0:
                    title = getString(R.string.room_type);
                    break;
                case 1:
                    title = getString(R.string.image);
                    break;
                case 2:
                    title = getString(R.string.data);
                    break;
                case 3:
                    title = getString(R.string.complete);
                    break;
            }
            return title;
        }
    }
}
