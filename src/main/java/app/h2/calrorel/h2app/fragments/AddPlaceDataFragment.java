/*
 * Fragment that holds an editable place name and a read-only gateway label. Values set before the
 * view exists are kept in targetName and selectedGatewayName and applied in onCreateView. After
 * that, the setters write straight to the views. The updateText flag is raised around every
 * setText made by code, so the text watcher reports only the user's own edits to the INameChanged
 * listener.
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

public class AddPlaceDataFragment extends Fragment {
    private EditText nameTxt;
    private INameChanged listener;
    private TextView gatewayNameTxt;
    private String selectedGatewayName;
    private String targetName;
    /**
     * True only while code writes the name field, which keeps the watcher from reporting that
     * write as a user edit.
     */
    private boolean updateText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_place_data, container, false);
        nameTxt = (EditText) rootView.findViewById(R.id.add_place_data_name_txt);
        gatewayNameTxt = (TextView) rootView.findViewById(R.id.add_place_data_gateway_txt);
        gatewayNameTxt.setText(selectedGatewayName);
        nameTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null && !updateText)
                    listener.nameChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Writing the stored name into the new view would otherwise fire onTextChanged and notify
        // the listener.
        updateText = true;
        nameTxt.setText(targetName);
        updateText = false;
        return rootView;
    }

    /**
     * Reads the live field, so this must not be called before onCreateView has created it.
     */
    public String getName() {
        return nameTxt.getText().toString();
    }

    public void setOnNameChangedListener(INameChanged listener) {
        this.listener = listener;
    }

    /**
     * Stores the name for a view built later and, if the view already exists, updates it with the
     * listener silenced by updateText.
     */
    public void setName(String name) {
        updateText = true;
        targetName = name;
        if (nameTxt != null)
            nameTxt.setText(name);
        updateText = false;
    }

    /**
     * Kept in a field so a name set before onCreateView still appears once the label is inflated.
     */
    public void setSelectedGatewayName(String gatewayName) {
        selectedGatewayName = gatewayName;
        if (gatewayNameTxt != null)
            gatewayNameTxt.setText(gatewayName);
    }

    public interface INameChanged {
        void nameChanged(String newName);
    }
}
