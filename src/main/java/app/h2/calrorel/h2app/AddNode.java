/*
 * Hosts a wizard that creates a node on a gateway and may then assign it to a place, returning
 * RESULT_OK or RESULT_CANCELED to the caller. onCreate reads the gateway id and name, an optional
 * Place as JSON and an optional serial from the intent. It builds the CreateNodeWizard data
 * provider and the Wizard around it, and wires a tab strip the user cannot touch to the wizard
 * pager. updatePlaces loads the gateway's places in the background and feeds them to the data
 * provider, preselecting the place passed in or one returned with an AddPlace result id. When the
 * wizard completes, onCompleted runs an AssignNodeTask and then, if a place was chosen, a
 * ChangeNodeAssignmentTask before finishing; the refreshing flag keeps a second creation from
 * starting while one runs.
 */
package app.h2.calrorel.h2app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.h2.calrorel.h2app.controls.wizards.CreateNodeWizard;
import app.h2.calrorel.h2app.controls.wizards.Wizard;
import app.h2.calrorel.h2app.tasks.AssignNodeTask;
import app.h2.calrorel.h2app.tasks.ChangeNodeAssignmentTask;
import app.h2.calrorel.h2app.tasks.ITaskListener;
import app.h2.calrorel.h2app.tasks.LoadPlacesTask;

import com.google.gson.Gson;

import de.calrorel.h2.api.bos.Permission;
import de.calrorel.h2.api.bos.Place;
import de.calrorel.h2.commons.serialize.AppSerializationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both wizard callbacks: IWizardCompleted hands the finished NodeCreationResult to
 * onCompleted, and IWizardMessage routes wizard status text to showMessage.
 */
public class AddNode extends LoggedInBaseActivity
        implements Wizard.IWizardCompleted<CreateNodeWizard.NodeCreationResult>, Wizard.IWizardMessage {

    @Override
    protected void onCurrentPermissionsAvailable(List<Permission> list) {
    }

    private View messageContainer;
    private TextView statusMessage;

    private Wizard wizard;
    private View backBtn;
    private View wizardContainer;
    private TabLayout tabLayout;
    private ViewPager wizardPager;
    /**
     * Intent extra keys read in onCreate; gateway id and name are required, place holds a Place
     * serialized as JSON, and serial is optional.
     */
    public static final String PARAMETER_GATEWAY_ID = "GatewayId";
    public static final String PARAMETER_GATEWAY_NAME = "GatewayName";
    public static final String PARAMETER_PLACE = "Place";
    public static final String PARAMETER_SERIAL = "Serial";
    public static final int REQUEST_ADD_PLACE = 999;
    private String gatewayId;
    private String gatewayName;
    /**
     * Place to preselect for the new node; it comes from the intent, is replaced when a result
     * carries an AddPlace id, and after creation holds the place the user chose in the wizard.
     */
    private Place place;
    private ChangeNodeAssignmentTask assignTask;
    private AssignNodeTask createNodeTask;
    /**
     * Data provider of the wizard, holding the place list and the chosen place; it stays null only
     * when onCreate returns early.
     */
    private CreateNodeWizard createNodeDataProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_node);

        // Retrieve content resources
        wizardContainer = findViewById(R.id.add_node_wizard_container);
        backBtn = findViewById(R.id.add_node_back_btn);
        messageContainer = findViewById(R.id.add_node_message_container);
        statusMessage = (TextView) findViewById(R.id.add_node_status_txt);

        tabLayout = (TabLayout) findViewById(R.id.add_node_tabs);
        wizardPager = (ViewPager) findViewById(R.id.wizard_viewer_pager);

        // Used to turn the place extra back into a Place; a missing extra gives null from Gson, so
        // place stays null.
        Gson gson = AppSerializationHelper.createGson();

        // Get extra parameters
        try {
            gatewayId = getIntent().getStringExtra(PARAMETER_GATEWAY_ID);
            gatewayName = getIntent().getStringExtra(PARAMETER_GATEWAY_NAME);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            place = gson.fromJson(getIntent().getStringExtra(PARAMETER_PLACE), Place.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Gateway id and name are required; without either, the screen ends as cancelled before
        // any listener or task is set up.
        if (gatewayId == null || gatewayName == null) {
            cancel();
            return;
        }

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        setEnablePulltoRefresh(false);

        // Get the serial number if it is provided
        String serial = null;
        try {
            // The serial is optional and is passed to the data provider as null when absent.
            serial = getIntent().getStringExtra(PARAMETER_SERIAL);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // create data provider for node-creation-wizard
        createNodeDataProvider = new CreateNodeWizard(getBaseContext(), this, this.gatewayId, this.gatewayName, this.place, serial);

        // create node creation wizard with data provider for it
        wizard = new Wizard(
                wizardContainer,
                getBaseContext().getResources().getString(R.string.save_caps),
                createNodeDataProvider,
                this,
                this,
                getSupportFragmentManager(),
                this);

        // Highlight the text of the selected tab, dim the others
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Custom views are attached only by the layout listener below, so tabs without one
                // are skipped.
                if (tab.getCustomView() != null)
                    ((TextView)tab.getCustomView().findViewById(R.id.tab_place_detail_text))
                        .setTextColor(ContextCompat.getColor(AddNode.this, R.color.text_contrast_active));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null)
                    ((TextView)tab.getCustomView().findViewById(R.id.tab_place_detail_text))
                        .setTextColor(ContextCompat.getColor(AddNode.this, R.color.text_contrast_inactive));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // disable tab change by user
        tabLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the tab layout, so tabs change only when
                // the wizard moves the pager.
                return true;
            }
        });

        // Update the texts of the fragments when those are changed
        tabLayout.addOnLayoutChangeListener(
                new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Each tab without a custom view gets one inflated with the wizard page
                        // title; tabs that already have one are left alone, so later layout passes
                        // do not rebuild them. For example, after setupWithViewPager creates the
                        // tabs, the first pass labels each, and the selected tab also gets the
                        // active color.
                        for (int i = 0; i < tabLayout.getTabCount(); i++) {
                            TabLayout.Tab tab = tabLayout.getTabAt(i);
                            if (tab.getCustomView() == null) {
                                // get tab-custom-view
                                final View tabLayoutView = LayoutInflater.from(AddNode.this).inflate(R.layout.tab_place_detail, null);
                                // update its text with the page's title set in the wizard
                                ((TextView) tabLayoutView.findViewById(R.id.tab_place_detail_text))
                                        .setText(wizard.getAdapter().getPageTitle(i));

                                // set new custom view
                                tab.setCustomView(tabLayoutView);

                                // When view is selected it has to be changed the font color to it
                                if (tabLayout.getTabAt(i).isSelected())
                                    ((TextView)tab.getCustomView().findViewById(R.id.tab_place_detail_text))
                                            .setTextColor(ContextCompat.getColor(AddNode.this, R.color.text_contrast_active));
                            }
                        }
                    }
                });

        // attach tabs to corresponding ui-pager
        tabLayout.setupWithViewPager(wizardPager);

        // setOnTabSelectedListener keeps one listener set through it, so this one takes over from
        // the listener set earlier; as a ViewPagerOnTabSelectedListener, its super calls also move
        // the pager to the selected tab's page.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(wizardPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                if (tab.getCustomView() != null)
                    ((TextView)tab.getCustomView().findViewById(R.id.tab_place_detail_text))
                            .setTextColor(ContextCompat.getColor(AddNode.this, R.color.text_contrast_active));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                if (tab.getCustomView() != null)
                    ((TextView)tab.getCustomView().findViewById(R.id.tab_place_detail_text))
                            .setTextColor(ContextCompat.getColor(AddNode.this, R.color.text_contrast_inactive));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }
        });

        // disable click for all tabs
        LinearLayout tabStrip= (LinearLayout) tabLayout.getChildAt(0);
        // The TabLayout's first child is the strip holding one view per tab; consuming touches on
        // each one blocks taps on single tabs as well as on the whole layout.
        for (int i = 0; i < tabStrip.getChildCount(); i++){
            tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        // get places of gateway for setting corresponding places to new node
        updatePlaces();
    }

    /**
     * Ends the screen with RESULT_CANCELED and no data intent.
     */
    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }


    /**
     * Starts a LoadPlacesTask for the gateway with the refresh indicator on. The indicator is
     * cleared on the UI thread whatever the outcome, and on failure the place list is left as it
     * was. On success the list goes to the data provider first and only then is place selected, so
     * setPlace runs against the new list.
     */
    private void updatePlaces() {
        setRefreshing(true);
        new LoadPlacesTask(getCloudConnection(), gatewayId, new ITaskListener<List<Place>>() {
            @Override
            public void notifyDone(Boolean success, String statusMessage, final List<Place> taskResult) {
                AddNode.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(false);
                    }
                });
                if (success) {
                    // The provider is null only when onCreate ended early; the loaded places are
                    // then dropped.
                    if (createNodeDataProvider != null) {
                        createNodeDataProvider.updatePlaces(taskResult);

                        // if activity was started for specific place for this node -> set place to new node
                        if (place != null) {
                            createNodeDataProvider.setPlace(place.getId());
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A result without a data intent is ignored entirely, including the call to super.
        if (intent != null) {

            // The reload runs asynchronously, so the setPlace call below happens before the new
            // place list arrives. The reload selects the new place itself.
            if (resultCode == RESULT_OK) {
                // update places if new place was saved
                if (intent.hasExtra(AddPlace.PARAMETER_RESULT_ID))
                    place = new Place(intent.getStringExtra(AddPlace.PARAMETER_RESULT_ID), null, null, null);
                // The place list is reloaded on any OK result, even one without a new place id.
                updatePlaces();
            }

            // This runs for any result code whose intent carries a place id, not only RESULT_OK.
            if (intent.hasExtra(AddPlace.PARAMETER_RESULT_ID)) {
                // set new place to node which was created
                createNodeDataProvider.setPlace(intent.getStringExtra(AddPlace.PARAMETER_RESULT_ID));
            }

            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Has the same effect as cancel: it finishes with RESULT_CANCELED instead of stepping back
     * through the wizard pages.
     */
    @Override
    public void onBackPressed() {
        // cancel wizard
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Creates the node and then assigns it to a place. While a task is running, isRefreshing is
     * true and a second completion is ignored. The create task runs on the thread pool; its
     * listener clears the indicator on the UI thread, shows the status message on failure, and on
     * success reads the place the user picked from the data provider.
     */
    @Override
    public void onCompleted(final CreateNodeWizard.NodeCreationResult result) {
        if (!isRefreshing()) {
            setRefreshing(true);
            createNodeTask =
                    new AssignNodeTask(getCloudConnection(), result.getNode(), gatewayId, result.getRules(), new ITaskListener<String>() {
                        @Override
                        public void notifyDone(Boolean success, String statusMessage, String taskResult) {
                            AddNode.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setRefreshing(false);
                                }
                            });
                            if (!success) {
                                showMessage(statusMessage);
                            } else {
                                // get place selected by user
                                place = createNodeDataProvider.getPlace();

                                /*
                                    If a place is selected, do an assignment-task to change node to this place
                                */
                                if (place != null) {
                                    // The create task's string result goes into
                                    // NodePlaceAssignment together with the gateway and place ids;
                                    // the list holds just this one assignment.
                                    List<ChangeNodeAssignmentTask.NodePlaceAssignment> l = new ArrayList<ChangeNodeAssignmentTask.NodePlaceAssignment>();
                                    l.add(new ChangeNodeAssignmentTask.NodePlaceAssignment(gatewayId, place.getId(), taskResult));
                                    assignTask = new ChangeNodeAssignmentTask(getCloudConnection(), l, null,
                                            new ITaskListener<Void>() {
                                                @Override
                                                public void notifyDone(Boolean success, String statusMessage, Void taskResult) {
                                                    // Finishes with RESULT_OK whatever success the
                                                    // assignment reports, because the node has already
                                                    // been created at this point.
                                                    finishWithResult();
                                                }
                                            });
                                    assignTask.start();
                                } else {
                                    // nothing to do, just return to calling activity
                                    finishWithResult();
                                }
                            }
                        }
                    });
            createNodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void showMessage(String message) {
        // A null or empty message hides the message box and any other text shows it; for example,
        // showMessage("") clears an earlier error.
        messageContainer.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
        statusMessage.setText(message);
    }

    /**
     * Returns RESULT_OK with an empty intent, so the caller receives no id for the new node.
     */
    private void finishWithResult() {
        Intent i = new Intent();
        setResult(RESULT_OK, i);
        finish();
    }
}
