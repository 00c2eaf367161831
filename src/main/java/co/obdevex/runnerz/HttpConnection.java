/*
 * Fetches the body at a URL with a plain connection and returns it as one string; any failure
 * while opening or reading yields an empty string.
 */
package co.obdevex.runnerz;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the content at the given url.
 */ 

  
public class HttpConnection {  
 
    /**
     * Lines are appended without their line breaks, so a body of "a\nb" comes back as "ab"; data
     * is set only after the loop, so an exception part-way returns "".
     */
    public String readUrl(String mapsapi) throws IOException { 
       
        String data = "";    
        InputStream iStream = null;    
        HttpURLConnection urlConnection = null; 
        try{   
            URL url = new URL(mapsapi); 
           
            // Creating an http connection to communicate with url
           urlConnection = (HttpURLConnection) url.openConnection();   
   
           // Connecting to url   
            urlConnection.connect(); 
            
                // Reading data from url  
            iStream = urlConnection.getInputStream();
 
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream)); 
 
            StringBuffer sb = new StringBuffer();   
 
            String line = ""; 
            while( ( line = br.readLine()) != null){ 
                sb.append(line); 
            } 
  
            data = sb.toString();  
            br.close(); 
 
        }catch(Exception e){
        }finally{
            // Only a failure while closing here can leave this method as an IOException.
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        } 
        return data; 
    } 
}
