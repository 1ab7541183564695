/*
 * Holds one driver's eco-driving report as strings and lists. Callers fill it through setters and
 * read it back through getters, and two methods dump the contents to the debug log. Figure fields
 * default to "-", while units, nickname and update time default to empty text. The four lists have
 * no setters: their getters return the live lists, so callers add elements in place.
 * logScoreRankings expects MonthlyRecord objects in monthlyRankings and EcoScoreRanking objects in
 * scoreRankings.
 */
package com.melneren.econnect.act.espo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.melneren.econnect.generic.AppLog;

public class EcoDrivingReport
{
  /**
   * Nickname and update time start as empty text, not "-", so an unset value logs as [].
   */
  private String nickname = "";
  private String lastUpdatedDateTime = "";

  /**
   * Figures start as "-" and their units as empty, so an unfilled report still yields printable
   * text; setters store any string as given, null included.
   */
  private String prevFuelEfficiency = "-";
  private String prevFuelEfficiencyUnit = "";
  private String prevElectricEfficiency = "-";
  private String prevElectricEfficiencyUnit = "";
  private String prevEcoDrivingScore = "-";
  private String monthlyFuelEfficiency = "-";
  private String monthlyFuelEfficiencyUnit = "";
  private String monthlyElectricEfficiency = "-";
  private String monthlyElectricEfficiencyUnit = "";
  private String monthlyEfficiencyRanking = "-";
  private String monthlyDrivingScoreRanking = "-";
  private String monthlyEcoDrivingScore = "-";

  /**
   * Current trophy states; SnsMenuActivity lists a trophy in share text when one of the five named
   * states here equals "3".
   */
  private String recentTrophiesStatus = "-";
  private String trophiesOfLastMonth = "-";
  private String greenFriend = "-";
  private String mobileMaster = "-";
  private String rankingWarrior = "-";
  private String ecoMeister = "-";
  private String ecoStatus = "-";

  /**
   * A second set of the five trophy states, stored apart from the current set and read through the
   * getLast getters.
   */
  private String lastGreenFriend = "-";
  private String lastMobileMaster = "-";
  private String lastRankingWarrior = "-";
  private String lastEcoMeister = "-";
  private String lastEcoStatus = "-";

  /**
   * Stays -1 until setBadgeNum is called; any int is accepted.
   */
  private int badgeNum = -1;
  /**
   * Opaque text stored and returned as given; nothing in this class parses it.
   */
  private String trophyData = "";
  /**
   * Created once and never replaced, since no setters exist; the getters expose these lists
   * directly, so additions by callers are what fill the report.
   */
  private List monthlyRankings = new ArrayList();
  private List scoreRankings = new ArrayList();
  private List trophyList = new ArrayList();
  private List badges = new ArrayList();

  public String getLastEcoMeister()
  {
    return lastEcoMeister;
  }
  public String getLastEcoStatus()
  {
    return lastEcoStatus;
  }
  public String getLastGreenFriend()
  {
    return lastGreenFriend;
  }
  public String getLastMobileMaster()
  {
    return lastMobileMaster;
  }
  public String getLastRankingWarrior()
  {
    return lastRankingWarrior;
  }
  public void setBadgeNum(int badgeNum)
  {
    this.badgeNum = badgeNum;
  }
  public void setTrophyData(String trophyData)
  {
    this.trophyData = trophyData;
  }
  public void setEcoMeister(String ecoMeister)
  {
    this.ecoMeister = ecoMeister;
  }
  public void setEcoStatus(String ecoStatus)
  {
    this.ecoStatus = ecoStatus;
  }
  public void setGreenFriend(String greenFriend)
  {
    this.greenFriend = greenFriend;
  }
  public void setMobileMaster(String mobileMaster)
  {
    this.mobileMaster = mobileMaster;
  }
  public void setRankingWarrior(String rankingWarrior)
  {
    this.rankingWarrior = rankingWarrior;
  }
  public void setLastUpdatedDateTime(String lastUpdatedDateTime)
  {
    this.lastUpdatedDateTime = lastUpdatedDateTime;
  }
  public void setMonthlyDrivingScoreRanking(String monthlyDrivingScoreRanking)
  {
    this.monthlyDrivingScoreRanking = monthlyDrivingScoreRanking;
  }
  public void setMonthlyEcoDrivingScore(String monthlyEcoDrivingScore)
  {
    this.monthlyEcoDrivingScore = monthlyEcoDrivingScore;
  }
  public void setMonthlyEfficiencyRanking(String monthlyEfficiencyRanking)
  {
    this.monthlyEfficiencyRanking = monthlyEfficiencyRanking;
  }
  public void setMonthlyElectricEfficiency(String monthlyElectricEfficiency)
  {
    this.monthlyElectricEfficiency = monthlyElectricEfficiency;
  }
  public void setMonthlyElectricEfficiencyUnit(String monthlyElectricEfficiencyUnit)
  {
    this.monthlyElectricEfficiencyUnit = monthlyElectricEfficiencyUnit;
  }
  public void setMonthlyFuelEfficiency(String monthlyFuelEfficiency)
  {
    this.monthlyFuelEfficiency = monthlyFuelEfficiency;
  }
  public void setMonthlyFuelEfficiencyUnit(String monthlyFuelEfficiencyUnit)
  {
    this.monthlyFuelEfficiencyUnit = monthlyFuelEfficiencyUnit;
  }
  public void setNickname(String nickname)
  {
    this.nickname = nickname;
  }
  public void setPrevEcoDrivingScore(String prevEcoDrivingScore)
  {
    this.prevEcoDrivingScore = prevEcoDrivingScore;
  }
  public void setPrevElectricEfficiency(String prevElectricEfficiency)
  {
    this.prevElectricEfficiency = prevElectricEfficiency;
  }
  public void setPrevElectricEfficiencyUnit(String prevElectricEfficiencyUnit)
  {
    this.prevElectricEfficiencyUnit = prevElectricEfficiencyUnit;
  }
  public void setPrevFuelEfficiency(String prevFuelEfficiency)
  {
    this.prevFuelEfficiency = prevFuelEfficiency;
  }
  public void setPrevFuelEfficiencyUnit(String prevFuelEfficiencyUnit)
  {
    this.prevFuelEfficiencyUnit = prevFuelEfficiencyUnit;
  }
  /**
   * Writes the scalar fields except trophyData to the EVPHV_UI debug tag, bracketed so empty
   * values stay visible; lists are logged by logScoreRankings.
   */
  public void logFields()
  {
    AppLog.debug("EVPHV_UI", "nickname=[" + nickname + "]");
    AppLog.debug("EVPHV_UI", "LastUpdatedDateTime=[" + lastUpdatedDateTime + "]");
    AppLog.debug("EVPHV_UI", "PreviousFuelEfficiency=[" + prevFuelEfficiency + "]");
    AppLog.debug("EVPHV_UI", "PreviousFuelEfficiencyUnit=[" + prevFuelEfficiencyUnit + "]");
    AppLog.debug("EVPHV_UI", "PreviousElectricEfficiency=[" + prevElectricEfficiency + "]");
    AppLog.debug("EVPHV_UI", "PreviousElectricEfficiencyUnit=[" + prevElectricEfficiencyUnit + "]");

    AppLog.debug("EVPHV_UI", "PreviousEcoDrivingScore=[" + prevEcoDrivingScore + "]");
    AppLog.debug("EVPHV_UI", "MonthlyFuelEfficiency=[" + monthlyFuelEfficiency + "]");
    AppLog.debug("EVPHV_UI", "MonthlyFuelEfficiencyUnit=[" + monthlyFuelEfficiencyUnit + "]");
    AppLog.debug("EVPHV_UI", "MonthlyElectricEfficiency=[" + monthlyElectricEfficiency + "]");
    AppLog.debug("EVPHV_UI", "MonthlyElectricEfficiencyUnit=[" + monthlyElectricEfficiencyUnit + "]");
    AppLog.debug("EVPHV_UI", "MonthlyEfficiencyRanking=[" + monthlyEfficiencyRanking + "]");
    AppLog.debug("EVPHV_UI", "MonthlyDrivingScoreRanking=[" + monthlyDrivingScoreRanking + "]");
    AppLog.debug("EVPHV_UI", "MonthlyEcoDrivingScore=[" + monthlyEcoDrivingScore + "]");
    AppLog.debug("EVPHV_UI", "RecentTrophiesOfLastMonthEcoStatus=[" + recentTrophiesStatus + "]");
    AppLog.debug("EVPHV_UI", "TrophiesOfLastMonth=[" + trophiesOfLastMonth + "]");
    AppLog.debug("EVPHV_UI", "GreenFriend=[" + greenFriend + "]");
    AppLog.debug("EVPHV_UI", "MobileMaster=[" + mobileMaster + "]");
    AppLog.debug("EVPHV_UI", "RankingWarrior=[" + rankingWarrior + "]");
    AppLog.debug("EVPHV_UI", "EcoMeister=[" + ecoMeister + "]");
    AppLog.debug("EVPHV_UI", "EcoStatus=[" + ecoStatus + "]");

    // The second set of trophy states reuses the labels of the five lines above, so only its
    // position in the log tells the two sets apart.
    AppLog.debug("EVPHV_UI", "GreenFriend=[" + lastGreenFriend + "]");
    AppLog.debug("EVPHV_UI", "MobileMaster=[" + lastMobileMaster + "]");
    AppLog.debug("EVPHV_UI", "RankingWarrior=[" + lastRankingWarrior + "]");
    AppLog.debug("EVPHV_UI", "EcoMeister=[" + lastEcoMeister + "]");
    AppLog.debug("EVPHV_UI", "EcoStatus=[" + lastEcoStatus + "]");

    // An unset count shows as -1.
    AppLog.debug("EVPHV_UI", "BadgeNum=[" + badgeNum + "]");
  }
  public void setLastEcoMeister(String lastEcoMeister)
  {
    this.lastEcoMeister = lastEcoMeister;
  }

  /**
   * Logs monthlyRankings first, then scoreRankings, each element framed by the same ScoreRanking
   * markers and printed by its own logFields; empty lists log nothing.
   */
  public void logScoreRankings()
  {
    Iterator itM = monthlyRankings.iterator();
    while (itM.hasNext())
    {
      // An element of another type throws ClassCastException and stops the dump partway.
      MonthlyRecord r = (MonthlyRecord)itM.next();
      AppLog.debug("EVPHV_UI", "ScoreRanking--->>>");
      r.logFields();
      AppLog.debug("EVPHV_UI", "ScoreRanking<<<---");
    }

    Iterator itS = scoreRankings.iterator();
    while (itS.hasNext())
    {
      // Same cast rule: scoreRankings must hold only EcoScoreRanking objects.
      EcoScoreRanking r = (EcoScoreRanking)itS.next();
      AppLog.debug("EVPHV_UI", "ScoreRanking--->>>");
      r.logFields();
      AppLog.debug("EVPHV_UI", "ScoreRanking<<<---");
    }
  }
  public void setLastEcoStatus(String lastEcoStatus)
  {
    this.lastEcoStatus = lastEcoStatus;
  }
  public int getBadgeNum()
  {
    return badgeNum;
  }
  public void setLastGreenFriend(String lastGreenFriend)
  {
    this.lastGreenFriend = lastGreenFriend;
  }
  public String getTrophyData()
  {
    return trophyData;
  }
  public void setLastMobileMaster(String lastMobileMaster)
  {
    this.lastMobileMaster = lastMobileMaster;
  }
  /**
   * Returns the live list itself, so changes made by the caller change this report.
   */
  public List getBadges()
  {
    return badges;
  }
  public void setLastRankingWarrior(String lastRankingWarrior)
  {
    this.lastRankingWarrior = lastRankingWarrior;
  }
  /**
   * Whatever a caller adds to this list is what logScoreRankings later casts to MonthlyRecord.
   */
  public List getMonthlyRankings()
  {
    return monthlyRankings;
  }
  public List getScoreRankings()
  {
    return scoreRankings;
  }
  public String getEcoMeister()
  {
    return ecoMeister;
  }
  public String getEcoStatus()
  {
    return ecoStatus;
  }
  public String getGreenFriend()
  {
    return greenFriend;
  }
  public String getMobileMaster()
  {
    return mobileMaster;
  }
  public String getRankingWarrior()
  {
    return rankingWarrior;
  }
  public String getLastUpdatedDateTime()
  {
    return lastUpdatedDateTime;
  }
  public String getMonthlyDrivingScoreRanking()
  {
    return monthlyDrivingScoreRanking;
  }
  public String getMonthlyEcoDrivingScore()
  {
    return monthlyEcoDrivingScore;
  }
  public String getMonthlyEfficiencyRanking()
  {
    return monthlyEfficiencyRanking;
  }
  public String getMonthlyElectricEfficiency()
  {
    return monthlyElectricEfficiency;
  }
  public String getMonthlyElectricEfficiencyUnit()
  {
    return monthlyElectricEfficiencyUnit;
  }
  public String getMonthlyFuelEfficiency()
  {
    return monthlyFuelEfficiency;
  }
  public String getMonthlyFuelEfficiencyUnit()
  {
    return monthlyFuelEfficiencyUnit;
  }
  /**
   * No code here writes the trophy list; it stays empty unless a caller fills the returned list.
   */
  public List getTrophyList()
  {
    return trophyList;
  }
  public String getPrevEcoDrivingScore()
  {
    return prevEcoDrivingScore;
  }
  public String getPrevElectricEfficiency()
  {
    return prevElectricEfficiency;
  }
  public String getPrevElectricEfficiencyUnit()
  {
    return prevElectricEfficiencyUnit;
  }
  public String getPrevFuelEfficiency()
  {
    return prevFuelEfficiency;
  }
  public String getPrevFuelEfficiencyUnit()
  {
    return prevFuelEfficiencyUnit;
  }
}
