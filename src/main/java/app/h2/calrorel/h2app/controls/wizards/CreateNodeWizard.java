/*
 * Supplies the five steps of the node creation wizard (serial, type, place, name, alarms) and
 * holds the data gathered across them. The serial step reports serial and type through
 * onSerialChanged, which stores them, pushes the type into later steps already created and asks
 * the wizard to advance. The place step's callback stores the place and updates the name step.
 * Each change notifies the listener so the wizard can refresh its buttons, while canGoNext gates
 * steps on these fields. getResult builds a Node from serial, entered name and type, plus the
 * alarm rules.
 */
package app.h2.calrorel.h2app.controls.wizards;

import android.content.Context;
import android.support.v4.app.Fragment;

import app.h2.calrorel.h2app.R;
import app.h2.calrorel.h2app.cloud.integration.CloudConnection;
import app.h2.calrorel.h2app.controls.IRefreshable;
import app.h2.calrorel.h2app.controls.wizards.interfaces.ISerialChangedListener;
import app.h2.calrorel.h2app.fragments.WizardStepNodeAlarms;
import app.h2.calrorel.h2app.fragments.WizardStepNodeName;
import app.h2.calrorel.h2app.fragments.WizardStepNodePlace;
import app.h2.calrorel.h2app.fragments.WizardStepNodeSerial;
import app.h2.calrorel.h2app.fragments.WizardStepNodeType;

import de.calrorel.h2.api.bos.Node;
import de.calrorel.h2.api.bos.NodeType;
import de.calrorel.h2.api.bos.Place;
import de.calrorel.h2.api.bos.Rule;

import java.util.List;

public class CreateNodeWizard implements IWizardDataProvider<CreateNodeWizard.NodeCreationResult>, ISerialChangedListener {
    private String gatewayId;
    private String gatewayName;

    private WizardStepNodeName nodeNameStep;
    private WizardStepNodePlace nodePlaceStep;
    private WizardStepNodeType nodeTypeStep;
    private WizardStepNodeAlarms alarmsStep;
    private WizardStepNodeSerial serialStep;

    private Place place;
    private String selectedPlaceId;
    private String serial;
    private NodeType nodeType;
    private Context context;
    private IRefreshable refreshable;
    private CloudConnection cloudConnection;

    private IWizardStepStateChanged listener;
    private IWizardStepChangeRequestSubject changeRequestListener;

    /**
     * Place may be null; when given it is the initial selection for the place step and satisfies
     * the check at position 2.
     */
    public CreateNodeWizard(Context context, IRefreshable refreshable, String gatewayId, String gatewayName, Place place, String serial) {
        this.gatewayId = gatewayId;
        this.gatewayName = gatewayName;
        this.place = place;
        this.context = context;
        this.refreshable = refreshable;
        this.serial = serial;
        if (this.place != null) {
            selectedPlaceId = place.getId();
        }
    }

    @Override
    public IWizardStepStateChanged getListener() {
        return listener;
    }

    @Override
    public void setListener(IWizardStepStateChanged listener) {
        this.listener = listener;
    }

    @Override
    public void setChangeRequestListener(IWizardStepChangeRequestSubject listener) {
        changeRequestListener = listener;
    }

    @Override
    public NodeCreationResult getResult() {
        // Needs the name and alarms steps to exist, which holds when getItem has run for positions
        // 3 and 4; Wizard's offscreen limit makes the pager create every page.
        return new CreateNodeWizard.NodeCreationResult(new Node(serial, nodeNameStep.getName(), nodeType), alarmsStep.getRules());
    }

    @Override
    public String getName(int position) {
        String result;

        // Positions 0 to 4 map to step titles; any other position gets the "complete" text.
        switch (position) {
            case 0:
                result = context.getResources().getString(R.string.serial);
                break;
            case 1:
                result = context.getResources().getString(R.string.node_type);
                break;
            case 2:
                result = context.getResources().getString(R.string.place);
                break;
            case 3:
                result = context.getResources().getString(R.string.name);
                break;
            case 4:
                result = context.getResources().getString(R.string.alarms);
                break;
            default:
                result = context.getResources().getString(R.string.complete);
        }

        return result;
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem, which returns null for any other position.
        return 5;
    }

    @Override
    public Fragment getItem(final int position) {
        Fragment fragment = null;

        switch (position) {
            case 0:
                // The serial step is created once and reused; every other step is rebuilt on each
                // call, so its field points to the latest instance.
                if (serialStep == null) {
                    serialStep = WizardStepNodeSerial.newInstance(serial, this, refreshable);
                }
                fragment = serialStep;
                break;
            case 1:
                nodeTypeStep = WizardStepNodeType.newInstance();
                // Preloads the current type, which is null until the serial step reports one.
                nodeTypeStep.updateType(nodeType);
                fragment = nodeTypeStep;
                break;
            case 2:
                nodePlaceStep = WizardStepNodePlace.newInstance(place, gatewayId, gatewayName, new WizardStepNodePlace.IPlaceChangedListener() {
                    @Override
                    public void onPlaceChanged(Place p) {
                        place = p;

                        if (listener != null) {
                            // Lets the wizard re-check canGoNext, which at position 2 depends on
                            // place.
                            listener.wizardStepStateChanged();
                        }

                        if (nodeNameStep != null) {
                            nodeNameStep.setPlaceName(p.getName());
                        }
                    }
                });
                fragment = nodePlaceStep;
                break;
            case 3:
                nodeNameStep = WizardStepNodeName.newInstance();
                nodeNameStep.setGatewayName(gatewayName);
                if (place != null) {
                    nodeNameStep.setPlaceName(place.getNameFormatted());
                }
                // Forwards the name step's change notices to the wizard so the finish check on the
                // name is re-run.
                nodeNameStep.setListener(new IWizardStepStateChanged() {
                    @Override
                    public void wizardStepStateChanged() {
                        if (listener != null) {
                            listener.wizardStepStateChanged();
                        }
                    }
                });
                nodeNameStep.updateType(nodeType);
                fragment = nodeNameStep;
                break;
            case 4:
                // The alarms step gets the type at creation and through the setter.
                alarmsStep = WizardStepNodeAlarms.newInstance(nodeType);
                alarmsStep.setNodeType(nodeType);
                fragment = alarmsStep;
                break;
        }

        return fragment;
    }

    public NodeType getNodeType() {
        return nodeType;
    }

    @Override
    public boolean canGoNext(int currentPosition) {
        boolean result = true;

        // Position 0 needs both serial and type, position 2 a place, and position 4 a non-empty
        // name from the name step (for example "" gives false); positions 1 and 3 always pass.
        switch (currentPosition) {
            case 0:
                result = (serial != null && nodeType != null);
                break;
            case 2:
                result = (place != null);
                break;
            case 4:
                result = (nodeNameStep.getName() != null && nodeNameStep.getName().length() > 0);
                break;
        }

        return result;
    }

    @Override
    public boolean canGoPrevious(int currentPosition) {
        return true;
    }

    @Override
    public void onSerialChanged(String serial, NodeType n) {
        this.serial = serial;
        this.nodeType = n;

        if (listener != null) {
            listener.wizardStepStateChanged();
        }

        if (nodeTypeStep != null) {
            nodeTypeStep.updateType(n);
        }
        if (nodeNameStep != null) {
            nodeNameStep.updateType(n);
        }
        if (alarmsStep != null) {
            alarmsStep.setNodeType(n);
        }

        if (serial != null) {
            changeRequestListener.moveNext();
        }
    }

    public Place getPlace() {
        return place;
    }

    /**
     * Ignored until the place step has been created.
     */
    public void setPlace(String placeId) {
        if (nodePlaceStep != null) {
            nodePlaceStep.setSelectedPlaceId(placeId);
        }
    }

    /**
     * Ignored until the place step has been created.
     */
    public void updatePlaces(List<Place> places) {
        if (nodePlaceStep != null) {
            nodePlaceStep.setPlaces(places);
        }
    }

    /**
     * Pairs the built node with the rules from the alarms step; getResult creates one per call.
     */
    public class NodeCreationResult {
        private Node node;
        private List<Rule> rules;

        public NodeCreationResult(Node node, List<Rule> rules) {
            this.node = node;
            this.rules = rules;
        }

        public Node getNode() {
            return node;
        }

        public void setNode(Node node) {
            this.node = node;
        }

        public List<Rule> getRules() {
            return rules;
        }

        public void setRules(List<Rule> rules) {
            this.rules = rules;
        }
    }

    /**
     * Called when step data changes in a way that may change whether navigation is allowed.
     */
    public interface IWizardStepStateChanged {
        void wizardStepStateChanged();
    }

    /**
     * Lets the data provider ask the wizard to change pages, as onSerialChanged does after a
     * serial arrives.
     */
    public interface IWizardStepChangeRequestSubject {
        void moveNext();
        void movePrevious();
    }
}
