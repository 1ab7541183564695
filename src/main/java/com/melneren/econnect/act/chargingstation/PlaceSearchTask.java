/*
 * Sends a text query to the Google Places text search web service in the background and reads the
 * whole JSON reply. Each result's geometry location becomes an Address that carries only a
 * latitude and a longitude. Success and ZERO_RESULTS post what 0 with the list, which may be
 * empty. A bad status or any failure posts what 9 with no object. Nothing is posted once the task
 * is cancelled, so only the newest search reaches the handler.
 */
package com.melneren.econnect.act.chargingstation;

import android.location.Address;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;

import com.melneren.econnect.generic.AppLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

class PlaceSearchTask extends AsyncTask
{
  final GoogleLocalSearch owner;

  public PlaceSearchTask(GoogleLocalSearch paramGoogleLocalSearch)
  {
    owner = paramGoogleLocalSearch;
    AppLog.debug("EVPHV_UI", GoogleLocalSearch.className + ".InnerAsyncTask ---------->>>");
    AppLog.debug("EVPHV_UI", GoogleLocalSearch.className + ".InnerAsyncTask <<<----------");
  }

  /**
   * Always returns null; the result travels only through the handler messages.
   */
  protected Void searchPlaces(String... params)
  {
    AppLog.debug("EVPHV_UI", GoogleLocalSearch.className + ".doInBackground ---------->>>");
    List addressList = new ArrayList();
    try
    {
      StringBuilder localStringBuilder = new StringBuilder();
      Uri.Builder localBuilder = new Uri.Builder();

      localBuilder.scheme("https");
      localBuilder.authority("maps.googleapis.com");
      localBuilder.path("/maps/api/place/textsearch/json");
      localBuilder.appendQueryParameter("key", "YOUR_GOOGLE_PLACES_API_KEY");
      localBuilder.appendQueryParameter("sensor", "true");
      // Only params[0], the query, is read; the radius and coordinates passed in params[1] to
      // params[3] are not added to the request.
      localBuilder.appendQueryParameter("query", params[0]);
      String requestUrl = localBuilder.build().toString();
      URL localURL = new URL(requestUrl);
      URLConnection localURLConnection = localURL.openConnection();
      // The connect and read timeouts are 5 seconds each. A timeout throws an IOException, which
      // the last catch turns into a what 9 message.
      localURLConnection.setConnectTimeout(5000);
      localURLConnection.setReadTimeout(5000);
      BufferedReader localBufferedReader = null;

      try
      {
        localBufferedReader = new BufferedReader(new InputStreamReader(localURLConnection.getInputStream(), "UTF-8"));
      }
      catch (Exception readerException)
      {
        throw readerException;
      }

      String line;
      try
      {
        do
        {
          // Lines are joined without separators, which the JSON parse does not need.
          line = localBufferedReader.readLine();

          if (null == line)
            break;

          localStringBuilder.append(line);
        }while (true);
      }
      finally
      {
        // Closed in finally, so the stream is released even when a read throws.
        localBufferedReader.close();
      }

      try
      {
        JSONObject response = new JSONObject(localStringBuilder.toString());

        // A reply without a status field counts as a format error and reports what 9.
        if (!response.has("status"))
          throw new ResponseFormatException(owner);

        String status = response.getString("status");

        if (status.equals("OK"))
        {
          JSONArray results = response.getJSONArray("results");
          for (int i = 0; i < results.length(); i++)
          {
            // Every result must have geometry.location with numeric lat and lng. A missing key
            // throws a JSONException, which fails the whole search instead of skipping that one
            // result.
            JSONObject localJSONObject1 = results.getJSONObject(i).getJSONObject("geometry").getJSONObject("location");

            Address address = new Address(Locale.getDefault());
            address.setLatitude(localJSONObject1.getDouble("lat"));
            address.setLongitude(localJSONObject1.getDouble("lng"));
            addressList.add(address);
          }
        }
        else
        {
          // Any status other than OK or ZERO_RESULTS is treated as a format error.
          if (!status.equals("ZERO_RESULTS"))
          {
            throw new ResponseFormatException(owner);
          }
        }

      }
      catch (Exception localException2)
      {
        throw localException2;
      }

      // Checked just before posting, so a search that a newer request cancelled stays silent.
      if (!isCancelled())
      {
        Message message = owner.handler.obtainMessage(0, addressList);
        owner.handler.sendMessage(message);
      }

    }
    catch (ResponseFormatException localException1)
    {
      if (!isCancelled())
      {
        Message message = owner.handler.obtainMessage(9, null);
        owner.handler.sendMessage(message);
      }
    }
    catch (Exception localException3)
    {
      if (!isCancelled())
      {
        AppLog.error("EVPHV_UI", GoogleLocalSearch.className, localException3);

        Message message = owner.handler.obtainMessage(9, null);
        owner.handler.sendMessage(message);
      }
    }

    AppLog.debug("EVPHV_UI", GoogleLocalSearch.className + ".doInBackground <<<----------");
    return null;
  }

  @Override
  protected Object doInBackground(Object[] params)
  {
    // The cast holds because executeRequest passes a String[], and AsyncTask hands that same array
    // to doInBackground.
    return searchPlaces((String[])params);
  }
}
