/*
 * Sends leaderboard requests over HTTP on background threads and passes each raw response to
 * native callbacks in BZ2Lib. SubmitScore builds a query from the native player name, the score,
 * the category and a SHA-256 hex key from genHash, then hands the reply to LBuploadReturn.
 * GetLeaderboard fetches one category and hands the reply to LBgetReturn. Both methods return at
 * once, so replies arrive later on their own thread, and a failed request only prints a stack
 * trace with no callback.
 */
package com.LorraLor.BlastZone2;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BZ2Leaderboard{
		
	void SubmitScore(int cat, int score){
		// Server categories are offset by 100 from the caller's, so cat 3 is sent as category=103;
		// the final copies let the anonymous Runnable read these values.
		final int cat_final = cat + 100;
		final int score_final = score;
		
		Runnable uRun = new Runnable(){

			public void run()
			{
				HttpURLConnection con = null;  
			    try {  
			    	String name, scoreText, categoryText;
			    	
			    	// The name is read on the worker thread, at send time, not when SubmitScore is
			    	// called.
			    	name = BZ2Lib.getLBname();
			    	scoreText = Integer.toString(score_final);
			    	categoryText = Integer.toString(cat_final);
			    	
			        // The key hashes name, score text, category text and a fixed suffix joined in
			        // that order, so the server can recompute it from the same fields; only the
			        // name needs URL-encoding, since the numbers are digits.
			        URL url = new URL("http://scores.example/leaderboards/new_score.php?name=" + URLEncoder.encode(name, "UTF-8") + "&score=" + scoreText+ "&category=" + categoryText + "&key=" + genHash(name + scoreText + categoryText + "LEADERBOARD_SALT",true));
			        con = (HttpURLConnection) url.openConnection(); 
			        
			        // Response from server
			        InputStream is = con.getInputStream();
			        // Read 'is' content to StringBuilder and hand it to the native side.
			        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			        StringBuilder sb = new StringBuilder();
			        String line = null;
			        String lineNew = System.getProperty("line.separator");
			        // Each line is re-terminated with the platform separator, so the text passed
			        // on ends with one even if the response did not.
			        while ((line = reader.readLine()) != null)
			        {
			            sb.append(line).append(lineNew);
			        }
			        is.close();
			        BZ2Lib.LBuploadReturn(sb.toString());
			    } catch (Exception e) {  
			    	// On any failure the native side gets no callback at all.
			    	e.printStackTrace();
			        return;  
			    } finally {
			        //close the connection
			        if (con != null)
			        	con.disconnect();
			    }  

			}
			   
		};
		// Each call starts a new thread, so concurrent requests can complete in any order.
		Thread uThread = new Thread(uRun);
		uThread.start();
		
	}
	
	void GetLeaderboard(int cat){
		// Same +100 offset as SubmitScore, so a fetch reads the category a submit wrote.
		final int cat_final = cat + 100;
		Runnable gRun = new Runnable(){

			public void run()
			{
				HttpURLConnection con = null;  
			    try {  
			    	String categoryText;
			    	
			    	categoryText = Integer.toString(cat_final);
			    	
			        URL url = new URL("http://scores.example/leaderboards/get_score_raw.php?category="+categoryText);
			        con = (HttpURLConnection) url.openConnection(); 
			        // Response from server
			        InputStream is = con.getInputStream();
			        // Read 'is' content to StringBuilder and hand it to the native side.
			        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			        StringBuilder sb = new StringBuilder();
			        String line = null;
			        String lineNew = System.getProperty("line.separator");
			        while ((line = reader.readLine()) != null)
			        {
			            sb.append(line).append(lineNew);
			        }
			        is.close();
			        BZ2Lib.LBgetReturn(sb.toString());
			    } catch (Exception e) {  
			    	e.printStackTrace();
			        return;  
			    } finally {
			        //close the connection
			        if (con != null)
			        	con.disconnect();
			    }  

			}
			   
		};
		Thread gThread = new Thread(gRun);
		gThread.start();
	}
	
	/**
	 * Returns the lowercase hex digest of the UTF-8 bytes of input, SHA-256 when sha is true and
	 * MD5 otherwise; a missing algorithm or charset becomes an unchecked exception.
	 */
	private static String genHash(String input, boolean sha)
	{
	    byte[] bytes;
	    try {
	    	if(sha)
	    		bytes = MessageDigest.getInstance("SHA-256").digest(input.getBytes("UTF-8"));
	    	else
	    		bytes = MessageDigest.getInstance("MD5").digest(input.getBytes("UTF-8"));
	    }
	    catch(NoSuchAlgorithmException e) {
	    	if(sha)
	    		throw new RuntimeException("Huh, SHA-256 should be supported?", e);
	    	else
	    		throw new RuntimeException("Huh, MD5 should be supported?", e);
	    } catch(UnsupportedEncodingException e) {  
	        throw new RuntimeException("Huh, UTF-8 should be supported?", e);  
	    }  
	    
	    StringBuilder hex = new StringBuilder(bytes.length * 2);
	    for (byte b : bytes) {
	        // Masking gives 0..255 instead of a negative value, and the zero pad keeps two digits
	        // per byte, e.g. byte 0x0A becomes "0a" and byte -1 becomes "ff".
	        int i = b & 0xFF;
	        if(i < 0x10)
	        	hex.append("0");
	        hex.append(Integer.toHexString(i));
	    }  
	    return hex.toString();
	}
	
};
