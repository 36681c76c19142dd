/*
 * Wizard step where the user types a gateway name and ID, or fills the ID by scanning a QR code.
 * Edits to either field are reported to the listener so the host can enable or disable its next
 * button, and ID edits also trigger onNotifyDatasetChanged. The getters and the setter read and
 * write the fields through getView(), so they only take effect after onCreateView. The QR button
 * first asks for camera permission and launches the scanner only once it is granted.
 */
package app.h2.calrorel.h2app.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.h2.calrorel.h2app.R;
import app.h2.calrorel.h2app.ReadQRCode;

@SuppressLint("ValidFragment")
public class RegisterGatewayDataWizardStep extends Fragment {
    /**
     * Request code for the camera permission request, matched in onRequestPermissionsResult.
     */
    private final static int CAMERA_PERMISSION_CAMERA = 3;

    /**
     * Optional; every call on it is null-checked, so edits made before setListener are not
     * reported.
     */
    private IRegisterGatewayDataListener listener;

    public RegisterGatewayDataWizardStep() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.content_register_gateway_data, container, false);

        rootView.findViewById(R.id.register_gateway_qr_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Check for permission to access the camera:
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // In this case the scanner is started from onRequestPermissionsResult once the
                    // user answers.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CAMERA);
                }
                else {
                    Intent i = new Intent(getActivity(), ReadQRCode.class);
                    // The same request code 11 is used when the scanner starts after a late
                    // permission grant.
                    startActivityForResult(i, 11);
                }
            }
        });

        // When gatewayName or ID is changed, call the listener, so that
        // the the hosting activity can enable/disable the next-button.
        ((EditText) rootView.findViewById(R.id.register_gateway_name_txt)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (listener != null) {
                    listener.onCanMoveNextChanged();
                }
            }
        });

        ((EditText) rootView.findViewById(R.id.register_gateway_id_txt)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            // ID changes also signal a dataset change, while name changes only update the
            // next-button state.
            @Override
            public void afterTextChanged(Editable editable) {
                if (listener != null) {
                    listener.onCanMoveNextChanged();
                    listener.onNotifyDatasetChanged();
                }
            }
        });

        return rootView;
    }

    public String getGatewayId() {
        // Stays empty when the view does not exist yet, because the lookup then throws and is only
        // logged.
        String result = "";
        try {
            result = ((EditText) getView().findViewById(R.id.register_gateway_id_txt)).getText().toString();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Has no effect before the view exists; the failure is only logged.
     */
    public void setGatewayId(String gatewayId) {
        try {
            ((EditText) getView().findViewById(R.id.register_gateway_id_txt)).setText(gatewayId);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getGatewayName() {
        // Returned unchanged if the view lookup fails, so a missing view yields "Gateway" rather
        // than an empty name.
        String result = "Gateway";
        try {
            result = ((EditText) getView().findViewById(R.id.register_gateway_name_txt)).getText().toString();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CAMERA_PERMISSION_CAMERA:
                // Rechecks the granted state instead of reading grantResults; if the permission is
                // still denied, nothing starts.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent(getActivity(), ReadQRCode.class);
                    startActivityForResult(i, 11);
                }
                break;
        }
    }

    public IRegisterGatewayDataListener getListener() {
        return listener;
    }

    public void setListener(IRegisterGatewayDataListener listener) {
        this.listener = listener;
    }

    public interface IRegisterGatewayDataListener {
        // Will call the hosting parent to notify that the next-button should be enabled or disabled.
        void onCanMoveNextChanged();
        void onNotifyDatasetChanged();
    }
}
