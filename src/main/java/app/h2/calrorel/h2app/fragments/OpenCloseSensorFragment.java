/*
 * Shows the state of one open/close sensor node: its current status, how long it has been open and
 * closed since midnight, and a list of the moments its state changed over the last 744 hours. Data
 * comes from the SensorValueManager singleton. onResume reads the node id and registers for value
 * messages, which are dropped again in onPause. initializeData and onMessage both go through
 * updateCurrentValue, which refreshes the status text, today's durations and the protocol list, in
 * that order. View lookups are made lazily and cached in fields that onDestroyView clears. A
 * reading is treated as open only when the OpenCloseSensorDataRetriever returns exactly 1.0.
 */
package app.h2.calrorel.h2app.fragments;

import android.content.Context;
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

import app.h2.calrorel.h2app.R;
import app.h2.calrorel.h2app.messaging.IMessageObserver;
import app.h2.calrorel.h2app.messaging.MessagingService;
import app.h2.calrorel.h2app.repositories.SensorValueManager;
import app.h2.calrorel.h2app.repositories.data.ISensorDataRetriever;
import app.h2.calrorel.h2app.repositories.data.SensorData;
import app.h2.calrorel.h2app.utility.NodeHelper;
import app.h2.calrorel.h2app.utility.TimeHelper;

import de.calrorel.h2.api.bos.DataEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OpenCloseSensorFragment extends Fragment implements IMessageObserver {

    public static final String ARG_NODE_ID = "Arg_Node_Id";
    private TextView statusTxt;
    private TextView todayOpen;
    private TextView todayClosed;
    private ListView protocoll;
    private View protocolContainer;
    private String nodeId;
    /**
     * Becomes true only after initializeData has loaded the latest entry. Until then, onMessage
     * runs the full initialization instead of a plain refresh.
     */
    private boolean initialized;
    /**
     * Kept across refreshes so that later protocol updates swap its entries instead of attaching a
     * new adapter.
     */
    private OpenCloseEntryAdapter adapter;
    private View noDataContainer;

    /**
     * Instantiates a fragment instance with the given arguments.
     * @return Returns a new {@link app.h2.calrorel.h2app.fragments.OpenCloseSensorFragment}
     */
    public static OpenCloseSensorFragment newInstance(String nodeId) {
        OpenCloseSensorFragment result;
        Bundle arguments;

        result = new OpenCloseSensorFragment();
        arguments = new Bundle();
        arguments.putString(ARG_NODE_ID, nodeId);

        result.setArguments(arguments);
        return result;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = null;
        rootView = inflater.inflate(R.layout.fragment_open_close_detail, container, false);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_NODE_ID, nodeId);
    }

    @Override
    public void onViewStateRestored(@Nullable final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            nodeId = savedInstanceState.getString(ARG_NODE_ID);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // This runs after onViewStateRestored, so the argument value replaces any restored id.
            // A missing arguments bundle only prints the exception.
            nodeId = this.getArguments().getString(ARG_NODE_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Observers are registered here and removed in onPause, so messages are handled only while
        // the fragment is resumed.
        MessagingService.getInstance().registerObserver("Sensor_Value_Changed", this);
        MessagingService.getInstance().registerObserver("HistoricalValueAdded", this);

        if (nodeId != null) {
            initializeData();
        } else {
            // Without a node id there is nothing to show, so the fragment leaves through the
            // activity's back action.
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MessagingService.getInstance().unregisterObserver("Sensor_Value_Changed", this);
        MessagingService.getInstance().unregisterObserver("HistoricalValueAdded", this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recreated view has views of its own to look up, and its list gets a new adapter.
        statusTxt = null;
        todayOpen = null;
        todayClosed = null;
        protocoll = null;
        protocolContainer = null;
        adapter = null;
    }

    private void initializeData() {
        // With no manager instance, the activity is finished and initialized stays false.
        if (SensorValueManager.getInstance() == null) {
            getActivity().finish();
            return;
        }

        DataEntry entry = SensorValueManager.getInstance().getLatestEntry(nodeId);
        updateCurrentValue(entry);
        initialized = true;
    }

    @Override
    public void onMessage(final String message, final Object messageObject) {
        if (message.equals("Sensor_Value_Changed") || message.equals("HistoricalValueAdded")) {
            final DataEntry entry = (DataEntry) messageObject;
            // Messages about other nodes are ignored. The entry in the message only selects the
            // node: the value shown is re-read as the latest entry, so an older historical value
            // added later does not replace the current status.
            if (entry.getNode().getId().equals(nodeId)) {
                // onMessage may be called off the UI thread, so the refresh is posted there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (initialized) {
                            updateCurrentValue(SensorValueManager.getInstance().getLatestEntry(entry.getNode().getId()));
                        } else {
                            initializeData();
                        }
                    }
                });
            }
        }
    }

    private void updateCurrentStatus(DataEntry entry) {
        String txt;
        // A null entry shows the no_data view and "-" as status. Otherwise NodeHelper.isOpen
        // chooses between the open and closed texts.
        if (entry != null) {
            getView().findViewById(R.id.no_data).setVisibility(View.GONE);
            txt = NodeHelper.isOpen(entry) ? getString(R.string.open) : getString(R.string.closed);
        } else {
            getView().findViewById(R.id.no_data).setVisibility(View.VISIBLE);
            txt = "-";
        }
        final String txtStr = txt;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getStatusTxt().setText(txtStr);
            }
        });
    }

    private void updateProtocolList() {
        SensorData data = SensorValueManager.getInstance().getSensorData(nodeId);
        // A missing or empty data set hides the protocol container and returns early, leaving any
        // existing adapter untouched.
        if (data == null || data.getSensorData() == null || data.getSensorData().size() == 0) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getProtocolContainer().setVisibility(View.GONE);
                }
            });
            return;
        }
        List<DataEntry> entries = new ArrayList<>();
        DataEntry previousEntry = null;

        ISensorDataRetriever receiver = new ISensorDataRetriever.OpenCloseSensorDataRetriever();

        // The window reaches back 744 hours, which is 31 days, up to the current time.
        List<DataEntry> input = data.getValuesBetween(TimeHelper.getHoursAgo(744), System.currentTimeMillis()).getSensorData();

        // newest entries first
        Collections.sort(input, new Comparator<DataEntry>() {
            @Override
            public int compare(final DataEntry lhs, final DataEntry rhs) {
                // Comparing rhs to lhs reverses the natural order, so index 0 is the newest entry.
                return (new Long(rhs.getTimestamp())).compareTo(lhs.getTimestamp());
            }
        });

        // The newest entry always heads the list, so the current state appears first.
        if (input.size() > 0) {
            DataEntry latest = input.get(0);
            entries.add(latest);
        }

        // keep only the entries where the state changes
        for (DataEntry entry : input) {
            // Iteration runs from newest to oldest. When an entry's state differs from its newer
            // neighbour, that neighbour is the oldest entry of its run, which is the moment the
            // newer state began. Example with states open t5, open t4, closed t3, closed t2, open
            // t1: t4 is added at t3 and t2 is added at t1, giving t5, t4, t2.
            boolean open = receiver.getValue(entry) == 1.0;
            boolean prevOpened = receiver.getValue(previousEntry) == 1.0;
            // The contains check stops the newest entry, already added above, from being added
            // twice.
            if (previousEntry != null && open != prevOpened && !entries.contains(previousEntry)) {
                entries.add(previousEntry);
            }
            previousEntry = entry;
        }

        // The oldest entry in the window is added last, so the list ends with the earliest known
        // state. In the example above this appends t1.
        if (previousEntry != null && !entries.contains(previousEntry)) {
            entries.add(previousEntry);
        }

        // An existing adapter only gets its list replaced; notifyDataSetChanged below then redraws
        // it.
        if (adapter != null) {
            adapter.setEntries(entries);
        } else {
            // The first adapter is created on the calling thread and attached to the protocol
            // ListView through the cached lookup.
            adapter = new OpenCloseEntryAdapter(getContext(), R.layout.list_item_open_close_entry, entries);
            getProcotolList().setAdapter(adapter);
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The container is shown again here because the empty-data branch above may have
                // hidden it.
                getProtocolContainer().setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void updateTodayValues(DataEntry currentValue) {

        long start = TimeHelper.getTodayZeroTimestamp();
        long now = System.currentTimeMillis();

        // The range runs from midnight today up to now.
        SensorData data = SensorValueManager.getInstance().getSensorData(nodeId).getValuesBetween(start, System.currentTimeMillis());
        ISensorDataRetriever receiver = new ISensorDataRetriever.OpenCloseSensorDataRetriever();

        String openTxt;
        String closedTxt;

        // With no entries today, a known current value is credited with the whole time since
        // midnight and the other state with "0 minutes". With no current value, both show "-".
        if (data == null || data.getSensorData()== null || data.getSensorData().size() <= 0) {
            if (currentValue != null) {
                String currentString = TimeHelper.getStringSince(start, now, getContext());
                String otherString = "0 " + getString(R.string.minutes);
                boolean open = receiver.getValue(currentValue) == 1.0;
                if (open) {
                    openTxt = currentString;
                    closedTxt = otherString;
                } else {
                    openTxt = otherString;
                    closedTxt = currentString;
                }
            } else {
                openTxt = "-";
                closedTxt = "-";

            }
        } else {
            List<DataEntry> entries = data.getSensorData();
            // Ascending order is used here, unlike the protocol list, because the durations are
            // added up going forward in time.
            Collections.sort(entries, new Comparator<DataEntry>() {
                @Override
                public int compare(final DataEntry lhs, final DataEntry rhs) {
                    return (new Long(lhs.getTimestamp())).compareTo(rhs.getTimestamp());
                }
            });

            long millisecondsOpen = 0;
            long millisecondsClosed = 0;

            long currentTime = start;
            DataEntry previousEntry = null;

            for (DataEntry entry : entries) {
                // currentTime starts at midnight and then follows each entry's timestamp, so each
                // span runs from the previous entry, or from midnight, up to the current entry.
                long timespan = entry.getTimestamp() - currentTime;
                // An entry stamped before currentTime adds nothing, and currentTime does not move.
                if (timespan < 0) continue;

                boolean open = receiver.getValue(entry) == 1.0;
                // The span before an entry belongs to the state of the entry before it. For the
                // day's first entry no earlier state is known, so the first entry's own state is
                // used. Example: open at 01:00, closed at 03:00, now 05:00 gives 1h + 2h open and
                // 2h closed.
                boolean prevOpen = (previousEntry != null && receiver.getValue(previousEntry) == 1.0) || (previousEntry == null && open);
                if (prevOpen) {
                    millisecondsOpen += timespan;
                } else {
                    millisecondsClosed += timespan;
                }

                previousEntry = entry;
                currentTime = entry.getTimestamp();
            }
            // time from the last entry until now
            if (previousEntry != null) {
                boolean open = receiver.getValue(previousEntry) == 1.0;
                // A non-positive span, for an entry stamped at or after now, adds nothing.
                long timespan = now - previousEntry.getTimestamp();
                if (timespan > 0) {
                    if (open) {
                        millisecondsOpen += timespan;
                    } else {
                        millisecondsClosed += timespan;
                    }
                }
            }

            // The summed durations are passed as end points with 0 as the start, the same
            // start/end form used for the start..now text above.
            openTxt = TimeHelper.getStringSince(0, millisecondsOpen, getContext());
            closedTxt = TimeHelper.getStringSince(0, millisecondsClosed, getContext());
        }

        final String openText = openTxt;
        final String closedText = closedTxt;

        // Both texts are set together on the UI thread through the lazily cached views.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getTodayClosedTxt().setText(closedText);
                getTodayOpenTxt().setText(openText);
            }
        });
    }

    private void updateCurrentValue(DataEntry entry) {
        // A null entry still refreshes everything, and the status then reads "-". A non-recent
        // entry only shows no_data and leaves the earlier values on screen.
        if (entry == null || NodeHelper.isRecent(entry)) {
            getView().findViewById(R.id.no_data).setVisibility(View.GONE);

            // The order matters for a null entry: updateCurrentStatus shows no_data again after
            // the line above hid it.
            updateCurrentStatus(entry);
            updateTodayValues(entry);
            updateProtocolList();
        } else {
            getView().findViewById(R.id.no_data).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each getter looks its view up once and caches it. onDestroyView clears the cache so a
     * re-created view gets fresh lookups.
     */
    private TextView getStatusTxt() {
        if (statusTxt != null) {
            return statusTxt;
        }
        statusTxt = (TextView) getView().findViewById(R.id.fragment_detail_oc_current);
        return statusTxt;
    }

    private TextView getTodayOpenTxt() {
        if (todayOpen != null) {
            return todayOpen;
        }
        todayOpen = (TextView) getView().findViewById(R.id.fragment_detail_oc_today_open);
        return todayOpen;
    }

    private TextView getTodayClosedTxt() {
        if (todayClosed != null) {
            return todayClosed;
        }
        todayClosed = (TextView) getView().findViewById(R.id.fragment_detail_oc_today_closed);
        return todayClosed;
    }

    private ListView getProcotolList() {
        if (protocoll != null) {
            return protocoll;
        }
        protocoll = (ListView) getView().findViewById(R.id.fragment_detail_oc_protocoll);
        return protocoll;
    }

    private View getProtocolContainer() {
        if (protocolContainer != null) {
            return protocolContainer;
        }
        protocolContainer = getView().findViewById(R.id.fragment_detail_oc_protocol_container);
        return protocolContainer;
    }

    /**
     * Keeps entries stamped strictly after midnight today and returns them in a new list sorted
     * oldest first; the input list is not reordered.
     */
    private List<DataEntry> getEntriesOfToday(List<DataEntry> entries) {
        List<DataEntry> entriesToday = new ArrayList<>();
        long todayStart = TimeHelper.getTodayZeroTimestamp();
        for (DataEntry entry : entries) {
            if (entry.getTimestamp() > todayStart) {
                entriesToday.add(entry);
            }
        }

        Collections.sort(entriesToday, new Comparator<DataEntry>() {
            @Override
            public int compare(final DataEntry lhs, final DataEntry rhs) {
                return (new Long(lhs.getTimestamp())).compareTo(rhs.getTimestamp());
            }
        });
        return entriesToday;
    }

    public class OpenCloseEntryAdapter extends ArrayAdapter<DataEntry> {

        /**
         * getCount and getView read this field rather than the list held by ArrayAdapter, so
         * setEntries followed by notifyDataSetChanged changes the rows shown.
         */
        private List<DataEntry> entries;
        ISensorDataRetriever receiver = new ISensorDataRetriever.OpenCloseSensorDataRetriever();

        public OpenCloseEntryAdapter(Context context, int resource, List<DataEntry> entries) {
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
            return entries.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            DataEntry item = entries.get(position);
            View rowView = null;
            OpenCloseEntryViewHolder holder = null;

            if (convertView == null) {
                // inflate the list item layout
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.list_item_open_close_entry, parent, false);

                // initialize the view holder
                holder = new OpenCloseEntryViewHolder();
                holder.iconImg = (ImageView) rowView.findViewById(R.id.li_oc_icon);
                holder.statusTxt = (TextView) rowView.findViewById(R.id.li_oc_text);
                holder.timeTxt = (TextView) rowView.findViewById(R.id.li_oc_date_text);
                rowView.setTag(holder);

            } else {
                rowView = convertView;
                holder = (OpenCloseEntryViewHolder) rowView.getTag();
            }

            // A value of exactly 1.0 means open and anything else means closed, the same rule used
            // for the durations and the protocol list.
            boolean open = receiver.getValue(item) == 1.0;
            holder.iconImg.setImageResource(open ? R.drawable.ic_opened : R.drawable.ic_closed);
            holder.statusTxt.setText(open ? getString(R.string.open) : getString(R.string.closed));

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(item.getTimestamp());
            // The timestamp is shown as day.month.year with 24-hour hours and minutes, in the
            // device's default time zone.
            String formattedDate = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(c.getTime());
            holder.timeTxt.setText(formattedDate);

            return rowView;
        }

        /**
         * Caches the row's icon and two text views in its tag, so recycled rows need no further
         * lookups.
         */
        class OpenCloseEntryViewHolder {
            public ImageView iconImg;
            public TextView statusTxt;
            public TextView timeTxt;
        }
    }


}
