/*
 * Shows the places of one gateway permission as a swipe-refreshable list of image cards, and opens
 * place details or the add-place screen from it. newInstance sets the permission before the view
 * exists. updatePlaces is then rerun from onCreateView, onResume and the refresh gesture, and each
 * time it reads the places of the permission's target. updatePlaces keeps the shown list in the
 * places field, which the item click handler indexes, so that list and the adapter's list must
 * stay the same. The inner adapter binds each row through a view holder kept in the row's tag, and
 * the recycler listener reads that same tag.
 */
package app.h2.calrorel.h2app.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.h2.calrorel.h2app.AddPlace;
import app.h2.calrorel.h2app.PlaceDetail;
import app.h2.calrorel.h2app.R;
import app.h2.calrorel.h2app.controls.FeaturedSensorView;
import app.h2.calrorel.h2app.utility.BosHelper;
import app.h2.calrorel.h2app.utility.PlaceImage;
import app.h2.calrorel.h2app.utility.PlaceImageAssignment;

import de.calrorel.h2.api.bos.Node;
import de.calrorel.h2.api.bos.Permission;
import de.calrorel.h2.api.bos.PermissionType;
import de.calrorel.h2.api.bos.Place;

import java.util.ArrayList;
import java.util.List;

public class PlaceOverviewSectionFragment extends Fragment {

    private SwipeRefreshLayout refreshLayout;
    private ListView placesList;
    /**
     * The list currently bound to the adapter, including the appended unassigned-nodes place, so
     * adapter positions index it directly.
     */
    private List<Place> places;
    /**
     * Source of the gateway target and its places; it stays null when the fragment is created
     * without newInstance or setPermission.
     */
    private Permission permission;
    private View noPlacesView;
    private Button addPlaceBtn;

    private PlaceOverviewAdapter adapter;

    public static int ids = 0;

    public PlaceOverviewSectionFragment() {

    }

    /**
     * Sets the permission at once, so updatePlaces runs while there is no context or view yet and
     * only stores the list; binding happens later from onCreateView.
     */
    public static PlaceOverviewSectionFragment newInstance(Permission permission) {
        PlaceOverviewSectionFragment fragment = new PlaceOverviewSectionFragment();
        fragment.setPermission(permission);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_place_overview, container, false);

        noPlacesView = rootView.findViewById(R.id.place_overview_no_places_container);
        addPlaceBtn = (Button) rootView.findViewById(R.id.place_overview_place_add_btn);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.fragment_refresh_container);

        // Permissions einstellen:
        // Das Hinzufügen von Place-Objekten darf nur der OWNER vornehmen.
        addPlaceBtn.setVisibility(permission != null && permission.getPermissionType() == PermissionType.OWNS ? View.VISIBLE : View.GONE);

        placesList = (ListView) rootView.findViewById(R.id.place_overview_places_list);
        placesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches this.places because updatePlaces gives the adapter that
                // same list, with the virtual place at the end.
                Place place = places.get(position);

                Intent i = new Intent(getContext(), PlaceDetail.class);
                i.putExtra("GatewayId", permission.getTarget().getGatewayId());
                i.putExtra("PlaceId", place.getId());

                startActivity(i);
            }
        });
        // Clears the image of a row leaving the screen so a recycled row does not keep its old
        // drawable; a row without a holder tag fails here and is only logged.
        placesList.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                try {
                    PlaceOverviewViewHolder holder = (PlaceOverviewViewHolder) view.getTag();
                    holder.image.setImageDrawable(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        addPlaceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Start dialog for adding a place to a gateway, only if a permission is set.
                if(permission != null) {
                    Intent i = new Intent(getActivity(), AddPlace.class);
                    i.putExtra("ParamTargetGatewayName", permission.getGatewayNameFormatted());
                    i.putExtra("ParamTargetGatewayId", permission.getTarget().getGatewayId());
                    // Started through the activity, so the result with AddPlace.REQUEST_CODE_ADD
                    // reaches the activity's onActivityResult rather than this fragment's.
                    getActivity().startActivityForResult(i, AddPlace.REQUEST_CODE_ADD);
                }
            }
        });

        // Binds now because the earlier call from setPermission had no context or view and could
        // not fill the list.
        if (permission != null) {
            updatePlaces(permission.getTarget().getPlaces());
        }

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A fragment made again by the system has no permission, as in onResume.
                updatePlaces(permission != null ? permission.getTarget().getPlaces() : null);
            }
        });

        return rootView;
    }

    /**
     * Expects a non-null permission, since its target is read right away.
     */
    public void setPermission(Permission permission) {
        this.permission = permission;
        updatePlaces(permission.getTarget().getPlaces());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rereads the target's places on every resume; with no permission, updatePlaces(null) only
        // hides the empty hint and stops the spinner.
        if (this.permission != null) {
            updatePlaces(this.permission.getTarget().getPlaces());
        }
        else {
            updatePlaces(null);
        }
    }

    /**
     * Stores the list, toggles the empty hint, gives every place an image assignment, appends the
     * virtual place, rebinds the adapter and stops the refresh spinner. It can be called before
     * the view exists: every view is null-checked, and binding needs a context. The extra entry
     * goes into a copy, so the passed list stays as it is.
     */
    public void updatePlaces(List<Place> places) {
        this.places = places;
        if (noPlacesView != null) {
            // The empty hint is only for owners, who can add places; an owner with zero places
            // sees it, while a non-owner with zero places sees an empty list.
            noPlacesView.setVisibility(permission != null
                    && permission.getPermissionType() == PermissionType.OWNS
                    && (places == null || places.size() == 0) ? View.VISIBLE : View.GONE);
        }

        if (places != null && getContext() != null) {
            // Make sure that every place has an image assignment.
            for (Place p : places) {
                // Existing assignments are kept; only a missing one is created, with the room
                // type's built-in image resource and no URI, so getView can always read an image.
                PlaceImageAssignment assignment = BosHelper.getAssignmentForGatewayAndPlace(getContext(), permission.getTarget(), p);
                if (assignment == null) {
                    BosHelper.addPlaceImageAssignment(getContext(), new PlaceImageAssignment(permission.getTarget().getGatewayId(), p.getId(), new PlaceImage(null, BosHelper.getImageResourceForRoomType(p.getRoomType()), null)));
                }
            }

            // Add the virtual "Unassigned nodes" place.
            Place unassignedNodesPlace = BosHelper.createUnassignedNodesPlace(permission.getTarget());
            if (unassignedNodesPlace != null) {
                // Copies before adding and stores the copy in this.places, so the click handler
                // sees the same list as the adapter.
                this.places = places = new ArrayList<>(places);
                places.add(unassignedNodesPlace);
            }

            // if list is available
            if (placesList != null) {
                // Each call builds a fresh adapter that replaces the old one rather than updating
                // it.
                adapter = new PlaceOverviewAdapter(getContext(), places);
                placesList.setAdapter(adapter);
            }
        }

        // Ends the pull-to-refresh spinner, and does nothing for calls made while no refresh is
        // running.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    public class PlaceOverviewAdapter extends ArrayAdapter<Place> {
        /**
         * The same list reference is given to the ArrayAdapter, so its count and this lookup
         * agree.
         */
        private List<Place> places;

        public PlaceOverviewAdapter(Context context, List<Place> places) {
            super(context, R.layout.item_place_overview_place, places);
            this.places = places;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Place place = places.get(position);
            View rowView = convertView;
            PlaceOverviewViewHolder holder;

            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.item_place_overview_place, parent, false);

                holder = new PlaceOverviewViewHolder();
                holder.nameTxt = (TextView)rowView.findViewById(R.id.item_place_overview_name_txt);
                holder.image = (ImageView) rowView.findViewById(R.id.item_place_overview_image);
                holder.assignment = BosHelper.getAssignmentForGatewayAndPlace(getContext(), permission.getTarget(), place);
                holder.featuredSensor = (FeaturedSensorView) rowView.findViewById(R.id.item_place_overview_featured_sensor);
                holder.noNodes = rowView.findViewById(R.id.item_place_overview_no_nodes);

                // With a fixed width, the image height is set once to 55% of it, e.g. 200 px wide
                // gives 110 px; otherwise the height follows the measured width after each layout.
                if (holder.image.getLayoutParams().width > 0) {
                    holder.image.getLayoutParams().height = (int) (holder.image.getLayoutParams().width *0.55);
                }
                else {
                    holder.image.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            ViewGroup.LayoutParams p = v.getLayoutParams();
                            // Half the laid-out width, e.g. 300 px wide gives 150 px.
                            p.height = (int) (v.getWidth() * 0.5);
                            v.setLayoutParams(p);
                        }
                    });
                }

                // The tag keeps the holder for later getView calls on this row and for the
                // recycler listener.
                rowView.setTag(holder);
            }
            else {
                holder = (PlaceOverviewViewHolder) rowView.getTag();
            }

            // Looked up on every bind because a recycled row may now show a different place.
            holder.assignment = BosHelper.getAssignmentForGatewayAndPlace(getContext(), permission.getTarget(), place);

            // Clears the previous place's image before the new one is set below.
            holder.image.setImageDrawable(null);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getContext(), PlaceDetail.class);
                    i.putExtra("GatewayId", permission.getTarget().getGatewayId());
                    i.putExtra("PlaceId", place.getId());
                    // Tells the detail screen whether this card is the virtual unassigned-nodes
                    // place.
                    i.putExtra("GotoUnassigned", BosHelper.isUnassignedNodesPlace(place));

                    startActivity(i);
                    // Unlike a row click, the image click also finishes the hosting activity.
                    getActivity().finish();
                }
            });

            holder.noNodes.setVisibility(place.getNodes() == null || place.getNodes().size() == 0
                    ? View.VISIBLE
                    : View.GONE);

            holder.featuredSensor.setVisibility(place.getNodes().size() > 0
                    ? View.VISIBLE
                    : View.GONE);

            // Assign the node that is featured on the sensor card.
            if (place.getNodes().size() > 0) {
                // Uses the preferred node if the place has one, else the place's first node.
                Node featuredNode = place.getPreferredNode();
                if (featuredNode == null) {
                    featuredNode = place.getNodes().get(0);
                }
                holder.featuredSensor.setNode(featuredNode);
            }

            // Assign the image.
            if (holder.assignment.getImage().isResourceImage()) {
                holder.image.setImageResource(holder.assignment.getImage().getImageResource());
            }
            else {
                holder.image.setImageURI(Uri.parse(holder.assignment.getImage().getImageUri()));
            }

            holder.nameTxt.setText(BosHelper.isUnassignedNodesPlace(place)
                    ? getString(R.string.unassigned)
                    : place.getNameFormatted());

            // Reset to white on every bind so a recycled row does not keep a color from a resource
            // image; resource images then get their own title color.
            holder.nameTxt.setTextColor(Color.WHITE);
            if (holder.assignment.getImage().isResourceImage()) {
                holder.nameTxt.setTextColor(BosHelper.getTitleColorForImageResource(holder.assignment.getImage().getImageResource()));
            }

            return rowView;
        }
    }

    public class PlaceOverviewViewHolder {
        public TextView nameTxt;
        public ImageView image;
        public PlaceImageAssignment assignment;
        public FeaturedSensorView featuredSensor;
        public View noNodes;
    }
}
