/*
 * Lists the user's friends with their shared gateways and opens detail or invite screens from
 * them. onResume calls refresh, which reloads friends with LoadFriendsTask; the task's result is
 * posted to the UI thread, where the empty container is set and a new FriendsAdapter replaces the
 * old one. Clicking a row serializes that FriendAssignment to JSON and hands it to FriendDetail,
 * which shows that snapshot.
 */
package app.h2.calrorel.h2app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.h2.calrorel.h2app.cloud.integration.data.FriendAssignment;
import app.h2.calrorel.h2app.tasks.ITaskListener;
import app.h2.calrorel.h2app.tasks.LoadFriendsTask;

import com.google.gson.Gson;

import de.calrorel.h2.api.bos.Permission;

import java.util.List;

public class Friends extends LoggedInBaseActivity {

    public static final String PARAMETER_GATEWAY_ID = "GatewayId";

    private DrawerLayout drawerLayout;

    private ImageView menuBtn;
    private Button addBtn;
    private View noFriendsContainer;

    private ListView friendsList;
    /**
     * Replaced after every successful load; the item click listener reads the row's assignment
     * from whichever adapter is current.
     */
    private FriendsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);

        // init views
        menuBtn = (ImageView) findViewById(R.id.friends_menu);
        addBtn = (Button) findViewById(R.id.friends_add_btn);
        noFriendsContainer = findViewById(R.id.friends_no_friends_container);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        friendsList = (ListView) findViewById(R.id.friends_list);

        // add friend button
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(Friends.this, InviteFriend.class);
                // Both add buttons open InviteFriend without extras and without waiting for a
                // result.
                startActivity(i);
            }
        });

        // add friend button (top bar)
        findViewById(R.id.friends_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(Friends.this, InviteFriend.class);
                startActivity(i);
            }
        });

        // menu button
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the navigation drawer from the left edge.
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });


        // click on friend list
        friendsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(Friends.this, FriendDetail.class);
                FriendAssignment assignment = adapter.getItem(position);
                // FriendDetail parses this JSON back into a FriendAssignment, so the detail screen
                // receives a copy taken at click time.
                intent.putExtra(FriendDetail.PARAMETER_ASSIGNMENT, new Gson().toJson(assignment));
                startActivity(intent);
            }
        });
    }

    @Override
    public void refresh() {
        // Runs the base refresh first, then starts the friend load whose callback clears the
        // refresh hint.
        super.refresh();

        loadFriends();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume makes removals or invitations done in FriendDetail or
        // InviteFriend show up on return.
        refresh();
    }

    /**
     * loads all friends assigned to this user
     */
    private void loadFriends() {

        //  load friends task
        new LoadFriendsTask(getCloudConnection(), new ITaskListener<List<FriendAssignment>>() {
            @Override
            public void notifyDone(final Boolean success, String errorMessage, final List<FriendAssignment> result) {

                // The task's result is handled on the UI thread because it touches views and swaps
                // the adapter.
                runOnUiThread(new Runnable() {
                    // The refresh hint is cleared for success and failure alike; on failure the
                    // previous adapter and empty container stay as they were.
                    @Override
                    public void run() {

                        //  remove refreshing hint
                        setRefreshing(false);

                        // loading was successful
                        if (success) {

                            // hide or show empty view depending on if friends are available
                            noFriendsContainer.setVisibility(result.size() == 0 ? View.VISIBLE : View.GONE);

                            // rebuild adapter and set it
                            adapter = new FriendsAdapter(Friends.this, result);
                            // A fresh adapter is built from the result list instead of updating
                            // the old one.
                            friendsList.setAdapter(adapter);
                        }
                    }
                });

            }
        }).start();
    }

    /**
     * Adapter for the Friends
     */
    public class FriendsAdapter extends ArrayAdapter<FriendAssignment> {

        // data
        private List<FriendAssignment> friends;

        public FriendsAdapter(Context context, List<FriendAssignment> friends) {
            // The layout passed to super matters only for ArrayAdapter's default getView, which is
            // overridden below.
            super(context, R.layout.list_item_friend, friends);
            this.friends = friends;
        }

        @Override
        public int getCount() {
            // Count comes straight from the friends list given to the constructor.
            return friends.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // safe access to friend
            FriendAssignment item = friends.get(position);

            View rowView;
            FriendsViewHolder holder;

            // no view to reuse here - create new one
            if (convertView == null) {

                // Inflated without attaching, since ListView attaches the returned row.
                rowView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_friend, parent, false);
                holder = new FriendsViewHolder();

                // reference view elements
                holder.nameTxt = (TextView) rowView.findViewById(R.id.li_friend_name);
                holder.gateways = (TextView) rowView.findViewById(R.id.li_friend_gateways);

                rowView.setTag(holder);
            }

            // reuse existing view
            else {

                rowView = convertView;
                holder = (FriendsViewHolder) rowView.getTag();
            }

            // update content
            holder.nameTxt.setText(item.getUsername());

            // add associated gateway names
            String gateways = "";
            // Joins the gateway names with " | ", for example gateways A, B and C give "A | B |
            // C".
            for (Permission p : item.getGateways()) {

                gateways += p.getGatewayNameFormatted();
                // Compares by reference with the last element to skip the separator after the
                // final name.
                if (p != item.getGateways().get(item.getGateways().size() -1))
                    gateways += " | ";
            }



            // No gateways leave the string empty, so the no-permissions text is shown instead.
            if(gateways.length() == 0){

                gateways = getString(R.string.no_permissions);
            }

            holder.gateways.setText(gateways);

            // Returns the new or recycled row after binding name and gateway text.
            return rowView;
        }
    }

    /**
     * Simple View Holder for the friends.
     */
    public class FriendsViewHolder {

        /**
         * TextView for the friends name
         */
        public TextView nameTxt;

        /**
         * TextView for the gateways connected to the friend
         */
        public TextView gateways;
    }
}
