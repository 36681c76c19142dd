/*
 * A wizard step that shows the node type found earlier: a friendly name with a matching picture,
 * or "Unbekannt" with the picture hidden when no type is set. updateType may be called before the
 * view exists. update does nothing until onCreateView has found both views, and onCreateView calls
 * it again so that the stored type appears then.
 */
package app.h2.calrorel.h2app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.h2.calrorel.h2app.R;
import app.h2.calrorel.h2app.utility.BosHelper;

import de.calrorel.h2.api.bos.NodeType;

public class WizardStepNodeType extends Fragment {
    /**
     * The last type given; null means unknown.
     */
    private NodeType type;
    private TextView nameTxt;
    private ImageView iv;


    public static WizardStepNodeType newInstance() {
        WizardStepNodeType result = new WizardStepNodeType();
        return  result;
    }

    public void updateType(NodeType type) {
        this.type = type;
        this.update();
    }


    public void update() {
        // Both views are needed, so calls made before onCreateView only keep the type.
        if(this.nameTxt != null && this.iv != null) {
            if(this.type == null) {
                this.nameTxt.setText("Unbekannt");
            }
            else {
                this.nameTxt.setText(BosHelper.getFriendlyName(this.type, getContext()));
            }

            if(type != null) {
                this.iv.setVisibility(View.VISIBLE);
                // A type not listed here leaves the view visible with whatever image it had
                // before.
                switch (type) {
                    case AIR_QUALITY:
                        iv.setImageResource(R.drawable.air);
                        break;
                    case OPEN_CLOSE:
                        iv.setImageResource(R.drawable.open_close);
                        break;
                    case SMART_PLUG:
                        iv.setImageResource(R.drawable.smart_plug);
                        break;
                    case SMOKE:
                        iv.setImageResource(R.drawable.smoke);
                        break;
                    case WEATHER:
                        iv.setImageResource(R.drawable.weather);
                        break;
                }
            }
            else {
                this.iv.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.control_wizard_step_node_type, container, false);
        this.nameTxt = view.findViewById(R.id.wizard_step_node_type_name);
        this.iv = view.findViewById(R.id.wizard_step_node_type_node_image);
        this.update();
        return view;
    }
}
