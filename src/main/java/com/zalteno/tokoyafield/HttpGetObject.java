/*
 * Wraps one HTTP GET: connect fetches the URL given to the constructor and keeps the body, which
 * getString then returns. connect reports success only when a 200 reply had a non-empty body.
 */
package com.zalteno.tokoyafield;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpGetObject {
	
	private URL url;
	private String readSt;
	
	public HttpGetObject(URL url) {
		this.url = url;
		readSt = "";
	}
	
	public boolean connect(){
		 HttpURLConnection connection = null;
	        try {
	            connection = (HttpURLConnection)url.openConnection();
	            connection.setRequestMethod("GET");
	            // Redirects are not followed, so a 3xx reply counts as failure; both timeouts are
	            // 100 * 1000 = 100000 ms.
	            connection.setInstanceFollowRedirects(false);
	            connection.setAllowUserInteraction(false);
	            connection.setUseCaches(false);
	            connection.setConnectTimeout(100 * 1000);
	            connection.setReadTimeout(100 * 1000);
	            connection.connect();
	            
	            if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
	                readSt = readInputStream(connection.getInputStream());
	            }
	        } catch (IOException e) {
	        } finally {
	            if(connection != null) {
	                connection.disconnect();
	            }
	        }
	        // An IOException or a non-200 code leaves readSt unchanged, which is empty unless an
	        // earlier call on this object succeeded.
	        return !readSt.equals("");
	}

	public String getString() {
		return readSt;
	}
	
    private String readInputStream(InputStream in)throws IOException{

        StringBuffer sb = new StringBuffer();         
        BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));       
        String st = "";                              
        // readLine drops line breaks, so lines a and b are joined as ab.
        while((st = br.readLine()) != null){
            sb.append(st);                         
        }
        try{
            in.close();
        }
        catch(Exception e){
            e.printStackTrace();
        }
 
        return sb.toString();
    }

}
