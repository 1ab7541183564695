package com.melneren.econnect.act.chargingstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.android.gms.maps.model.Marker;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StationMapTest {

    @Test
    public void mapShowsTheVehicleAndTheStationsNearIt() {
        StationScreens screens = new StationScreens("dcmuser01", "Evphv2014");

        VehicleMarkers vehicle = ReflectionHelpers.getField(screens.map, "vehicleOverlay");
        assertEquals(35.681236, vehicle.getLatitude(), 1e-6);
        assertEquals(139.767125, vehicle.getLongitude(), 1e-6);
        assertNotNull(ReflectionHelpers.getField(vehicle, "marker"));
        // the Osaka station of the data file is beyond the 200 km search radius
        assertEquals(new HashSet<>(Arrays.asList("Marunouchi Parking EV Corner", "Nihonbashi Quick Charge",
                "Shinagawa Dealer", "Shibuya Fuel and Charge", "Yokohama Station West")),
                new HashSet<>(screens.shownStations()));
        List<Marker> markers = ReflectionHelpers.getField(screens.stationOverlay(), "markers");
        assertEquals(5, markers.size());
    }
}
