/*
 * Shows one gateway's places as swipeable pages with tabs, plus a final page for the gateway's
 * unassigned nodes. The intent supplies the gateway id, the place to open, and a flag to open the
 * unassigned page instead. Each resume calls refresh, which loads permissions;
 * onCurrentPermissionsAvailable picks the permission for this gateway and passes a copy of its
 * places to setPlaces. setPlaces builds the pager, chooses the start page and sets up the tabs and
 * toolbar buttons. The add, edit and assign buttons act on the place of the current page, and
 * every exit goes through onBackPressed back to PlaceOverview.
 */
package app.h2.calrorel.h2app;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.h2.calrorel.h2app.cloud.integration.LocalConnection;
import app.h2.calrorel.h2app.fragments.PlaceDetailFragment;
import app.h2.calrorel.h2app.utility.BosHelper;

import com.google.gson.Gson;

import de.calrorel.h2.api.bos.Permission;
import de.calrorel.h2.api.bos.Place;
import de.calrorel.h2.commons.serialize.AppSerializationHelper;

import java.util.ArrayList;
import java.util.List;

public class PlaceDetail extends LoggedInBaseActivity {

	/**
	 * Request code given to startActivityForResult when EditPlace is opened.
	 */
	public static final int EDIT_PLACE_REQUEST_CODE = 1;
	public static final int ADD_NODE_REQUEST_CODE = 2;
	/**
	 * The intent extra keys read in onCreate.
	 */
	public static final String PARAMETER_PLACE_ID = "PlaceId";
	public static final String PARAMETER_GATEWAY_ID = "GatewayId";
	public static final String PARAMETER_GOTO_UNASSIGNED = "GotoUnassigned";

	private ViewPager mViewPager;
	private SectionsPagerAdapter mSectionsPagerAdapter;
	private List<Place> places;
	private String initPlaceId;
	private Place initPlace;
	private TextView title;
	private View editBtn;
	private View addBtn;
	private View assignBtn;
	private View backBtn;

	private String gatewayId;
	/**
	 * Set in onCurrentPermissionsAvailable; the button handlers and the pager adapter read it, so
	 * they depend on permissions having loaded.
	 */
	private Permission permission;
	private boolean gotoUnassigned;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_place_detail);

		mViewPager = (ViewPager) findViewById(R.id.container);
		title = (TextView) findViewById(R.id.place_detail_title_txt);
		editBtn = findViewById(R.id.place_detail_edit_btn);
		addBtn = findViewById(R.id.place_detail_add_btn);
		backBtn = findViewById(R.id.place_detail_back_btn);

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Gson gson = AppSerializationHelper.createGson();
				Intent i = new Intent(PlaceDetail.this, AddNode.class);
				i.putExtra("GatewayName", permission.getGatewayNameFormatted());
				i.putExtra("GatewayId", permission.getTarget().getGatewayId());
				// The pager position doubles as the index into places, because the adapter maps
				// page i to places.get(i).
				i.putExtra("Place", gson.toJson(places.get(mViewPager.getCurrentItem())));
				startActivityForResult(i, ADD_NODE_REQUEST_CODE);
			}
		});

		assignBtn = findViewById(R.id.place_detail_assign_btn);
		assignBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(PlaceDetail.this, AssignNodes.class);
				i.putExtra("PlaceId", (places.get(mViewPager.getCurrentItem())).getId());
				i.putExtra("IntentedAction", AssignNodes.INTENTED_ACTION_ASSIGN_OR_CREATE);
				startActivity(i);
			}
		});

		// Each extra is read in its own try block, so a failure reading one leaves the others to
		// be read.
		try {
			gatewayId = getIntent().getStringExtra(PARAMETER_GATEWAY_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			initPlaceId = getIntent().getStringExtra(PARAMETER_PLACE_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			gotoUnassigned = getIntent().getBooleanExtra(PARAMETER_GOTO_UNASSIGNED, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Leaves when there is no gateway id, or when there is neither a place id nor the
		// unassigned flag.
		if (gatewayId == null || (initPlaceId == null && !gotoUnassigned)) {
			onBackPressed();
		}

		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Place p = places.get(mViewPager.getCurrentItem());
				Intent i = new Intent(PlaceDetail.this, EditPlace.class);
				Gson gson = AppSerializationHelper.createGson();
				i.putExtra("Parameter_Gateway_Id", permission.getTarget().getGatewayId());
				i.putExtra("Parameter_Place", gson.toJson(p));
				startActivityForResult(i, EDIT_PLACE_REQUEST_CODE);
			}
		});

		// Pull-to-refresh is off; loading is driven by onResume instead.
		setEnablePulltoRefresh(false);
		setRefreshing(false);
	}

	@Override
	public void refresh() {
		super.refresh();
		loadPermissions();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	private void setPlaces(List<Place> places) {
		this.places = places;
		// the unassigned-nodes place is appended as the last page
		Place unassigned = places == null ? null : BosHelper.createUnassignedNodesPlace(permission.getTarget());
		if (unassigned != null)
			places.add(unassigned);
		// With no places list the pager is cleared and the screen leaves.
		if (places == null || places.size() == 0) {
			mViewPager.setAdapter(null);
			onBackPressed();
			return;
		}
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		try {
			mViewPager.setAdapter(mSectionsPagerAdapter);
			// Keeps up to five pages on each side of the current one alive.
			mViewPager.setOffscreenPageLimit(5);
		} catch (Exception e) {
			finish();
			return;
		}

		// Example with places [A, B, Unassigned]: place id "B" starts on B, an unknown id finds
		// nothing and falls back to A, and the unassigned flag starts on index 2, overriding any
		// id.
		if (initPlaceId == null)
			initPlace = places.get(0);
		else
			initPlace = getPlaceById(initPlaceId);
		if (gotoUnassigned)
			initPlace = places.get(places.size() - 1);

		if (initPlace == null)
			initPlace = places.get(0);

		title.setText(permission.getGatewayNameFormatted());

		if (initPlace == null) {
			onBackPressed();
			return;
		}

		try {
			// indexOf gets the same instance that was chosen from the list, so the index matches
			// its page.
			mViewPager.setCurrentItem(places.indexOf(initPlace), false);
			mSectionsPagerAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

		final TabLayout tabLayout = (TabLayout) findViewById(R.id.place_detail_tabs);
		tabLayout.setupWithViewPager(mViewPager);
		// Add, edit and assign are hidden while the unassigned-nodes page is selected, and on a
		// local connection.
		tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				super.onTabSelected(tab);
				// The tab position is also the index into places.
				Place p = places.get(tab.getPosition());
				boolean unassigned = BosHelper.isUnassignedNodesPlace(p) || LocalConnection.getInstance().isLocal();
				addBtn.setVisibility(unassigned ? View.GONE : View.VISIBLE);
				editBtn.setVisibility(unassigned ? View.GONE : View.VISIBLE);
				assignBtn.setVisibility(unassigned ? View.GONE : View.VISIBLE);

				if (tab.getCustomView() != null) {
					((TextView) tab.getCustomView().findViewById(R.id.tab_place_detail_text)).setTextColor(ContextCompat.getColor(PlaceDetail.this, R.color.text_contrast_active));
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				super.onTabUnselected(tab);
				if (tab.getCustomView() != null) {
					((TextView) tab.getCustomView().findViewById(R.id.tab_place_detail_text)).setTextColor(ContextCompat.getColor(PlaceDetail.this, R.color.text_contrast_inactive));
				}
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				super.onTabReselected(tab);
			}
		});
		// the page the screen starts on gets the same visibility
		boolean startsUnassigned = BosHelper.isUnassignedNodesPlace(initPlace);
		addBtn.setVisibility(startsUnassigned ? View.GONE : View.VISIBLE);
		editBtn.setVisibility(startsUnassigned ? View.GONE : View.VISIBLE);
		assignBtn.setVisibility(startsUnassigned ? View.GONE : View.VISIBLE);

		// On each layout pass, a custom view is inflated for any tab that lacks one, titled from
		// the adapter and coloured active if that tab is selected; tabs that already have a custom
		// view are left alone.
		tabLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				for (int i = 0; i < tabLayout.getTabCount(); i++) {
					TabLayout.Tab tab = tabLayout.getTabAt(i);
					if (tab.getCustomView() == null) {
						View tabView = LayoutInflater.from(PlaceDetail.this).inflate(R.layout.tab_place_detail, null);
						((TextView) tabView.findViewById(R.id.tab_place_detail_text)).setText(mSectionsPagerAdapter.getPageTitle(i));
						tab.setCustomView(tabView);
						if (tabLayout.getTabAt(i).isSelected()) {
							((TextView) tab.getCustomView().findViewById(R.id.tab_place_detail_text)).setTextColor(ContextCompat.getColor(PlaceDetail.this, R.color.text_contrast_active));
						}
					}
				}
			}
		});

		// Runs after the start-page visibility is set, so on a local connection all three buttons
		// stay hidden whatever page is showing.
		if (LocalConnection.getInstance().isLocal()) {
			addBtn.setVisibility(View.GONE);
			assignBtn.setVisibility(View.GONE);
			editBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Linear scan returning the first place whose id equals the given one; returns null if none
	 * matches or places is null. It calls equals on each place's id.
	 */
	private Place getPlaceById(String id) {
		if (places != null) {
			for (Place place : places) {
				if (place.getId().equals(id))
					return place;
			}
		}
		return null;
	}

	@Override
	protected void onCurrentPermissionsAvailable(List<Permission> permissions) {
		mViewPager.setVisibility(View.VISIBLE);

		permission = null;
		// The first permission whose gateway id matches wins.
		for (Permission p : permissions) {
			if (p.getTarget().getGatewayId().equals(gatewayId)) {
				permission = p;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The assign button shows only when the gateway has at least one node.
						assignBtn.setVisibility(permission.getTarget().getNodes().size() > 0 ? View.VISIBLE : View.GONE);
					}
				});
				break;
			}
		}
		// No permission for this gateway means nothing to show, so the screen leaves.
		if (permission == null) {
			onBackPressed();
			return;
		}

		// A copy, so the unassigned place never goes into the permission's own list. A gateway
		// without a places list has no pages.
		setPlaces(permission.getTarget().getPlaces() == null ? null : new ArrayList<>(permission.getTarget().getPlaces()));

		// The refresh indicator is turned off on the UI thread after the pages are set up.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setRefreshing(false);
			}
		});
	}

	/**
	 * Always returns to PlaceOverview with CLEAR_TOP and finishes this screen; the early exits for
	 * missing data use the same path.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent(this, PlaceOverview.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The last argument tells the fragment whether the gateway has any nodes.
			return PlaceDetailFragment.newInstance(
					permission.getTarget().getGatewayId(),
					permission.getGatewayNameFormatted(),
					places.get(position),
					permission.getTarget().getNodes().size() > 0);
		}

		@Override
		public int getCount() {
			// Counts one page when places is null; setPlaces attaches the adapter only after
			// places is non-empty.
			return places == null ? 1 : places.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Place p = places.get(position);
			// The unassigned-nodes page gets a fixed title; other pages use the place's formatted
			// name.
			return BosHelper.isUnassignedNodesPlace(p) ? getString(R.string.unassigned) : places.get(position).getNameFormatted();
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes each notifyDataSetChanged recreate every page, so the
			// pages reflect the current places list.
			return POSITION_NONE;
		}
	}
}
