/*
 * Static helpers that turn gateway, place, node, room and permission objects into UI strings,
 * drawables and colors, and that keep a list of image assignments for each gateway and place. The
 * assignment list lives in a static cache and is saved to Preferences under one key. Each
 * assignment method reads through getPlaceImageAssignments, which loads the list lazily. Each
 * write changes the cached list and then saves the whole list back. A made-up place with an empty
 * id collects the gateway nodes that no place contains, and lookups for that place return a new
 * fixed image assignment instead of a stored one.
 */
package app.h2.calrorel.h2app.utility;

import android.content.Context;
import android.graphics.Color;

import app.h2.calrorel.h2app.R;

import de.calrorel.h2.api.bos.Gateway;
import de.calrorel.h2.api.bos.Node;
import de.calrorel.h2.api.bos.NodeType;
import de.calrorel.h2.api.bos.Permission;
import de.calrorel.h2.api.bos.PermissionType;
import de.calrorel.h2.api.bos.Place;
import de.calrorel.h2.api.bos.RoomType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BosHelper {

    /**
     * Cache shared by every assignment method across the process. It stays null until
     * getPlaceImageAssignments first runs, and after that it is no longer tied to any Context.
     */
    private static PlaceImageAssignmentList placeImageAssignments = null;

    public static final String UNASSIGNED_NODES_PLACE_NAME = "Unassigned_Nodes";

    /**
     * The list is loaded only once. If reading the stored object throws (the exception is printed
     * and swallowed) or gives null, an empty list is created and saved at once, so the result is
     * never null. Later calls return the cached instance without reading Preferences again, so
     * changes written to that key by other code are not seen.
     */
    public static PlaceImageAssignmentList getPlaceImageAssignments(Context c) {
        if (placeImageAssignments == null) {
            try {
                placeImageAssignments = Preferences.getInstance().getObject("PlaceImageAssignment", c, PlaceImageAssignmentList.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (placeImageAssignments == null) {
            placeImageAssignments = new PlaceImageAssignmentList(new ArrayList<PlaceImageAssignment>());
            Preferences.getInstance().setObject("PlaceImageAssignment", placeImageAssignments, c);
        }

        return placeImageAssignments;
    }

    /**
     * Overwrites both the cache and the stored copy with an empty list, which drops every
     * assignment.
     */
    public static void clearPlaceImageAssignment(Context c) {
        placeImageAssignments = new PlaceImageAssignmentList(new ArrayList<PlaceImageAssignment>());
        Preferences.getInstance().setObject("PlaceImageAssignment", placeImageAssignments, c);
    }

    /**
     * Only the five listed node types have a localized label; any other type gives an empty
     * string, because there is no default branch.
     */
    public static String getFriendlyName(NodeType type, Context c) {
        String result = "";

        switch (type) {
            case AIR_QUALITY:
                result = c.getResources().getString(R.string.air_quality);
                break;
            case OPEN_CLOSE:
                result = c.getResources().getString(R.string.open_close);
                break;
            case SMART_PLUG:
                result = c.getResources().getString(R.string.plug);
                break;
            case WEATHER:
                result = c.getResources().getString(R.string.weather);
                break;
            case SMOKE:
                result = c.getResources().getString(R.string.smoke);
                break;
        }

        return result;
    }

    /**
     * Replaces any stored entry with the same gateway id and place id. Matches are collected first
     * and removed in a second loop, because removing inside the for-each over the same list would
     * throw ConcurrentModificationException. Stored entries with a null id are never matched. Each
     * removal saves the list once, and the last line saves it again with the new item.
     */
    public static void addPlaceImageAssignment(Context c, PlaceImageAssignment assignment) {
        //Remove old assignments
        List<PlaceImageAssignment> itemsToRemove = new ArrayList<PlaceImageAssignment>();
        for (PlaceImageAssignment pia : getPlaceImageAssignments(c).getAssignments()) {
            if (pia.getGatewayId() != null &&
                    pia.getPlaceId() != null &&
                    pia.getGatewayId().equals(assignment.getGatewayId()) &&
                    pia.getPlaceId().equals(assignment.getPlaceId())) {
                itemsToRemove.add(pia);
            }
        }

        for (PlaceImageAssignment removePia : itemsToRemove) {
            removePlaceImageAssignment(c, removePia);
        }

        getPlaceImageAssignments(c).getAssignments().add(assignment);
        // Uses the static field directly; it is non-null here because getPlaceImageAssignments ran
        // on the line above.
        Preferences.getInstance().setObject("PlaceImageAssignment", placeImageAssignments, c);
    }

    public static void removePlaceImageAssignment(Context c, PlaceImageAssignment assignment) {
        // Removal relies on the assignment's equals, so an instance that equals no stored entry
        // changes nothing, yet the list is still saved.
        getPlaceImageAssignments(c).getAssignments().remove(assignment);
        Preferences.getInstance().setObject("PlaceImageAssignment", placeImageAssignments, c);
    }

    /**
     * For the unassigned-nodes place the gateway is never read, and the method returns a new
     * object on every call.
     */
    public static PlaceImageAssignment getAssignmentForGatewayAndPlace(Context c, Gateway gateway, Place place) {
        if (isUnassignedNodesPlace(place)) {
            return getUnassignedNodesImageAssignment();
        } else {
            return getAssignmentForGatewayIdAndPlaceId(c, gateway.getGatewayId(), place.getId());
        }
    }

    /**
     * An empty place id means the unassigned-nodes place and returns the fixed image. A null place
     * id falls through and matches nothing, because stored entries with null ids are skipped. The
     * first match in list order wins; null is returned when nothing matches.
     */
    public static PlaceImageAssignment getAssignmentForGatewayIdAndPlaceId(Context c, String gatewayId, String placeId) {
        if (placeId != null && placeId.length() == 0) {
            return getUnassignedNodesImageAssignment();
        }

        for (PlaceImageAssignment pia : getPlaceImageAssignments(c).getAssignments()) {
            if (pia.getGatewayId() != null &&
                    pia.getPlaceId() != null &&
                    pia.getGatewayId().equals(gatewayId) &&
                    pia.getPlaceId().equals(placeId)) {
                return pia;
            }
        }

        return null;
    }

    public static List<RoomTypeFriendlyName> getRoomTypesFriendlyNames(Context c) {
        List<RoomTypeFriendlyName> result = new ArrayList<RoomTypeFriendlyName>();

        // Gives one pair per RoomType constant, in declaration order. Constants without their own
        // label get the miscellaneous text from the RoomType overload.
        for (RoomType rt : RoomType.values()) {
            String friendlyName = getFriendlyName(rt, c);

            result.add(new RoomTypeFriendlyName(rt, friendlyName));
        }

        return result;

    }

    /**
     * The five default place images get the dark title color #23323a. Every other resource,
     * including the garden and unassigned images, keeps white.
     */
    public static int getTitleColorForImageResource(int imageResource) {
        int result = Color.WHITE;

        switch (imageResource) {
            case R.drawable.place_image_living_room_full:
            case R.drawable.place_image_kitchen_full:
            case R.drawable.place_image_sleeping_room_full:
            case R.drawable.place_image_child_room_1_full:
            case R.drawable.place_image_bathroom_full:
                result = Color.parseColor("#23323a");
                break;
        }

        return result;
    }

    /**
     * LIVING_ROOM and any type not listed fall back to the living room image.
     */
    public static int getImageResourceForRoomType(RoomType rt) {
        int result = R.drawable.place_image_living_room_full;

        switch (rt) {
            case BATHROOM:
                result = R.drawable.place_image_bathroom_full;
                break;
            case CHILD_ROOM:
                result = R.drawable.place_image_child_room_1_full;
                break;
            case GARDEN:
                result = R.drawable.place_image_garden_full;
                break;
            case SLEEPING_ROOM:
                result = R.drawable.place_image_sleeping_room_full;
                break;
            case KITCHEN:
                result = R.drawable.place_image_kitchen_full;
                break;

        }

        return result;
    }

    /**
     * Unlike the NodeType overload, this one has a default branch, so it never returns an empty
     * string.
     */
    public static String getFriendlyName(RoomType rt, Context c) {
        String result = "";

        switch (rt) {
            case BATHROOM:
                result = c.getResources().getString(R.string.bathroom);
                break;
            case LIVING_ROOM:
                result = c.getResources().getString(R.string.living_room);
                break;
            case CHILD_ROOM:
                result = c.getResources().getString(R.string.child_room);
                break;
            case GARDEN:
                result = c.getResources().getString(R.string.garden);
                break;
            case SLEEPING_ROOM:
                result = c.getResources().getString(R.string.sleeping_room);
                break;
            case KITCHEN:
                result = c.getResources().getString(R.string.kitchen);
                break;

            default:
                result = c.getResources().getString(R.string.miscellaneous);
        }

        return result;
    }

    /**
     * Returns a new list on each call, holding the same five drawables that get the dark title
     * color in getTitleColorForImageResource.
     */
    public static List<Integer> getDefaultImages() {
        List<Integer> result = new ArrayList<Integer>();
        result.add(R.drawable.place_image_living_room_full);
        result.add(R.drawable.place_image_kitchen_full);
        result.add(R.drawable.place_image_sleeping_room_full);
        result.add(R.drawable.place_image_child_room_1_full);
        result.add(R.drawable.place_image_bathroom_full);

        return result;
    }

    /**
     * Scans every place's nodes in order and returns the first place that holds the id, or null. A
     * node with a null id would throw here, because equals is called on it.
     */
    public static Place getPlaceForNodeAndGateway(Gateway target, String nodeId) {
        for(Place place : target.getPlaces()) {
            for (Node node : place.getNodes()) {
                if (node.getId().equals(nodeId)) {
                    return place;
                }
            }
        }

        return null;
    }

    public static int getIconForNodeType(NodeType nodeType) {
        // -1 marks a node type without an icon, so check the result before using it as a resource
        // id.
        int result = -1;

        switch (nodeType) {
            case AIR_QUALITY:
                result = R.drawable.ic_air_colored;
                break;
            case OPEN_CLOSE:
                result = R.drawable.ic_open_close_color;
                break;
            case SMART_PLUG:
                result = R.drawable.ic_smart_plug_color;
                break;
            case WEATHER:
                result = R.drawable.ic_weather_colored;
                break;
            case SMOKE:
                result = R.drawable.ic_smoke_color;
                break;
        }

        return result;
    }

    public static List<Permission> getInvitations(Permission[] permissions) {
        // Arrays.asList throws on a null array, so the null guard in the list overload only covers
        // callers who pass a list.
        return getInvitations(Arrays.asList(permissions));
    }

    public static List<Permission> getInvitations(List<Permission> permissions) {
        List<Permission> invitations = new ArrayList<Permission>();

        if (permissions != null) {

            for (Permission p : permissions) {
                // Keeps only INVITED permissions, in their original order; a null list gives an
                // empty result.
                if (p.getPermissionType() == PermissionType.INVITED) {
                    invitations.add(p);
                }
            }
        }

        return invitations;
    }

    //region Unassigned Nodes
    public static List<Node> getUnassignedNodes(Gateway gateway) {
        // Compares the gateway's own node list against every node held by a place, using ids. The
        // cost grows with the number of nodes times the number of assigned nodes.
        List<Node> assignedNodes = getAssignedNodes(gateway);

        List<Node> nodes = new ArrayList<Node>();

        for (Node n : gateway.getNodes()) {
            boolean isContained = isContained(assignedNodes, n.getId());

            if (!isContained) {
                nodes.add(n);
            }
        }

        return nodes;
    }

    /**
     * Calls equals on each listed node's id, so a null nodeId matches nothing and returns false.
     */
    public static boolean isContained(List<Node> nodes, String nodeId) {
        for (Node n : nodes) {
            if (n.getId().equals(nodeId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A node listed in several places shows up once for each place.
     */
    public static List<Node> getAssignedNodes(Gateway gateway) {
        List<Node> result = new ArrayList<Node>();

        for (Place p : gateway.getPlaces()) {
            for (Node n : p.getNodes()) {
                result.add(n);
            }
        }

        return result;
    }

    public static Place createUnassignedNodesPlace(Gateway gateway) {
        // Returns null when every node belongs to a place, so callers must handle there being no
        // such pseudo-place.
        List<Node> unassignedNodes = getUnassignedNodes(gateway);

        Place result = null;

        if (unassignedNodes != null && unassignedNodes.size() > 0) {
            //PlaceId will be set empty
            result = new Place("", null, UNASSIGNED_NODES_PLACE_NAME, null);
            result.getNodes().addAll(unassignedNodes);
        }

        return result;
    }

    public static boolean isUnassignedNodesPlace(Place p) {
        // Only an empty id counts; a place with a null id is a regular place here.
        return (p.getId() != null && p.getId().length() == 0);
    }

    public static PlaceImageAssignment getUnassignedNodesImageAssignment() {
        // Gateway and place ids are null, so this assignment can never match in the stored-list
        // lookups.
        return new PlaceImageAssignment(null, null, new PlaceImage(null, R.drawable.place_image_unassigned, null));
    }
    //endregion

    public static class RoomTypeFriendlyName {
        /**
         * Mutable pair built by getRoomTypesFriendlyNames, one for each RoomType constant.
         */
        private RoomType type;
        private String friendlyName;

        public RoomTypeFriendlyName(RoomType type, String friendlyName) {
            this.type = type;
            this.friendlyName = friendlyName;
        }

        public RoomType getType() {
            return type;
        }

        public void setType(RoomType type) {
            this.type = type;
        }

        public String getFriendlyName() {
            return friendlyName;
        }

        public void setFriendlyName(String friendlyName) {
            this.friendlyName = friendlyName;
        }
    }
}
