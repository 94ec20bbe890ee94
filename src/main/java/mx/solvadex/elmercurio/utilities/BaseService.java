/*
 * Turns the reply of an already set-up HttpURLConnection into a JSONObject carrying the HTTP code
 * under 'status'. The body comes from the normal stream, or from the error stream when that read
 * fails. An object body gets 'status' added, an array body is wrapped under 'array', and an
 * unparseable body yields only the status. It returns null when no response code can be read or
 * the body starts with a plain string or number.
 */
package mx.solvadex.elmercurio.utilities;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BaseService {


    /**
     * Given a HttpURLConnection (GET OR POST) method returns a response that is converted as a JSONObject
     *
     * @param urlConnection
     * @return JSONObject with the response
     */
    public static JSONObject getResponse(HttpURLConnection urlConnection) {
        String body = "";
        JSONObject json = null;

        int statusCode = 0;
        try {

            // Get Response
            statusCode = urlConnection.getResponseCode();

        } catch (IOException e) {
            e.printStackTrace();
            Log.e("kdvservice", "Connection problems");
            // Without a response code there is nothing to read, so no object is built.
            return null;
        }
        try {


            BufferedReader in = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));
            String inputLine;


            Log.d("response", "success:" + statusCode);
            while ((inputLine = in.readLine()) != null) {
                body += inputLine;
                Log.d("response", inputLine);
            }
            in.close();


        } catch (Exception e) {
            // HttpURLConnection throws from getInputStream for codes 400 and up, so error replies
            // are read here; if the error stream is null too, the inner catch keeps body as read
            // so far.
            Log.e("kdvservice", "error: " + statusCode);
            BufferedReader in = null;
            try {
                in = new BufferedReader(
                        new InputStreamReader(urlConnection.getErrorStream()));
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    body += inputLine;
                    Log.d("response", inputLine);
                }
                in.close();
            } catch (Exception e1) {
                e1.printStackTrace();
                Log.e("kdvservice", "error no response");
            }

        }
        try {
            Object firstValue;
            JSONArray jsonArray;
            // Only the first value picks the branch; a string or number body matches neither,
            // leaving json null.
            firstValue = new JSONTokener(body).nextValue();
            if (firstValue instanceof JSONObject) {
                json = new JSONObject(body);
                // put replaces any 'status' key the server sent with the HTTP code.
                json.put("status", statusCode);
                Log.d("response final", json.toString());
            } else if (firstValue instanceof JSONArray) {
                jsonArray = new JSONArray(body);
                json = new JSONObject();
                // Example: a 200 reply of [{...},{...}] becomes {"array":[...],"status":200}.
                json.put("array", jsonArray);
                json.put("status", statusCode);
                Log.d("response final", json.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // An empty body makes nextValue throw, so the result holds only the status.
            json = new JSONObject();
            Log.e("dd", "dd");
            try {
                json.put("status", statusCode);
                Log.e("dd1", "dd1");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }





        return json;
    }

}
