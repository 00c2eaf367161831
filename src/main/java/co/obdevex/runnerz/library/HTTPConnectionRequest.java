/*
 * Sends HTTP requests with the Apache HttpClient, each on a new background thread, and reports
 * back through a ResponseListener together with the caller's rid and context. There are three
 * entry points: form-encoded POST, GET, and multipart upload. Each reads the body as UTF-8 text,
 * then checks it as JSON: a "success" value of "false", or a body that is not a JSON object,
 * becomes an error Response whose message comes from the "error" field. Failures that reach the
 * end of a request report "Connection error.". onResponse runs on the worker thread, so listeners
 * must move any UI work to the main thread themselves.
 */
package co.obdevex.runnerz.library;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HTTPConnectionRequest {
    /**
     * Holds the last GET response body; written from the worker thread.
     */
    String responsefromserver = "";

    /*Make a post request to server and get the response back*/
    public void sendPostRequestToServer(final String Url, final List<NameValuePair> requestData, final ResponseListener responseListner, final int rid, final Context con) {

        // Builds and runs the POST off the calling thread; the method returns before any response
        // exists.
        Runnable run = new Runnable() {

            @Override
            public void run() {
                HttpClient subtDetailsClient = new DefaultHttpClient();
                HttpPost subtDetailsRequest = new HttpPost(Url);
                UrlEncodedFormEntity subtDetailsEntity;

                try {
                    subtDetailsEntity = new UrlEncodedFormEntity(requestData);
                    // The form entity is repeatable, so reading its content here (only logged, by
                    // getString) does not consume the bytes sent below.
                    InputStream contentdd = subtDetailsEntity.getContent();

                    getString(contentdd);


                    subtDetailsRequest.setEntity(subtDetailsEntity);
                    HttpResponse subtDetailsResponse = subtDetailsClient.execute(subtDetailsRequest);
                    StatusLine infoInStatusLine = subtDetailsResponse.getStatusLine();

                    if (infoInStatusLine.getStatusCode() == 200) {
                        //if 200 we correctly got the response from the server

                        InputStream content = subtDetailsResponse.getEntity().getContent();

                        String responseStr = getString(content);

                        Log.e("Response from Server ", responseStr);

                        content.close();


                        Response mResponse = null;
                        // A 200 status can still be an error: isError treats a non-JSON body or
                        // "success":"false" as one, and getErrorMsg extracts the message.
                        boolean error = isError(responseStr);
                        if (error)
                            mResponse = new Response(getErrorMsg(responseStr, con), true);
                        else
                            mResponse = new Response(responseStr);

                        if (responseListner != null)
                            responseListner.onResponse(mResponse, rid, con);
                        return;

                    } else if (infoInStatusLine.getStatusCode() == 400) {
                        if (responseListner != null) {
                            String responseStr = getString(subtDetailsResponse.getEntity().getContent());
                            responseListner.onResponse(new Response(getErrorMsg(responseStr, con), true), rid, con);
                            return;
                        }

                    }
                } catch (Exception e) {

                    System.out.println("Connection error.");
                    e.printStackTrace();

                }
                // Reached after an exception, a status other than 200 or 400, or a 400 with no
                // listener; the listener then gets "Connection error.".
                if (responseListner != null) {
                    responseListner.onResponse(new Response(getErrorResponse(-1, con), true), rid, con);
                    System.out.println("Post Connection Successed.");
                } else
                    System.out.println("Connection error.");
            }
        };
        Thread thread = new Thread(run);
        thread.start();
    }

    /*Make a get request to server and get the response back*/
    public void sendGetRequestToServer(final String Url, final ResponseListener responseListner, final int rid, final Context con) {

        // Same flow as the POST version, except that a 200 body is also stored in
        // responsefromserver.
        Runnable run = new Runnable() {

            @Override
            public void run() {
                HttpClient subtDetailsClient = new DefaultHttpClient();
                HttpGet subtDetailsRequest = new HttpGet(Url);

                try {
                    HttpResponse subtDetailsResponse = subtDetailsClient.execute(subtDetailsRequest);
                    StatusLine infoInStatusLine = subtDetailsResponse.getStatusLine();

                    if (infoInStatusLine.getStatusCode() == 200) {
                        //if 200 we correctly got the response from the server

                        InputStream content = subtDetailsResponse.getEntity().getContent();

                        String responseStr = getString(content);
                        responsefromserver = responseStr;

                        Log.e("Response from Server   ", responsefromserver);

                        content.close();


                        Response mResponse = null;
                        boolean error = isError(responseStr);
                        if (error)
                            mResponse = new Response(getErrorMsg(responseStr, con), true);
                        else
                            mResponse = new Response(responseStr);

                        if (responseListner != null)
                            responseListner.onResponse(mResponse, rid, con);
                        return;

                    } else if (infoInStatusLine.getStatusCode() == 400) {
                        if (responseListner != null) {
                            String responseStr = getString(subtDetailsResponse.getEntity().getContent());
                            responseListner.onResponse(new Response(getErrorMsg(responseStr, con), true), rid, con);
                            return;
                        }

                    }
                } catch (Exception e) {

                    System.out.println("Connection error.");
                    e.printStackTrace();

                }
                if (responseListner != null) {
                    responseListner.onResponse(new Response(getErrorResponse(-1, con), true), rid, con);
                } else
                    System.out.println("Connection error.");

            }
        };
        Thread thread = new Thread(run);
        thread.start();
    }

    // Upload file

    public void uploadFile(final String url, final MultipartEntityBuilder entityBuilder, final ResponseListener responseListner, final int rid, final Context con) {
        // Uploads a multipart body over HTTP/1.1, judging a 200 body with isError2 instead of
        // isError.
        Runnable run = new Runnable() {
            public void run() {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
                    HttpPost httppost = new HttpPost(url);

                    Log.i("mpEntity_data", "run:   " + entityBuilder);

                    Log.d("Request", url + "   " + entityBuilder);
                    HttpEntity entity = entityBuilder.build();


                    Log.i("entity", url + "   " + entity);
                    httppost.setEntity(entity);

                    Log.i("httppost", url + "   " + httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity r_entity = response.getEntity();

                        String json_string = getString(r_entity.getContent());

                        Log.d("Responsesss", json_string);
                        httpclient.getConnectionManager().shutdown();

                        Response mResponse;
                        boolean error = isError2(json_string);
                        if (error) {
                            mResponse = new Response(getErrorMsg(json_string, con), true);
                        } else {
                            mResponse = new Response(json_string);
                        }

                        responseListner.onResponse(mResponse, rid, con);
                    } else {
                        // The message comes from getErrorResponse(rid), so it is a known text only
                        // when rid is 1 or -1 and "" for any other id.
                        responseListner.onResponse(new Response(getErrorResponse(rid, con), true), rid, con);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions thrown inside the try, including those from the listener call,
                    // end here and are reported as "Connection error.".
                    if (responseListner != null)
                        responseListner.onResponse(new Response(getErrorResponse(-1, con), true), rid, con);
                }

            }
        };

        Thread thread = new Thread(run);
        thread.start();
    }


    /**
     * Same rule as isError: true when the body is not JSON, has no "success" key, or its value is
     * "false"; it also prints the value.
     */
    private boolean isError2(String data) {

        try {
            JSONObject obj = new JSONObject(data);
            obj.getString("success");
            System.out.print("jjjjjjj   " + obj.getString("success"));
            return obj.getString("success").equals("false");
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    //Responsible for converting the stream into string
    private String getString(InputStream in) {

        // Reads one char at a time through a buffered UTF-8 reader and closes the stream. Any
        // exception returns null, which later makes isError return true and getErrorMsg return
        // "Error".
        int ch;
        StringBuffer strBuffer = new StringBuffer();
        Log.i("InputStream  ", " " + in);
        try {
            Reader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            while ((ch = reader.read()) != -1) {
                strBuffer.append((char) ch);
            }

            in.close();
            Log.e("StringBuffer Cat Name ", " " + strBuffer.toString());

            return strBuffer.toString();
        } catch (Exception e) {
            return null;
        }


    }

    /**
     * Reads the stream the same way as getString, but returns the string form of a JSONTokener
     * built from the text.
     */
    private String getString2(InputStream in) {

        int ch;
        StringBuffer strBuffer = new StringBuffer();
        Log.i("getString2   ", " " + in);
        try {
            Reader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            while ((ch = reader.read()) != -1) {
                strBuffer.append((char) ch);
            }

            in.close();


            JSONTokener tokener = new JSONTokener(strBuffer.toString());
            return tokener.toString();
        } catch (Exception e) {
            return null;
        }


    }

    //To check whether the response string reports an error or not
    private boolean isError(String data) {

        // Because getString also converts non-string values, {"success":false} counts as an error
        // like {"success":"false"}, while {"success":"true"} does not.
        try {
            JSONObject obj = new JSONObject(data);
            return obj.getString("success").equals("false");

        } catch (Exception e) {
            Log.i("Err 2  ", "22222");

            e.printStackTrace();
            Log.i("Err 3  ", "333333");

            return true;
        }
    }

    /**
     * Returns the "error" field's text; "Error" stays when the body is not JSON or has no such
     * key. An empty "error" value is replaced by "Occured Connection error.", which is also shown
     * in an alert through Common.
     */
    public String getErrorMsg(String data, Context context) {
        Log.i("Responsedd getErrorMsg ", " " + data);
        String msg = "Error";
        try {
            JSONObject obj = new JSONObject(data);
            msg = obj.getString("error");
            if (msg == null || msg.equals("")) {
                msg = "Occured Connection error.";
                Common.getInstance().showAlert(context, "Occured Connection error.");
            }
        } catch (Exception e) {
        }
        return msg;
    }

    /**
     * Maps codes to messages: 1 gives the login failure text, -1 gives "Connection error.", and
     * any other code gives "".
     */
    public String getErrorResponse(int errorCode, Context context) {
        if (errorCode == 1)
            return "invalid user name or password";
        else if (errorCode == -1)
            return "Connection error.";
        else
            return "";
    }
}
