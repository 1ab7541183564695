/*
 * Holds one snapshot of vehicle state as plain strings, filled field by field through setters and
 * read back through getters and dump. The fields fall into four groups by prefix: charge
 * information, drive monitor, position and pre-air-conditioning. Each group has its own date-time,
 * error code and error statement beside its values, and most measured values are paired with a
 * separate unit field. Nothing here parses, checks or converts a value, so each reader must
 * interpret the text itself.
 */
package com.melneren.evphv.common.record;

import com.melneren.evphv.common.generic.Log;

/**
 * The latest state of the vehicle as the TSC datadl reply (or the car's Vehicle Info 1 reply)
 * gives it: position, charge information, pre-air-conditioning and drive monitor. Every value is
 * text and starts as "".
 */
public class LatestDataRecord {

    /**
     * Every field starts as the empty string, so a getter returns "" rather than null for a value
     * no setter has touched. A setter given null does store null, though.
     */
    private String chargeInfoACCSWSignal = "";
    private String chargeInfoACPowerSupplyStatus = "";
    private String chargeInfoAnticipatedTimeToComplete = "";
    private String chargeInfoAnticipatedTimeToCompleteUnit = "";
    private String chargeInfoBackDoorLockPositionSW = "";
    /**
     * Each group has its own date-time field, and nothing in this class ties the four together or
     * checks that they agree.
     */
    private String chargeInfoDateTime = "";
    private String chargeInfoDriversDoorLockPositionSW = "";
    private String chargeInfoDriversWindowPosition = "";
    /**
     * ErrorCode and ErrorStatement hold the group's error as text. An empty code means only that
     * no setter has stored one, not that anything was checked.
     */
    private String chargeInfoErrorCode = "";
    private String chargeInfoErrorStatement = "";
    private String chargeInfoHVControlMode = "";
    private String chargeInfoIGSWSignal = "";
    private String chargeInfoLongLifeMode = "";
    private String chargeInfoPassengersDoorLockPositionSW = "";
    private String chargeInfoPassengersWindowPosition = "";
    private String chargeInfoPlugConnectionStatus = "";
    private String chargeInfoPlugInChargeRemainingTime = "";
    private String chargeInfoPlugInChargeRemainingTimeUnit = "";
    private String chargeInfoPlugInEVRange = "";
    private String chargeInfoPlugInEVRangeUnit = "";
    private String chargeInfoPlugInInformationDisplayData = "";
    private String chargeInfoRearLeftSideDoorLockPositionSW = "";
    private String chargeInfoRearLeftSideWindowPosition = "";
    private String chargeInfoRearRightSideDoorLockPositionSW = "";
    private String chargeInfoRearRightSideWindowPosition = "";
    /**
     * The figure and its unit are separate fields. There is a getter for chargeInfoSOCforDisplay
     * but not for its unit, so a caller of the getter receives the number alone.
     */
    private String chargeInfoSOCforDisplay = "";
    private String chargeInfoSOCforDisplayUnit = "";
    private String chargeInfoTimeToStart = "";
    private String chargeInfoTimeToStartUnit = "";
    private String chargeInfoTimerSettingStatus = "";
    /**
     * No drive monitor field has a getter in this class. These values go in through setters and
     * come back out only through dump.
     */
    private String driveMonitorDateTime = "";
    private String driveMonitorDriveMonitorDisplayRange = "";
    private String driveMonitorDriveMonitorDisplayRangeUnit = "";
    private String driveMonitorEVMileage = "";
    private String driveMonitorEVMileageUnit = "";
    private String driveMonitorErrorCode = "";
    private String driveMonitorErrorStatement = "";
    private String driveMonitorHVControlMode = "";
    private String driveMonitorOdometerInformation = "";
    private String driveMonitorOdometerInformationUnit = "";
    private String driveMonitorRestOfDriveRangeInTheCity = "";
    private String driveMonitorRestOfDriveRangeInTheCityUnit = "";
    private String driveMonitorRestOfDriveRangeOnTheHighway = "";
    private String driveMonitorRestOfDriveRangeOnTheHighwayUnit = "";
    /**
     * positionLat and positionLon stay as received text. A caller converting them with
     * Double.parseDouble gets a NumberFormatException while they are still "".
     */
    private String positionAccuracy = "";
    private String positionDateTime = "";
    private String positionErrorCode = "";
    private String positionErrorStatement = "";
    private String positionLat = "";
    private String positionLon = "";
    /**
     * The pre-air-conditioning group repeats the ACC and IG switch signal fields that the charge
     * group also has; the two groups keep separate copies, set independently.
     */
    private String preAcInfoACCSWSignal = "";
    private String preAcInfoBlowerStatus = "";
    private String preAcInfoCabinTemperature = "";
    private String preAcInfoCabinTemperatureUnit = "";
    private String preAcInfoDateTime = "";
    private String preAcInfoErrorCode = "";
    private String preAcInfoErrorStatement = "";
    private String preAcInfoHVPreAirConditioningInhibitSignal = "";
    private String preAcInfoHighPressureBatteryRemainedAmount = "";
    private String preAcInfoIGSWSignal = "";
    private String preAcInfoPreAirConditioningMode = "";
    private String preAcInfoPreAirConditioningOffRequest = "";
    private String preAcInfoRecentlyPreAcStartTime = "";

    /**
     * Like every setter here, this stores the argument as given, with no null check, trimming or
     * format check. Passing null makes dump print [null] for this field.
     */
    public void setChargeInfoACCSWSignal(String chargeInfoACCSWSignal) {
        this.chargeInfoACCSWSignal = chargeInfoACCSWSignal;
    }

    /**
     * Returns the stored text as it stands. "" means either never set or set to empty, and the
     * class cannot tell the two apart.
     */
    public String getChargeInfoACPowerSupplyStatus() {
        return chargeInfoACPowerSupplyStatus;
    }

    public void setChargeInfoACPowerSupplyStatus(String chargeInfoACPowerSupplyStatus) {
        this.chargeInfoACPowerSupplyStatus = chargeInfoACPowerSupplyStatus;
    }

    /**
     * Only the number has a getter; chargeInfoAnticipatedTimeToCompleteUnit can be set but within
     * this class is read only by dump.
     */
    public String getChargeInfoAnticipatedTimeToComplete() {
        return chargeInfoAnticipatedTimeToComplete;
    }

    public void setChargeInfoAnticipatedTimeToComplete(String chargeInfoAnticipatedTimeToComplete) {
        this.chargeInfoAnticipatedTimeToComplete = chargeInfoAnticipatedTimeToComplete;
    }

    public void setChargeInfoAnticipatedTimeToCompleteUnit(String chargeInfoAnticipatedTimeToCompleteUnit) {
        this.chargeInfoAnticipatedTimeToCompleteUnit = chargeInfoAnticipatedTimeToCompleteUnit;
    }

    public void setChargeInfoBackDoorLockPositionSW(String chargeInfoBackDoorLockPositionSW) {
        this.chargeInfoBackDoorLockPositionSW = chargeInfoBackDoorLockPositionSW;
    }

    /**
     * The charge group's time stamp, returned as stored text without any parsing into a date.
     */
    public String getChargeInfoDateTime() {
        return chargeInfoDateTime;
    }

    public void setChargeInfoDateTime(String chargeInfoDateTime) {
        this.chargeInfoDateTime = chargeInfoDateTime;
    }

    public void setChargeInfoDriversDoorLockPositionSW(String chargeInfoDriversDoorLockPositionSW) {
        this.chargeInfoDriversDoorLockPositionSW = chargeInfoDriversDoorLockPositionSW;
    }

    public void setChargeInfoDriversWindowPosition(String chargeInfoDriversWindowPosition) {
        this.chargeInfoDriversWindowPosition = chargeInfoDriversWindowPosition;
    }

    /**
     * Stores the charge group's error code; unlike the position group, this code has no getter, so
     * within this class it is read only by dump.
     */
    public void setChargeInfoErrorCode(String chargeInfoErrorCode) {
        this.chargeInfoErrorCode = chargeInfoErrorCode;
    }

    public void setChargeInfoErrorStatement(String chargeInfoErrorStatement) {
        this.chargeInfoErrorStatement = chargeInfoErrorStatement;
    }

    /**
     * The charge group and the drive monitor group each keep their own HVControlMode field, set
     * independently; this getter returns only the charge one.
     */
    public String getChargeInfoHVControlMode() {
        return chargeInfoHVControlMode;
    }

    public void setChargeInfoHVControlMode(String chargeInfoHVControlMode) {
        this.chargeInfoHVControlMode = chargeInfoHVControlMode;
    }

    public void setChargeInfoIGSWSignal(String chargeInfoIGSWSignal) {
        this.chargeInfoIGSWSignal = chargeInfoIGSWSignal;
    }

    public String getChargeInfoLongLifeMode() {
        return chargeInfoLongLifeMode;
    }

    public void setChargeInfoLongLifeMode(String chargeInfoLongLifeMode) {
        this.chargeInfoLongLifeMode = chargeInfoLongLifeMode;
    }

    public void setChargeInfoPassengersDoorLockPositionSW(String chargeInfoPassengersDoorLockPositionSW) {
        this.chargeInfoPassengersDoorLockPositionSW = chargeInfoPassengersDoorLockPositionSW;
    }

    public void setChargeInfoPassengersWindowPosition(String chargeInfoPassengersWindowPosition) {
        this.chargeInfoPassengersWindowPosition = chargeInfoPassengersWindowPosition;
    }

    /**
     * Plug connection status has a setter but no getter, so once stored it reaches the log through
     * dump and nowhere else in this class.
     */
    public void setChargeInfoPlugConnectionStatus(String chargeInfoPlugConnectionStatus) {
        this.chargeInfoPlugConnectionStatus = chargeInfoPlugConnectionStatus;
    }

    public String getChargeInfoPlugInChargeRemainingTime() {
        return chargeInfoPlugInChargeRemainingTime;
    }

    public void setChargeInfoPlugInChargeRemainingTime(String chargeInfoPlugInChargeRemainingTime) {
        this.chargeInfoPlugInChargeRemainingTime = chargeInfoPlugInChargeRemainingTime;
    }

    public void setChargeInfoPlugInChargeRemainingTimeUnit(String chargeInfoPlugInChargeRemainingTimeUnit) {
        this.chargeInfoPlugInChargeRemainingTimeUnit = chargeInfoPlugInChargeRemainingTimeUnit;
    }

    /**
     * Together with getChargeInfoPlugInEVRangeUnit, this is the one value in the record whose unit
     * can also be read back through a getter.
     */
    public String getChargeInfoPlugInEVRange() {
        return chargeInfoPlugInEVRange;
    }

    public void setChargeInfoPlugInEVRange(String chargeInfoPlugInEVRange) {
        this.chargeInfoPlugInEVRange = chargeInfoPlugInEVRange;
    }

    public String getChargeInfoPlugInEVRangeUnit() {
        return chargeInfoPlugInEVRangeUnit;
    }

    public void setChargeInfoPlugInEVRangeUnit(String chargeInfoPlugInEVRangeUnit) {
        this.chargeInfoPlugInEVRangeUnit = chargeInfoPlugInEVRangeUnit;
    }

    /**
     * The display data is kept as one opaque string; no part of it is split or checked here.
     */
    public String getChargeInfoPlugInInformationDisplayData() {
        return chargeInfoPlugInInformationDisplayData;
    }

    public void setChargeInfoPlugInInformationDisplayData(String chargeInfoPlugInInformationDisplayData) {
        this.chargeInfoPlugInInformationDisplayData = chargeInfoPlugInInformationDisplayData;
    }

    public void setChargeInfoRearLeftSideDoorLockPositionSW(String chargeInfoRearLeftSideDoorLockPositionSW) {
        this.chargeInfoRearLeftSideDoorLockPositionSW = chargeInfoRearLeftSideDoorLockPositionSW;
    }

    public void setChargeInfoRearLeftSideWindowPosition(String chargeInfoRearLeftSideWindowPosition) {
        this.chargeInfoRearLeftSideWindowPosition = chargeInfoRearLeftSideWindowPosition;
    }

    public void setChargeInfoRearRightSideDoorLockPositionSW(String chargeInfoRearRightSideDoorLockPositionSW) {
        this.chargeInfoRearRightSideDoorLockPositionSW = chargeInfoRearRightSideDoorLockPositionSW;
    }

    public void setChargeInfoRearRightSideWindowPosition(String chargeInfoRearRightSideWindowPosition) {
        this.chargeInfoRearRightSideWindowPosition = chargeInfoRearRightSideWindowPosition;
    }

    /**
     * Returns the text as stored, for example "80". Any arithmetic needs the caller to parse it,
     * and "" must be handled before parsing.
     */
    public String getChargeInfoSOCforDisplay() {
        return chargeInfoSOCforDisplay;
    }

    public void setChargeInfoSOCforDisplay(String chargeInfoSOCforDisplay) {
        this.chargeInfoSOCforDisplay = chargeInfoSOCforDisplay;
    }

    public void setChargeInfoSOCforDisplayUnit(String chargeInfoSOCforDisplayUnit) {
        this.chargeInfoSOCforDisplayUnit = chargeInfoSOCforDisplayUnit;
    }

    /**
     * Returned without its unit, since chargeInfoTimeToStartUnit has only a setter.
     */
    public String getChargeInfoTimeToStart() {
        return chargeInfoTimeToStart;
    }

    public void setChargeInfoTimeToStart(String chargeInfoTimeToStart) {
        this.chargeInfoTimeToStart = chargeInfoTimeToStart;
    }

    public void setChargeInfoTimeToStartUnit(String chargeInfoTimeToStartUnit) {
        this.chargeInfoTimeToStartUnit = chargeInfoTimeToStartUnit;
    }

    /**
     * Returned exactly as stored. The class gives no meaning to any particular status text, so
     * interpretation rests with the caller.
     */
    public String getChargeInfoTimerSettingStatus() {
        return chargeInfoTimerSettingStatus;
    }

    public void setChargeInfoTimerSettingStatus(String chargeInfoTimerSettingStatus) {
        this.chargeInfoTimerSettingStatus = chargeInfoTimerSettingStatus;
    }

    /**
     * Sets the drive monitor time stamp, which no getter returns; it is kept apart from the charge
     * group's date-time.
     */
    public void setDriveMonitorDateTime(String driveMonitorDateTime) {
        this.driveMonitorDateTime = driveMonitorDateTime;
    }

    public void setDriveMonitorDriveMonitorDisplayRange(String driveMonitorDriveMonitorDisplayRange) {
        this.driveMonitorDriveMonitorDisplayRange = driveMonitorDriveMonitorDisplayRange;
    }

    public void setDriveMonitorDriveMonitorDisplayRangeUnit(String driveMonitorDriveMonitorDisplayRangeUnit) {
        this.driveMonitorDriveMonitorDisplayRangeUnit = driveMonitorDriveMonitorDisplayRangeUnit;
    }

    public void setDriveMonitorEVMileage(String driveMonitorEVMileage) {
        this.driveMonitorEVMileage = driveMonitorEVMileage;
    }

    public void setDriveMonitorEVMileageUnit(String driveMonitorEVMileageUnit) {
        this.driveMonitorEVMileageUnit = driveMonitorEVMileageUnit;
    }

    public void setDriveMonitorErrorCode(String driveMonitorErrorCode) {
        this.driveMonitorErrorCode = driveMonitorErrorCode;
    }

    public void setDriveMonitorErrorStatement(String driveMonitorErrorStatement) {
        this.driveMonitorErrorStatement = driveMonitorErrorStatement;
    }

    public void setDriveMonitorHVControlMode(String driveMonitorHVControlMode) {
        this.driveMonitorHVControlMode = driveMonitorHVControlMode;
    }

    /**
     * The odometer reading and its unit are stored separately and neither can be read back through
     * a getter.
     */
    public void setDriveMonitorOdometerInformation(String driveMonitorOdometerInformation) {
        this.driveMonitorOdometerInformation = driveMonitorOdometerInformation;
    }

    public void setDriveMonitorOdometerInformationUnit(String driveMonitorOdometerInformationUnit) {
        this.driveMonitorOdometerInformationUnit = driveMonitorOdometerInformationUnit;
    }

    public void setDriveMonitorRestOfDriveRangeInTheCity(String driveMonitorRestOfDriveRangeInTheCity) {
        this.driveMonitorRestOfDriveRangeInTheCity = driveMonitorRestOfDriveRangeInTheCity;
    }

    public void setDriveMonitorRestOfDriveRangeInTheCityUnit(String driveMonitorRestOfDriveRangeInTheCityUnit) {
        this.driveMonitorRestOfDriveRangeInTheCityUnit = driveMonitorRestOfDriveRangeInTheCityUnit;
    }

    /**
     * City and highway ranges are separate fields, each with its own unit, so setting one leaves
     * the other at its previous value.
     */
    public void setDriveMonitorRestOfDriveRangeOnTheHighway(String driveMonitorRestOfDriveRangeOnTheHighway) {
        this.driveMonitorRestOfDriveRangeOnTheHighway = driveMonitorRestOfDriveRangeOnTheHighway;
    }

    public void setDriveMonitorRestOfDriveRangeOnTheHighwayUnit(String driveMonitorRestOfDriveRangeOnTheHighwayUnit) {
        this.driveMonitorRestOfDriveRangeOnTheHighwayUnit = driveMonitorRestOfDriveRangeOnTheHighwayUnit;
    }

    /**
     * Position accuracy and date-time can be set, but among the position fields only the error
     * code, latitude and longitude have getters.
     */
    public void setPositionAccuracy(String positionAccuracy) {
        this.positionAccuracy = positionAccuracy;
    }

    public void setPositionDateTime(String positionDateTime) {
        this.positionDateTime = positionDateTime;
    }

    /**
     * The only error code of the four groups with a getter, so position is the one group whose
     * error a caller can test through this class.
     */
    public String getPositionErrorCode() {
        return positionErrorCode;
    }

    public void setPositionErrorCode(String positionErrorCode) {
        this.positionErrorCode = positionErrorCode;
    }

    public void setPositionErrorStatement(String positionErrorStatement) {
        this.positionErrorStatement = positionErrorStatement;
    }

    /**
     * Returned as stored text. Empty until setPositionLat runs, which callers must check before
     * treating it as a coordinate.
     */
    public String getPositionLat() {
        return positionLat;
    }

    public void setPositionLat(String positionLat) {
        this.positionLat = positionLat;
    }

    public String getPositionLon() {
        return positionLon;
    }

    public void setPositionLon(String positionLon) {
        this.positionLon = positionLon;
    }

    public void setPreAcInfoACCSWSignal(String preAcInfoACCSWSignal) {
        this.preAcInfoACCSWSignal = preAcInfoACCSWSignal;
    }

    /**
     * Returns the blower status text as stored, with no mapping to any on or off value.
     */
    public String getPreAcInfoBlowerStatus() {
        return preAcInfoBlowerStatus;
    }

    public void setPreAcInfoBlowerStatus(String preAcInfoBlowerStatus) {
        this.preAcInfoBlowerStatus = preAcInfoBlowerStatus;
    }

    /**
     * Returned without its unit, because preAcInfoCabinTemperatureUnit has only a setter.
     */
    public String getPreAcInfoCabinTemperature() {
        return preAcInfoCabinTemperature;
    }

    public void setPreAcInfoCabinTemperature(String preAcInfoCabinTemperature) {
        this.preAcInfoCabinTemperature = preAcInfoCabinTemperature;
    }

    public void setPreAcInfoCabinTemperatureUnit(String preAcInfoCabinTemperatureUnit) {
        this.preAcInfoCabinTemperatureUnit = preAcInfoCabinTemperatureUnit;
    }

    /**
     * The pre-air-conditioning group's own time stamp, separate from the charge group's
     * chargeInfoDateTime.
     */
    public String getPreAcInfoDateTime() {
        return preAcInfoDateTime;
    }

    public void setPreAcInfoDateTime(String preAcInfoDateTime) {
        this.preAcInfoDateTime = preAcInfoDateTime;
    }

    public void setPreAcInfoErrorCode(String preAcInfoErrorCode) {
        this.preAcInfoErrorCode = preAcInfoErrorCode;
    }

    public void setPreAcInfoErrorStatement(String preAcInfoErrorStatement) {
        this.preAcInfoErrorStatement = preAcInfoErrorStatement;
    }

    /**
     * Returns the inhibit signal text as stored; nothing here decides whether pre-air-conditioning
     * is allowed.
     */
    public String getPreAcInfoHVPreAirConditioningInhibitSignal() {
        return preAcInfoHVPreAirConditioningInhibitSignal;
    }

    public void setPreAcInfoHVPreAirConditioningInhibitSignal(String preAcInfoHVPreAirConditioningInhibitSignal) {
        this.preAcInfoHVPreAirConditioningInhibitSignal = preAcInfoHVPreAirConditioningInhibitSignal;
    }

    public void setPreAcInfoHighPressureBatteryRemainedAmount(String preAcInfoHighPressureBatteryRemainedAmount) {
        this.preAcInfoHighPressureBatteryRemainedAmount = preAcInfoHighPressureBatteryRemainedAmount;
    }

    public void setPreAcInfoIGSWSignal(String preAcInfoIGSWSignal) {
        this.preAcInfoIGSWSignal = preAcInfoIGSWSignal;
    }

    /**
     * Mode and off request are independent fields; setting one leaves the other unchanged, so a
     * reader sees whatever each setter last stored.
     */
    public String getPreAcInfoPreAirConditioningMode() {
        return preAcInfoPreAirConditioningMode;
    }

    public void setPreAcInfoPreAirConditioningMode(String preAcInfoPreAirConditioningMode) {
        this.preAcInfoPreAirConditioningMode = preAcInfoPreAirConditioningMode;
    }

    public String getPreAcInfoPreAirConditioningOffRequest() {
        return preAcInfoPreAirConditioningOffRequest;
    }

    public void setPreAcInfoPreAirConditioningOffRequest(String preAcInfoPreAirConditioningOffRequest) {
        this.preAcInfoPreAirConditioningOffRequest = preAcInfoPreAirConditioningOffRequest;
    }

    /**
     * Returned as text, like every other time value here; nothing checks its format.
     */
    public String getPreAcInfoRecentlyPreAcStartTime() {
        return preAcInfoRecentlyPreAcStartTime;
    }

    public void setPreAcInfoRecentlyPreAcStartTime(String preAcInfoRecentlyPreAcStartTime) {
        this.preAcInfoRecentlyPreAcStartTime = preAcInfoRecentlyPreAcStartTime;
    }

    /**
     * Writes every field at debug level, one line per field, using the argument as the log tag, in
     * the order the fields are declared. Each line is the name, " = [", the value and "] ". So a
     * value "80" logs as chargeInfoSOCforDisplay = [80], and an untouched field logs as [].
     */
    public void dump(String info) {
        Log.d(info, "chargeInfoACCSWSignal = [" + chargeInfoACCSWSignal + "] ");
        Log.d(info, "chargeInfoACPowerSupplyStatus = [" + chargeInfoACPowerSupplyStatus + "] ");
        Log.d(info, "chargeInfoAnticipatedTimeToComplete = [" + chargeInfoAnticipatedTimeToComplete + "] ");
        Log.d(info, "chargeInfoAnticipatedTimeToCompleteUnit = [" + chargeInfoAnticipatedTimeToCompleteUnit + "] ");
        Log.d(info, "chargeInfoBackDoorLockPositionSW = [" + chargeInfoBackDoorLockPositionSW + "] ");
        Log.d(info, "chargeInfoDateTime = [" + chargeInfoDateTime + "] ");
        Log.d(info, "chargeInfoDriversDoorLockPositionSW = [" + chargeInfoDriversDoorLockPositionSW + "] ");
        Log.d(info, "chargeInfoDriversWindowPosition = [" + chargeInfoDriversWindowPosition + "] ");
        Log.d(info, "chargeInfoErrorCode = [" + chargeInfoErrorCode + "] ");
        Log.d(info, "chargeInfoErrorStatement = [" + chargeInfoErrorStatement + "] ");
        Log.d(info, "chargeInfoHVControlMode = [" + chargeInfoHVControlMode + "] ");
        Log.d(info, "chargeInfoIGSWSignal = [" + chargeInfoIGSWSignal + "] ");
        Log.d(info, "chargeInfoLongLifeMode = [" + chargeInfoLongLifeMode + "] ");
        Log.d(info, "chargeInfoPassengersDoorLockPositionSW = [" + chargeInfoPassengersDoorLockPositionSW + "] ");
        Log.d(info, "chargeInfoPassengersWindowPosition = [" + chargeInfoPassengersWindowPosition + "] ");
        Log.d(info, "chargeInfoPlugConnectionStatus = [" + chargeInfoPlugConnectionStatus + "] ");
        Log.d(info, "chargeInfoPlugInChargeRemainingTime = [" + chargeInfoPlugInChargeRemainingTime + "] ");
        Log.d(info, "chargeInfoPlugInChargeRemainingTimeUnit = [" + chargeInfoPlugInChargeRemainingTimeUnit + "] ");
        Log.d(info, "chargeInfoPlugInEVRange = [" + chargeInfoPlugInEVRange + "] ");
        Log.d(info, "chargeInfoPlugInEVRangeUnit = [" + chargeInfoPlugInEVRangeUnit + "] ");
        Log.d(info, "chargeInfoPlugInInformationDisplayData = [" + chargeInfoPlugInInformationDisplayData + "] ");
        Log.d(info, "chargeInfoRearLeftSideDoorLockPositionSW = [" + chargeInfoRearLeftSideDoorLockPositionSW + "] ");
        Log.d(info, "chargeInfoRearLeftSideWindowPosition = [" + chargeInfoRearLeftSideWindowPosition + "] ");
        Log.d(info, "chargeInfoRearRightSideDoorLockPositionSW = [" + chargeInfoRearRightSideDoorLockPositionSW + "] ");
        Log.d(info, "chargeInfoRearRightSideWindowPosition = [" + chargeInfoRearRightSideWindowPosition + "] ");
        Log.d(info, "chargeInfoSOCforDisplay = [" + chargeInfoSOCforDisplay + "] ");
        Log.d(info, "chargeInfoSOCforDisplayUnit = [" + chargeInfoSOCforDisplayUnit + "] ");
        Log.d(info, "chargeInfoTimeToStart = [" + chargeInfoTimeToStart + "] ");
        Log.d(info, "chargeInfoTimeToStartUnit = [" + chargeInfoTimeToStartUnit + "] ");
        Log.d(info, "chargeInfoTimerSettingStatus = [" + chargeInfoTimerSettingStatus + "] ");
        // In this class these drive monitor lines are the only way to read those values, since the
        // group has no getters.
        Log.d(info, "driveMonitorDateTime = [" + driveMonitorDateTime + "] ");
        Log.d(info, "driveMonitorDriveMonitorDisplayRange = [" + driveMonitorDriveMonitorDisplayRange + "] ");
        Log.d(info, "driveMonitorDriveMonitorDisplayRangeUnit = [" + driveMonitorDriveMonitorDisplayRangeUnit + "] ");
        Log.d(info, "driveMonitorEVMileage = [" + driveMonitorEVMileage + "] ");
        Log.d(info, "driveMonitorEVMileageUnit = [" + driveMonitorEVMileageUnit + "] ");
        Log.d(info, "driveMonitorErrorCode = [" + driveMonitorErrorCode + "] ");
        Log.d(info, "driveMonitorErrorStatement = [" + driveMonitorErrorStatement + "] ");
        Log.d(info, "driveMonitorHVControlMode = [" + driveMonitorHVControlMode + "] ");
        Log.d(info, "driveMonitorOdometerInformation = [" + driveMonitorOdometerInformation + "] ");
        Log.d(info, "driveMonitorOdometerInformationUnit = [" + driveMonitorOdometerInformationUnit + "] ");
        Log.d(info, "driveMonitorRestOfDriveRangeInTheCity = [" + driveMonitorRestOfDriveRangeInTheCity + "] ");
        Log.d(info, "driveMonitorRestOfDriveRangeInTheCityUnit = [" + driveMonitorRestOfDriveRangeInTheCityUnit + "] ");
        Log.d(info, "driveMonitorRestOfDriveRangeOnTheHighway = [" + driveMonitorRestOfDriveRangeOnTheHighway + "] ");
        Log.d(info, "driveMonitorRestOfDriveRangeOnTheHighwayUnit = [" + driveMonitorRestOfDriveRangeOnTheHighwayUnit + "] ");
        // Position lines follow. Brackets make an empty latitude or longitude visible as []
        // instead of a blank.
        Log.d(info, "positionAccuracy = [" + positionAccuracy + "] ");
        Log.d(info, "positionDateTime = [" + positionDateTime + "] ");
        Log.d(info, "positionErrorCode = [" + positionErrorCode + "] ");
        Log.d(info, "positionErrorStatement = [" + positionErrorStatement + "] ");
        Log.d(info, "positionLat = [" + positionLat + "] ");
        Log.d(info, "positionLon = [" + positionLon + "] ");
        // Pre-air-conditioning lines follow, the last group in declaration order.
        Log.d(info, "preAcInfoACCSWSignal = [" + preAcInfoACCSWSignal + "] ");
        Log.d(info, "preAcInfoBlowerStatus = [" + preAcInfoBlowerStatus + "] ");
        Log.d(info, "preAcInfoCabinTemperature = [" + preAcInfoCabinTemperature + "] ");
        Log.d(info, "preAcInfoCabinTemperatureUnit = [" + preAcInfoCabinTemperatureUnit + "] ");
        Log.d(info, "preAcInfoDateTime = [" + preAcInfoDateTime + "] ");
        Log.d(info, "preAcInfoErrorCode = [" + preAcInfoErrorCode + "] ");
        Log.d(info, "preAcInfoErrorStatement = [" + preAcInfoErrorStatement + "] ");
        Log.d(info, "preAcInfoHVPreAirConditioningInhibitSignal = [" + preAcInfoHVPreAirConditioningInhibitSignal + "] ");
        Log.d(info, "preAcInfoHighPressureBatteryRemainedAmount = [" + preAcInfoHighPressureBatteryRemainedAmount + "] ");
        Log.d(info, "preAcInfoIGSWSignal = [" + preAcInfoIGSWSignal + "] ");
        Log.d(info, "preAcInfoPreAirConditioningMode = [" + preAcInfoPreAirConditioningMode + "] ");
        Log.d(info, "preAcInfoPreAirConditioningOffRequest = [" + preAcInfoPreAirConditioningOffRequest + "] ");
        // Logging neither returns nor changes anything, so the record is the same after dump as
        // before it.
        Log.d(info, "preAcInfoRecentlyPreAcStartTime = [" + preAcInfoRecentlyPreAcStartTime + "] ");
    }
}
