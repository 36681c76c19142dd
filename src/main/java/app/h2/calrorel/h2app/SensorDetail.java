/*
 * Shows one node: its name, its place or an unassigned label, an edit button, and a fragment
 * chosen by the node's type. The gateway id, node and place come from the intent; the node and
 * place are JSON parsed with AppSerializationHelper's Gson. The node and the gateway id are
 * required, the place is optional. Edit opens EditNode with the node and gateway ids, plus the
 * place when one is known. The type fragment is added only on first creation.
 */
package app.h2.calrorel.h2app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import app.h2.calrorel.h2app.cloud.integration.LocalConnection;
import app.h2.calrorel.h2app.fragments.AirQualitySensorDetailFragment;
import app.h2.calrorel.h2app.fragments.OpenCloseSensorFragment;
import app.h2.calrorel.h2app.fragments.SmartPlugSensorFragment;
import app.h2.calrorel.h2app.fragments.SmokeDetectorSensorFragment;
import app.h2.calrorel.h2app.fragments.WeatherNodeSensorFragment;
import app.h2.calrorel.h2app.utility.BosHelper;

import com.google.gson.Gson;

import de.calrorel.h2.api.bos.Node;
import de.calrorel.h2.api.bos.Place;
import de.calrorel.h2.commons.serialize.AppSerializationHelper;

/**
 * The detail of one node: its name and place, below them the fragment for its node type. The node
 * and its place come as JSON.
 */
public class SensorDetail extends LoggedInBaseActivity {

	public static final String PARAMETER_GATEWAY_ID = "Parameter_Gateway_Id";
	public static final String PARAMETER_PLACE = "Parameter_Place";
	public static final String PARAMETER_NODE = "Parameter_Node";

	private String gatewayId;
	private Place place;
	private Node node;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sensor_detail);

		Gson gson = AppSerializationHelper.createGson();
		try {
			gatewayId = getIntent().getStringExtra(PARAMETER_GATEWAY_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			node = gson.fromJson(getIntent().getStringExtra(PARAMETER_NODE), Node.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A node in no place may come with the place "null".
		try {
			// A missing place extra leaves the field null, and so does a failed parse; both show
			// as unassigned.
			place = gson.fromJson(getIntent().getStringExtra(PARAMETER_PLACE), Place.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only the node and gateway id are required; the place may still be null from here on.
		if (node == null || gatewayId == null) {
			finish();
			return;
		}

		findViewById(R.id.sensor_detail_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		((TextView) findViewById(R.id.sensor_detail_title_txt)).setText(node.getFormattedName());
		((TextView) findViewById(R.id.sensor_detail_place_txt)).setText(place == null || BosHelper.isUnassignedNodesPlace(place) ? getString(R.string.unassigned) : place.getNameFormatted());

		// The edit button is also hidden when the connection is local.
		View editBtn = findViewById(R.id.sensor_detail_edit_btn);
		// On a local connection nodes can't be edited.
		editBtn.setVisibility(LocalConnection.getInstance().isLocal() ? View.GONE : View.VISIBLE);
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SensorDetail.this, EditNode.class);
				i.putExtra(EditNode.PARAMETER_NODE_ID, node.getId());
				i.putExtra(EditNode.PARAMETER_GATEWAY_ID, gatewayId);
				// The unassigned-nodes place is non-null, so its id and name are passed on as
				// well.
				if (place != null) {
					i.putExtra(EditNode.PARAMETER_PLACE_ID, place.getId());
					i.putExtra(EditNode.PARAMETER_PLACE_NAME, place.getNameFormatted());
				}
				startActivity(i);
			}
		});

		// A recreated activity gets its fragment back from the fragment manager.
		Fragment fragment = savedInstanceState == null ? createFragment() : null;
		// Null both on recreation and for a type without a detail view; in both cases nothing is
		// added.
		if (fragment != null) {
			// The fragment manager brings the fragment back after recreation, so adding it again
			// would stack a second copy.
			getSupportFragmentManager().beginTransaction().add(R.id.sensor_detail_fragment_container, fragment).commit();
		}
	}

	/**
	 * The fragment for the node's type, or null for a type without a detail view.
	 */
	private Fragment createFragment() {
		// Checked first because a switch on a null enum throws a NullPointerException.
		if (node.getNodeType() == null) {
			return null;
		}
		switch (node.getNodeType()) {
			case WEATHER:
				return WeatherNodeSensorFragment.newInstance(node.getId());
			case OPEN_CLOSE:
				return OpenCloseSensorFragment.newInstance(node.getId());
			case SMART_PLUG:
				// Only the smart plug fragment also gets the gateway id.
				return SmartPlugSensorFragment.newInstance(node.getId(), gatewayId);
			case AIR_QUALITY:
				return AirQualitySensorDetailFragment.newInstance(node.getId());
			case SMOKE:
				return SmokeDetectorSensorFragment.newInstance(node.getId());
			default:
				return null;
		}
	}
}
