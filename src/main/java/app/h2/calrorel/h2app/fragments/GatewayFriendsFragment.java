/*
 * Shows the users that hold a permission on one gateway and opens the invite screen from a button.
 * newInstance stores the gateway id and name as arguments, onCreateView takes the cloud connection
 * from the host activity, and each onResume reads the arguments back, wires the button and starts
 * a GetFriendsTask for the logged-in username and that gateway. The task's callback switches to
 * the UI thread, stores the returned list in the permissions field, toggles the empty-state view
 * and attaches a new FriendsAdapter. That adapter counts and draws rows straight from the
 * permissions field, so the field is the state the list and the callback share.
 */
package app.h2.calrorel.h2app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.h2.calrorel.h2app.InviteFriend;
import app.h2.calrorel.h2app.LoggedInBaseActivity;
import app.h2.calrorel.h2app.R;
import app.h2.calrorel.h2app.cloud.integration.CloudConnection;
import app.h2.calrorel.h2app.tasks.DeclineInvitationTask;
import app.h2.calrorel.h2app.tasks.GetFriendsTask;
import app.h2.calrorel.h2app.tasks.ITaskListener;

import de.calrorel.h2.api.bos.Permission;

import java.util.List;

public class GatewayFriendsFragment extends Fragment {

    /**
     * These keys are used both for the arguments bundle and for the saved-state bundle, so one
     * name covers both paths.
     */
    public static final String ARG_GATEWAY_ID = "ARG_GATEWAY_ID";
    public static final String ARG_GATEWAY_NAME = "ARG_GATEWAY_NAME";

    private CloudConnection connection;
    private String gatewayId;
    private String gatewayName;

    private GetFriendsTask getFriendsTask;
    private View noFriendsContainer;
    /**
     * Assigned only in the task callback. FriendsAdapter reads this field on every getCount and
     * getView call, so it must be set before an adapter is attached.
     */
    private List<Permission> permissions;
    private Button addFriendBtn;
    private ListView friendsList;
    private View loadingContainer;
    private FriendsAdapter adapter;

    /**
     * Instantiates a fragment instance with the given arguments.
     * @return Returns a new {@link GatewayFriendsFragment}
     */
    public static GatewayFriendsFragment newInstance(String gatewayId, String gatewayName) {
        GatewayFriendsFragment result;
        Bundle arguments;

        // The values travel in the arguments bundle so that a fragment re-created by the framework
        // still has them; onResume reads them back from there.
        result = new GatewayFriendsFragment();
        arguments = new Bundle();
        arguments.putString(ARG_GATEWAY_ID, gatewayId);
        arguments.putString(ARG_GATEWAY_NAME, gatewayName);

        result.setArguments(arguments);
        return result;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = null;

        // The host activity must be a LoggedInBaseActivity or this cast throws. The connection is
        // fetched here so it exists before onResume passes it to the task.
        connection = ((LoggedInBaseActivity)getActivity()).getCloudConnection();
        rootView = inflater.inflate(R.layout.fragment_gateway_friends, container, false);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys as the arguments, so onViewStateRestored can read them back
        // with the same constants.
        outState.putString(ARG_GATEWAY_ID, gatewayId);
        outState.putString(ARG_GATEWAY_NAME, gatewayName);
    }

    @Override
    public void onViewStateRestored(@Nullable final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            gatewayId = savedInstanceState.getString(ARG_GATEWAY_ID);
            gatewayName = savedInstanceState.getString(ARG_GATEWAY_NAME);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            try {
                // This runs after onViewStateRestored, so values read from the arguments replace
                // the restored ones. If getArguments() returns null, the exception is printed and
                // the earlier values stay.
                gatewayId = this.getArguments().getString(ARG_GATEWAY_ID);
                gatewayName = this.getArguments().getString(ARG_GATEWAY_NAME);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Views are looked up again on every resume, so the fields always point into the
            // fragment's current view.
            noFriendsContainer = getView().findViewById(R.id.fragment_gateway_friends_no_friends_container);
            addFriendBtn = (Button) getView().findViewById(R.id.fragment_gateway_friends_add_friend_btn);
            friendsList = (ListView) getView().findViewById(R.id.fragment_gateway_friends_friends_list);
            loadingContainer = getView().findViewById(R.id.fragment_gateway_friends_loading_container);

            addFriendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The invite screen receives the gateway under the extra keys "GatewayID" and
                    // "GatewayName", not under the ARG_ constants of this fragment.
                    Intent i = new Intent(getActivity(), InviteFriend.class);
                    i.putExtra("GatewayID", gatewayId);
                    i.putExtra("GatewayName", gatewayName);
                    startActivityForResult(i, InviteFriend.REQUEST_CODE_ADD);
                }
            });

            if (getFriendsTask != null) {
                getFriendsTask = null;
            }

            // Every resume starts a fresh task, so the list is reloaded each time the fragment
            // comes back to the foreground.
            getFriendsTask = new GetFriendsTask(connection, ((LoggedInBaseActivity)getActivity()).getUsername(), gatewayId, new ITaskListener<List<Permission>>() {
                @Override
                public void notifyDone(final Boolean success, final String message, final List<Permission> result) {
                    // The task can finish after the fragment has left its activity; in that case
                    // nothing is touched. Only result is used here; success and message are not
                    // read.
                    if (getActivity() != null) {
                        // Views may only be changed on the UI thread, so the work is posted there
                        // from whatever thread the task calls back on.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingContainer.setVisibility(View.GONE);
                                permissions = result;
                                // An empty result shows the "no friends" container; with three
                                // permissions it is hidden and the list shows three rows.
                                noFriendsContainer.setVisibility(permissions.size() == 0 ? View.VISIBLE : View.GONE);
                                // The new adapter is built only after permissions has been
                                // assigned, because its constructor and getCount read that field.
                                adapter = new FriendsAdapter(getActivity());
                                friendsList.setAdapter(adapter);
                            }
                        });

                    }
                }
            });
            getFriendsTask.start();
        }
    }

    private DeclineInvitationTask declineTask;


    public class FriendsAdapter extends ArrayAdapter<Permission> {
        public FriendsAdapter(final Context context) {
            // The base class gets the current permissions list, but getCount and getView below
            // read the field directly, so the rows follow whatever the field holds.
            super(context, R.layout.list_item_friend, permissions);
        }

        @Override
        public int getCount() {
            return permissions.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Permission item = permissions.get(position);
            View rowView = null;
            FriendPermissionViewHolder holder = null;

            // A null convertView means no recycled row is available, so a new one is inflated and
            // given a holder. Otherwise the holder is taken from the recycled row's tag.
            if(convertView==null)
            {
                // inflate the list item layout
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.list_item_friend, parent, false);

                // initialize the view holder
                holder = new FriendPermissionViewHolder();
                holder.nameTxt = (TextView) rowView.findViewById(R.id.li_friend_name);

                rowView.setTag(holder);
            }
            else
            {
                rowView = convertView;
                holder = (FriendPermissionViewHolder) rowView.getTag();
            }

            // Each row shows only the user id of the permission's user.
            holder.nameTxt.setText(item.getUser().getUserId());
            return rowView;
        }
    }

    /**
     * Caches the name TextView in each row's tag, so recycled rows need no further findViewById.
     */
    public class FriendPermissionViewHolder {
        public TextView nameTxt;
    }
}
