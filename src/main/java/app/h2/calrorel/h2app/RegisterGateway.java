/*
 * Runs a two-page wizard that registers a gateway with the cloud service and then brings its nodes
 * onto it. Page 0 collects the serial and the name. The Next button validates them and runs
 * CheckSerialTask, whose gateway and node information is stored and handed to the second page. On
 * the last page the same button runs RegisterGatewayTask; on success the user is sent to AddPlace
 * when any node can be taken. AddPlace's result comes back through onActivityResult, which assigns
 * each usable node, optionally moves it into the new place, and navigates once every node has been
 * counted. Any other activity result is read as a scanned QR serial.
 */
package app.h2.calrorel.h2app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.h2.calrorel.h2app.fragments.RegisterGatewayCompleteStep;
import app.h2.calrorel.h2app.fragments.RegisterGatewayDataWizardStep;
import app.h2.calrorel.h2app.fragments.WizardRegisterGatewayNodeStep;
import app.h2.calrorel.h2app.tasks.AssignNodeTask;
import app.h2.calrorel.h2app.tasks.ChangeNodeAssignmentTask;
import app.h2.calrorel.h2app.tasks.CheckSerialTask;
import app.h2.calrorel.h2app.tasks.ITaskListener;
import app.h2.calrorel.h2app.tasks.RegisterGatewayTask;
import app.h2.calrorel.h2app.tasks.UpdateNodeTask;
import app.h2.calrorel.h2app.utility.BosHelper;

import de.calrorel.h2.api.bos.Permission;

import java.util.ArrayList;
import java.util.List;

public class RegisterGateway extends LoggedInBaseActivity implements RegisterGatewayDataWizardStep.IRegisterGatewayDataListener
{



    private List<Pair<String, Integer>> nodes;
    private RegisterGatewayDataWizardStep dataStep;
    private WizardRegisterGatewayNodeStep nodesStep;
    private RegisterGatewayCompleteStep completeStep;


    private TabLayout tabs;
    private ViewPager mViewPager;
    private TextView statusTxt;
    private ImageView backButton;
    private GatewayWizardAdapter sectionsPagerAdapter;

    private View previousBtn;
    private TextView nextBtnLabel;
    private View nextBtn;
    private Button registerGatewayBtn;

    private RegisterGatewayTask registerTask;

    /**
     * Filled only by a successful serial check; registration, the AddPlace extras, node assignment
     * and navigation all dereference it, so they depend on that check having succeeded first.
     */
    private CheckSerialTask.GatewayInformation gatewayInformation;

    private List<String> addedNodeIds = new ArrayList<>();
    /**
     * Id of the place AddPlace created, or null when it returned without success; this decides
     * whether assigned nodes are also moved into a place and which screen follows.
     */
    private String placeId;
    /**
     * Request code for AddPlace; any other request code reaching onActivityResult is handled as a
     * QR scan result.
     */
    public static final int REQUEST_CODE_FAMILY = 123;
    /**
     * Counts finished node tasks, and the nodes left out, in onActivityResult. Navigation fires
     * when it equals the node count, so a node that failed keeps the screen.
     */
    private int nodesAdded = 0;
    /**
     * Hidden whenever the status text is empty, see updateStatus.
     */
    private View messageContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_gateway);

        nodes = new ArrayList<Pair<String, Integer>>();

        tabs = (TabLayout) findViewById(R.id.register_gateway_tabs);
        // Create the adapter that will return a fragment for each wizard step.
        sectionsPagerAdapter = new GatewayWizardAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.register_gateway_viewer_pager);
        // With only two pages, a limit of 5 keeps both step fragments alive, so dataStep and
        // completeStep stay attached while the user moves between them.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(sectionsPagerAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                // Every scroll, including the programmatic ones from the buttons, clears the
                // status message.
                updateStatus("");
            }

            @Override
            public void onPageSelected(int position)
            {
                updateStatus("");
                // The previous button is dimmed on page 0, where it does nothing; on the last page
                // (index 1) the Next label becomes the register label.
                previousBtn.setAlpha(position == 0 ? 0.2f : 1f);
                nextBtnLabel.setText(position == sectionsPagerAdapter.getCount() - 1 ? getBaseContext().getResources().getString(R.string.register_caps) : getBaseContext().getResources().getString(R.string.next));
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
        // Swiping is disabled; pages change only through the buttons.
        mViewPager.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });

        messageContainer = findViewById(R.id.register_gateway_message_container);
        statusTxt = (TextView) findViewById(R.id.register_gateway_status_txt);
        backButton = (ImageView) findViewById(R.id.register_gateway_back_btn);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        previousBtn = findViewById(R.id.register_gateway_previous);
        previousBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mViewPager.getCurrentItem() != 0)
                {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
                }
            }
        });

        nextBtnLabel = (TextView) findViewById(R.id.register_gateway_next_label);
        nextBtn = findViewById(R.id.register_gateway_next);
        nextBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // On page 0 this starts the asynchronous serial check, which advances the page
                // itself when it succeeds; the index read just after is still 0, so the
                // registration branch cannot run on the same click.
                if (canMoveNext())
                {
                    if (mViewPager.getCurrentItem() == 0)
                    {
                        serialProvided();
                    }
                    if (mViewPager.getCurrentItem() == sectionsPagerAdapter.getCount() - 1)
                    {
                        updateStatus("");
                        if (checkRegister())
                        {
                            setRefreshing(true);
                            // Registers under the gateway id returned by the serial check, not the
                            // typed text, with the name currently in the data step.
                            registerTask = new RegisterGatewayTask(getCloudConnection(), gatewayInformation.getGateway().getGatewayId(), dataStep.getGatewayName(),
                                    new ITaskListener<Void>()
                                    {
                                        @Override
                                        public void notifyDone(final Boolean success, final String message, Void result)
                                        {
                                            // Views and dialogs are only touched from the UI
                                            // thread, so the task's result is handled through
                                            // runOnUiThread.
                                            runOnUiThread(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    setRefreshing(false);

                                                    if (!success)
                                                    {
                                                        updateStatus(message);
                                                    } else
                                                    {
                                                        // The caller is told a gateway was added as soon as
                                                        // registration succeeds, before any node work.
                                                        setResult(RESULT_OK, new Intent().putExtra(PARAMETER_ACTION, PARAMETER_VALUE_ACTION_ADDED));
                                                        // Nodes the serial check has no node for, or that
                                                        // are not free, each get their own error dialog and
                                                        // are counted as not assignable.
                                                        int notAssignedCount = 0;
                                                        for (CheckSerialTask.NodeInformation ni : gatewayInformation.getNodeInformation())
                                                        {
                                                            if (ni.getNode() == null)
                                                            {
                                                                showError(String.format(getResources().getString(R.string.gw_node_not_found), ni.getId()));
                                                                notAssignedCount++;
                                                            } else if (!ni.isFree())
                                                            {
                                                                showError(String.format(getResources().getString(R.string.node_already_registered), ni.getId()));
                                                                notAssignedCount++;
                                                            }
                                                        }
                                                        // With no nodes, or none that can be assigned,
                                                        // onActivityResult would start no task, so no
                                                        // callback would ever navigate; the place step is
                                                        // skipped. Example: 3 nodes, one missing and one
                                                        // taken, gives 2 of 3, so AddPlace opens for the
                                                        // remaining one.
                                                        if (gatewayInformation.getNodeInformation().size() == 0 || notAssignedCount == gatewayInformation.getNodeInformation().size())
                                                        {
                                                            gotoPlaceOverview();
                                                        } else
                                                        {
                                                            addPlace();
                                                        }
                                                    }
                                                }
                                            });

                                        }
                                    });
                            registerTask.start();
                        }
                    }
                }
            }
        });

        // Runs on every layout pass but only builds a custom view for tabs that lack one, titled
        // from the adapter. A tab already selected gets the active colour here, since
        // onTabSelected below only recolours tabs that already have a custom view.
        tabs.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                for (int i = 0; i < tabs.getTabCount(); i++)
                {
                    TabLayout.Tab tab = tabs.getTabAt(i);
                    if (tab.getCustomView() == null)
                    {
                        View tabView = LayoutInflater.from(RegisterGateway.this).inflate(R.layout.tab_place_detail, null);
                        TextView text = (TextView) tabView.findViewById(R.id.tab_place_detail_text);
                        text.setText(sectionsPagerAdapter.getPageTitle(i));
                        tab.setCustomView(tabView);
                        if (tabs.getTabAt(i).isSelected())
                        {
                            ((TextView) tab.getCustomView().findViewById(R.id.tab_place_detail_text)).setTextColor(ContextCompat.getColor(RegisterGateway.this, R.color.text_contrast_active));
                        }
                    }
                }

            }
        });

        // setupWithViewPager creates the tabs from the adapter's count and titles; their custom
        // views are added later by the layout listener.
        tabs.setupWithViewPager(mViewPager);
        tabs.setFocusable(false);
        // The base listener still switches the pager page on selection; the overrides only
        // recolour the tab text.
        tabs.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager)
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                super.onTabSelected(tab);
                if (tab.getCustomView() != null)
                {
                    ((TextView) tab.getCustomView().findViewById(R.id.tab_place_detail_text)).setTextColor(ContextCompat.getColor(RegisterGateway.this, R.color.text_contrast_active));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
                super.onTabUnselected(tab);
                if (tab.getCustomView() != null)
                {
                    ((TextView) tab.getCustomView().findViewById(R.id.tab_place_detail_text)).setTextColor(ContextCompat.getColor(RegisterGateway.this, R.color.text_contrast_inactive));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
                super.onTabReselected(tab);
            }
        });

        // Together with the listeners on each tab view below, touches on the tabs are consumed, so
        // the tabs only show progress and never change the page.
        tabs.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });


        setEnablePulltoRefresh(false);

        // Sets the initial Next alpha; while dataStep is not created yet canMoveNext returns false
        // and the button starts dimmed.
        updateCanMoveNext();

        // Takes the tab strip as the TabLayout's first child and blocks touches on each tab view
        // in it; only tabs present at this point get the listener.
        LinearLayout tabStrip = ((LinearLayout) tabs.getChildAt(0));
        for (int i = 0; i < tabStrip.getChildCount(); i++)
        {
            tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    return true;
                }
            });
        }

    }

    /**
     * Validates the fields, then asks CheckSerialTask about the typed serial. On success the
     * result is stored, passed to the complete step if it already exists (otherwise getItem passes
     * it when building the page), and the pager moves one page on; on failure the task's message
     * is shown in a dialog. Called by the Next button on page 0 and after a QR scan.
     */
    private void serialProvided()
    {
        updateStatus("");
        if (checkRegister())
        {
            setRefreshing(true);
            new CheckSerialTask(getCloudConnection(), getBaseContext(), dataStep.getGatewayId(), new ITaskListener<CheckSerialTask.GatewayInformation>()
            {
                @Override
                public void notifyDone(final Boolean success, final String message, final CheckSerialTask.GatewayInformation result)
                {
                    RegisterGateway.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setRefreshing(false);
                            if (success)
                            {
                                gatewayInformation = result;
                                if (completeStep != null)
                                    completeStep.setGatewayInformation(gatewayInformation);
                                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                            } else
                            {
                                showError(message);
                            }
                        }
                    });


                }
            }).

                    start();
        }
    }

    /**
     * Opens AddPlace for a result with the gateway's name and id; the reply arrives in
     * onActivityResult under REQUEST_CODE_FAMILY.
     */
    private void addPlace()
    {
        Intent i = new Intent(this, AddPlace.class);
        i.putExtra("ParamTargetGatewayName", dataStep.getGatewayName());
        i.putExtra("ParamTargetGatewayId", gatewayInformation.getGateway().getGatewayId());
        startActivityForResult(i, REQUEST_CODE_FAMILY);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing PlaceDetail in the task
     * instead of stacking another one.
     */
    private void gotoPlace()
    {
        Intent i = new Intent(this, PlaceDetail.class);
        i.putExtra("PlaceId", placeId);
        i.putExtra("GatewayId", gatewayInformation.getGateway().getGatewayId());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Returns to the place overview for this gateway, clearing the activities above it in the same
     * way.
     */
    private void gotoPlaceOverview()
    {
        Intent i = new Intent(this, PlaceOverview.class);
        String id = gatewayInformation.getGateway().getGatewayId();
        i.putExtra("Gateway_Id", id);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_CODE_FAMILY)
        {
            // Progress stays on while the node tasks run; only a failed assignment below turns it
            // off, the other paths leave the screen.
            setRefreshing(true);

            // When AddPlace returns without success, placeId is null and nodes are still assigned
            // to the gateway, just not moved into a place.
            if (resultCode == RESULT_OK)
            {
                placeId = data.getStringExtra("ResultId");
            } else
            {
                placeId = null;
            }

            // addPlace is only reached with at least one usable node, so the counter below can
            // reach the node count. The nodes the user was told cannot be assigned stay where they
            // are and count as done before any task starts.
            for (CheckSerialTask.NodeInformation i : gatewayInformation.getNodeInformation())
            {
                if (i.getNode() == null || !i.isFree())
                    nodesAdded++;
            }
            for (final CheckSerialTask.NodeInformation i : gatewayInformation.getNodeInformation())
            {
                if (i.getNode() == null || !i.isFree())
                    continue;
                // AssignNodeTask renames the node to its name, so a node without one gets its type's.
                if (i.getNode().getName() == null)
                    i.getNode().setName(BosHelper.getFriendlyName(i.getNode().getNodeType(), getApplicationContext()));
                final AssignNodeTask createNodeTask = new AssignNodeTask(getCloudConnection(), i.getNode(), gatewayInformation.getGateway().getGatewayId(), null, new ITaskListener<String>()
                {
                    @Override
                    public void notifyDone(Boolean success, final String message, String result)
                    {
                        if (!success)
                        {
                            // The node did not come onto the gateway, so it goes into no place. It
                            // is not counted, so the screen stays and tells the user.
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    setRefreshing(false);
                                    showError(message);
                                }
                            });
                        } else if (placeId != null)
                        {
                            // With a place, the node's name is replaced by its type's friendly
                            // name and saved by a separate UpdateNodeTask whose outcome is not
                            // awaited.
                            if (i.getNode() != null && i.getNode().getNodeType() != null)
                            {
                                i.getNode().setName(BosHelper.getFriendlyName(i.getNode().getNodeType(), getApplicationContext()));
                                UpdateNodeTask unt = new UpdateNodeTask(getCloudConnection(), i.getNode(), null, null);
                                unt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            }
                            // Moves just this node into the created place, using the string the
                            // assign task returned.
                            List<ChangeNodeAssignmentTask.NodePlaceAssignment> assignments = new ArrayList<ChangeNodeAssignmentTask.NodePlaceAssignment>();
                            assignments.add(new ChangeNodeAssignmentTask.NodePlaceAssignment(gatewayInformation.getGateway().getGatewayId(), placeId, result));
                            ChangeNodeAssignmentTask changeNodeAssignmentTask = new ChangeNodeAssignmentTask(getCloudConnection(), assignments, null, new ITaskListener<Void>()
                            {
                                @Override
                                public void notifyDone(Boolean success, String message, Void result)
                                {
                                    // Counted whether the place move succeeded or not, so a failed
                                    // move still lets the screen advance. Example: 3 nodes with 1
                                    // unusable start the counter at 1; the two callbacks raise it
                                    // to 3, and the last one opens the place.
                                    nodesAdded++;
                                    if (nodesAdded == gatewayInformation.getNodeInformation().size())
                                    {
                                        runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                gotoPlace();
                                            }
                                        });
                                    }
                                }
                            });
                            changeNodeAssignmentTask.start();
                        } else
                        {
                            // Without a place a node is done once assigned, and the last one
                            // counted opens the place overview.
                            nodesAdded++;
                            if (nodesAdded == gatewayInformation.getNodeInformation().size())
                            {
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        gotoPlaceOverview();
                                    }
                                });
                            }
                        }

                    }
                });
                // Each usable node gets its own task on the shared thread pool, so they can run at
                // once and finish in any order; navigation waits on the counter, not on a
                // particular node.
                createNodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }


        } else
        {
            // A null intent, or any exception while taking over the scanned code, lands in the
            // catch and shows the QR error dialog.
            try
            {
                String qr = data.getStringExtra("QR_Code");
                // The scanned text replaces the serial field and the check runs at once with the
                // same validation as Next, so a 20-character code with an empty name still stops
                // at the name message.
                dataStep.setGatewayId(qr);
                serialProvided();
            } catch (Exception e)
            {
                new AlertDialog.Builder(RegisterGateway.this)
                        .setTitle(getBaseContext().getResources().getString(R.string.qr_error_title))
                        .setMessage(getBaseContext().getResources().getString(R.string.qr_error_text))
                        .setIcon(R.drawable.ic_error)
                        .setPositiveButton("OK", null)
                        .show();
                e.printStackTrace();

            }
            // Only results other than AddPlace's are passed on to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Each failing check overwrites the message, so the last one wins: serial format over missing
     * serial over missing name. An empty serial passes the format check (0 % 20 is 0) and reports
     * the missing serial; 25 characters give 25 % 20 = 5 and report it incorrect, while 20 or 40
     * pass. A message goes to the status line and false is returned.
     */
    private boolean checkRegister()
    {
        String message = null;

        if (dataStep.getGatewayName().length() == 0)
        {
            message = getBaseContext().getResources().getString(R.string.name_required);
        }

        if (dataStep.getGatewayId().length() == 0)
        {
            message = getBaseContext().getResources().getString(R.string.serial_missing);
        }

        if (dataStep.getGatewayId().length() % 20 != 0)
        {
            message = getBaseContext().getResources().getString(R.string.serial_incorrect);
        }


        if (message != null)
        {
            updateStatus(message);
            return false;
        }

        return true;
    }

    /**
     * Null or empty hides the message container; the text is set either way, so passing an empty
     * string clears it.
     */
    private void updateStatus(String message)
    {
        messageContainer.setVisibility(message == null || message.length() <= 0 ? View.GONE : View.VISIBLE);
        statusTxt.setText(message);
    }

    @Override
    protected void onCurrentPermissionsAvailable(List<Permission> permissions)
    {

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // The serial check's result is not kept, so a recreated wizard starts again on page 0,
        // whose fields keep their text.
        mViewPager.setCurrentItem(0, false);
    }

    public void updateCanMoveNext()
    {
        boolean allowMoveNext = canMoveNext();
        nextBtn.setAlpha(allowMoveNext ? 1f : 0.2f);
    }

    /**
     * Only page 0 has a condition: serial and name must both be non-null and non-empty, and false
     * is returned while the data step does not exist. The length rule is checked later in
     * checkRegister.
     */
    public boolean canMoveNext()
    {
        switch (mViewPager.getCurrentItem())
        {
            case 0:
                return dataStep != null && dataStep.getGatewayId() != null && dataStep.getGatewayId().length() != 0
                        && dataStep.getGatewayName() != null && dataStep.getGatewayName().length() != 0;
            default:
                return true;
        }
    }

    /**
     * Called by the data step when its fields change, to refresh the Next button.
     */
    @Override
    public void onCanMoveNextChanged()
    {
        updateCanMoveNext();
    }

    /**
     * Lets the data step ask for the pager adapter to be refreshed.
     */
    @Override
    public void onNotifyDatasetChanged()
    {
        sectionsPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the message in the screen's error dialog.
     */
    private void showError(String message)
    {
        new AlertDialog.Builder(RegisterGateway.this)
                .setTitle(getBaseContext().getResources().getString(R.string.error_occured))
                .setMessage(message)
                .setIcon(R.drawable.ic_error)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Supplies the two wizard pages and keeps the activity's dataStep and completeStep pointing at
     * the live fragments.
     */
    public class GatewayWizardAdapter extends FragmentPagerAdapter
    {

        public GatewayWizardAdapter(FragmentManager fm)
        {
            super(fm);
        }

        /**
         * Creating a page also records it in the activity's field. Page 1 is given
         * gatewayInformation here when the serial check finished first; otherwise serialProvided
         * passes it later. Positions other than 0 and 1 return null.
         */
        @Override
        public Fragment getItem(int position)
        {
            // getItem is called to instantiate the fragment for the given page.
            switch (position)
            {
                case 0:
                    dataStep = new RegisterGatewayDataWizardStep();
                    dataStep.setListener(RegisterGateway.this);
                    return dataStep;
                case 1:
                    completeStep = new RegisterGatewayCompleteStep();
                    if (gatewayInformation != null)
                        completeStep.setGatewayInformation(gatewayInformation);
                    return completeStep;
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // A recreated screen gets its restored pages from here without getItem, so the steps
            // are taken from here too.
            Object item = super.instantiateItem(container, position);
            if (position == 0)
            {
                dataStep = (RegisterGatewayDataWizardStep) item;
                dataStep.setListener(RegisterGateway.this);
            } else
            {
                // Every position other than 0 is taken as the complete step, which holds while
                // getCount is 2.
                completeStep = (RegisterGatewayCompleteStep) item;
            }
            return item;
        }

        @Override
        public int getCount()
        {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            switch (position)
            {
                case 0:
                    return getBaseContext().getResources().getString(R.string.data);
                case 1:
                    return getBaseContext().getResources().getString(R.string.register);
                case 2:
                    return getBaseContext().getResources().getString(R.string.nodes);
            }
            return null;
        }
    }
}
