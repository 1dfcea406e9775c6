// Stand-in for the device's position (no GPS or network location here): it knows no place
// unless a test sets one, or the start command names one with -Ddevice.place=lat,lng,name,address.
package com.device.location;

import java.util.ArrayList;
import java.util.List;

public final class DevicePosition {
    private static Place place = parse(System.getProperty("device.place"));

    /** A place: where it is, what it is called and its address. */
    public static final class Place {
        public final double latitude;
        public final double longitude;
        public final String name;
        public final String address;

        public Place(double latitude, double longitude, String name, String address) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.name = name;
            this.address = address;
        }
    }

    private DevicePosition() {
    }

    /** Where the device is, or null when it is not known. */
    public static synchronized Place current() {
        return place;
    }

    /** The places around the device, nearest first: only its own place here. */
    public static synchronized List<Place> nearby() {
        List<Place> places = new ArrayList<>();
        if (place != null) places.add(place);
        return places;
    }

    /** Sets (or with null, clears) where the device is. */
    public static synchronized void setForTest(Place where) {
        place = where;
    }

    private static Place parse(String value) {
        if (value == null || value.isEmpty()) return null;
        String[] parts = value.split(",", 4);
        return new Place(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), parts[2], parts[3]);
    }
}
