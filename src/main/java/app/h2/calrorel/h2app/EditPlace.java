/*
 * Lets the user rename or delete one place of a gateway; the gateway id and the place (as JSON)
 * come from the starting intent. Save puts the edited name into the place and runs UpdatePlaceTask
 * on the thread pool. Delete asks for confirmation and then runs RemovePlaceTask. Both buttons
 * share the base activity's refreshing flag: it is set before a task starts and cleared in the
 * task's callback, and neither button acts while it is set. After a removal the activity goes back
 * to PlaceOverview.
 */
package app.h2.calrorel.h2app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import app.h2.calrorel.h2app.tasks.ITaskListener;
import app.h2.calrorel.h2app.tasks.RemovePlaceTask;
import app.h2.calrorel.h2app.tasks.UpdatePlaceTask;

import de.calrorel.h2.api.bos.Place;
import de.calrorel.h2.commons.serialize.AppSerializationHelper;

/**
 * Renames or deletes one place of a gateway. Returns RESULT_OK after a rename, else the default
 * RESULT_CANCELED.
 */
public class EditPlace extends LoggedInBaseActivity {

    public static final String PARAMETER_GATEWAY_ID = "Parameter_Gateway_Id";

    /**
     * Key of the extra holding the place as JSON; onCreate parses it with the Gson from
     * AppSerializationHelper.
     */
    public static final String PARAMETER_PLACE = "Parameter_Place";

    private EditText nameEdit;

    private String gatewayId;

    /**
     * Save changes this object's name before sending it, so after a failed update it still holds
     * the new name.
     */
    private Place place;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_place);

        // Each extra is read in its own try, so a failure in one still lets the other be read. A
        // failed read leaves its field null, which the check below treats like a missing extra.
        try {
            gatewayId = getIntent().getStringExtra(PARAMETER_GATEWAY_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            place = AppSerializationHelper.createGson().fromJson(getIntent().getStringExtra(PARAMETER_PLACE), Place.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without both values there is nothing to edit, so the activity closes before any listener
        // is set. The return keeps the code below from using a null place.
        if (gatewayId == null || place == null) {
            finish();
            return;
        }

        nameEdit = (EditText) findViewById(R.id.edit_place_name_txt);
        nameEdit.setText(place.getNameFormatted());

        findViewById(R.id.edit_place_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.edit_place_save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while a task runs, so one tap can't start a second request.
                if (isRefreshing()) {
                    return;
                }
                // Clears the message from an earlier attempt.
                updateMessage("");
                // An empty name is refused here and no request is sent. A name of only spaces has
                // a length above zero and passes.
                if (nameEdit.getText().length() == 0) {
                    updateMessage(getString(R.string.name_required));
                    return;
                }
                place.setName(nameEdit.getText().toString());
                // Cleared first thing in notifyDone, on success and on failure alike.
                setRefreshing(true);
                new UpdatePlaceTask(getCloudConnection(), gatewayId, place, new ITaskListener<Void>() {
                    @Override
                    public void notifyDone(Boolean success, String message, Void result) {
                        setRefreshing(false);
                        if (success) {
                            // Only a successful rename sets RESULT_OK. The delete path finishes
                            // without setting a result.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            updateMessage(message);
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        findViewById(R.id.edit_place_delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRefreshing()) {
                    return;
                }
                new AlertDialog.Builder(EditPlace.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.remove_place_title))
                        .setMessage(getString(R.string.remove_place_info))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Set only after the user confirms; No closes the dialog and
                                // changes nothing.
                                setRefreshing(true);
                                new RemovePlaceTask(getCloudConnection(), gatewayId, place.getId(), EditPlace.this, new ITaskListener<Void>() {
                                    @Override
                                    public void notifyDone(Boolean success, String message, Void result) {
                                        setRefreshing(false);
                                        if (!success) {
                                            updateMessage(message);
                                            return;
                                        }
                                        // The place detail page of the place is gone.
                                        Intent i = new Intent(EditPlace.this, PlaceOverview.class);
                                        // CLEAR_TOP finishes the activities above an existing
                                        // PlaceOverview in the task, so back navigation can't
                                        // reach the screens in between.
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                        finish();
                                    }
                                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }).setNegativeButton(R.string.no, null).show();
            }
        });

        setEnablePulltoRefresh(false);
    }
}
