/*
 * Shows the state of one smoke detector node, whose id comes from the fragment arguments. On
 * resume it reads that id, registers for value change messages and loads the latest entry from
 * SensorValueManager; without an id it leaves the screen through a back press. Each refresh,
 * whether from the first load or from a matching message, runs through updateCurrentValue. That
 * method, on the UI thread, sets the status text, tallies today's on and off durations and
 * rebuilds the list of state changes. View lookups are cached in fields until the view is
 * destroyed, and the list adapter is created once and afterwards only handed new entries.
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

/**
 * Detail screen for one smoke detector node. It shows the current state, a list of state changes
 * over the last 24 hours, and totals for today. It listens for "Sensor_Value_Changed" only
 * while resumed.
 */
public class SmokeDetectorSensorFragment extends Fragment implements IMessageObserver
{
	/**
	 * Key used both for the creation arguments and for the saved instance state.
	 */
	public static final String ARG_NODE_ID = "Arg_Node_Id";
	private String nodeId;
	private TextView todayOn;
	private TextView todayOff;
	private SmartPlugEntryAdapter adapter;
	private boolean initialized;
	private TextView statusTxt;
	private View noDataContainer;
	private ListView protocoll;
	private View protocolContainer;

	/**
	 * The id goes into the arguments rather than a field, so it survives the fragment being
	 * recreated; onResume reads it back from there.
	 */
	public static SmokeDetectorSensorFragment newInstance(String nodeId)
	{
		SmokeDetectorSensorFragment result = new SmokeDetectorSensorFragment();

		Bundle args = new Bundle();
		args.putString(ARG_NODE_ID, nodeId);
		result.setArguments(args);

		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_smoke_detector_detail, container, false);
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// onResume later reads the id again from the arguments, and that value replaces the one
		// restored here.
		outState.putString(ARG_NODE_ID, nodeId);
	}

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState)
	{
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null)
		{
			nodeId = savedInstanceState.getString(ARG_NODE_ID);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		try
		{
			// If there are no arguments, getArguments() returns null, the exception is caught, and
			// nodeId keeps its earlier or restored value.
			nodeId = getArguments().getString(ARG_NODE_ID);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Paired with the unregister in onPause, so messages reach this fragment only between
		// resume and pause.
		MessagingService.getInstance().registerObserver("Sensor_Value_Changed", this);
		if (nodeId != null)
		{
			initializeData();
		}
		else
		{
			// Without a node id there is nothing to show, so the screen is left.
			getActivity().onBackPressed();
		}

		getView().findViewById(R.id.fragment_detail_smoke_alarm_btn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});

		getView().findViewById(R.id.fragment_detail_smoke_test_btn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MessagingService.getInstance().unregisterObserver("Sensor_Value_Changed", this);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// A recreated view has views of its own to look up, and its list gets a new adapter.
		statusTxt = null;
		noDataContainer = null;
		protocoll = null;
		protocolContainer = null;
		adapter = null;
	}

	private void initializeData()
	{

		// A null entry is handled further down: updateCurrentStatus then shows "-" and the no-data
		// view.
		DataEntry entry = SensorValueManager.getInstance().getLatestEntry(nodeId);
		updateCurrentValue(entry);

		// Once set, matching messages only refresh the views. Until then, a matching message runs
		// this method again.
		initialized = true;
	}

	@Override
	public void onMessage(String message, Object messageObject)
	{
		if (message.equals("Sensor_Value_Changed"))
		{
			// The payload is cast without a check, so this message must always carry a DataEntry;
			// entries of other nodes are ignored.
			DataEntry entry = (DataEntry) messageObject;
			if (entry.getNode().getId().equals(nodeId))
			{
				if (initialized)
				{
					updateCurrentValue(entry);
				}
				else
				{
					// Before initialization the message's own entry is not used; the latest entry
					// is read from SensorValueManager instead.
					initializeData();
				}
			}
		}
	}



	private void updateCurrentStatus(DataEntry entry)
	{
		String text = "-";
		if (entry != null)
		{
			// Visibility is set directly because this runs inside updateCurrentValue's UI-thread
			// runnable. There, runOnUiThread also runs its task at once.
			getNoDataContainer().setVisibility(View.GONE);
			text = NodeHelper.stateToString(NodeHelper.getState(entry),getActivity());
		}
		else
		{
			getNoDataContainer().setVisibility(View.VISIBLE);
		}
		final String txt = text;
		getActivity().runOnUiThread(
				new Runnable()
				{
					public void run()
					{
						getStatusTxt().setText(txt);
					}
				});
	}

	private void updateProtocolList()
	{
		List<DataEntry> entries = new ArrayList<>();
		SensorData data = SensorValueManager.getInstance().getSensorData(nodeId);
		// With no stored data for the node the whole protocol block is hidden; an empty 24-hour
		// window still shows it with an empty list.
		if (data != null && data.getSensorData() != null && data.getSensorData().size() != 0)
		{
			//get state changes from the last 24 hours, newest first
			NodeHelper.SmokeDetectorState previousState = NodeHelper.SmokeDetectorState.Unknown;
			// Iterating newest first, previousState holds the state of the next newer entry. So
			// the oldest entry of each run of equal states is kept, the moment the state began.
			// Example with time:state 40:A, 30:A, 20:B, 10:B: kept are 30 and 10. An entry
			// following an Unknown entry is always kept.
			List<DataEntry> input = data.getValuesBetween(TimeHelper.get24HoursAgo(), System.currentTimeMillis()).getSensorData();
			Collections.sort(input, new Comparator<DataEntry>()
			{
				@Override
				public int compare(DataEntry lhs, DataEntry rhs)
				{
					return new Long(rhs.getTimestamp()).compareTo(lhs.getTimestamp());
				}
			});
			for (DataEntry entry : input)
			{
				NodeHelper.SmokeDetectorState state = NodeHelper.getState(entry);
				if (previousState == NodeHelper.SmokeDetectorState.Unknown || state != previousState)
				{
					entries.add(entry);
				}
				else
				{
					// an older report of the same state: the state began no later than this one
					entries.set(entries.size() - 1, entry);
				}
				previousState = state;
			}


			// The adapter reads its own entries field in getCount and getView, so swapping the
			// list here and calling notifyDataSetChanged below redraws the rows.
			if (adapter != null)
			{
				adapter.setEntries(entries);
			}
			else
			{
				// On first use the adapter is built and attached. onDestroyView clears it, so a
				// recreated view gets a fresh one.
				adapter = new SmartPlugEntryAdapter(getContext(), R.layout.list_item_smoke_entry, entries);
				getProcotolList().setAdapter(adapter);
			}
			getActivity().runOnUiThread(
					new Runnable()
					{
						public void run()
						{
							getProtocolContainer().setVisibility(View.VISIBLE);
							adapter.notifyDataSetChanged();
						}
					});
		}
		else
		{
			getActivity().runOnUiThread(
					new Runnable()
					{
						public void run()
						{
							getProtocolContainer().setVisibility(View.GONE);
						}
					});
		}
	}

	private void updateTodayValues(DataEntry currentValue)
	{
		// Today's window runs from local midnight to now.
		long start = TimeHelper.getTodayZeroTimestamp();
		long now = System.currentTimeMillis();
		SensorData allData = SensorValueManager.getInstance().getSensorData(nodeId);
		SensorData data = allData != null ? allData.getValuesBetween(start, System.currentTimeMillis()) : null;

		ISensorDataRetriever receiver = new ISensorDataRetriever.OnOffSensorDataRetriever();
		if (data != null && data.getSensorData() != null && data.getSensorData().size() > 0)
		{
			List<DataEntry> entries = data.getSensorData();
			Collections.sort(entries, new Comparator<DataEntry>()
			{
				@Override
				public int compare(DataEntry lhs, DataEntry rhs)
				{
					return new Long(lhs.getTimestamp()).compareTo(rhs.getTimestamp());
				}
			});

			// Each span between consecutive entries counts with the earlier entry's value, and the
			// span from midnight to the first entry counts with that first entry's own value.
			// Example: midnight 0, entries at 10 (value 1) and 30 (other), now 50. 0 to 10 is open
			// via the first entry, 10 to 30 is open via its predecessor, and 30 to 50 is closed
			// via the tail. That gives open 30 and closed 20.
			long millisecondsOpen = 0;
			long millisecondsClosed = 0;

			DataEntry previousEntry = null;
			long currentTime = start;
			for (DataEntry entry : entries)
			{
				long timespan = entry.getTimestamp() - currentTime;
				// Entries stamped before the running time are skipped and do not become
				// previousEntry.
				if (timespan >= 0)
				{
					boolean isOpen = false, wasOpen = false;
					// Only a value of exactly 1 counts as open; any other value counts as closed.
					if (receiver.getValue(entry) == 1d)
					{
						isOpen = true;
					}
					if ((previousEntry != null && receiver.getValue(previousEntry) == 1d) || (previousEntry == null && isOpen))
					{
						wasOpen = true;
					}

					if (wasOpen)
					{
						millisecondsOpen += timespan;
					}
					else
					{
						millisecondsClosed += timespan;
					}
					previousEntry = entry;
					currentTime = entry.getTimestamp();
				}
			}

			// The tail from the last entry up to now is counted with that last entry's value. A
			// zero-length tail adds nothing.
			if (previousEntry != null)
			{
				boolean isOpen = receiver.getValue(previousEntry) == 1d ? true : false;

				long timespan = now - previousEntry.getTimestamp();
				if (timespan > 0)
				{
					if (isOpen)
					{
						millisecondsOpen += timespan;
					}
					else
					{
						millisecondsClosed += timespan;
					}
				}
			}

			String openText = TimeHelper.getStringSince(0, millisecondsOpen, getContext());
			String closedText = TimeHelper.getStringSince(0, millisecondsClosed, getContext());
		}
		else if (currentValue != null)
		{
			String sinceText = TimeHelper.getStringSince(start, now, getContext());
			if (receiver.getValue(currentValue) == 1d)
			{
			}
		}
	}

	private void updateCurrentValue(final DataEntry entry)
	{
		// onMessage comes on another thread, and the views change on the UI thread only.
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				updateCurrentStatus(entry);
				updateTodayValues(entry);
				updateProtocolList();
			}
		});
	}

	/**
	 * All four getters look the view up once and cache it until onDestroyView clears the field;
	 * they need getView() to be non-null, so call them only while the view exists.
	 */
	private TextView getStatusTxt()
	{
		if (statusTxt != null)
		{
			return statusTxt;
		}
		statusTxt = (TextView) getView().findViewById(R.id.fragment_detail_smoke_current);
		return statusTxt;
	}

	private View getNoDataContainer()
	{
		if (noDataContainer != null)
		{
			return noDataContainer;
		}
		noDataContainer = getView().findViewById(R.id.fragment_detail_smoke_no_data);
		return noDataContainer;
	}

	private ListView getProcotolList()
	{
		if (protocoll != null)
		{
			return protocoll;
		}
		protocoll = (ListView) getView().findViewById(R.id.fragment_detail_smoke_protocoll);
		return protocoll;
	}
	private View getProtocolContainer()
	{
		if (protocolContainer != null)
		{
			return protocolContainer;
		}
		protocolContainer = getView().findViewById(R.id.fragment_detail_smoke_protocol_container);
		return protocolContainer;
	}

	private List<DataEntry> getEntriesOfToday(List<DataEntry> entries)
	{
		List<DataEntry> entriesToday = new ArrayList<>();
		long todayStart = TimeHelper.getTodayZeroTimestamp();
		for (DataEntry entry : entries)
		{
			if (entry.getTimestamp() > todayStart)
			{
				entriesToday.add(entry);
			}
		}
		Collections.sort(entriesToday, new Comparator<DataEntry>()
		{
			@Override
			public int compare(DataEntry lhs, DataEntry rhs)
			{
				return new Long(lhs.getTimestamp()).compareTo(rhs.getTimestamp());
			}
		});
		return entriesToday;
	}

	/**
	 * getCount and getView use the entries field, not ArrayAdapter's internal list. So setEntries
	 * plus notifyDataSetChanged is enough to change what is shown.
	 */
	public class SmartPlugEntryAdapter extends ArrayAdapter<DataEntry>
	{
		ISensorDataRetriever receiver = new ISensorDataRetriever.OnOffSensorDataRetriever();
		private List<DataEntry> entries;

		public List<DataEntry> getEntries()
		{
			return entries;
		}

		public void setEntries(List<DataEntry> entries)
		{
			this.entries = entries;
		}

		public SmartPlugEntryAdapter(Context context, int resource, List<DataEntry> entries)
		{
			super(context, resource, entries);
			this.entries = entries;
		}

		@Override
		public int getCount()
		{
			return entries.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			DataEntry item = entries.get(position);
			View rowView = null;
			SmartPlugEntryViewHolder holder = null;
			// A new row is inflated once and its child views are stored in the tag; recycled rows
			// reuse that holder instead of searching again.
			if (convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.list_item_smoke_entry, parent, false);
				holder = new SmartPlugEntryViewHolder();
				holder.iconImg = (ImageView) rowView.findViewById(R.id.li_smoke_icon);
				holder.statusTxt = (TextView) rowView.findViewById(R.id.li_smoke_text);
				holder.timeTxt = (TextView) rowView.findViewById(R.id.li_smoke_date_text);
				rowView.setTag(holder);
			}
			else
			{
				rowView = convertView;
				holder = (SmartPlugEntryViewHolder) rowView.getTag();
			}

			NodeHelper.SmokeDetectorState state = NodeHelper.getState(item);
			// Only Alarm and Test get their own icons; every other state, Unknown included, gets
			// the ok icon.
			switch (state)
			{
				case Alarm:
					holder.iconImg.setImageResource(R.drawable.ic_smoke_color);
					break;
				case Test:
					holder.iconImg.setImageResource(R.drawable.ic_error);
					break;
				default:
					holder.iconImg.setImageResource(R.drawable.ic_smoke_ok);
					break;
			}
			holder.statusTxt.setText(NodeHelper.stateToString(state, getActivity()));

			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(item.getTimestamp());
			// Day.month.year and 24-hour time, in the default time zone of Calendar.getInstance().
			String formattedDate = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(c.getTime());
			holder.timeTxt.setText(formattedDate);
			return rowView;
		}

		class SmartPlugEntryViewHolder
		{
			public ImageView iconImg;
			public TextView statusTxt;
			public TextView timeTxt;
		}
	}
}
