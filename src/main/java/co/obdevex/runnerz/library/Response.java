/*
 * Wraps one server reply, either as a raw JSON body parsed into JsonRespObj when possible or as a
 * plain message with an error flag; listeners read its error state, message and raw body.
 */
package co.obdevex.runnerz.library;

import android.util.Log;

import org.json.JSONObject;

public class Response {

    String Jsondata = "";

    public final static String KEY_MESSAGE = "message";

    boolean isError = false;
    protected String msg;
    protected String successmsg;

    public JSONObject JsonRespObj;



    /**
     * A body that is not valid JSON leaves JsonRespObj null, which isError then reports as an
     * error.
     */
    public Response(String data) {
        Jsondata = data;
        try {
            JsonRespObj = new JSONObject(data);

            Log.i("Response Response    ", JsonRespObj.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Leaves Jsondata empty and JsonRespObj null, so isError returns true for this object whatever
     * flag is passed.
     */
    public Response(String msg, boolean isError) {
        this.msg = msg;
        this.isError = isError;
    }

    public boolean isError() {
        try {
            System.out.print("error    "+JsonRespObj);
            Log.i("Response isError  KKD  ", JsonRespObj.toString());

            // A missing body, a missing "success" key or any value but "true" counts as an error
            return !JsonRespObj.getString("success").equals("true");
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Only the message constructor sets msg, so a response built from a body returns null here.
     */
    public String getErrorMsg() {
        Log.i("Response getErrorMsg ", " " + msg);
        return msg;
    }

    public String getData() {

        Log.i("Response getData    ", Jsondata);
        return this.Jsondata;
    }
}
