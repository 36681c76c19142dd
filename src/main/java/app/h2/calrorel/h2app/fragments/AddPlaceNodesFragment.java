package app.h2.calrorel.h2app.fragments;

import android.support.v4.app.Fragment;

/**
 * The last page of the AddPlace wizard. AddPlace shows only its first three pages, so this page is
 * never reached and has no content.
 */
public class AddPlaceNodesFragment extends Fragment {
}
