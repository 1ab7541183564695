/*
 * Sorts StationMarker objects by ascending charger count, and breaks ties alphabetically by
 * address. The activity passed to the constructor is not kept.
 */
package com.melneren.econnect.act.chargingstation;

import java.util.Comparator;

class StationDistanceComparator
  implements Comparator
{
  StationDistanceComparator(StationListActivity paramStationListActivity)
  {
  }

  @Override
  public int compare(Object obj1, Object obj2)
  {
    return compareStations((StationMarker)obj1, (StationMarker)obj2);
  }

  public int compareStations(StationMarker paramStationMarker1, StationMarker paramStationMarker2)
  {
  
    if (paramStationMarker1.getChargerCount() > paramStationMarker2.getChargerCount())
    {
    
        return 1;
    
    }
    
    if (paramStationMarker1.getChargerCount() < paramStationMarker2.getChargerCount())
    {
   
       return -1;
    
    }
    else
    {
    
    	// On a tie, both markers need a non-null address, because compareTo on a null address
    	// throws.
    	return paramStationMarker1.getAddress().compareTo(paramStationMarker2.getAddress());
    
    }
  }
}
