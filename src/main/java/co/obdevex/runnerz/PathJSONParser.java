/*
 * Turns a Directions JSON answer into plain point lists. parse walks routes, then legs, then
 * steps, decodes each step's encoded polyline with decodePoly and appends the points in order, so
 * all legs and steps of a route become one continuous list. Each point is a map with "lat" and
 * "lng" as decimal strings. On any exception parsing stops and the routes finished so far are
 * returned, so the result may be partial or empty but is never null.
 */
package co.obdevex.runnerz;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the route points out of a Google Directions answer.
 */
public class PathJSONParser {

    /**
     * Returns one list per route; each point is a map with "lat" and "lng" as strings.
     */
    public List<List<HashMap<String, String>>> parse(JSONObject jObject) {

        List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
        JSONArray jRoutes;
        JSONArray jLegs;
        JSONArray jSteps;

        try {
            jRoutes = jObject.getJSONArray("routes");

            // Traversing all routes
            for (int i = 0; i < jRoutes.length(); i++) {
                jLegs = ((JSONObject) jRoutes.get(i)).getJSONArray("legs");
                List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();

                // Traversing all legs
                for (int j = 0; j < jLegs.length(); j++) {
                    jSteps = ((JSONObject) jLegs.get(j)).getJSONArray("steps");

                    // Traversing all steps
                    for (int k = 0; k < jSteps.length(); k++) {
                        // Each step must carry polyline.points; a step without it throws and ends
                        // parsing.
                        String polyline = ((JSONObject) ((JSONObject) jSteps.get(k))
                                .get("polyline")).getString("points");
                        List<double[]> list = decodePoly(polyline);

                        // Traversing all points
                        for (int l = 0; l < list.size(); l++) {
                            HashMap<String, String> hm = new HashMap<String, String>();
                            hm.put("lat", Double.toString(list.get(l)[0]));
                            hm.put("lng", Double.toString(list.get(l)[1]));
                            path.add(hm);
                        }
                    }
                }
                // A route is added only after all its steps are decoded, so a route that fails
                // midway is dropped.
                routes.add(path);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        return routes;
    }

    /**
     * Decodes an encoded polyline into {lat, lng} pairs.
     */
    private List<double[]> decodePoly(String encoded) {

        List<double[]> poly = new ArrayList<double[]>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // Each character minus 63 gives a 6-bit chunk: the low 5 bits are data, least
                // significant first, and bit 0x20 set means another chunk follows.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20 && index < len);
            // Zig-zag sign: an odd result is negative. Example: result 3 gives ~1 = -2, and result
            // 4 gives 2.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            // lat and lng are running sums, because each encoded pair is a delta from the previous
            // point.
            lat += dlat;

            shift = 0;
            result = 0;
            // A latitude with no longitude after it is dropped.
            if (index >= len) {
                break;
            }
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20 && index < len);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // Values count in units of 1e-5 degrees, so 3850000 becomes 38.5.
            poly.add(new double[]{lat / 1E5, lng / 1E5});
        }
        return poly;
    }
}
