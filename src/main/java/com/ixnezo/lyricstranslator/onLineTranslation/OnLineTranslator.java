/*
 * Translates text through Google's public translate endpoint and returns the result as an HTML
 * fragment. getOnlineTranslation reads the source and target languages from preferences,
 * URL-encodes and rewrites the text, builds the request URL and passes it to
 * getFromGoogleSingleWord. That method retries getJSONfromURL and cuts the first translated
 * segment out of the reply. On failure the caller gets LyricsDisplayActivity's error text instead,
 * and either way one analytics event records the outcome.
 */
package com.ixnezo.lyricstranslator.onLineTranslation;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixnezo.lyricstranslator.LyricsDisplayActivity;
import com.ixnezo.lyricstranslator.MyApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class OnLineTranslator {
	
	public String getOnlineTranslation(String songText, Context baseContext) {
		 //translation (PRELEVO IL TESTO DA TRADURRE)
		  String fullTrans;

		  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(baseContext);

		  //prendo la lingua del telefono
		  String userLang = baseContext.getResources().getConfiguration().locale.getLanguage();
		  // Falls back to "es" only when the device locale has no language code; the target
		  // preference defaults to the device language.
		  if (userLang.isEmpty()) {
			  userLang="es";
		  }
		  String langFrom = prefs.getString("language_from", "en");
		  String langTo = prefs.getString("language_to", userLang);

		  
		  //trascodifica in URL encoded
		  try {
			// Encoding turns spaces into '+' and other special characters into %XX escapes; the
			// replacements below work on that escaped text.
			songText = URLEncoder.encode(songText, "UTF-8");
			songText=songText.replaceAll("%5c%27", "%27");
			songText=songText.replaceAll("%3D%5c%27", "%3D%27");
			songText=songText.replaceAll("%5c%27and", "%27and");
			songText=songText.replaceAll("%5c%27&format", "%27&format");
			songText=songText.replaceAll("%E2%80%99", "%5c%27");
			songText=songText.replaceAll("!", "%2E+");
			// Order matters: comma-newline pairs are rewritten here before the bare "%2C" rule.
			// Otherwise "a,\nb", encoded as "a%2C%0Ab", would become "a%2E+%0Ab" with the line
			// break left in.
			songText=songText.replaceAll("%2C%0A", "%2E+");
			songText=songText.replaceAll(",%0A", "%2E+");
			songText=songText.replaceAll("%2E%0A", "%2E+");
			songText=songText.replaceAll("\\.%0A", "%2E+");
			// Each remaining encoded comma becomes an encoded period plus a space, e.g. "red,
			// blue" -> "red%2C+blue" -> "red%2E++blue".
			songText=songText.replaceAll("%2C", "%2E+");
					
		} catch (UnsupportedEncodingException e2) {
			// If encoding throws, songText goes into the URL unencoded.
			e2.printStackTrace();
		}
		  
		// The text goes last, already encoded, as the q parameter.
		String urlGoogleSingola= "https://translate.googleapis.com/translate_a/single?client=gtx&sl=" + langFrom + "&tl=" + langTo + "&dt=t&q=" + songText;

		  final String fromGoogleSingleWord = getFromGoogleSingleWord(urlGoogleSingola);

		  // This literal must match the string getFromGoogleSingleWord returns after every attempt
		  // has failed.
		  if ("errore_traduzione".equals(fromGoogleSingleWord)) {
			  fullTrans=LyricsDisplayActivity.onlineTranslationError;
			  //////////////////////////////  GOOGLE ANALYTICS
			  Tracker t = ((MyApplication) baseContext.getApplicationContext()).getTracker();

			  t.send(new HitBuilders.EventBuilder()
		      .setCategory("Traduzione")
		      .setAction("traduzione_fallita_")
		      .setLabel("traduzione_fallita_")
		      .build());
			  //////////////////////////////////////   FINE GOOGLE ANALYTICS
			  
		  } else {
			  fullTrans=fromGoogleSingleWord;
			  //////////////////////////////  GOOGLE ANALYTICS
			  Tracker t = ((MyApplication) baseContext.getApplicationContext()).getTracker();
			  t.send(new HitBuilders.EventBuilder()
		      .setCategory("translation")
		      .setAction("traduzione_riuscita_2")
		      .setLabel("traduzione_riuscita_2")
		      .build());
			  //////////////////////////////////////   FINE GOOGLE ANALYTICS
		  }
		  
		  return fullTrans;
	}


/**
 * Makes one request plus up to three retries, so at most four calls before it returns the failure
 * string.
 */
private String getFromGoogleSingleWord(String urlString) {
	int counter = 0;
	StringBuilder sb = new StringBuilder();

	JSONObject json_data = getJSONfromURL(urlString);
	
	while (json_data == null && counter < 3) {
		json_data = getJSONfromURL(urlString);	
		counter++;
	}

	//se la traduzione non riesce
	if (json_data == null) {
		return "errore_traduzione";
	}
	String daPulire = json_data.toString();
	// The parsed reply reads {"wrapper":[[["<translated>","<source>",...]...]]}, so the text
	// between the first [[[" and the first "," is the first translated segment. A reply starting
	// [[["Ciao","Hello" yields Ciao; later segments are not included.
	String translatedWord = daPulire.substring(daPulire.indexOf("[[[\"")+4, daPulire.indexOf("\",\""));
	
	// The result is uppercased, wrapped in white font tags and followed by a line break, e.g.
	// "Ciao" -> <font color="white">CIAO</font><br/>.
	sb.append("<font color=\"white\">");
	sb.append(translatedWord.toUpperCase());
	sb.append("</font>");
	sb.append("<br/>");

	return sb.toString();
}




 /**
  * Sends the request as a POST with 15-second connect and read timeouts, joins the response lines
  * with newlines and parses the result. Any network or parse error is logged and returns null,
  * which the caller treats as a reason to retry.
  */
 private JSONObject getJSONfromURL(String urlString) {

		  //initialize
		  String result = "";
		  JSONObject jsonObject = null;

		  //http post
		  try {
		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestProperty("User-Agent", "Something Else");
		conn.setReadTimeout(15000);
		conn.setConnectTimeout(15000);
		conn.setRequestMethod("POST");
		conn.setDoInput(true);
		conn.setDoOutput(true);

		BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"), 8);
		StringBuilder sb = new StringBuilder();

		String line = null;
		// Read Server Response
		while ((line = rd.readLine()) != null) {
			// Append server response in string
			 sb.append(line + "\n");
		}
		rd.close();
		conn.disconnect();
		result = sb.toString();
		   
		  } catch (Exception e) {
		   Log.e("log_tag", "Error on url: " + urlString + " --- " + e.toString());
		   return null;
		  }
		 
		  //parse response as JSON
		  try {
		 	// JSONObject only accepts an object, so a reply that is a top-level array is placed
		 	// under the key "wrapper".
		 	if (result.startsWith("[")) {
		 		
		         // wrap a top-level array in an object
		         result = "{\"wrapper\":" + result + "}";
		     }
		   jsonObject = new JSONObject(result);
		  } catch (JSONException e) {
		   Log.e("log_tag", "Error parsing data " + e.toString());
		   return null;
		  }
		 
		  return jsonObject;
		 }
}
