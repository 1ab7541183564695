/*
 * Reads XML response strings with Android's pull parser and maps them onto record objects.
 * getErrorElement collects an error code and statement into the inner ErrorElement.
 * parseInitializationData builds a list of VehicleInfoRecord objects by tracking the open section
 * names on a stack. parseLatestData fills one LatestDataRecord, using the last section start tag
 * seen to route element names that occur in several sections. Each method walks the events once
 * and pulls an element's text with nextText when it reaches the start tag; failures are logged and
 * rethrown.
 */
package com.melneren.evphv.common.xml;

import android.util.Xml;

import com.melneren.evphv.common.generic.Log;
import com.melneren.evphv.common.record.LatestDataRecord;
import com.melneren.evphv.common.record.SrvSetInfoRecord;
import com.melneren.evphv.common.record.VehicleInfoRecord;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser {
    private final static String CLASS_NAME = XmlParser.class.getSimpleName();
    private static List PERMISSION_CLASS_NAME = new ArrayList();
    /**
     * This is an inner, non-static class, so it is created through an XmlParser instance, as
     * getErrorElement does. Both fields start as empty strings, so an element missing from the
     * response reads back as an empty string rather than null.
     */
    public class ErrorElement {
        public ErrorElement() {
            this.mErrorCode = "";
            this.mErrorStatement = "";
        }
        private String mErrorCode;
        public String getErrorCode() {
            return mErrorCode;
        }
        public void setErrorCode(String errorCode) {
            mErrorCode = errorCode;
        }
        private String mErrorStatement;
        public String getErrorStatement() {
            return mErrorStatement;
        }
        public void setErrorStatement(String errorStatement) {
            mErrorStatement = errorStatement;
        }
    }
    static {
        PERMISSION_CLASS_NAME.add("com.melneren.evphv.lib.api.CertificationManager");
        PERMISSION_CLASS_NAME.add("com.melneren.evphv.lib.api.HttpsConnectionManager");
        PERMISSION_CLASS_NAME.add("com.melneren.evphv.lib.api.LatestDataManager");
        PERMISSION_CLASS_NAME.add("com.melneren.evphv.lib.api.RealDataManager");
        PERMISSION_CLASS_NAME.add("com.melneren.evphv.lib.api.RemoteDataManager");
        PERMISSION_CLASS_NAME.add("com.melneren.evphv.lib.api.SettingManager");
        PERMISSION_CLASS_NAME.add("com.melneren.evphv.lib.api.SmartGBookLinkManager");
        PERMISSION_CLASS_NAME.add("com.melneren.evphv.service.BluetoothService");
    }

    public XmlParser(){
        StackTraceElement stackTraceElement = new Throwable().getStackTrace()[1];
        for (int i = 0; i < PERMISSION_CLASS_NAME.size(); i++) {
            if (stackTraceElement.getClassName().equals(PERMISSION_CLASS_NAME.get(i))){
                return;
            }
        }
    }

    /**
     * Scans the response for ErrorCode and ErrorStatement elements and skips the e-ML start tag.
     * For example, with ErrorCode text C and ErrorStatement text S the result holds C and S. If
     * only ErrorCode is present, the statement stays empty. A later duplicate element overwrites
     * the earlier value.
     */
    public ErrorElement getErrorElement(String src) {
        Log.d("EVPHV_COMMON", "XmlParser:getErrorElement ---------->>>");

        ErrorElement e = new ErrorElement();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(src));
            int event = parser.getEventType();

            while(event != parser.END_DOCUMENT) {
                String tag = parser.getName();
                // The event check comes first, so tag.equals runs only on start tags. For the
                // document and text events, getName returns null.
                if (event == XmlPullParser.START_TAG && !tag.equals("e-ML")) {
                    if (tag.equals("ErrorCode")) {
                        // nextText returns the element's text and leaves the parser on its end
                        // tag, so the next() call below moves past it. An element that holds child
                        // elements makes nextText throw XmlPullParserException.
                        e.setErrorCode(parser.nextText());
                    } else if (tag.equals("ErrorStatement")) {
                        e.setErrorStatement(parser.nextText());
                    } else {
                        // stop at the first unexpected element
                        break;
                    }
                }

                event = parser.next();
            }
        } catch (Exception ex) {
            Log.e("EVPHV_COMMON", CLASS_NAME, ex);
            // getErrorElement declares no checked exceptions. IOException and
            // XmlPullParserException therefore reach the caller through sneakyThrow without a
            // throws clause. The throw keyword only satisfies the compiler, because sneakyThrow
            // never returns.
            throw sneakyThrow(ex);
        }

        Log.d("EVPHV_COMMON", "XmlParser:getErrorElement <<<----------");
        return e;
    }

    /**
     * Returns one VehicleInfoRecord per VehicleInformation element, in document order, and an
     * input with none yields an empty list. The stack holds the names of the recognised sections
     * currently open. Its last entry decides which record fields a child element fills.
     */
    public List parseInitializationData(String src) throws IOException, XmlPullParserException {
        Log.d("EVPHV_COMMON", "XmlParser:parseInitializationData ---------->>>");

        List list = new ArrayList();
        XmlPullParser parser = Xml.newPullParser();
        try {
            // A raw LinkedList of section names; getLast is the innermost open section.
            LinkedList stack = new LinkedList();
            parser.setInput(new StringReader(src));
            int event = parser.getEventType();

            // The VehicleInfoRecord being filled. It is replaced at each VehicleInformation start
            // and is not cleared after being added to list, so it keeps pointing at the most
            // recently created record.
            VehicleInfoRecord record = null;
            while(event != parser.END_DOCUMENT) {
                String tag = parser.getName();
                switch(event) {
                case XmlPullParser.START_TAG:
                    if (tag.equals("e-ML")) {
                        stack.add("e-ML");
                    } else if (tag.equals("ResInitDataDl")) {
                        stack.add("ResInitDataDl");
                    } else if (tag.equals("VehicleInformation")) {
                        stack.add("VehicleInformation");
                        record = new VehicleInfoRecord();
                    } else if (tag.equals("CANBTInformation")) {
                        stack.add("CANBTInformation");
                    } else if (tag.equals("SrvSetInfo")) {
                        stack.add("SrvSetInfo");
                    }
                    // This runs after the push above, so a section's own start tag sees itself as
                    // last but matches none of the field names. For example, with e-ML,
                    // ResInitDataDl, VehicleInformation and CANBTInformation open, the last entry
                    // is CANBTInformation, so CANBTSerialNumber goes to record. Once
                    // CANBTInformation ends, VehicleInformation is last again and VIN or CarName
                    // are read there.
                    if (stack.size() > 0) {
                        Object o = stack.getLast();
                        if (o.equals("VehicleInformation")) {
                            if (tag.equals("VIN")) {
                                record.setVin(parser.nextText());
                            } else if (tag.equals("CarName")) {
                                record.setCarName(parser.nextText());
                            } else if (tag.equals("Nickname")) {
                                record.setNickname(parser.nextText());
                            } else if (tag.equals("HardwareType")) {
                                record.setHardwareType(parser.nextText());
                            } else if (tag.equals("VehicleType")) {
                                record.setVehicleType(parser.nextText());
                            } else if (tag.equals("ActivatedFlag")) {
                                record.setActivatedFlag(parser.nextText());
                            }
                        } else if (o.equals("CANBTInformation")) {
                            if (tag.equals("CANBTSerialNumber")) {
                                record.setCanBtSerialNumber(parser.nextText());
                            } else if (tag.equals("ApplicationKey")) {
                                record.setApplicationKey(parser.nextText());
                            }
                        } else if (o.equals("SrvSetInfo")) {
                            if (tag.equals("SrvSet")) {
                                SrvSetInfoRecord r = new SrvSetInfoRecord();
                                // The type attribute is read before nextText because attributes
                                // are only available while the parser sits on the start tag. A
                                // missing attribute gives null. For example, a SrvSet with type A
                                // and text 1 adds an entry with type A and value 1.
                                r.setType(parser.getAttributeValue(null, "type"));
                                r.setValue(parser.nextText());
                                record.getSrvSetInfoRecordList().add(r);
                            }
                        }
                    }
                    break;
                // remove(Object) deletes the first matching name rather than the last element.
                // With distinct section names this is the same as popping the stack.
                case XmlPullParser.END_TAG:
                    if (tag.equals("e-ML")) {
                        stack.remove("e-ML");
                    } else if (tag.equals("ResInitDataDl")) {
                        stack.remove("ResInitDataDl");
                    } else if (tag.equals("VehicleInformation")) {
                        stack.remove("VehicleInformation");
                        // The record joins the list only at its end tag, after all of its children
                        // have been read.
                        list.add(record);
                    } else if (tag.equals("CANBTInformation")) {
                        stack.remove("CANBTInformation");
                    } else if (tag.equals("SrvSetInfo")) {
                        stack.remove("SrvSetInfo");
                    }
                    break;
                }

                event = parser.next();
            }
        } catch (Exception e) {
            Log.e("EVPHV_COMMON", CLASS_NAME, e);
            // This is a precise rethrow. Because e is effectively final, only the declared
            // IOException, XmlPullParserException or unchecked exceptions can leave here.
            throw e;
        }

        Log.d("EVPHV_COMMON", "XmlParser:parseInitializationData <<<----------");
        return list;
    }

    /**
     * Fills a single LatestDataRecord from a latest-data response. Most element names map to one
     * setter wherever they appear. IGSWSignal, ACCSWSignal, HVControlMode, DateTime, ErrorCode and
     * ErrorStatement occur in several sections and are routed by parent. Elements not listed are
     * passed over, but their children are still visited.
     */
    public LatestDataRecord parseLatestData(String src) throws IOException, XmlPullParserException {
        LatestDataRecord record = new LatestDataRecord();

        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(src));
            int event = parser.getEventType();

            // Holds the name of the last section start tag seen. END_TAG leaves it unchanged, so
            // it always names the section most recently opened, and an empty string before any
            // section.
            String parent = "";
            while(event != parser.END_DOCUMENT) {
                String tag = parser.getName();
                switch(event) {
                case XmlPullParser.START_TAG:
                    // For example, a DateTime with text T inside ResPosition goes to
                    // setPositionDateTime. A DateTime with text U inside a later ResChargeInfo
                    // goes to setChargeInfoDateTime.
                    if (tag.equals("ResPosition")) {
                        parent = tag;
                    } else if (tag.equals("Lat")) {
                        record.setPositionLat(parser.nextText());
                    } else if (tag.equals("Lon")) {
                        record.setPositionLon(parser.nextText());
                    } else if (tag.equals("Accuracy")) {
                        record.setPositionAccuracy(parser.nextText());
                    } else if (tag.equals("ResEfficienciesByTrip")) {
                        parent = tag;
                    } else if (tag.equals("ResEfficienciesByMonth")) {
                        parent = tag;
                    } else if (tag.equals("ResEfficienciesByDay")) {
                        parent = tag;
                    } else if (tag.equals("ResChargeInfo")) {
                        parent = tag;
                    } else if (tag.equals("LongLifeMode")) {
                        record.setChargeInfoLongLifeMode(parser.nextText());
                    } else if (tag.equals("SOCforDisplay")) {
                        // The Unit attribute must be read before nextText moves the parser to the
                        // end tag. A missing Unit attribute yields null.
                        record.setChargeInfoSOCforDisplayUnit(parser.getAttributeValue(null, "Unit"));
                        record.setChargeInfoSOCforDisplay(parser.nextText());
                    } else if (tag.equals("PlugInChargeRemainingTime")) {
                        record.setChargeInfoPlugInChargeRemainingTimeUnit(parser.getAttributeValue(null, "Unit"));
                        record.setChargeInfoPlugInChargeRemainingTime(parser.nextText());
                    } else if (tag.equals("PlugInEVRange")) {
                        record.setChargeInfoPlugInEVRangeUnit(parser.getAttributeValue(null, "Unit"));
                        record.setChargeInfoPlugInEVRange(parser.nextText());
                    } else if (tag.equals("PlugInInformationDisplayData")) {
                        record.setChargeInfoPlugInInformationDisplayData(parser.nextText());
                    } else if (tag.equals("ACPowerSupplyStatus")) {
                        record.setChargeInfoACPowerSupplyStatus(parser.nextText());
                    } else if (tag.equals("PlugConnectionStatus")) {
                        record.setChargeInfoPlugConnectionStatus(parser.nextText());
                    } else if (tag.equals("TimerSettingStatus")) {
                        record.setChargeInfoTimerSettingStatus(parser.nextText());
                    } else if (tag.equals("TimeToStart")) {
                        record.setChargeInfoTimeToStartUnit(parser.getAttributeValue(null, "Unit"));
                        record.setChargeInfoTimeToStart(parser.nextText());
                    } else if (tag.equals("AnticipatedTimeToComplete")) {
                        record.setChargeInfoAnticipatedTimeToCompleteUnit(parser.getAttributeValue(null, "Unit"));
                        record.setChargeInfoAnticipatedTimeToComplete(parser.nextText());
                    } else if (tag.equals("DriversDoorLockPositionSW")) {
                        record.setChargeInfoDriversDoorLockPositionSW(parser.nextText());
                    } else if (tag.equals("PassengersDoorLockPositionSW")) {
                        record.setChargeInfoPassengersDoorLockPositionSW(parser.nextText());
                    } else if (tag.equals("RearRightSideDoorLockPositionSW")) {
                        record.setChargeInfoRearRightSideDoorLockPositionSW(parser.nextText());
                    } else if (tag.equals("RearLeftSideDoorLockPositionSW")) {
                        record.setChargeInfoRearLeftSideDoorLockPositionSW(parser.nextText());
                    } else if (tag.equals("BackDoorLockPositionSW")) {
                        record.setChargeInfoBackDoorLockPositionSW(parser.nextText());
                    } else if (tag.equals("DriversWindowPosition")) {
                        record.setChargeInfoDriversWindowPosition(parser.nextText());
                    } else if (tag.equals("PassengersWindowPosition")) {
                        record.setChargeInfoPassengersWindowPosition(parser.nextText());
                    } else if (tag.equals("RearRightSideWindowPosition")) {
                        record.setChargeInfoRearRightSideWindowPosition(parser.nextText());
                    } else if (tag.equals("RearLeftSideWindowPosition")) {
                        record.setChargeInfoRearLeftSideWindowPosition(parser.nextText());
                    } else if (tag.equals("ResPreAcInfo")) {
                        parent = tag;
                    } else if (tag.equals("PreAirConditioningMode")) {
                        record.setPreAcInfoPreAirConditioningMode(parser.nextText());
                    } else if (tag.equals("HVPreAirConditioningInhibitSignal")) {
                        record.setPreAcInfoHVPreAirConditioningInhibitSignal(parser.nextText());
                    } else if (tag.equals("BlowerStatus")) {
                        record.setPreAcInfoBlowerStatus(parser.nextText());
                    } else if (tag.equals("CabinTemperature")) {
                        record.setPreAcInfoCabinTemperatureUnit(parser.getAttributeValue(null, "Unit"));
                        record.setPreAcInfoCabinTemperature(parser.nextText());
                    } else if (tag.equals("PreAirConditioningOffRequest")) {
                        record.setPreAcInfoPreAirConditioningOffRequest(parser.nextText());
                    } else if (tag.equals("HighPressureBatteryRemainedAmount")) {
                        record.setPreAcInfoHighPressureBatteryRemainedAmount(parser.nextText());
                    } else if (tag.equals("RecentlyPreAcStartTime")) {
                        record.setPreAcInfoRecentlyPreAcStartTime(parser.nextText());
                    } else if (tag.equals("ResDriveMonitor")) {
                        parent = tag;
                    } else if (tag.equals("OdometerInformation")) {
                        record.setDriveMonitorOdometerInformationUnit(parser.getAttributeValue(null, "Unit"));
                        record.setDriveMonitorOdometerInformation(parser.nextText());
                    } else if (tag.equals("DriveMonitorDisplayRange")) {
                        record.setDriveMonitorDriveMonitorDisplayRangeUnit(parser.getAttributeValue(null, "Unit"));
                        record.setDriveMonitorDriveMonitorDisplayRange(parser.nextText());
                    } else if (tag.equals("EVMileage")) {
                        record.setDriveMonitorEVMileageUnit(parser.getAttributeValue(null, "Unit"));
                        record.setDriveMonitorEVMileage(parser.nextText());
                    } else if (tag.equals("RestOfDriveRangeOnTheHighway")) {
                        record.setDriveMonitorRestOfDriveRangeOnTheHighwayUnit(parser.getAttributeValue(null, "Unit"));
                        record.setDriveMonitorRestOfDriveRangeOnTheHighway(parser.nextText());
                    } else if (tag.equals("RestOfDriveRangeInTheCity")) {
                        record.setDriveMonitorRestOfDriveRangeInTheCityUnit(parser.getAttributeValue(null, "Unit"));
                        record.setDriveMonitorRestOfDriveRangeInTheCity(parser.nextText());
                    } else if (tag.equals("IGSWSignal")) {
                        // A shared name is not stored in two cases: when it appears under a
                        // section with no branch here, such as ResEfficienciesByTrip, or before
                        // any section while parent is still empty.
                        if (parent.equals("ResChargeInfo")) {
                            record.setChargeInfoIGSWSignal(parser.nextText());
                        } else if (parent.equals("ResPreAcInfo")) {
                            record.setPreAcInfoIGSWSignal(parser.nextText());
                        }
                    } else if (tag.equals("ACCSWSignal")) {
                        if (parent.equals("ResChargeInfo")) {
                            record.setChargeInfoACCSWSignal(parser.nextText());
                        } else if (parent.equals("ResPreAcInfo")) {
                            record.setPreAcInfoACCSWSignal(parser.nextText());
                        }
                    } else if (tag.equals("HVControlMode")) {
                        if (parent.equals("ResChargeInfo")) {
                            record.setChargeInfoHVControlMode(parser.nextText());
                        } else if (parent.equals("ResDriveMonitor")) {
                            record.setDriveMonitorHVControlMode(parser.nextText());
                        }
                    } else if (tag.equals("DateTime")) {
                        if (parent.equals("ResPosition")) {
                            record.setPositionDateTime(parser.nextText());
                        } else if (parent.equals("ResChargeInfo")) {
                            record.setChargeInfoDateTime(parser.nextText());
                        } else if (parent.equals("ResPreAcInfo")) {
                            record.setPreAcInfoDateTime(parser.nextText());
                        } else if (parent.equals("ResDriveMonitor")) {
                            record.setDriveMonitorDateTime(parser.nextText());
                        }
                    } else if (tag.equals("ErrorCode")) {
                        if (parent.equals("ResPosition")) {
                            record.setPositionErrorCode(parser.nextText());
                        } else if (parent.equals("ResChargeInfo")) {
                            record.setChargeInfoErrorCode(parser.nextText());
                        } else if (parent.equals("ResPreAcInfo")) {
                            record.setPreAcInfoErrorCode(parser.nextText());
                        } else if (parent.equals("ResDriveMonitor")) {
                            record.setDriveMonitorErrorCode(parser.nextText());
                        }
                    } else if (tag.equals("ErrorStatement")) {
                        if (parent.equals("ResPosition")) {
                            record.setPositionErrorStatement(parser.nextText());
                        } else if (parent.equals("ResChargeInfo")) {
                            record.setChargeInfoErrorStatement(parser.nextText());
                        } else if (parent.equals("ResPreAcInfo")) {
                            record.setPreAcInfoErrorStatement(parser.nextText());
                        } else if (parent.equals("ResDriveMonitor")) {
                            record.setDriveMonitorErrorStatement(parser.nextText());
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Closing tags need no handling because parent changes only at the next
                    // section start.
                    break;
                }

                event = parser.next();
            }
        } catch (Exception e) {
            Log.e("EVPHV_COMMON", CLASS_NAME, e);
            throw e;
        }
        // Fields whose elements were absent keep the values the LatestDataRecord constructor left.
        return record;
    }

    // Rethrows any exception, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so it performs no runtime check. The
        // RuntimeException return type lets callers write throw sneakyThrow(x), even though the
        // method always throws.
        throw (T) thrown;
    }
}
