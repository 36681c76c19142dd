/*
 * Shows one smart plug node's detail screen: its current on/off state, how long it was on and off
 * since midnight, and a list of the state changes over the last 24 hours, and it lets the user
 * toggle the plug. The node and gateway ids arrive as fragment arguments and are read again on
 * every resume, and the fragment then listens for "Sensor_Value_Changed" messages until it pauses.
 * Each matching message, like the first load, goes through updateCurrentValue, which refreshes
 * status, today's totals and the protocol list on the UI thread from SensorValueManager's stored
 * data. A toggle sends the opposite of the latest state, either to the plug on the local network
 * or through the cloud connection, and shows a sending indicator until the task calls back.
 * Looked-up views are cached in fields and cleared when the view is destroyed.
 */
package app.h2.calrorel.h2app.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.h2.calrorel.h2app.LoggedInBaseActivity;
import app.h2.calrorel.h2app.R;
import app.h2.calrorel.h2app.cloud.integration.LocalConnection;
import app.h2.calrorel.h2app.messaging.IMessageObserver;
import app.h2.calrorel.h2app.messaging.MessagingService;
import app.h2.calrorel.h2app.repositories.SensorValueManager;
import app.h2.calrorel.h2app.repositories.data.ISensorDataRetriever;
import app.h2.calrorel.h2app.repositories.data.SensorData;
import app.h2.calrorel.h2app.tasks.ChangeSmartPlugState;
import app.h2.calrorel.h2app.tasks.ITaskListener;
import app.h2.calrorel.h2app.tasks.SwitchSmartplugTask;
import app.h2.calrorel.h2app.utility.NodeHelper;
import app.h2.calrorel.h2app.utility.TimeHelper;

import de.calrorel.h2.api.bos.DataEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SmartPlugSensorFragment extends Fragment implements IMessageObserver {
    /**
     * Id of the shown node, used to filter incoming messages and to query SensorValueManager; a
     * null id after resume sends the user back.
     */
    private String nodeId;
    /**
     * Gateway id, needed only for the cloud switch path.
     */
    private String gatewayId;
    public static final String ARG_NODE_ID = "Arg_Node_Id";
    public static final String ARG_GATEWAY_ID = "Arg_Gateway_Id";
    /**
     * False until the first initializeData run; onMessage uses it to pick a full initialization or
     * a plain update.
     */
    private boolean initialized;
    private TextView statusTxt;
    private TextView todayOn;
    private TextView todayOff;
    private ListView protocoll;
    private View noDataContainer;
    private View protocolContainer;
    /**
     * Created on the first non-empty protocol update and reused afterwards, so later updates only
     * swap its entry list.
     */
    private SmartPlugEntryAdapter adapter;

    /**
     * Returns a new instance of this fragment
     */
    public static SmartPlugSensorFragment newInstance(String nodeId, String gatewayId) {
        // Ids travel in the arguments bundle, which onResume reads back each time the fragment
        // resumes.
        SmartPlugSensorFragment result = new SmartPlugSensorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NODE_ID, nodeId);
        args.putString(ARG_GATEWAY_ID, gatewayId);
        result.setArguments(args);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_smart_plug_detail, container, false);
        return rootView;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_NODE_ID, this.nodeId);
        outState.putString(ARG_GATEWAY_ID, this.gatewayId);
    }


    /**
     * Restores the ids saved in onSaveInstanceState, though onResume reads them again from the
     * arguments afterwards.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            nodeId = savedInstanceState.getString(ARG_NODE_ID);
            gatewayId = savedInstanceState.getString(ARG_GATEWAY_ID);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // get nodeID from arguments
        try {
            // A failed read is only printed, which leaves the field at its earlier value; a null
            // id is handled below.
            this.nodeId = getArguments().getString(ARG_NODE_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.gatewayId = getArguments().getString(ARG_GATEWAY_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // register to new sensor data events
        MessagingService.getInstance().registerObserver("Sensor_Value_Changed", this);
        if (this.nodeId != null) {
            initializeData();
        } else {
            // Without a node id there is nothing to show, so the screen is left.
            this.getActivity().onBackPressed();
        }
        // Set again on every resume; setOnClickListener replaces the earlier listener, so the
        // click is not handled twice.
        getView().findViewById(R.id.fragment_detail_sp_on_off_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the opposite of the latest state; the plug then reports its new state.
                boolean on = !NodeHelper.isOn(SensorValueManager.getInstance().getLatestEntry(nodeId));
                ITaskListener<Void> done = new ITaskListener<Void>() {
                    @Override
                    public void notifyDone(Boolean success, String message, Void result) {
                        // Called from the task once it has finished, whatever the outcome.
                        switchPlugDone(success);
                    }
                };
                getView().findViewById(R.id.fragment_detail_sp_sending).setVisibility(View.VISIBLE);
                // The local path talks to the plug at the address known to LocalConnection;
                // otherwise the request goes through the activity's cloud connection with the
                // gateway id.
                if (LocalConnection.getInstance().isLocal()) {
                    new SwitchSmartplugTask(done, LocalConnection.getInstance().getIp(), nodeId, on, getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new ChangeSmartPlugState(((LoggedInBaseActivity) getActivity()).getCloudConnection(), gatewayId, nodeId, on, done).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });


    }

    /**
     * Hides the sending indicator on the UI thread; success is not shown, since the new state
     * arrives later as a sensor message.
     */
    private void switchPlugDone(final boolean success) {
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SmartPlugSensorFragment.this.getView().findViewById(R.id.fragment_detail_sp_sending).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops updates while the fragment is not in the foreground; onResume registers again and
        // reloads the data.
        MessagingService.getInstance().unregisterObserver("Sensor_Value_Changed", this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recreated view has views of its own to look up, and its list gets a new adapter.
        this.statusTxt = null;
        this.todayOn = null;
        this.todayOff = null;
        this.noDataContainer = null;
        this.protocoll = null;
        this.protocolContainer = null;
        this.adapter = null;
    }

    /**
     * Initialize the view with all needed data like the latest and the history
     */
    private void initializeData() {
        // The latest stored entry, not a message payload, so this also works when no message has
        // arrived yet.
        DataEntry entry = SensorValueManager.getInstance().getLatestEntry(this.nodeId);
        updateCurrentValue(entry);

        // we set the initialized to true to ensure that future updates are applied directly
        this.initialized = true;
    }

    @Override
    public void onMessage(String message, Object messageObject) {
        // The message object is cast to DataEntry only for this message name.
        if (message.equals("Sensor_Value_Changed")) {
            // check if it is matching the current node
            DataEntry entry = (DataEntry) messageObject;

            // Updates for other nodes are ignored.
            if (entry.getNode().getId().equals(this.nodeId)) {
                if (this.initialized) {
                    // update the view
                    updateCurrentValue(entry);
                } else {
                    // not initialized yet, so initialize with all data
                    initializeData();
                }
            }
        }
    }

    /**
     * Set the on /off status of the plug
     *
     * @param entry
     */
    private void updateCurrentStatus(DataEntry entry) {
        if (entry != null) {
            // A stale reading counts as no reading: the status shows "-" and the no-data container
            // becomes visible.
            if (!NodeHelper.isRecent(entry)) {
                entry = null;
            }
        }
        final String text;
        if (entry != null) {
            getNoDataContainer().setVisibility(View.GONE);
            if (NodeHelper.isOn(entry)) {
                text = this.getString(R.string.on);
            } else {
                text = this.getString(R.string.off);
            }
        } else {
            getNoDataContainer().setVisibility(View.VISIBLE);
            text = "-";
        }
        // run on ui thread to ensure that views are updated
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SmartPlugSensorFragment.this.getStatusTxt().setText(text);
            }
        });

    }

    /**
     * Update the eventLog of the state changes of the last 24 hours
     */
    private void updateProtocolList() {
        // Builds a newest-first list in which each run of equal states keeps only its oldest
        // entry, so each row shows when that state began.
        SensorData data = SensorValueManager.getInstance().getSensorData(this.nodeId);

        if (data != null && data.getSensorData() != null && data.getSensorData().size() != 0) {
            // if data was found, add it to the list and display the list
            List<DataEntry> entries = new ArrayList<>();
            // Null until the first entry is seen, so the first entry always starts a new row.
            Boolean previousOpen = null;

            ISensorDataRetriever receiver = new ISensorDataRetriever.OnOffSensorDataRetriever();

            // get entries of the last 24 hours
            List<DataEntry> input = data.getValuesBetween(TimeHelper.get24HoursAgo(), System.currentTimeMillis()).getSensorData();

            // sort it
            Collections.sort(input, new Comparator<DataEntry>() {
                @Override
                public int compare(DataEntry lhs, DataEntry rhs) {
                    // sort descending based on the timestamp
                    return new Long(rhs.getTimestamp()).compareTo(lhs.getTimestamp());
                }
            });

            // filter out open and close events
            for (DataEntry entry : input) {
                // A value of exactly 1.0 counts as on; any other value counts as off.
                boolean open = receiver.getValue(entry).doubleValue() == 1.0;
                // Example, newest first: on 10:00, on 09:00, off 08:00, off 07:00 gives the rows
                // on 09:00 and off 07:00, because each older report of the same state replaces the
                // row above it.
                if (previousOpen == null || open != previousOpen) {
                    entries.add(entry);
                } else {
                    // an older report of the same state: the state began no later than this one
                    entries.set(entries.size() - 1, entry);
                }
                previousOpen = open;
            }

            // create an adapter and add it
            if (adapter != null) {
                // getCount and getView read this list, so swapping it and calling
                // notifyDataSetChanged below is enough to refresh the rows.
                adapter.setEntries(entries);
            } else {
                adapter = new SmartPlugEntryAdapter(getContext(), R.layout.list_item_open_close_entry, entries);
                // The list view gets its adapter only once; later calls take the branch above.
                getProcotolList().setAdapter(adapter);
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getProtocolContainer().setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            // With no stored values the whole protocol section is hidden rather than shown empty.
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getProtocolContainer().setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Try to collect all values of today and determine the time spans for on and off
     */
    private void updateTodayValues(DataEntry currentValue) {
        // Adds up, from midnight until now, how long the plug was on and how long it was off, and
        // falls back to the current value when there is no data for today.
        long start = TimeHelper.getTodayZeroTimestamp();
        long now = System.currentTimeMillis();
        SensorData allData = SensorValueManager.getInstance().getSensorData(this.nodeId);
        // Only the values between midnight and now take part in the totals.
        SensorData data = allData != null ? allData.getValuesBetween(start, System.currentTimeMillis()) : null;
        long millisecondsOpen = 0;
        long millisecondsClosed = 0;
        // End of the time already counted; each entry adds the span from here to its own
        // timestamp.
        long currentTime = start;
        DataEntry previousEntry = null;
        ISensorDataRetriever receiver = new ISensorDataRetriever.OnOffSensorDataRetriever();
        final String openText;
        final String closedText;
        if (data != null && data.getSensorData() != null && data.getSensorData().size() > 0) {
            // determine state timespan between all data entries
            List<DataEntry> entries = data.getSensorData();

            // sort all entries ascending by timestamp
            Collections.sort(entries, new Comparator<DataEntry>() {
                @Override
                public int compare(DataEntry lhs, DataEntry rhs) {
                    return new Long(lhs.getTimestamp()).compareTo(rhs.getTimestamp());
                }
            });

            // iterate over all entries to check the time span between them
            for (DataEntry entry : entries) {
                // Example: midnight start, on at 02:00, off at 05:00, now 08:00: midnight to 02:00
                // adds 2h on, 02:00 to 05:00 adds 3h on, and the tail below adds 3h off, giving 5h
                // on and 3h off.
                long timespan = entry.getTimestamp() - currentTime;
                // skip entries that lie before the current time
                if (timespan >= 0) {
                    boolean open = receiver.getValue(entry).doubleValue() == 1.0;
                    // add timespan to the full amount
                    boolean wasOpen = (previousEntry != null && receiver.getValue(previousEntry).doubleValue() == 1.0) || previousEntry == null && open;

                    if (wasOpen) {
                        millisecondsOpen += timespan;
                    } else {
                        millisecondsClosed += timespan;
                    }
                    previousEntry = entry;
                    currentTime = entry.getTimestamp();
                }
            }
            // we now check if the last value is in the past, if so we have to add the time between now and the last data point
            if (previousEntry != null) {
                boolean open = receiver.getValue(previousEntry).doubleValue() == 1.0;
                long timespan = now - previousEntry.getTimestamp();
                if (timespan > 0) {
                    if (open) {
                        millisecondsOpen += timespan;
                    } else {
                        millisecondsClosed += timespan;
                    }
                }
            }
            // A start of 0 is given, so the accumulated total is what gets formatted as the span.
            openText = TimeHelper.getStringSince(0, millisecondsOpen, getContext());
            closedText = TimeHelper.getStringSince(0, millisecondsClosed, getContext());
        } else {
            // Without today's data and without a current value nothing is known, so both totals
            // show "-".
            if (currentValue == null) {
                openText = "-";
                closedText = "-";
            } else {
                // we have no data, so we asume that the value stayed the same and apply it to all
                String currentString = TimeHelper.getStringSince(start, now, getContext());
                String otherString = "0 " + getString(R.string.minutes);
                if (receiver.getValue(currentValue).doubleValue() == 1.0) {
                    openText = currentString;
                    closedText = otherString;
                } else {
                    openText = otherString;
                    closedText = currentString;
                }
            }
        }

        // update text views with ui thread
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getTodayClosedTxt().setText(closedText);
                getTodayOpenTxt().setText(openText);
            }
        });
    }

    /**
     * Runs the three refreshes in order for the given entry; callers may be on any thread.
     */
    private void updateCurrentValue(final DataEntry entry) {
        // onMessage comes on another thread, and the views change on the UI thread only.
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The entry may be null, which the status shows as "-".
                updateCurrentStatus(entry);
                updateTodayValues(entry);
                updateProtocolList();
            }
        });
    }

    /**
     * Looks the view up on first use and keeps it until onDestroyView clears the field; the other
     * getters below work the same way.
     */
    private TextView getStatusTxt() {
        if (this.statusTxt != null) {
            return this.statusTxt;
        } else {
            statusTxt = (TextView) getView().findViewById(R.id.fragment_detail_sp_current);
            return this.statusTxt;
        }
    }

    private TextView getTodayOpenTxt() {
        if (this.todayOn != null) {
            return this.todayOn;
        } else {
            this.todayOn = (TextView) getView().findViewById(R.id.fragment_detail_sp_today_open);
            return this.todayOn;
        }
    }

    private TextView getTodayClosedTxt() {
        if (this.todayOff != null) {
            return this.todayOff;
        } else {
            this.todayOff = (TextView) getView().findViewById(R.id.fragment_detail_sp_today_closed);
            return this.todayOff;
        }
    }

    private View getNoDataContainer() {
        if (this.noDataContainer != null) {
            return this.noDataContainer;
        } else {
            this.noDataContainer = getView().findViewById(R.id.fragment_detail_sp_no_data);
            return this.noDataContainer;
        }
    }

    private ListView getProcotolList() {
        if (this.protocoll != null) {
            return this.protocoll;
        } else {
            this.protocoll = (ListView) getView().findViewById(R.id.fragment_detail_sp_protocoll);
            return this.protocoll;
        }
    }

    private View getProtocolContainer() {
        if (this.protocolContainer != null) {
            return this.protocolContainer;
        } else {
            this.protocolContainer = getView().findViewById(R.id.fragment_detail_sp_protocol_container);
            return this.protocolContainer;
        }
    }


    /**
     * Keeps entries strictly after midnight, so one stamped exactly at midnight is left out, and
     * returns them sorted oldest first in a new list.
     */
    private List<DataEntry> getEntriesOfToday(List<DataEntry> entries) {
        List<DataEntry> entriesToday = new ArrayList<>();

        // get 0:00 timestamp
        long todayStart = TimeHelper.getTodayZeroTimestamp();

        for (DataEntry entry : entries) {
            // only add entries of today
            if (entry.getTimestamp() > todayStart) {
                entriesToday.add(entry);
            }
        }

        // sort the entries of today ascending by timestamp
        Collections.sort(entriesToday, new Comparator<DataEntry>() {
            @Override
            public int compare(DataEntry lhs, DataEntry rhs) {
                return new Long(lhs.getTimestamp()).compareTo(rhs.getTimestamp());
            }
        });

        return entriesToday;
    }

    /**
     * Adapter that draws one row per state change with its icon, its on/off text and its time.
     */
    public class SmartPlugEntryAdapter extends ArrayAdapter<DataEntry> {

        /**
         * Holds a row's subviews so a recycled row needs no further lookups.
         */
        class SmartPlugEntryViewHolder {
            public TextView timeTxt;
            public ImageView iconImg;
            public TextView statusTxt;
        }

        /**
         * The list that getCount and getView read, replaced by setEntries; the list given to the
         * ArrayAdapter constructor is not updated when it changes.
         */
        private List<DataEntry> entries;

        public SmartPlugEntryAdapter(Context context, int resource, List<DataEntry> entries) {
            super(context, resource, entries);
            this.entries = entries;
        }

        public List<DataEntry> getEntries() {
            return entries;
        }

        public void setEntries(List<DataEntry> entries) {
            this.entries = entries;
        }

        @Override
        public int getCount() {
            // Counts the adapter's own list, so a list swapped in by setEntries is shown in full
            // after notifyDataSetChanged.
            return entries.size();
        }

        /**
         * Reads the on/off value of an entry, the same way the fragment does.
         */
        ISensorDataRetriever receiver = new ISensorDataRetriever.OnOffSensorDataRetriever();

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DataEntry item = entries.get(position);
            View rowView;
            SmartPlugEntryViewHolder holder;
            // A new row is inflated and its holder stored as the tag; a recycled row gets its
            // holder back from that tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.list_item_smart_plug_entry, parent, false);
                holder = new SmartPlugEntryViewHolder();

                holder.iconImg = (ImageView) rowView.findViewById(R.id.li_sp_icon);
                holder.statusTxt = (TextView) rowView.findViewById(R.id.li_sp_text);
                holder.timeTxt = (TextView) rowView.findViewById(R.id.li_sp_date_text);
                rowView.setTag(holder);
            } else {
                rowView = convertView;
                holder = (SmartPlugEntryViewHolder) rowView.getTag();
            }
            // Same rule as the protocol list: exactly 1.0 is on.
            boolean open = receiver.getValue(item).doubleValue() == 1.0;
            holder.iconImg.setImageResource(open ? R.drawable.ic_on : R.drawable.ic_off);
            holder.statusTxt.setText(open ? getString(R.string.on) : getString(R.string.off));

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(item.getTimestamp());
            // Formats the timestamp in the device's default time zone, for example a reading at
            // 14:05 shows its date and then "14:05".
            String formattedDate = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(c.getTime());
            holder.timeTxt.setText(formattedDate);


            return rowView;

        }


    }
}
