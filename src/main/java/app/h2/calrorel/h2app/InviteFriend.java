/*
 * Lets the user invite another user by name to one of the gateways they own. On creation it
 * prefills the name from the intent and requests the permission list.
 * onCurrentPermissionsAvailable keeps only OWNS entries, fills the gateway spinner and preselects
 * the gateway named in the intent. Send starts an InviteFriendTask with this activity as its
 * listener. notifyDone then either shows a success panel and finishes after two seconds, or
 * restores the send button and shows the returned message.
 */
package app.h2.calrorel.h2app;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.h2.calrorel.h2app.tasks.ITaskListener;
import app.h2.calrorel.h2app.tasks.InviteFriendTask;

import de.calrorel.h2.api.bos.Permission;
import de.calrorel.h2.api.bos.PermissionType;

import java.util.ArrayList;
import java.util.List;

public class InviteFriend extends LoggedInBaseActivity implements ITaskListener<Void> {

    /**
     * Intent extra whose value, when present, prefills the friend name field.
     */
    public static final String PARAMETER_FRIEND_NAME = "FriendName";

    public static final String PARAMETER_GATEWAY_NAME = "GatewayName";
    /**
     * Intent extra whose gateway id, if it matches an owned gateway, is preselected in the
     * spinner.
     */
    public static final String PARAMETER_GATEWAY_ID = "GatewayID";

    private View messageContainer;
    private TextView messageTxt;
    private View sendBtn;
    private EditText nameTxt;
    private Spinner gatewaySelect;
    /**
     * Null until the first permission delivery, which the send handler guards against.
     */
    private List<Permission> filteredPermissions;
    private GatewayAdapter adapter;
    /**
     * The most recently started invite task, kept so that a new send can cancel it.
     */
    private InviteFriendTask inviteTask;
    private View successContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite_friend);

        messageContainer = findViewById(R.id.invite_friend_message_container);
        messageTxt = (TextView) findViewById(R.id.invite_friend_status_txt);
        sendBtn = findViewById(R.id.invite_friend_btn);
        nameTxt = (EditText) findViewById(R.id.invite_friend_data_name_txt);
        successContainer = findViewById(R.id.invite_friend_success_container);
        gatewaySelect = (Spinner) findViewById(R.id.invite_friend_data_gateway_txt);
        setEnablePulltoRefresh(false);

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Sending does nothing before gateways load, when none are owned, or with no
                // spinner selection, and the refresh state is left as it was.
                if (filteredPermissions==null || filteredPermissions.size()==0 || gatewaySelect.getSelectedItemPosition() < 0){
                    return;
                }
                setRefreshing(true);
                // Any earlier invite task is cancelled before a new one starts.
                if (inviteTask != null)
                {
                    inviteTask.cancel(true);
                }

                String gatewayId = adapter.getItem(gatewaySelect.getSelectedItemPosition()).getTarget().getGatewayId();

                // The button stays hidden until a failure brings it back, so one invite cannot be
                // sent twice by repeated taps.
                sendBtn.setVisibility(View.GONE);
                inviteTask = new InviteFriendTask(getCloudConnection(),nameTxt.getText().toString(), gatewayId,getBaseContext(), InviteFriend.this);
                // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks instead of
                // queueing it on the default serial executor.
                inviteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        });

        findViewById(R.id.invite_friend_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        String name = getIntent().getStringExtra(PARAMETER_FRIEND_NAME);
        if (name != null){
            nameTxt.setText(name);
        }

        initGateways();

    }

    /**
     * Shows the refresh indicator, which onCurrentPermissionsAvailable clears once permissions
     * arrive.
     */
    private void initGateways() {
        setRefreshing(true);
        loadPermissions();
    }

    @Override
    protected void onCurrentPermissionsAvailable(List<Permission> permissions) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setRefreshing(false);
            }
        });

        // Only gateways the user owns can be offered; when there are none, send is disabled.
        filteredPermissions = new ArrayList<>();
        for (Permission p : permissions){
            if (p.getPermissionType() == PermissionType.OWNS){
                filteredPermissions.add(p);
            }
        }

        if (filteredPermissions != null && filteredPermissions.size() > 0){
            sendBtn.setEnabled(true);
        }
        else{
            sendBtn.setEnabled(false);
        }

        adapter = new GatewayAdapter(this, android.R.layout.simple_spinner_dropdown_item, filteredPermissions);
        gatewaySelect.setAdapter(adapter);

        // Example: with owned gateways A, B and C and a GatewayID extra equal to C's id, the
        // selection ends on index 2; with no matching id or no extra, index 0 stays selected, and
        // a later match overrides an earlier one.
        if (filteredPermissions.size() > 0){
            gatewaySelect.setSelection(0);
        }
        // The gateway that the caller names, if it is one of them, is preselected instead.
        for (int i = 0; i < filteredPermissions.size(); i++) {
            if (filteredPermissions.get(i).getTarget().getGatewayId().equals(getIntent().getStringExtra(PARAMETER_GATEWAY_ID))) {
                gatewaySelect.setSelection(i);
            }
        }
    }

    private void updateStatus(String val) {
        // Null or empty text hides the message area, so updateStatus("") clears an earlier error.
        messageContainer.setVisibility(val != null && val.length() > 0 ? View.VISIBLE : View.GONE);
        messageTxt.setText(val);
    }

    @Override
    public void notifyDone(final Boolean success, final String message, Void result) {
        if (success){
            updateStatus("");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setRefreshing(false);
                    successContainer.setVisibility(View.VISIBLE);
                }
            });

            (new Thread(new Runnable() {
                @Override
                public void run() {
                    // The two-second pause runs on its own thread so the success panel stays
                    // visible without blocking the UI thread; an interrupt is only logged and ends
                    // the wait early.
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    InviteFriend.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent();
                            setResult(RESULT_OK, i);
                            setResult(REQUEST_CODE_ADD);
                            finish();
                        }
                    });
                }
            })).start();

        }
        else{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Bringing the send button back lets the user correct the name and try again.
                    sendBtn.setVisibility(View.VISIBLE);
                    setRefreshing(false);
                    // On failure, the message is shown as the status.
                    updateStatus(message);
                }
            });
        }
    }

    /**
     * Spinner adapter that shows each permission's formatted gateway name, both in the closed
     * spinner and in its dropdown.
     */
    public class GatewayAdapter extends ArrayAdapter<Permission> {

        public GatewayAdapter(@NonNull Context context, @LayoutRes int resource, List<Permission> gateways) {
            super(context, resource,gateways);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if( convertView==null){
                convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }

            // The cast relies on simple_spinner_dropdown_item having a TextView as its root, and a
            // recycled convertView comes from that same layout.
            TextView text = (TextView)convertView;
            text.setText(getItem(position).getGatewayNameFormatted());
            return convertView;
        }

        @Override
        @NonNull
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // super builds the view from the resource given to the constructor; its default text
            // is then replaced with the formatted gateway name.
            View v = super.getView(position, convertView, parent);
            TextView tv = (TextView)v;
            tv.setText(getItem(position).getGatewayNameFormatted());
            return v;
        }
    }
}
