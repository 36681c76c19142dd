/*
 * A wizard step that takes a node serial, typed or read from a QR code, and looks it up in the
 * cloud before reporting it. Every edit of the text clears any earlier result by calling the
 * listener with nulls. The check button, a scanned code and a preset serial each run checkSerial.
 * checkSerial starts a LoadNodeTask on the thread pool and, back on the UI thread, either reports
 * the serial and node type or shows a not-found dialog. The cloud connection comes from the
 * hosting LoggedInBaseActivity, and a refreshable, if set, shows progress while a lookup runs.
 */
package app.h2.calrorel.h2app.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.h2.calrorel.h2app.LoggedInBaseActivity;
import app.h2.calrorel.h2app.R;
import app.h2.calrorel.h2app.ReadQRCode;
import app.h2.calrorel.h2app.cloud.integration.CloudConnection;
import app.h2.calrorel.h2app.controls.IRefreshable;
import app.h2.calrorel.h2app.controls.wizards.interfaces.ISerialChangedListener;
import app.h2.calrorel.h2app.controls.wizards.interfaces.ISerialProvider;
import app.h2.calrorel.h2app.tasks.ITaskListener;
import app.h2.calrorel.h2app.tasks.LoadNodeTask;
import app.h2.calrorel.h2app.utility.QRCodeParser;

import de.calrorel.h2.api.bos.Node;

import java.util.List;

public class WizardStepNodeSerial extends Fragment implements ISerialProvider {
    /**
     * Request code for the camera permission prompt, matched again in onRequestPermissionsResult.
     */
    private static final int CAMERA_PERMISSION_CAMERA = 3;

    private EditText serialEdit;
    private ISerialChangedListener listener;
    private CloudConnection connection;
    private Button checkBtn;
    /**
     * Serial given before the view exists; onCreateView copies it into the edit field and checks
     * it.
     */
    private String serial;
    /**
     * Only the latest lookup is kept, so that onDestroy can cancel it.
     */
    private LoadNodeTask loadNodeTask;
    private IRefreshable refreshable;


    /**
     * Fields are set through setters; since no view exists yet, setSerial only stores the serial
     * here.
     */
    public static WizardStepNodeSerial newInstance(String serial, ISerialChangedListener listener, IRefreshable refreshable) {
        WizardStepNodeSerial result = new WizardStepNodeSerial();
        result.setListener(listener);
        result.setSerial(serial);
        result.setRefreshable(refreshable);
        return  result;
    }

    public ISerialChangedListener getListener() {
        return listener;
    }

    public void setListener(ISerialChangedListener listener) {
        this.listener = listener;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cast requires the host activity to be a LoggedInBaseActivity, or it throws
        // ClassCastException.
        connection = ((LoggedInBaseActivity)getActivity()).getCloudConnection();

        View view = inflater.inflate(R.layout.control_wizard_step_node_serial, container, false);
        serialEdit = view.findViewById(R.id.wizard_step_serial_edit);
        checkBtn = view.findViewById(R.id.wizard_step_node_serial_check_btn);
        serialEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check button shows only while the field holds text, and any edit clears the
                // listener's result, so a serial counts only after a successful check.
                checkBtn.setVisibility(s.toString().length() > 0 ? View.VISIBLE : View.GONE);
                if (listener != null) {
                    listener.onSerialChanged(null, null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        view.findViewById(R.id.wizard_step_node_serial_qr_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera permission the scanner is not started here;
                // onRequestPermissionsResult starts it once the permission is granted. Request
                // code 11 is matched in onActivityResult.
                if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CAMERA);
                }
                else {
                    Intent i = new Intent(getActivity(), ReadQRCode.class);
                    startActivityForResult(i, 11);
                }
            }
        });


        checkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSerial();
            }
        });

        serialEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    serialEdit.clearFocus();;
                }
                // Returning false leaves the default handling of the action to the editor.
                return false;
            }
        });

        serialEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    // Losing focus, for example when Done clears it, closes the soft keyboard.
                    hideKeyboard(v);
                }
            }
        });


        // A preset serial is shown and checked as soon as the view exists; setText first fires the
        // watcher, which clears the listener's result before the check starts.
        if(this.serial != null) {
            serialEdit.setText(this.serial);
            checkSerial();
        }
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case CAMERA_PERMISSION_CAMERA:
                // The permission is read again instead of taken from grantResults; if the user
                // declined, nothing happens.
                if (ContextCompat.checkSelfPermission(getContext(),android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent(getActivity(), ReadQRCode.class);
                   startActivityForResult(i, 11);
                   return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Only the first 15 characters are looked up, but the full text is kept for the later
     * comparison. For example, a 17-character entry 12345678901234567 is looked up as
     * 123456789012345, while all 17 characters are compared when the answer arrives.
     */
    private void checkSerial() {
        final String entered = serialEdit.getText().toString();
        String s = entered;
        if(s != null) {
            if(s.length() > 15) s = s.substring(0, 15);
            String serial = s;

            if(this.refreshable != null) {
                this.refreshable.setRefreshing(true);
            }
            // The task's callback may run off the main thread, so its view and dialog work is
            // posted to the UI thread.
            this.loadNodeTask = new LoadNodeTask(this.connection, serial, new ITaskListener<Node>() {
                @Override
                public void notifyDone(final Boolean success, String message, final Node result) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if(WizardStepNodeSerial.this.refreshable != null) {
                                WizardStepNodeSerial.this.refreshable.setRefreshing(false);
                            }
                            if(success && result != null) {
                                // A result for text the user has changed since is not reported.
                                if(listener != null && entered.equals(serialEdit.getText().toString())) {
                                    listener.onSerialChanged(serial, result.getNodeType());
                                }
                            }
                            else {
                                // A failure, or a success without a node, shows a not-found dialog
                                // and clears the listener's result.
                                new AlertDialog.Builder(getContext())
                                        .setTitle(getString(R.string.node_not_found))
                                        .setMessage(WizardStepNodeSerial.this.getString(R.string.node_not_found_info))
                                        .setPositiveButton(WizardStepNodeSerial.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.cancel();
                                            }
                                        })
                                        .setIcon(R.drawable.ic_error).show();
                                if(listener != null) {
                                    listener.onSerialChanged(null, null);
                                }
                            }
                            // The button hides after each answer, found or not, and shows again
                            // only when the text changes.
                            checkBtn.setVisibility(View.GONE);
                        }
                    });
                }
            });
            // The shared thread pool lets this lookup run without queuing behind other AsyncTasks
            // on the default serial executor.
            this.loadNodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 11) {
            try {
                // Any failure here ends in the error dialog, including missing result data or a
                // code that parses to more or fewer than one entry; only the serial of the single
                // pair is used.
                String qr = data.getStringExtra("QR_Code");
                List<Pair<String, Integer>> nodes = QRCodeParser.parse(qr);
                if(nodes.size() != 1) throw new RuntimeException("Error parsing QR Code");

                // Setting the text clears the listener's result through the watcher before the new
                // check starts.
                this.serialEdit.setText(nodes.get(0).first);
                checkSerial();

            }catch(Exception e){
                new AlertDialog.Builder(getContext()).setTitle(getString(R.string.qr_error_title))
                        .setMessage(getString(R.string.qr_error_text))
                        .setIcon(R.drawable.ic_error)
                        .setPositiveButton(getString(R.string.ok), null).show();
                e.printStackTrace();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A lookup still running has no screen left to answer.
        if (loadNodeTask != null) {
            // cancel(true) also interrupts the worker thread if the task is running.
            loadNodeTask.cancel(true);
        }
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    @Override
    public String getSerial()  {
        // Returns the field's current text, untruncated and whether or not it was checked; the
        // view must already exist.
        return this.serialEdit.getText().toString();
    }

    /**
     * Before onCreateView the edit field is null, so only the value is stored; after it, the text
     * is replaced, which clears the listener's result without starting a check.
     */
    public void setSerial(String serial) {
        this.serial = serial;
        if(this.serialEdit != null) {
            this.serialEdit.setText(serial);
        }
    }

    public IRefreshable getRefreshable() {
        return refreshable;
    }

    public void setRefreshable(IRefreshable refreshable) {
        this.refreshable = refreshable;
    }
}
