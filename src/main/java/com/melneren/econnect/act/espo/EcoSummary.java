/*
 * Plain holder of eight display strings for one eco summary (title, fuel and electric text, unit,
 * score, rank, badge, status), each with a getter and a setter and no logic.
 */
package com.melneren.econnect.act.espo;

public class EcoSummary
{
  /**
   * Every field starts as the empty string rather than null, so a getter returns empty text for
   * anything never set; setters store whatever they get, null included.
   */
  private String title = "";
  private String fuelText = "";
  private String electricText = "";
  private String unit = "";
  private String score = "";
  private String rank = "";
  private String badge = "";
  private String status = "";

  public String getRank()
  {
    return rank;
  }

  public String getUnit()
  {
    return unit;
  }

  public String getScore()
  {
    return score;
  }

  public String getFuelText()
  {
    return fuelText;
  }

  public String getElectricText()
  {
    return electricText;
  }

  public String getBadge()
  {
    return badge;
  }

  public String getStatus()
  {
    return status;
  }

  public String getTitle()
  {
    return title;
  }

  public void setRank(String rank)
  {
    this.rank = rank;
  }

  public void setUnit(String unit)
  {
    this.unit = unit;
  }

  public void setScore(String score)
  {
    this.score = score;
  }

  public void setFuelText(String text)
  {
    this.fuelText = text;
  }

  public void setElectricText(String text)
  {
    this.electricText = text;
  }

  public void setBadge(String badge)
  {
    this.badge = badge;
  }

  public void setStatus(String status)
  {
    this.status = status;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }
}
