/*
 * Parses a JSON command string into a streamer's latitude and longitude.
 */
package com.taltavik.rvs.viewer;

import org.json.JSONException;
import org.json.JSONObject;

public class InternalCommand {

    public static class StreamerLocationCommand {

        public static class StreamerLocation {
            public double latitude;
            public double longitude;
        }

        public static class Get {
            /**
             * Never returns null; on a JSONException the fields parsed so far keep their values
             * and the rest stay 0.0, so a string with only latitude yields that latitude and
             * longitude 0.0.
             */
            public static StreamerLocation getLocation(String command) {
                StreamerLocation location = new StreamerLocation();
                try {
                    JSONObject json = new JSONObject(command);
                    location.latitude = json.getDouble("latitude");
                    location.longitude = json.getDouble("longitude");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return location;
            }
        }
    }
}
