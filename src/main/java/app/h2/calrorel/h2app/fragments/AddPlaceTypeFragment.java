/*
 * Fragment that lets the user choose a room type on a NumberPicker. The picker's positions index
 * the friendly-name list from BosHelper. The picker shows the names, but its integer value is the
 * list index, which each change maps back to a RoomType and reports to the listener. When the view
 * is built, the selection starts at the first entry. setSelectedValue moves the picker to a given
 * type once the view and list exist, and before that it only stores the type.
 */
package app.h2.calrorel.h2app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import app.h2.calrorel.h2app.R;
import app.h2.calrorel.h2app.utility.BosHelper;

import de.calrorel.h2.api.bos.RoomType;

import java.util.List;

public class AddPlaceTypeFragment extends Fragment {
    private NumberPicker picker;
    private ISelectedTypeChangedListener listener;
    private RoomType selectedValue;
    private List<BosHelper.RoomTypeFriendlyName> friendlyNameList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_place_type, container, false);
        picker = (NumberPicker) rootView.findViewById(R.id.fragment_add_place_type_picker);

        // The list must not be empty, because get(0) and setMaxValue(size - 1) both assume at
        // least one entry.
        friendlyNameList = BosHelper.getRoomTypesFriendlyNames(getContext());
        String[] names = new String[friendlyNameList.size()];

        // The names array follows the list order, so display position i and list index i always
        // refer to the same type.
        for (int i = 0; i < friendlyNameList.size(); i++) {
            names[i] = friendlyNameList.get(i).getFriendlyName();
        }
        selectedValue = friendlyNameList.get(0).getType();

        // With three types, for example, the values run from 0 to 2, and each shows the matching
        // name.
        picker.setMinValue(0);
        picker.setMaxValue(friendlyNameList.size() - 1);
        picker.setDisplayedValues(names);
        // Wrapping is off, so scrolling stops at the first and last type instead of cycling.
        picker.setWrapSelectorWheel(false);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // newVal is a list index, so a value of 2 selects the third entry's type.
                selectedValue = friendlyNameList.get(newVal).getType();
                if (listener != null)
                    listener.onSelectedTypeChanged(selectedValue);
            }
        });

        return rootView;
    }

    public void setOnSelectedTypeChangedListener(ISelectedTypeChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Calling setValue from code does not fire the change listener, so the listener is not told
     * about this change. A type missing from the list leaves the picker where it was.
     */
    public void setSelectedValue(RoomType type) {
        this.selectedValue = type;
        if (picker != null && friendlyNameList != null) {
            int index = getIndexOfType(this.selectedValue);
            if (index != -1)
                picker.setValue(index);
        }
    }

    /**
     * Linear search by equals that returns the first match's position, or -1 when no entry has the
     * type.
     */
    private int getIndexOfType(RoomType selectedValue) {
        int indexOf = -1;
        for (BosHelper.RoomTypeFriendlyName fn : friendlyNameList) {
            if (fn.getType().equals(selectedValue)) {
                indexOf = friendlyNameList.indexOf(fn);
                break;
            }
        }

        return indexOf;
    }

    /**
     * Called with the type at the picker's new position each time the user scrolls.
     */
    public interface ISelectedTypeChangedListener {
        void onSelectedTypeChanged(RoomType type);
    }
}
