/*
 * Reads the XML response of an eco-driving service into report objects with Android's pull parser,
 * in one forward pass over a string. parseDataDownload keeps the name of the current section in
 * local strings and sends each leaf element to the holder for that section. Closing section tags
 * move the finished holder into the report's lists and start a fresh one. parserErrorElement reads
 * an error response's code and message in the same way. Both methods log any exception and rethrow
 * it as EspoParseException, so callers get either a complete object or that exception.
 */
package com.melneren.econnect.act.espo;

import android.util.Xml;

import com.melneren.econnect.generic.AppLog;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class EspoXmlParser {
	/**
	 * Prefix added to every log message this class writes, so its messages can be told apart in
	 * the shared log.
	 */
	final static String className = "com.melneren.econnect.act.espo.w";
	
	/**
	 * Constructor
	 */
	public EspoXmlParser(){
		// Only logs; the parser keeps no state between calls, so one instance can parse many
		// documents.
		AppLog.debug("EVPHV_UI", className + ".XmlParser ----------");
	}
	
	/**
	 * Counts how many of the five trophies have the value "3".
	 * 
	 * @param ecoReport report holding the trophy values
	 * @return number of trophies with the value "3"
	 */
	private int countFlaggedItems(EcoDrivingReport ecoReport){
			// A null trophy value is never counted, because the comparison calls equals on the
			// literal "3". For example, the values "3", "1", "3", null, "3" give 3.
			int numberOfTropyIncludeFlag3 = 0;
			String[] array = new String[]{ecoReport.getGreenFriend(), ecoReport.getMobileMaster(), ecoReport.getRankingWarrior(), ecoReport.getEcoStatus(), ecoReport.getEcoMeister()};
			for(int i = 0; i < array.length; i++){
				if("3".equals(array[i])){
					numberOfTropyIncludeFlag3 = numberOfTropyIncludeFlag3 + 1;
				}
			}
			return numberOfTropyIncludeFlag3;
	}

	/**
	 * Parser the data download response
	 * @param contentsXml response xml
	 * @param vehicle_Str vehicle type, "_EV_" for electric vehicles
	 * @return the parsed report
	 */
	public EcoDrivingReport parseDataDownload(String contentsXml, String vehicle_Str) throws EspoParseException {

		AppLog.debug("EVPHV_UI",className + ".parserDataDownload ---------->>>");

		// The report is returned only if the whole document parses; any exception discards it.
		EcoDrivingReport ecoReport = new EcoDrivingReport();
		
		// Working holders, each filled while its section is open and replaced by a new instance
		// when the section closes, so no object is shared between two entries.
		MonthlyInfo infoMontly = new MonthlyInfo();
		EcoSummary ecoSummary = new EcoSummary();
		
		MonthlyRecord monthlyRecord = new MonthlyRecord();
		EcoScoreRanking scoreRanking = new EcoScoreRanking();
		List<RankingDetail> listRankingDetail = new ArrayList<RankingDetail>();
	    
	    
		XmlPullParser parser = Xml.newPullParser();

		// Reassigned after each ranking block but never read.
		List<Object> listData = new ArrayList<Object>();
		
		// Set when a section start tag is seen and cleared only at the end of ResESPo, so each
		// section stays current until the next section tag starts.
		String recentSquare = "";
		// also marks the RankingDetail section inside MonthlyRanking
		String trophiesSquare = "";

		String elementName=null;
		// Values of the current MonthlyRanking block, gathered until its end tag. YourRanking goes
		// into Rating and YourRating goes into rank.
		String rank = "";
		String Month = "";
		String YourValue = "";
		String ValueUnit = "";
		String Unit = "";
		String Rating = "";
		String CompareWithPreviousMonthst = "";

		try {
			
			parser.setInput(new StringReader(contentsXml));
			
			// One detail is filled across the child elements of a RankingDetail and replaced only
			// when that RankingDetail ends.
			RankingDetail detail = new RankingDetail();
			
			//caculate the month
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy MM");
			// Month in the pattern "yyyy MM", for the device clock and default time zone.
			// TripMonth and RankingMonth are compared with it as exact strings, so a different
			// layout never matches.
			String currentDate = sdf.format(Calendar.getInstance().getTime());
			
			int eventType = parser.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
			
				// getName is null for text and document events, but it is only dereferenced inside
				// the START_TAG and END_TAG cases.
				elementName=parser.getName();
				
				switch (eventType) {
				case XmlPullParser.START_TAG:
					
					//parse RecentData
					if(elementName.equals("RecentData")){
						recentSquare = "RecentData";
					}
					//parse PreviousTripInformation
					else if(elementName.equals("PreviousTripInformation")){
						recentSquare = "PreviousTripInformation";
					}
					//parse DailyInformation
					else if(elementName.equals("DailyInformation")){
						recentSquare = "DailyInformation";
					}
					//parse MonthlyInformation
					else if(elementName.equals("MonthlyInformation")){
						recentSquare = "MonthlyInformation";
					}
					//parse MonthlyRanking
					else if(elementName.equals("MonthlyRanking")){
						recentSquare = "MonthlyRanking";
					}
					
					//if RecentData----------
					if(recentSquare.equals("RecentData")){
						//Nickname
						if(elementName.equals("Nickname")){
							// nextText leaves the parser on this element's end tag, and the next()
							// at the bottom of the loop steps past it, so leaf end tags never
							// reach the END_TAG case. Only section tags, whose start tags read no
							// text, do.
							ecoReport.setNickname(parser.nextText());
						}
						//trophiesSquare
						else if (elementName.equals("TrophiesOfThisMonth")){
							trophiesSquare = "TrophiesOfThisMonth";
						}
						else if (elementName.equals("TrophiesOfLastMonth")){
							trophiesSquare = "TrophiesOfLastMonth";
						}
						// Which trophy set a trophy element belongs to depends on the last
						// Trophies tag seen, because both sets use the same element names.
						if(trophiesSquare.equals("TrophiesOfLastMonth")){
							if(elementName.equals("GreenFriend")){
								ecoReport.setLastGreenFriend(parser.nextText());
							}
							else if(elementName.equals("MobileMaster")){
								ecoReport.setLastMobileMaster(parser.nextText());
							}
							else if(elementName.equals("RankingWarrior")){
								ecoReport.setLastRankingWarrior(parser.nextText());
							}
							else if(elementName.equals("EcoMeister")){
								ecoReport.setLastEcoMeister(parser.nextText());
							}
							else if(elementName.equals("EcoStatus")){
								ecoReport.setLastEcoStatus(parser.nextText());
							}
							else if(elementName.equals("CalculatedDateTime")){
								// The calculation time is stored only when it appears among last
								// month's trophies.
								ecoReport.setTrophyData(parser.nextText());
							}
						}
						if(trophiesSquare.equals("TrophiesOfThisMonth")){
							if(elementName.equals("GreenFriend")){
								ecoReport.setGreenFriend(parser.nextText());
							}
							else if(elementName.equals("MobileMaster")){
								ecoReport.setMobileMaster(parser.nextText());
							}
							else if(elementName.equals("RankingWarrior")){
								ecoReport.setRankingWarrior(parser.nextText());
							}
							else if(elementName.equals("EcoMeister")){
								ecoReport.setEcoMeister(parser.nextText());
							}
							else if(elementName.equals("EcoStatus")){
								ecoReport.setEcoStatus(parser.nextText());
							}
						}
					}
					
					//if PreviousTripInformation----------
					if(recentSquare.equals("PreviousTripInformation")){
						//LastUpdatedDateTime
						if (elementName.equals("LastUpdatedDateTime")) {
							ecoReport.setLastUpdatedDateTime(parser.nextText());
						}
						//FuelEfficiency
						else if(elementName.equals("FuelEfficiency")){
							// The Unit attribute has to be read before nextText, because
							// attributes can only be read while the parser is on the start tag.
							ecoReport.setPrevFuelEfficiencyUnit(parser.getAttributeValue(null, "Unit"));
							ecoReport.setPrevFuelEfficiency(parser.nextText());
						} 
						//ElectricEfficiency
						else if(elementName.equals("ElectricEfficiency")){
							ecoReport.setPrevElectricEfficiencyUnit(parser.getAttributeValue(null, "Unit"));
							ecoReport.setPrevElectricEfficiency(parser.nextText());
						}
						//EcoDrivingScore
						else if (elementName.equals("EcoDrivingScore")) {
							ecoReport.setPrevEcoDrivingScore(parser.nextText());
						}
					}
					
					//if MonthlyInformation----------
					if(recentSquare.equals("MonthlyInformation")){
						//FuelEfficiency
						if (elementName.equals("FuelEfficiency")) {
							// The fuel efficiency unit is kept in the nickname slot and the value
							// in the order slot. The MonthlyInformation end handler reads them
							// back from these slots as the monthly fuel efficiency unit and value.
							infoMontly.setNickname(parser.getAttributeValue(null, "Unit"));
							infoMontly.setOrder(parser.nextText());
						} 
						//ElectricEfficiency
						else if (elementName.equals("ElectricEfficiency")) {
							infoMontly.setEfficiencyUnit(parser.getAttributeValue(null, "Unit"));
							infoMontly.setEfficiency(parser.nextText());
						} 
						//EcoDrivingScore
						else if (elementName.equals("EcoDrivingScore")) {
							infoMontly.setScore(parser.nextText());
						} 
						//onemonth_mileage
						else if (elementName.equals("onemonth_mileage")) {
							infoMontly.setOneMonthMileageUnit(parser.getAttributeValue(null, "Unit"));
							infoMontly.setOneMonthMileage(parser.nextText());
						} 
						//TripMonth
						else if (elementName.equals("TripMonth")) {
							infoMontly.setOrderForDisplay(parser.nextText());
						} 
					}
					
					//if DailyInformation----------
					if(recentSquare.equals("DailyInformation")){
						//FuelEfficiency
						if (elementName.equals("FuelEfficiency")) {
							// DailyInformation values are stored in EcoSummary slots whose names
							// differ from the XML elements. Code that reads the badges list must
							// follow this mapping.
							ecoSummary.setElectricText(parser.getAttributeValue(null, "Unit"));
							ecoSummary.setFuelText(parser.nextText());
						} 
						//ElectricEfficiency
						else if (elementName.equals("ElectricEfficiency")) {
							ecoSummary.setScore(parser.getAttributeValue(null, "Unit"));
							ecoSummary.setUnit(parser.nextText());
						} 
						//EcoDrivingScore
						else if (elementName.equals("EcoDrivingScore")) {
							ecoSummary.setRank(parser.nextText());
						} 
						//oneday_mileage
						else if (elementName.equals("oneday_mileage")) {
							ecoSummary.setStatus(parser.getAttributeValue(null, "Unit"));
							ecoSummary.setBadge(parser.nextText());
						} 
						//TripDate
						else if (elementName.equals("TripDate")) {
							ecoSummary.setTitle(parser.nextText());
						} 
					}
					
					//if MonthlyRanking----------
					if(recentSquare.equals("MonthlyRanking")){
						//YourRank
						if (elementName.equals("YourRanking")) {
							Rating = parser.nextText();
						} 
						else if(elementName.equals("RankingMonth")){
							Month = parser.nextText();
						}
						//RankingType
						else if (elementName.equals("RankingType")) {
							Unit = parser.nextText();
						} 
						//YourValue
						else if (elementName.equals("YourValue")) {
							ValueUnit = parser.getAttributeValue(null, "Unit");
							YourValue = parser.nextText();
						}
						//Rating
						else if(elementName.equals("YourRating")){
							rank = parser.nextText();
						} 
						//CompareWithPreviousMonthst
						else if(elementName.equals("CompareWithPreviousMonth")){
							CompareWithPreviousMonthst = parser.nextText();
						} 
						//Start RankingDetail
						else if (elementName.equals("RankingDetail")) {
							trophiesSquare = "RankingDetail";
						}
						// Once set to "RankingDetail", this stays set for the rest of the
						// MonthlyRanking section, so matching child elements keep filling the
						// current detail.
						if (trophiesSquare.equals("RankingDetail")) {
							
							//Order
							if(elementName.equals("Order")){
								detail.setOrder(parser.nextText());
							}
							//OrderForDisplay
							else if(elementName.equals("OrderForDisplay")){
								detail.setOrderForDisplay(parser.nextText());
							}
							//value
							else if(elementName.equals("Value")){
								String unit= parser.getAttributeValue(null,"Unit");
								detail.setEfficiencyUnit(unit);
								// The same text goes into both efficiency and score, because a
								// detail element does not carry its ranking type. The enclosing
								// RankingType decides which of the two is used.
								String value = parser.nextText();
								detail.setEfficiency(value);
								detail.setScore(value);
							}
							//nickname
							else if(elementName.equals("Nickname")){
								detail.setNickname(parser.nextText());
							}
							else if (elementName.equals("onemonth_mileage")) {
								String unit = parser
										.getAttributeValue(null, "Unit");
								String oneMonth_mileage = parser.nextText();
								detail.setOneMonthMileageUnit(unit);
								detail.setOneMonthMileage(oneMonth_mileage);
							}
						} 
					}
					
					break;

				case XmlPullParser.END_TAG:
					// Ending the root clears the section state, so nothing after it is routed to a
					// section.
					if (elementName.equals("ResESPo")) {
						recentSquare = "";
					} 
					//end MonthlyInformation
					else if (elementName.equals("MonthlyInformation")) {
						AppLog.debug("EVPHV_UI", className + ": tripMonth=" + infoMontly.getOrderForDisplay());
						// Only the block whose TripMonth equals the current month fills the
						// report's headline monthly fields. Every block is still added to the
						// trophy list below.
						if(infoMontly.getOrderForDisplay().equals(currentDate)){
							ecoReport.setMonthlyFuelEfficiencyUnit(infoMontly.getNickname());
							ecoReport.setMonthlyFuelEfficiency(infoMontly.getOrder());
							ecoReport.setMonthlyElectricEfficiencyUnit(infoMontly.getEfficiencyUnit());
							ecoReport.setMonthlyElectricEfficiency(infoMontly.getEfficiency());
							ecoReport.setMonthlyEcoDrivingScore(infoMontly.getScore());
						}
						
						ecoReport.getTrophyList().add(infoMontly);
						infoMontly = new MonthlyInfo();
					}
					//end DailyInformation
					else if (elementName.equals("DailyInformation")) {
						AppLog.debug("EVPHV_UI", className + ": tripDate=" + ecoSummary.getTitle());
						ecoReport.getBadges().add(ecoSummary);
						ecoSummary = new EcoSummary();
					} 
					//end MonthlyRanking
					else if (elementName.equals("MonthlyRanking")) {
						
						AppLog.debug("EVPHV_UI", className + ".MonthlyRanking" + Month);
						// The headline rankings for the current month are chosen by vehicle type.
						// An "_EV_" vehicle takes the ElectricEfficiency ranking and any other
						// value takes FuelEfficiency. The EcoDrivingScore ranking is taken for
						// both.
						if (Month.equals(currentDate)) {
							
							boolean isEvType = "_EV_".equals(vehicle_Str);
							if (isEvType) {
								if ("ElectricEfficiency"
										.equals(Unit)) {
									AppLog.debug("EVPHV_UI", className + ".thisMonth:ElectricEfficiency" + Rating);
									ecoReport.setMonthlyEfficiencyRanking(Rating);
								}

							} else {
								if ("FuelEfficiency"
										.equals(Unit)) {
									AppLog.debug("EVPHV_UI", className + ".thisMonth:FuelEfficiency" + Rating);
									ecoReport.setMonthlyEfficiencyRanking(Rating);
								}
							}
							if ("EcoDrivingScore"
									.equals(Unit)) {
								AppLog.debug("EVPHV_UI", className + ".thisMonth:EcoDrivingScore" + Rating);
								ecoReport.setMonthlyDrivingScoreRanking(Rating);
							}
						}

						// Each ranking block is stored after its month check. Score blocks always
						// go to the score rankings. Efficiency blocks go to the monthly rankings
						// only when their type fits the vehicle: an EV block of type
						// FuelEfficiency is built and then dropped.
						if ("EcoDrivingScore".equals(Unit)) {
							AppLog.debug("EVPHV_UI", className + ": ECO_DRIVING_SCORE:" + Rating);
							scoreRanking.setMonth(Month);
							scoreRanking.setScore(YourValue);
							scoreRanking.setRanking(Rating);
							scoreRanking.setRating(rank);
							scoreRanking.setCompare(CompareWithPreviousMonthst);
							// The detail list is handed over here and then replaced below, so each
							// ranking keeps only the details from its own block.
							scoreRanking.setRecords(listRankingDetail);
							listData = new ArrayList<Object>();
							ecoReport.getScoreRankings().add(scoreRanking);
							scoreRanking = new EcoScoreRanking();
							Rating = "";
						} else {
							AppLog.debug("EVPHV_UI", className + ": not ECO_DRIVING_SCORE:");
							monthlyRecord.setMonth(Month);
							monthlyRecord.setEfficiency(YourValue);
							// The value's Unit attribute is kept in the record's driving score
							// slot.
							monthlyRecord.setDrivingScore(ValueUnit);
							monthlyRecord.setRanking(Rating);
							monthlyRecord.setRating(rank);
							monthlyRecord
									.setCompare(CompareWithPreviousMonthst);
							monthlyRecord.setEntries(listRankingDetail);
							listData = new ArrayList<Object>();
							if ("_EV_".equals(vehicle_Str)) {
								if ("ElectricEfficiency"
										.equals(Unit)) {
									AppLog.debug("EVPHV_UI", className + ": ELECTRIC_EFFICIENCY:" + Rating);
									monthlyRecord.setRanking(Rating);
									ecoReport.getMonthlyRankings().add(monthlyRecord);
									// Rating is cleared only when a record is added. After a
									// dropped block it carries over until a later YourRanking
									// overwrites it.
									Rating = "";
								}

							} else {

								if ("FuelEfficiency"
										.equals(Unit)) {
									AppLog.debug("EVPHV_UI", className + ": FUEL_EFFICIENCY:" + Rating);
									monthlyRecord.setRanking(Rating);
									ecoReport.getMonthlyRankings().add(monthlyRecord);
									Rating = "";
								}
							}
							// A fresh record is made even when this one was not added, so a
							// dropped block never leaks into the next one.
							monthlyRecord = new MonthlyRecord();
							ValueUnit = "";
						}
						// Shared block fields are cleared for the next MonthlyRanking. Unit is
						// left as is, because each block's RankingType sets it again.
						listRankingDetail = new ArrayList<RankingDetail>();
						Month = "";
						YourValue = "";
						CompareWithPreviousMonthst = "";
						rank = "";
					}
					//end RankingDetail
					else if (elementName.equals("RankingDetail")) {
						// The finished detail is added to the current block's list, and a new
						// instance takes its place so the next detail does not overwrite it.
						listRankingDetail.add(detail);
						detail = new RankingDetail();
					}
				}
				
				//jump to the next token
				eventType = parser.next();
				
				
				
			}
		} catch(Exception ex) {
			// Every exception, whether from the parser or from a null value inside the handlers,
			// is logged and becomes an EspoParseException.
			AppLog.error("EVPHV_UI", className, ex);
			throw new EspoParseException(this);	
		}
		
		//add flag to ecoReport
		ecoReport.setBadgeNum(countFlaggedItems(ecoReport));
		
		AppLog.debug("EVPHV_UI", className + ".parserDataDownload <<<----------");

		return ecoReport;
	}

	/**
	 * Parser the error element xml doc
	 * 
	 * @param contentsXml error response xml
	 * @return the parsed error element
	 */
	public ErrorElement parserErrorElement(String contentsXml) throws EspoParseException {

		AppLog.debug("EVPHV_UI", className + ".parserErrorElement ---------->>>");
		
		// Fields that the response lacks stay as the ErrorElement constructor leaves them.
		ErrorElement errorEle = new ErrorElement(this);
		XmlPullParser parser = Xml.newPullParser();

		try {
			parser.setInput(new StringReader(contentsXml));

			int eventType = parser.getEventType();
			// The label lets the default branch leave the loop and not just the switch.
			parseLoop:
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					
					// The root element carries nothing of its own, so parsing goes on into its
					// children.
					if(tagName.equals("e-ML")){
						
					}else if (tagName.equals("ErrorCode")) {
						// A repeated ErrorCode or ErrorStatement replaces the earlier value.
						errorEle.setCode(parser.nextText());
					} else if (tagName.equals("ErrorStatement")) {
						errorEle.setMessage(parser.nextText());
					} else {
						// stop at the first unexpected element
						break parseLoop;
					}
					
					break;
				case XmlPullParser.END_TAG:
					
					// End tags carry no data here, and leaf end tags are already consumed by
					// nextText.
					break;
				}
				eventType = parser.next();
			}

		}
		catch (Exception ex) {
			AppLog.error("EVPHV_UI", className, ex);
			// As in parseDataDownload, any failure is logged and replaced by EspoParseException,
			// so callers handle one exception type.
			throw new EspoParseException(this);
		}

		AppLog.debug("EVPHV_UI", className + ".parserErrorElement <<<----------");
		
		return errorEle;
	}
}
