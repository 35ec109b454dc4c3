// Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment: a support Fragment whose
// view is an empty MapView and whose map is the GoogleMap it keeps.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A fragment showing a map (an empty view here). */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapView(getActivity(), map);
    }

    /** The fragment's map; never null. */
    public GoogleMap getMap() {
        return map;
    }
}
