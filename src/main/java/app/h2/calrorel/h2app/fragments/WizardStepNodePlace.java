/*
 * Place step of the node wizard: a NumberPicker lists the places given through setPlaces by
 * formatted name, and the chosen index maps straight back into that list. The selected place is
 * reported to IPlaceChangedListener both when the user turns the wheel and on every picker
 * rebuild. The add-place button starts AddPlace for this gateway, and setSelectedPlaceId can then
 * select a place by id once the list holds it.
 */
package app.h2.calrorel.h2app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import app.h2.calrorel.h2app.AddNode;
import app.h2.calrorel.h2app.AddPlace;
import app.h2.calrorel.h2app.R;

import de.calrorel.h2.api.bos.Place;

import java.util.List;

public class WizardStepNodePlace extends Fragment {


    private String gatewayId;
    private String gatewayName;
    private Place place;
    private List<Place> places;
    private IPlaceChangedListener listener;

    private NumberPicker picker;

    /**
     * Acts only once both the list and the picker exist; otherwise, or when no id matches, nothing
     * changes. The refresh is posted to the picker, so it runs after the current UI work.
     */
    public void setSelectedPlaceId(String id) {
        if (places != null && picker != null) {
            for (Place p : places) {
                if (p.getId().equals(id)) {
                    this.place = p;
                    picker.post(new Runnable() {
                        @Override
                        public void run() {
                            updatePicker();
                        }
                    });
                }
            }
        }
    }


    public interface IPlaceChangedListener {
        void onPlaceChanged(Place newPlace);
    }

    /**
     * Stores the arguments on the instance; the picker is built later, in onCreateView.
     */
    public static WizardStepNodePlace newInstance(Place place, String gatewayId, String gatewayName, IPlaceChangedListener l) {
        WizardStepNodePlace result = new WizardStepNodePlace();

        result.setPlace(place);
        result.setGatewayId(gatewayId);
        result.setGatewayName(gatewayName);
        result.setListener(l);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.control_wizard_step_node_place, container, false);

        picker = (NumberPicker) view.findViewById(R.id.select_place);


        // onCreateView runs on the UI thread, so runOnUiThread performs this refresh at once. With
        // no places yet, the picker stays hidden until setPlaces supplies them.
        updatePicker();

        picker.setMinValue(0);
        picker.setWrapSelectorWheel(false);



        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The value is an index into places, which is valid because updatePicker sets the
                // range to 0..size - 1.
                WizardStepNodePlace.this.place = places.get(newVal);
                if (listener != null) {
                    listener.onPlaceChanged(place);
                }
            }
        });

        view.findViewById(R.id.add_place_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), AddPlace.class);
                i.putExtra("ParamTargetGatewayId", gatewayId);
                i.putExtra("ParamTargetGatewayName", gatewayName);
                // Gateway id and name are passed as extras, and the result is delivered under
                // request code AddNode.REQUEST_ADD_PLACE.
                startActivityForResult(i, AddNode.REQUEST_ADD_PLACE);

            }
        });


        return view;
    }


    /**
     * Needs an attached fragment, because getActivity() is dereferenced. It falls back to the
     * first place when none is selected, then selects the index whose id matches; with three
     * places the range is 0..2. If the selected place is not in the list, the wheel keeps its old
     * value. The listener is told on every refresh, even when the place did not change.
     */
    private void updatePicker() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (picker != null) {

                    if (places != null && places.size() > 0) {

                        if (place == null) {
                            place = places.get(0);
                        }


                        picker.setVisibility(View.VISIBLE);
                        String[] names = new String[places.size()];
                        int i;
                        for (i = 0; i < places.size(); i++) {
                            names[i] = places.get(i).getNameFormatted();
                        }


                        // The names are cleared before the new maximum and set after it, so that
                        // no value or wheel entry indexes past the end of the names.
                        picker.setDisplayedValues(null);
                        picker.setMaxValue(places.size() - 1);
                        picker.setDisplayedValues(names);


                        if (place != null && places != null) {
                            for (i = 0; i < places.size(); i++) {
                                if (places.get(i).getId().equals(place.getId())) {
                                    picker.setValue(i);
                                    break;
                                }
                            }
                        }

                        if (listener != null) {
                            listener.onPlaceChanged(place);
                        }

                    } else {
                        picker.setVisibility(View.GONE);
                    }
                }
            }
        });


    }

    public Place getPlace() {
        return place;
    }

    /**
     * Only stores the place; the wheel follows it on the next updatePicker.
     */
    public void setPlace(Place place) {
        this.place = place;
    }

    public List<Place> getPlaces() {
        return places;
    }

    /**
     * Replaces the list and refreshes the picker at once; the value listener indexes into this
     * same list.
     */
    public void setPlaces(List<Place> places) {
        this.places = places;
        updatePicker();
    }

    public String getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    public String getGatewayName() {
        return gatewayName;
    }

    public void setGatewayName(String gatewayName) {
        this.gatewayName = gatewayName;
    }

    public IPlaceChangedListener getListener() {
        return listener;
    }

    public void setListener(IPlaceChangedListener listener) {
        this.listener = listener;
    }
}
