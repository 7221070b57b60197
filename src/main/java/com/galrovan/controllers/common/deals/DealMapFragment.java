/*
 * Shows a deal's location on a Google map, under a header that carries the deal's title. The title
 * and coordinates arrive as string arguments, which onViewCreated reads. initViews then builds the
 * header, adds a SupportMapFragment as a child and requests the map asynchronously. When
 * onMapReady delivers the GoogleMap, it is stored, and placeMarker drops a titled marker at the
 * coordinates and moves the camera there.
 */
package com.galrovan.controllers.common.deals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrovan.R;
import com.galrovan.controllers.common.baseControllers.BaseFragment;
import com.galrovan.controllers.common.baseControllers.Home;
import com.galrovan.ui.header.MainHeader;
import com.galrovan.utils.AppUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class DealMapFragment extends BaseFragment {
    private Home home;
    private String dealTitle;
    private String latitude;
    private String longitude;

    /**
     * Latitude and longitude are passed as strings and parsed only when the marker is placed.
     */
    public static DealMapFragment newInstance(String title, String latitude, String longitude, String dealId) {
        Bundle args = new Bundle();
        args.putString("deal_title", title);
        args.putString("latitude", latitude);
        args.putString("longitude", longitude);
        args.putString("permalink", dealId);

        DealMapFragment f = new DealMapFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        return inflater.inflate(R.layout.deal_map_fragment, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hosting activity must be Home; the header's click handler uses it to pop the back
        // stack.
        home = (Home) getActivity();

        dealTitle = getArguments().getString("deal_title");
        latitude = getArguments().getString("latitude");
        longitude = getArguments().getString("longitude");
        getArguments().getString("permalink");

        initViews(view);
    }

    private void initViews(View view) {
        MainHeader mainHeader = new MainHeader(view);
        mainHeader
                .setTitleAndClick(dealTitle, new View.OnClickListener() {
                    @Override
                    public void onClick(final View arg0) {
                        home.popBackStack();
                    }
                });

        SupportMapFragment mapFragment = SupportMapFragment.newInstance();

        // googleMap is assigned only inside this callback, so placeMarker runs from here and never
        // before the map is ready.
        mapFragment.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap mMap) {
                DealMapFragment.this.googleMap = mMap;
                placeMarker();
            }

        });

        // commitAllowingStateLoss lets the map be added even after the activity's state has been
        // saved, at the risk of the transaction not being restored.
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.map_frame_layout,
                        mapFragment).commitAllowingStateLoss();
    }

    private void placeMarker() {
        // Both string coordinates go through AppUtils.parseDoubleOrZero before the LatLng is
        // built.
        LatLng latlng = new LatLng(AppUtils.parseDoubleOrZero(latitude), AppUtils.parseDoubleOrZero(longitude));
        MarkerOptions options = new MarkerOptions().position(latlng).title(dealTitle);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker));
        googleMap.addMarker(options.title(dealTitle));
        // Zoom level 16 frames a street-level view centred on the marker.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16));
    }

    private GoogleMap googleMap;

    @Override
    public String getFragmentTag() {
        return "mapFragment";
    }

    @Override
    public boolean handleBackPress() {
        // Returning false means this fragment does not consume the back press.
        return false;
    }
}
