/*
 * A checked exception that PlaceSearchTask throws when a search reply has no status or an
 * unexpected one. Its constructor only logs and stores no message.
 */
package com.melneren.econnect.act.chargingstation;

import com.melneren.econnect.generic.AppLog;

class ResponseFormatException extends Exception
{
  public ResponseFormatException(GoogleLocalSearch paramGoogleLocalSearch)
  {
    AppLog.debug("EVPHV_UI", GoogleLocalSearch.className + ".ResponseFormatException ----------");
  }
}
