/*
 * Fetches a route between two map points from the Google Directions web service and turns it into
 * a list of LatLng points. getDirections builds the request URL, downloads the JSON body as one
 * string, maps it with Gson onto the nested Direction classes, and reads the steps of the first
 * route's first leg. Failures are logged rather than thrown, and a failed parse makes the result
 * null.
 */
package com.cyrelor.geek.utils;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.cyrelor.utils.SWAGLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Directions {
    /**
     * Returns null when parsing fails, including after a failed download, because Gson turns the
     * empty string into a null object; otherwise returns a list that may be empty.
     */
    public static List<LatLng> getDirections(LatLng fromPosition, LatLng toPosition) {
        String url = getDirectionsUrl(fromPosition, toPosition);
        String data = "";
        try {
            data = downloadUrl(url);
        } catch (IOException e) {
            // A failed download leaves data as the empty string, so the parse below still runs and
            // fails.
            e.printStackTrace();
        }
        List<LatLng> mapData = null;
        try {
            mapData = parseDirection(data);
        } catch (Exception e) {
            e.printStackTrace();
            SWAGLogger.Error(e);
        }
        return mapData;
    }

    /**
     * Joins the body's lines without their line breaks. Errors while connecting or reading are
     * logged and give an empty string; only a failure while closing in the finally block escapes
     * as IOException.
     */
    private static String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();

            br.close();

        } catch (Exception e) {
            Log.d("Exception while downloading url", e.toString());
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    /**
     * A null endpoint leaves its parameter empty, as in sensor=false&&destination=... . Locale.US
     * keeps a dot as the decimal point, and %f prints six decimals, so latitude 51.5 becomes
     * 51.500000.
     */
    private static String getDirectionsUrl(LatLng fromPosition, LatLng toPosition) {
        String origin = "";
        if (fromPosition != null) {
            origin = String.format(Locale.US, "origin=%f,%f", fromPosition.latitude, fromPosition.longitude);
        }
        String dest = "";
        if (toPosition != null) {
            dest = String.format(Locale.US, "destination=%f,%f", toPosition.latitude, toPosition.longitude);
        }
        String separator = "&";
        String parameters = origin + separator + dest;
        String output = "json";
        String url = "http://maps.googleapis.com/maps/api/directions/"
                + output + "?" + "sensor=false&" + parameters;
        return url;
    }

    /**
     * Each step of routes[0].legs[0] adds its start and then its end, so three steps give six
     * points. Empty arrays give an empty list, while absent arrays or a null parse result throw,
     * and getDirections catches that.
     */
    private static List<LatLng> parseDirection(String jSon) {
        Direction parced = new Gson().fromJson(jSon, Direction.class);
        List<LatLng> returnList = new ArrayList<>();
        if (parced.routes.length > 0 && parced.routes[0].legs.length > 0 && parced.routes[0].legs[0].steps.length > 0)
            for (int i = 0; i < parced.routes[0].legs[0].steps.length; ++i) {
                Direction.Route.Leg.Step step = parced.routes[0].legs[0].steps[i];
                returnList.add(new LatLng(step.start_location.lat, step.start_location.lng));
                returnList.add(new LatLng(step.end_location.lat, step.end_location.lng));
            }
        return returnList;
    }

    /**
     * Gson fills these fields by name, so each field name must match its JSON key, such as
     * start_location.
     */
    public static class Direction {
        public Route[] routes;

        public static class Route {
            public Leg[] legs;

            public static class Leg {
                public Step[] steps;

                public static class Step {
                    public Loc start_location;
                    public Loc end_location;
                    public String travel_mode;

                    public static class Loc {
                        double lat, lng;
                    }
                }
            }
        }
    }
}
