// Stand-in for the Hyphenate SDK's EMLocationMessageBody: the place of a LOCATION message.
package com.hyphenate.chat;

import com.google.gson.JsonObject;

public class EMLocationMessageBody extends EMMessageBody {
    private final String address;
    private final double latitude;
    private final double longitude;

    public EMLocationMessageBody(String address, double latitude, double longitude) {
        this.address = address == null ? "" : address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    EMLocationMessageBody(JsonObject o) {
        this(str(o, "address"), o.has("lat") ? o.get("lat").getAsDouble() : 0, o.has("lng") ? o.get("lng").getAsDouble() : 0);
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("address", address);
        o.addProperty("lat", latitude);
        o.addProperty("lng", longitude);
        return o;
    }
}
