/*
 * Shows one gateway for editing, or, when the user is only invited, for accepting or declining.
 * After layout, a LoadGatewayTask fetches the user's permission for the gateway id and the owner's
 * user id in the background. Its onPostExecute passes them to updatePermission, which chooses
 * between the edit controls and the invitation controls. Save, delete, accept and decline each
 * start a cloud task, while the shared refreshing flag marks the work in progress. Each ends by
 * setting a result and finishing, or by showing the task's message in the status box. Callers can
 * read PARAMETER_ACTION from the result to tell a rename from a removal.
 */
package app.h2.calrorel.h2app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.h2.calrorel.h2app.fragments.GatewayFriendsFragment;
import app.h2.calrorel.h2app.tasks.AcceptInvitationTask;
import app.h2.calrorel.h2app.tasks.DeclineInvitationTask;
import app.h2.calrorel.h2app.tasks.ITaskListener;
import app.h2.calrorel.h2app.tasks.RemoveGatewayTask;
import app.h2.calrorel.h2app.tasks.UpdateGatewayNameTask;

import de.calrorel.h2.api.bos.Permission;
import de.calrorel.h2.api.bos.PermissionType;

import java.util.List;

public class EditGateway extends LoggedInBaseActivity {
    /**
     * Intent extra with the id of the gateway to load.
     */
    public static final String GATEWAY_ID = "GatewayId";
    /**
     * Result extra set by save and delete only. The accept and decline results carry RESULT_OK
     * without it.
     */
    public static final String PARAMETER_ACTION = "Action";
    public static final int GATEWAY_EDIT_SAVE = 1;
    public static final int GATEWAY_EDIT_DELETE = 2;
    private View saveBtn;
    private View backBtn;
    private View deleteBtn;
    private EditText nameEdit;
    private TextView idTxt;
    private TextView statusTxt;
    private View statusContainer;
    private View declineBtn;
    private View acceptBtn;
    private String gatewayId;
    /**
     * Stays null until LoadGatewayTask finishes, so delete, accept and decline need the load to
     * have completed.
     */
    private Permission permission;
    private DeclineInvitationTask declineTask;
    private AcceptInvitationTask acceptTask;
    private RemoveGatewayTask removeTask;
    private UpdateGatewayNameTask updateNameTask;
    private LoadGatewayTask loadTask;
    private View editControlContainer;
    private String status;
    private View invitationControlContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_gateway);

        //parse variables
        this.gatewayId = getIntent().getStringExtra(GATEWAY_ID);

        // gatewayId is read first because the loader and every task below use it.
        this.saveBtn = findViewById(R.id.edit_gateway_save_btn);
        this.backBtn = findViewById(R.id.edit_gateway_back_btn);
        this.deleteBtn = findViewById(R.id.edit_gateway_delete_btn);
        this.nameEdit = (EditText) findViewById(R.id.edit_gateway_name_txt);
        this.idTxt = (TextView) findViewById(R.id.edit_gateway_id_txt);

        this.statusContainer = findViewById(R.id.edit_gateway_message_container);
        this.statusTxt = (TextView) findViewById(R.id.edit_gateway_status_txt);

        this.editControlContainer = findViewById(R.id.edit_gateway_nav_container);
        this.invitationControlContainer = findViewById(R.id.edit_gateway_invitation_nav_container);
        this.acceptBtn = findViewById(R.id.edit_gateway_accept_btn);
        this.declineBtn = findViewById(R.id.edit_gateway_decline_btn);

        this.saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a load or another task is running, taps on save do nothing, so one tap
                // cannot start a second rename.
                if (!isRefreshing()) {
                    // Clears any earlier message so that only a new validation or task error
                    // shows.
                    updateStatus("");
                    if (checkName()) {
                        //save
                        final String newName = nameEdit.getText().toString();
                        // The name is read before the task starts, so later edits to the field do
                        // not change what is saved.
                        setRefreshing(true);
                        updateNameTask = new UpdateGatewayNameTask(getCloudConnection(), gatewayId, newName, new ITaskListener<Void>() {
                            @Override
                            public void notifyDone(Boolean success, String message, Void result) {
                                // A failed rename shows its message and keeps the screen; a
                                // rename finishes with RESULT_OK and the save action.
                                setRefreshing(false);
                                if (!success) {
                                    updateStatus(message);
                                    return;
                                }
                                Intent i = new Intent();
                                i.putExtra(PARAMETER_ACTION, GATEWAY_EDIT_SAVE);
                                EditGateway.this.setResult(Activity.RESULT_OK, i);
                                EditGateway.this.finish();
                            }
                        });

                        // The thread pool lets the rename run alongside other AsyncTasks instead
                        // of queuing on the default serial executor.
                        updateNameTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });
        this.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        this.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRefreshing()) {
                    // The dialog runs only when no task is in progress, and choosing no closes it
                    // without any action.
                    new AlertDialog.Builder(EditGateway.this).setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getBaseContext().getString(R.string.remove_gateway_title))
                            .setMessage(getBaseContext().getString(R.string.remove_gateway_info))
                            .setPositiveButton(getBaseContext().getString(R.string.yes), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // An owner deletes the gateway from the cloud. Anyone else
                                    // only gives up their own access by declining with the
                                    // logged-in user name.
                                    if (permission.getPermissionType() == PermissionType.OWNS) {
                                        //we are the owner - actually remove from cloud
                                        setRefreshing(true);
                                        // Both delete paths finish with GATEWAY_EDIT_DELETE and
                                        // RESULT_OK without checking success, and they never clear
                                        // refreshing because the screen closes.
                                        removeTask = new RemoveGatewayTask(getCloudConnection(), gatewayId, new ITaskListener<Void>() {
                                            @Override
                                            public void notifyDone(Boolean success, String message, Void result) {
                                                Intent i = new Intent();
                                                i.putExtra(PARAMETER_ACTION, GATEWAY_EDIT_DELETE);
                                                EditGateway.this.setResult(Activity.RESULT_OK, i);
                                                EditGateway.this.finish();
                                            }
                                        });
                                        removeTask.start();
                                    } else {
                                        //simply decline
                                        setRefreshing(true);
                                        // The same decline task the invitation button uses, but
                                        // here it gets the session's user name rather than the
                                        // permission's user id.
                                        new DeclineInvitationTask(getCloudConnection(), getUsername(), gatewayId, new ITaskListener<Void>() {
                                            @Override
                                            public void notifyDone(Boolean success, String message, Void result) {
                                                Intent i = new Intent();
                                                i.putExtra(PARAMETER_ACTION, GATEWAY_EDIT_DELETE);
                                                EditGateway.this.setResult(Activity.RESULT_OK, i);
                                                EditGateway.this.finish();
                                            }
                                        }).start();
                                    }
                                }
                            }).setNegativeButton(getBaseContext().getString(R.string.no), null).show();
                }
            }
        });
        // Declining an invitation uses the user id and gateway id stored in the loaded permission,
        // not gatewayId.
        this.declineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRefreshing(true);
                if (declineTask != null) {
                    //drop the previous task
                    declineTask = null;
                }
                updateStatus("");
                // Wrapped with onUiThread, so the status update and finish below run on the UI
                // thread.
                declineTask = new DeclineInvitationTask(getCloudConnection(), EditGateway.this.permission.getUser().getUserId(), EditGateway.this.permission.getTarget().getGatewayId(), onUiThread(new ITaskListener<Void>() {
                    @Override
                    public void notifyDone(Boolean success, String message, Void result) {
                        setRefreshing(false);
                        if (!success) {
                            updateStatus(message);
                        } else {
                            //return
                            EditGateway.this.setResult(Activity.RESULT_OK);
                            EditGateway.this.finish();
                        }
                    }
                }));
                declineTask.start();
            }
        });
        this.acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRefreshing(true);

                if (acceptTask != null) {
                    //drop the previous task
                    acceptTask = null;
                }

                // Accepting uses the gateway id from the permission's target. Only on success does
                // it go on to the rename.
                acceptTask = new AcceptInvitationTask(getCloudConnection(), permission.getTarget().getGatewayId(), onUiThread(new ITaskListener<Void>() {
                    @Override
                    public void notifyDone(Boolean success, String message, Void result) {
                        setRefreshing(false);
                        if (!success) {
                            updateStatus(message);
                        } else {
                            //accept the name as well
                            updateNameTask = new UpdateGatewayNameTask(getCloudConnection(), gatewayId, EditGateway.this.nameEdit.getText().toString(), new ITaskListener<Void>() {
                                @Override
                                public void notifyDone(Boolean success, String message, Void result) {
                                    if (!success) {
                                        updateStatus(message);
                                    } else {
                                        //done, return.
                                        EditGateway.this.setResult(Activity.RESULT_OK);
                                        EditGateway.this.finish();
                                    }
                                }
                            });

                            // The screen closes only after both accept and rename succeed. A
                            // rename error is shown while the invitation stays accepted.
                            updateNameTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }));
                acceptTask.start();
            }
        });

        // Posted so that it runs on the UI thread once the view is attached. The load starts only
        // after setRefreshing(true), so its result's setRefreshing(false) comes last.
        acceptBtn.post(new Runnable() {
            @Override
            public void run() {
                // Turns refreshing on before the load begins, so the save and delete guards hold
                // until updatePermission turns it off.
                setRefreshing(true);
                loadTask = new LoadGatewayTask(gatewayId);
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        setEnablePulltoRefresh(false);
    }

    /**
     * Only passes the change to the base class.
     */
    @Override
    public void onRefreshingChanged(boolean refreshing) {
        super.onRefreshingChanged(refreshing);
    }

    /**
     * Left empty. This screen loads its permission itself through LoadGatewayTask, not from the
     * base class's list.
     */
    @Override
    protected void onCurrentPermissionsAvailable(List<Permission> permissions) {

    }

    /**
     * Checks whether the entered data is valid
     *
     * @return true if a name was entered
     */
    private boolean checkName() {
        // An empty name shows the name_required text and returns false; any non-empty text passes,
        // including spaces.
        String error = null;

        if (nameEdit.getText().toString() == null || nameEdit.getText().toString().length() == 0) {
            error = getBaseContext().getString(R.string.name_required);
        }

        if (error != null) {
            updateStatus(error);
            return false;
        } else
            return true;
    }

    /**
     * Updates the status text box
     *
     * @param status
     */
    private void updateStatus(String status) {
        statusTxt.setText(status);

        // Null or empty text hides the whole status box, so updateStatus("") also works as a
        // clear.
        statusContainer.setVisibility((status != null && status.length() > 0) ? View.VISIBLE : View.GONE);
    }

    /**
     * The invitation tasks call their listener on their worker thread; this hands the call on to
     * the UI thread, where the listener changes views.
     */
    private ITaskListener<Void> onUiThread(final ITaskListener<Void> listener) {
        // The wrapper forwards the same three values unchanged; only the thread they are delivered
        // on changes.
        return new ITaskListener<Void>() {
            @Override
            public void notifyDone(final Boolean success, final String message, final Void result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.notifyDone(success, message, result);
                    }
                });
            }
        };
    }

    private void updatePermission(Permission permission, String owner) {
        // A null permission means the load failed or found no match, so the screen backs out.
        if (permission == null) {
            onBackPressed();
        } else {
            this.permission = permission;

            // Turns refreshing off, which re-enables save and delete.
            this.setRefreshing(false);

            //update UI
            if (permission.getPermissionType() == PermissionType.INVITED) {
                // Invited users see only accept and decline, and no friends list is loaded for
                // them.
                editControlContainer.setVisibility(View.GONE);
                invitationControlContainer.setVisibility(View.VISIBLE);

                // An unnamed invitation gets a default name built from a resource string plus the
                // owner's user id. This fills nameEdit and is saved on accept.
                if (permission.getGatewayName() == null || permission.getGatewayName().length() == 0)
                    permission.setGatewayName(getBaseContext().getString(R.string.gateway_of) + owner);

            } else {
                editControlContainer.setVisibility(View.VISIBLE);
                invitationControlContainer.setVisibility(View.GONE);
                // The friends fragment is replaced on each load. commitAllowingStateLoss keeps the
                // commit from throwing if this runs after the activity saved its state.
                getSupportFragmentManager().beginTransaction().replace(R.id.edit_gateway_friends_container,
                        GatewayFriendsFragment.newInstance(permission.getTarget().getGatewayId(), permission.getGatewayNameFormatted())).commitAllowingStateLoss();
            }

            // Filled only after any default name is set, so the field shows that default.
            // getGatewayNameFormatted is the source, not the raw name.
            nameEdit.setText(permission.getGatewayNameFormatted());
            idTxt.setText(permission.getTarget().getGatewayId());
        }

    }

    /**
     * An AsyncTask, so doInBackground runs off the UI thread and onPostExecute and onCancelled run
     * on it, where updatePermission changes views.
     */
    public class LoadGatewayTask extends AsyncTask<Void, Void, Boolean> {
        private String id;
        private String owner;
        private Permission result;

        public LoadGatewayTask(String id) {
            this.id = id;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // A missing permission comes back as null rather than an exception. Only a failing
                // owner lookup makes the task report false.
                result = getGatewayPermission(id);
                owner = getCloudConnection().getInfrastructureManager().getOwner(id).getUserId();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        public Permission getGatewayPermission(String id) {
            // Scans every permission the user holds and returns the first whose gateway id equals
            // the given id. No match or any error gives null.
            try {
                Permission[] list = getCloudConnection().getInfrastructureManager().getPermissions();
                for (Permission perm : list) {
                    if (perm.getTarget().getGatewayId().equals(id))
                        return perm;
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // Both outcomes go through updatePermission. A failure, or a success with a null
            // permission, makes the screen back out.
            if (!success) {
                updatePermission(null, null);
            } else {
                updatePermission(result, owner);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            // Cancellation is handled like a failed load, so the screen does not stay with
            // refreshing on and no data.
            updatePermission(null, null);
        }
    }
}
