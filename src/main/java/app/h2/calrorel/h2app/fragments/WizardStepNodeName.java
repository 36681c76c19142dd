/*
 * Name step of the node wizard: it shows the gateway and place names and a name field prefilled
 * with a friendly name for the node type. Each programmatic write goes through update() with the
 * update flag raised, so the watcher can tell it from typing. The first real edit sets
 * changedByUser, stops later prefills and notifies the listener. Setters may run before
 * onCreateView, because update() skips views that do not exist yet.
 */
package app.h2.calrorel.h2app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.h2.calrorel.h2app.R;
import app.h2.calrorel.h2app.controls.wizards.CreateNodeWizard;
import app.h2.calrorel.h2app.utility.BosHelper;

import de.calrorel.h2.api.bos.NodeType;

public class WizardStepNodeName extends Fragment {

    private EditText nameEdit;
    private NodeType type;
    private CreateNodeWizard.IWizardStepStateChanged listener;

    private TextView gatewayNameTxt;
    private String gatewayName;
    private TextView placeNameTxt;
    private String placeName;
    /**
     * `update` marks text set by code so the watcher ignores it. `changedByUser` becomes true on
     * the first edit by the user, and after that neither updateType nor update overwrites the name.
     */
    private boolean update, changedByUser;


    public static WizardStepNodeName newInstance() {
        WizardStepNodeName result = new WizardStepNodeName();

        return result;
    }

    public void setListener(CreateNodeWizard.IWizardStepStateChanged listener) {
        this.listener = listener;
    }

    /**
     * The flag is raised first, so the setText inside update() is not counted as a user edit. Once
     * the user has typed, only the stored type changes.
     */
    public void updateType(NodeType type) {
        update = true;

        this.type = type;
        if (!changedByUser) {
            update();
        }
        update = false;
    }

    /**
     * If this is called without the update flag raised, the prefill reaches the watcher as a user
     * edit and sets changedByUser.
     */
    public void update() {

        if (gatewayNameTxt != null) {
            gatewayNameTxt.setText(gatewayName);
        }

        if (placeNameTxt != null) {
            placeNameTxt.setText(placeName);
        }


        // Replaces the current text unless the user typed it. Without a type the field is cleared.
        if (nameEdit != null && !changedByUser) {
            if (type == null) {
                nameEdit.setText("");
            } else {
                nameEdit.setText(BosHelper.getFriendlyName(type, getContext()));
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.control_wizard_step_node_name, container, false);

        gatewayNameTxt = (TextView) view.findViewById(R.id.add_node_gateway_name);
        placeNameTxt = (TextView) view.findViewById(R.id.add_node_place_name);

        nameEdit = (EditText) view.findViewById(R.id.wizard_step_node_name_edit);
        // onTextChanged runs synchronously inside setText, which is why raising the flag around a
        // programmatic write is enough to hide it.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!update) {
                    changedByUser = true;
                    if (listener != null) {
                        listener.wizardStepStateChanged();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // The name saved in onSaveInstanceState is put back with the flag raised, so it is not
        // taken for user input.
        if (savedInstanceState != null) {
            String name = savedInstanceState.getString("Name");
            if (name != null) {
                update = true;
                nameEdit.setText(name);
                update = false;
            }
        }

        update = true;
        update();
        update = false;

        return view;
    }

    /**
     * Null until onCreateView has created the field.
     */
    public String getName() {
        return nameEdit == null ? null : nameEdit.getText().toString();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("Name", getName());
    }

    /**
     * Stores the name and refreshes the label, or only stores it while the view is absent.
     */
    public void setGatewayName(String gatewayName) {
        this.gatewayName = gatewayName;
        update = true;
        update();
        update = false;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
        update = true;
        update();
        update = false;
    }
}
