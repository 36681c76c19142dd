/*
 * Shows one page of places per gateway permission, with one tab per gateway, or a register hint
 * when there are none. Each onResume calls refresh, which also calls loadPermissions. The loaded
 * permissions arrive in onCurrentPermissionsAvailable, which drops invitations, replaces the list
 * the pager adapter reads and selects the page of gatewayId. gatewayId comes from the starting
 * intent or from a successful AddPlace result, and it stays the selection on later reloads.
 */
package app.h2.calrorel.h2app;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import app.h2.calrorel.h2app.fragments.PlaceOverviewSectionFragment;

import de.calrorel.h2.api.bos.Permission;
import de.calrorel.h2.api.bos.PermissionType;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen: one tab and page of places per gateway the user owns or was accepted to. The page
 * of PARAMETER_GATEWAY_ID is selected when given.
 */
public class PlaceOverview extends LoggedInBaseActivity {

    public static final String PARAMETER_GATEWAY_ID = "Gateway_Id";

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private View noGatewaysContainer;
    private DrawerLayout drawerLayout;

    /**
     * SectionsPagerAdapter reads its count, titles and pages from this field. Each delivery
     * replaces it with a new list that is filled completely before the adapter is notified.
     */
    private List<Permission> permissions = new ArrayList<>();
    /**
     * Id of the gateway whose page to select; when it is null, or no page matches, the first page
     * is selected.
     */
    private String gatewayId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_overview);

        viewPager = (ViewPager) findViewById(R.id.place_overview_pager);
        tabLayout = (TabLayout) findViewById(R.id.place_overview_tabs);
        noGatewaysContainer = findViewById(R.id.place_overview_no_gateways_container);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        findViewById(R.id.place_overview_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        findViewById(R.id.place_overview_register_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PlaceOverview.this, RegisterGateway.class));
            }
        });

        try {
            gatewayId = getIntent().getStringExtra(PARAMETER_GATEWAY_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The list is still empty here, so there are no pages until the first delivery of
        // permissions.
        viewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void refresh() {
        super.refresh();
        loadPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return, for example after RegisterGateway or AddPlace, so new gateways
        // and places show up.
        refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new place: its gateway's page is shown after the reload in onResume.
        if (requestCode == REQUEST_CODE_ADD && resultCode == RESULT_OK && data != null) {
            gatewayId = data.getStringExtra(AddPlace.PARAMETER_RESULT_GATEWAY_ID);
        }
    }

    @Override
    protected void onCurrentPermissionsAvailable(List<Permission> permissions) {
        super.onCurrentPermissionsAvailable(permissions);
        // Permissions can arrive after the activity began finishing; in that case the views are
        // left alone.
        if (isFinishing()) {
            return;
        }

        // Invitations are shown in Invitations and GatewayOverview, not here.
        this.permissions = new ArrayList<>();
        // Example: A (owner), B (invited) and C, with gatewayId set to C's gateway. B is skipped,
        // A takes index 0 and C index 1, so selected becomes 1.
        int selected = 0;
        for (Permission p : permissions) {
            if (p.getPermissionType() != PermissionType.INVITED) {
                // If two kept permissions name the same gateway, the later one is selected.
                if (p.getTarget().getGatewayId().equals(gatewayId)) {
                    selected = this.permissions.size();
                }
                this.permissions.add(p);
            }
        }

        noGatewaysContainer.setVisibility(this.permissions.isEmpty() ? View.VISIBLE : View.GONE);
        tabLayout.setVisibility(this.permissions.isEmpty() ? View.GONE : View.VISIBLE);

        // Must follow the list swap, because the adapter reads the field directly.
        viewPager.getAdapter().notifyDataSetChanged();
        // false switches to the page without a scroll animation.
        viewPager.setCurrentItem(selected, false);
        setRefreshing(false);
    }

    /**
     * An inner class, so it always reads the activity's current permissions; page positions are
     * indexes into that list.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Called for each page the adapter creates; the page gets the permission at the same
            // index.
            return PlaceOverviewSectionFragment.newInstance(permissions.get(position));
        }

        @Override
        public int getCount() {
            return permissions.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return permissions.get(position).getGatewayNameFormatted();
        }

        @Override
        public int getItemPosition(Object object) {
            // Every reload rebuilds the pages from the new permissions.
            return POSITION_NONE;
        }
    }
}
