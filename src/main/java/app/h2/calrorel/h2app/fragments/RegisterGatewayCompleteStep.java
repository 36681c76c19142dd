/*
 * Final wizard step that shows whether the checked serial is a plain gateway or a
 * friends-and-family device. Zero node information entries select the gateway title and image and
 * hide the extra info text, while any entries select the friends-and-family variants and show that
 * text. The information may arrive before or after the view is created, so both onCreateView and
 * setGatewayInformation apply it.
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
import app.h2.calrorel.h2app.tasks.CheckSerialTask;

public class RegisterGatewayCompleteStep extends Fragment {
    private CheckSerialTask.GatewayInformation gatewayInformation;

    public RegisterGatewayCompleteStep() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.content_register_gateway_complete, container, false);

        updateGatewayInformation(rootView);

        return rootView;
    }

    /**
     * Does nothing while either the information or the view is missing; getView() is null before
     * onCreateView, so the view is filled on creation instead.
     */
    private void updateGatewayInformation(View view) {
        if (gatewayInformation != null && view != null) {
            ((TextView) view.findViewById(R.id.complete_title)).setText(gatewayInformation.getNodeInformation().size() == 0 ? getResources().getString(R.string.gateway) : getResources().getString(R.string.friends_family));
            ((ImageView) view.findViewById(R.id.complete_image)).setImageResource(gatewayInformation.getNodeInformation().size() == 0 ? R.drawable.gateway : R.drawable.friends_and_family);
            view.findViewById(R.id.complete_friends_family_info_txt).setVisibility(gatewayInformation.getNodeInformation().size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    public CheckSerialTask.GatewayInformation getGatewayInformation() {
        return gatewayInformation;
    }

    public void setGatewayInformation(CheckSerialTask.GatewayInformation gatewayInformation) {
        this.gatewayInformation = gatewayInformation;
        updateGatewayInformation(getView());
    }
}
