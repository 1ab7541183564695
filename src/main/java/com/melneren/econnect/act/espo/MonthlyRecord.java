/*
 * Holds one month's ranking result as text fields plus a list of detail entries, and logs them for
 * debugging. logFields writes the text fields, then calls each entry's own logFields, so every
 * element of entries must be a RankingDetail.
 */
package com.melneren.econnect.act.espo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.melneren.econnect.generic.AppLog;

public class MonthlyRecord
{
  private String month = "";
  private String rating = "";
  private String ranking = "";
  private String efficiency = "";
  private String drivingScore = "";
  private String compare = "";
  /**
   * Raw list that starts empty; getEntries hands out this same list so callers can fill it in
   * place, while setEntries swaps in another, and a null there makes logFields throw.
   */
  private List entries = new ArrayList();

  public void logFields()
  {
    AppLog.debug("EVPHV_UI", "Month=[" + month + "]");
    AppLog.debug("EVPHV_UI", "Rating=[" + rating + "]");
    AppLog.debug("EVPHV_UI", "Ranking=[" + ranking + "]");
    AppLog.debug("EVPHV_UI", "Efficiency=[" + efficiency + "]");
    AppLog.debug("EVPHV_UI", "Compare=[" + compare + "]");

    Iterator it = entries.iterator();
    while (it.hasNext())
    {
      // A non-RankingDetail element raises ClassCastException here.
      RankingDetail d = (RankingDetail)it.next();
      d.logFields();
    }
  }
  public String getCompare()
  {
    return compare;
  }
  public List getEntries()
  {
    return entries;
  }
  public String getEfficiency()
  {
    return efficiency;
  }
  public String getDrivingScore()
  {
    return drivingScore;
  }
  public String getMonth()
  {
    return month;
  }
  public String getRanking()
  {
    return ranking;
  }
  public String getRating()
  {
    return rating;
  }
  public void setCompare(String compare)
  {
    this.compare = compare;
  }
  public void setEntries(List entries)
  {
    this.entries = entries;
  }
  public void setEfficiency(String efficiency)
  {
    this.efficiency = efficiency;
  }
  public void setDrivingScore(String drivingScore)
  {
    this.drivingScore = drivingScore;
  }
  public void setMonth(String month)
  {
    this.month = month;
  }
  public void setRanking(String ranking)
  {
    this.ranking = ranking;
  }
  public void setRating(String rating)
  {
    this.rating = rating;
  }
}
