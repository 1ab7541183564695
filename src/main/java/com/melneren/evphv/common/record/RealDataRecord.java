/*
 * Unpacks a fixed 44-byte binary block into 33 separate raw byte arrays, one per signal, and
 * returns them by name. Only the byte-array constructor fills the fields. It copies the input into
 * a ByteBuffer and reads each field in a fixed order, storing each one through a private setter.
 * Callers then fetch one field with getValue, using its exact field name, or log every field with
 * dump. No field is turned into a number: multi-byte values such as the 4-byte vehicleSpeed stay
 * as raw bytes in the order they arrived.
 */
package com.melneren.evphv.common.record;

import com.melneren.evphv.common.generic.BaseRecord;
import com.melneren.evphv.common.generic.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The fields below are declared alphabetically, but the byte layout is set by the order of reads
 * in the byte-array constructor. The same order is used in dump and in the getValue chain, so keep
 * all three in step when adding or moving a field.
 */
public class RealDataRecord extends BaseRecord {
    /**
     * Once parsed, each field holds its own array of exactly the length read for it. That is 1
     * byte for most fields, 2 for acceleratorPedalAngle and ecoZoneIndicatorLevel, and 4 for
     * vehicleSpeed, engineRpmData and fuelConsumption.
     */
    private byte[] accSwsignal;
    private byte[] acceleratorPedalAngle;
    private byte[] backDoorCourtesySwSignal;
    private byte[] driversSeatCourtesySwSignal;
    private byte[] driversSeatbeltSwSignal;
    private byte[] ecoModeIndicator;
    private byte[] ecoZoneIndicatorLevel;
    private byte[] ecologyLampIndicatorStatus;
    private byte[] ectPowerIndicator;
    private byte[] engFail;
    private byte[] engineRpmData;
    private byte[] engineTypeInformation1;
    private byte[] engineTypeInformation2;
    private byte[] engineTypeInformation3;
    private byte[] engineTypeInformation4;
    private byte[] evModeMessage;
    private byte[] fuelConsumption;
    private byte[] hvFlag;
    private byte[] igSwSignal;
    private byte[] parkingBrakeSwSignal;
    private byte[] passengersSeatCourtesySwSignal;
    private byte[] rearLeftSideCourtesySwSignal;
    private byte[] rearRightSideCourtesySwSignal;
    private byte[] shiftPositionBSignal;
    private byte[] shiftPositionDSignal;
    private byte[] shiftPositionNSignal;
    private byte[] shiftPositionPSignal;
    private byte[] shiftPositionRSignal;
    private byte[] sportsModeIndicator;
    private byte[] transmissionInformation;
    private byte[] vehicleSpeed;
    private byte[] vehicleSpeedPulseSignalIntegratedValue;
    private byte[] vehicleSpeedStatusFlag;

    /**
     * Leaves every field null. getValue then returns null for any known name, and dump logs each
     * field as [null], because Arrays.toString prints null for a null array.
     */
    public RealDataRecord() {
    }

    /**
     * Reads 44 bytes in total. A shorter input makes one of the get calls throw
     * BufferUnderflowException partway through, leaving the remaining fields unset, while bytes
     * past offset 43 are ignored. A null input fails at in.length with NullPointerException.
     */
    public RealDataRecord(byte[] in) {
        ByteBuffer bb = ByteBuffer.allocate(in.length);
        // Copying in and then rewinding to position 0 makes reading start at the first byte.
        // Without the rewind, the position would sit at the end after put and the first get would
        // underflow. The call goes through Buffer so it binds to a position method that exists on
        // every Java runtime, avoiding a missing-method error when built on a newer JDK and run on
        // an older one.
        bb.put(in);
        ((Buffer) bb).position(0);
        // Each get(byte[]) copies bytes into a new array and advances the position by that array's
        // length, so the stored arrays share nothing with the caller's input. This first field is
        // offset 0 and vehicleSpeedStatusFlag is offset 1.
        byte[] vehicleSpeedPulseSignalIntegratedValue = new byte[1];
        bb.get(vehicleSpeedPulseSignalIntegratedValue);
        this.setVehicleSpeedPulseSignalIntegratedValue(vehicleSpeedPulseSignalIntegratedValue);
        byte[] vehicleSpeedStatusFlag = new byte[1];
        bb.get(vehicleSpeedStatusFlag);
        this.setVehicleSpeedStatusFlag(vehicleSpeedStatusFlag);
        // vehicleSpeed takes four bytes at offsets 2 to 5. Its bytes are kept as raw bytes; the
        // buffer's big-endian default only matters for multi-byte reads such as getInt, which are
        // not used here.
        byte[] vehicleSpeed = new byte[4];
        bb.get(vehicleSpeed);
        this.setVehicleSpeed(vehicleSpeed);
        // From here the single-byte switch and courtesy signals run from igSwSignal at offset 6
        // through parkingBrakeSwSignal at offset 14.
        byte[] igSwSignal = new byte[1];
        bb.get(igSwSignal);
        this.setIgSwSignal(igSwSignal);
        byte[] accSwsignal = new byte[1];
        bb.get(accSwsignal);
        this.setAccSwsignal(accSwsignal);
        byte[] driversSeatCourtesySwSignal = new byte[1];
        bb.get(driversSeatCourtesySwSignal);
        this.setDriversSeatCourtesySwSignal(driversSeatCourtesySwSignal);
        byte[] passengersSeatCourtesySwSignal = new byte[1];
        bb.get(passengersSeatCourtesySwSignal);
        this.setPassengersSeatCourtesySwSignal(passengersSeatCourtesySwSignal);
        byte[] rearRightSideCourtesySwSignal = new byte[1];
        bb.get(rearRightSideCourtesySwSignal);
        this.setRearRightSideCourtesySwSignal(rearRightSideCourtesySwSignal);
        byte[] rearLeftSideCourtesySwSignal = new byte[1];
        bb.get(rearLeftSideCourtesySwSignal);
        this.setRearLeftSideCourtesySwSignal(rearLeftSideCourtesySwSignal);
        byte[] backDoorCourtesySwSignal = new byte[1];
        bb.get(backDoorCourtesySwSignal);
        this.setBackDoorCourtesySwSignal(backDoorCourtesySwSignal);
        byte[] driversSeatbeltSwSignal = new byte[1];
        bb.get(driversSeatbeltSwSignal);
        this.setDriversSeatbeltSwSignal(driversSeatbeltSwSignal);
        byte[] parkingBrakeSwSignal = new byte[1];
        bb.get(parkingBrakeSwSignal);
        this.setParkingBrakeSwSignal(parkingBrakeSwSignal);
        // The four engine type bytes sit at offsets 15, 16, 17 and 18, then hvFlag at 19 and
        // transmissionInformation at 20.
        byte[] engineTypeInformation1 = new byte[1];
        bb.get(engineTypeInformation1);
        this.setEngineTypeInformation1(engineTypeInformation1);
        byte[] engineTypeInformation2 = new byte[1];
        bb.get(engineTypeInformation2);
        this.setEngineTypeInformation2(engineTypeInformation2);
        byte[] engineTypeInformation3 = new byte[1];
        bb.get(engineTypeInformation3);
        this.setEngineTypeInformation3(engineTypeInformation3);
        byte[] engineTypeInformation4 = new byte[1];
        bb.get(engineTypeInformation4);
        this.setEngineTypeInformation4(engineTypeInformation4);
        byte[] hvFlag = new byte[1];
        bb.get(hvFlag);
        this.setHvFlag(hvFlag);
        byte[] transmissionInformation = new byte[1];
        bb.get(transmissionInformation);
        this.setTransmissionInformation(transmissionInformation);
        // engineRpmData takes offsets 21 to 24, so engFail lands at 25.
        byte[] engineRpmData = new byte[4];
        bb.get(engineRpmData);
        this.setEngineRpmData(engineRpmData);
        byte[] engFail = new byte[1];
        bb.get(engFail);
        this.setEngFail(engFail);
        // fuelConsumption takes offsets 26 to 29. The following single bytes run from
        // ectPowerIndicator at 30 through ecoModeIndicator at 37.
        byte[] fuelConsumption = new byte[4];
        bb.get(fuelConsumption);
        this.setFuelConsumption(fuelConsumption);
        byte[] ectPowerIndicator = new byte[1];
        bb.get(ectPowerIndicator);
        this.setEctPowerIndicator(ectPowerIndicator);
        byte[] shiftPositionPSignal = new byte[1];
        bb.get(shiftPositionPSignal);
        this.setShiftPositionPSignal(shiftPositionPSignal);
        byte[] shiftPositionRSignal = new byte[1];
        bb.get(shiftPositionRSignal);
        this.setShiftPositionRSignal(shiftPositionRSignal);
        byte[] shiftPositionNSignal = new byte[1];
        bb.get(shiftPositionNSignal);
        this.setShiftPositionNSignal(shiftPositionNSignal);
        byte[] sportsModeIndicator = new byte[1];
        bb.get(sportsModeIndicator);
        this.setSportsModeIndicator(sportsModeIndicator);
        byte[] shiftPositionDSignal = new byte[1];
        bb.get(shiftPositionDSignal);
        this.setShiftPositionDSignal(shiftPositionDSignal);
        byte[] shiftPositionBSignal = new byte[1];
        bb.get(shiftPositionBSignal);
        this.setShiftPositionBSignal(shiftPositionBSignal);
        byte[] ecoModeIndicator = new byte[1];
        bb.get(ecoModeIndicator);
        this.setEcoModeIndicator(ecoModeIndicator);
        // acceleratorPedalAngle is two bytes at offsets 38 and 39, followed by evModeMessage at 40
        // and ecologyLampIndicatorStatus at 41.
        byte[] acceleratorPedalAngle = new byte[2];
        bb.get(acceleratorPedalAngle);
        this.setAcceleratorPedalAngle(acceleratorPedalAngle);
        byte[] evModeMessage = new byte[1];
        bb.get(evModeMessage);
        this.setEvModeMessage(evModeMessage);
        byte[] ecologyLampIndicatorStatus = new byte[1];
        bb.get(ecologyLampIndicatorStatus);
        this.setEcologyLampIndicatorStatus(ecologyLampIndicatorStatus);
        // The last field, at offsets 42 and 43, brings the total to 44 bytes (44 = 26 single-byte
        // fields + 2 two-byte fields + 3 four-byte fields). Any field added after it must extend
        // this count.
        byte[] ecoZoneIndicatorLevel = new byte[2];
        bb.get(ecoZoneIndicatorLevel);
        this.setEcoZoneIndicatorLevel(ecoZoneIndicatorLevel);
    }

    /**
     * The getters are private and reached only through getValue. Each returns the stored array
     * itself, not a copy, so a caller writing into the result changes this record.
     */
    private byte[] getAccSwsignal() {
        return accSwsignal;
    }

    private byte[] getAcceleratorPedalAngle() {
        return acceleratorPedalAngle;
    }

    private byte[] getBackDoorCourtesySwSignal() {
        return backDoorCourtesySwSignal;
    }

    private byte[] getDriversSeatCourtesySwSignal() {
        return driversSeatCourtesySwSignal;
    }

    private byte[] getDriversSeatbeltSwSignal() {
        return driversSeatbeltSwSignal;
    }

    private byte[] getEcoModeIndicator() {
        return ecoModeIndicator;
    }

    private byte[] getEcoZoneIndicatorLevel() {
        return ecoZoneIndicatorLevel;
    }

    private byte[] getEcologyLampIndicatorStatus() {
        return ecologyLampIndicatorStatus;
    }

    private byte[] getEctPowerIndicator() {
        return ectPowerIndicator;
    }

    private byte[] getEngFail() {
        return engFail;
    }

    private byte[] getEngineRpmData() {
        return engineRpmData;
    }

    private byte[] getEngineTypeInformation1() {
        return engineTypeInformation1;
    }

    private byte[] getEngineTypeInformation2() {
        return engineTypeInformation2;
    }

    private byte[] getEngineTypeInformation3() {
        return engineTypeInformation3;
    }

    private byte[] getEngineTypeInformation4() {
        return engineTypeInformation4;
    }

    private byte[] getEvModeMessage() {
        return evModeMessage;
    }

    private byte[] getFuelConsumption() {
        return fuelConsumption;
    }

    private byte[] getHvFlag() {
        return hvFlag;
    }

    private byte[] getIgSwSignal() {
        return igSwSignal;
    }

    private byte[] getParkingBrakeSwSignal() {
        return parkingBrakeSwSignal;
    }

    private byte[] getPassengersSeatCourtesySwSignal() {
        return passengersSeatCourtesySwSignal;
    }

    private byte[] getRearLeftSideCourtesySwSignal() {
        return rearLeftSideCourtesySwSignal;
    }

    private byte[] getRearRightSideCourtesySwSignal() {
        return rearRightSideCourtesySwSignal;
    }

    private byte[] getShiftPositionBSignal() {
        return shiftPositionBSignal;
    }

    private byte[] getShiftPositionDSignal() {
        return shiftPositionDSignal;
    }

    private byte[] getShiftPositionNSignal() {
        return shiftPositionNSignal;
    }

    private byte[] getShiftPositionPSignal() {
        return shiftPositionPSignal;
    }

    private byte[] getShiftPositionRSignal() {
        return shiftPositionRSignal;
    }

    private byte[] getSportsModeIndicator() {
        return sportsModeIndicator;
    }

    private byte[] getTransmissionInformation() {
        return transmissionInformation;
    }

    private byte[] getVehicleSpeed() {
        return vehicleSpeed;
    }

    private byte[] getVehicleSpeedPulseSignalIntegratedValue() {
        return vehicleSpeedPulseSignalIntegratedValue;
    }

    private byte[] getVehicleSpeedStatusFlag() {
        return vehicleSpeedStatusFlag;
    }

    /**
     * The setters are private and called only from the byte-array constructor. Each stores the
     * given array reference as is.
     */
    private void setAccSwsignal(byte[] accSwsignal) {
        this.accSwsignal = accSwsignal;
    }

    private void setAcceleratorPedalAngle(byte[] acceleratorPedalAngle) {
        this.acceleratorPedalAngle = acceleratorPedalAngle;
    }

    private void setBackDoorCourtesySwSignal(byte[] backDoorCourtesySwSignal) {
        this.backDoorCourtesySwSignal = backDoorCourtesySwSignal;
    }

    private void setDriversSeatCourtesySwSignal(byte[] driversSeatCourtesySwSignal) {
        this.driversSeatCourtesySwSignal = driversSeatCourtesySwSignal;
    }

    private void setDriversSeatbeltSwSignal(byte[] driversSeatbeltSwSignal) {
        this.driversSeatbeltSwSignal = driversSeatbeltSwSignal;
    }

    private void setEcoModeIndicator(byte[] ecoModeIndicator) {
        this.ecoModeIndicator = ecoModeIndicator;
    }

    private void setEcoZoneIndicatorLevel(byte[] ecoZoneIndicatorLevel) {
        this.ecoZoneIndicatorLevel = ecoZoneIndicatorLevel;
    }

    private void setEcologyLampIndicatorStatus(byte[] ecologyLampIndicatorStatus) {
        this.ecologyLampIndicatorStatus = ecologyLampIndicatorStatus;
    }

    private void setEctPowerIndicator(byte[] ectPowerIndicator) {
        this.ectPowerIndicator = ectPowerIndicator;
    }

    private void setEngFail(byte[] engFail) {
        this.engFail = engFail;
    }

    private void setEngineRpmData(byte[] engineRpmData) {
        this.engineRpmData = engineRpmData;
    }

    private void setEngineTypeInformation1(byte[] engineTypeInformation1) {
        this.engineTypeInformation1 = engineTypeInformation1;
    }

    private void setEngineTypeInformation2(byte[] engineTypeInformation2) {
        this.engineTypeInformation2 = engineTypeInformation2;
    }

    private void setEngineTypeInformation3(byte[] engineTypeInformation3) {
        this.engineTypeInformation3 = engineTypeInformation3;
    }

    private void setEngineTypeInformation4(byte[] engineTypeInformation4) {
        this.engineTypeInformation4 = engineTypeInformation4;
    }

    private void setEvModeMessage(byte[] evModeMessage) {
        this.evModeMessage = evModeMessage;
    }

    private void setFuelConsumption(byte[] fuelConsumption) {
        this.fuelConsumption = fuelConsumption;
    }

    private void setHvFlag(byte[] hvFlag) {
        this.hvFlag = hvFlag;
    }

    private void setIgSwSignal(byte[] igSwSignal) {
        this.igSwSignal = igSwSignal;
    }

    private void setParkingBrakeSwSignal(byte[] parkingBrakeSwSignal) {
        this.parkingBrakeSwSignal = parkingBrakeSwSignal;
    }

    private void setPassengersSeatCourtesySwSignal(byte[] passengersSeatCourtesySwSignal) {
        this.passengersSeatCourtesySwSignal = passengersSeatCourtesySwSignal;
    }

    private void setRearLeftSideCourtesySwSignal(byte[] rearLeftSideCourtesySwSignal) {
        this.rearLeftSideCourtesySwSignal = rearLeftSideCourtesySwSignal;
    }

    private void setRearRightSideCourtesySwSignal(byte[] rearRightSideCourtesySwSignal) {
        this.rearRightSideCourtesySwSignal = rearRightSideCourtesySwSignal;
    }

    private void setShiftPositionBSignal(byte[] shiftPositionBSignal) {
        this.shiftPositionBSignal = shiftPositionBSignal;
    }

    private void setShiftPositionDSignal(byte[] shiftPositionDSignal) {
        this.shiftPositionDSignal = shiftPositionDSignal;
    }

    private void setShiftPositionNSignal(byte[] shiftPositionNSignal) {
        this.shiftPositionNSignal = shiftPositionNSignal;
    }

    private void setShiftPositionPSignal(byte[] shiftPositionPSignal) {
        this.shiftPositionPSignal = shiftPositionPSignal;
    }

    private void setShiftPositionRSignal(byte[] shiftPositionRSignal) {
        this.shiftPositionRSignal = shiftPositionRSignal;
    }

    private void setSportsModeIndicator(byte[] sportsModeIndicator) {
        this.sportsModeIndicator = sportsModeIndicator;
    }

    private void setTransmissionInformation(byte[] transmissionInformation) {
        this.transmissionInformation = transmissionInformation;
    }

    private void setVehicleSpeed(byte[] vehicleSpeed) {
        this.vehicleSpeed = vehicleSpeed;
    }

    private void setVehicleSpeedPulseSignalIntegratedValue(byte[] vehicleSpeedPulseSignalIntegratedValue) {
        this.vehicleSpeedPulseSignalIntegratedValue = vehicleSpeedPulseSignalIntegratedValue;
    }

    private void setVehicleSpeedStatusFlag(byte[] vehicleSpeedStatusFlag) {
        this.vehicleSpeedStatusFlag = vehicleSpeedStatusFlag;
    }

    /**
     * Logs one debug line per field under the given tag, in the same order the constructor reads
     * them. Arrays.toString prints each byte as a signed decimal, so a byte of 0xFF shows as -1
     * and 0x80 as -128.
     */
    public void dump(String TAG) {
        // Each line reads the field directly rather than through its getter. A null field prints
        // as [null] instead of throwing.
        Log.d(TAG, "vehicleSpeedPulseSignalIntegratedValue = [" + Arrays.toString(vehicleSpeedPulseSignalIntegratedValue) + "] ");
        Log.d(TAG, "vehicleSpeedStatusFlag = [" + Arrays.toString(vehicleSpeedStatusFlag) + "] ");
        Log.d(TAG, "vehicleSpeed = [" + Arrays.toString(vehicleSpeed) + "] ");
        Log.d(TAG, "igSwSignal = [" + Arrays.toString(igSwSignal) + "] ");
        Log.d(TAG, "accSwsignal = [" + Arrays.toString(accSwsignal) + "] ");
        Log.d(TAG, "driversSeatCourtesySwSignal = [" + Arrays.toString(driversSeatCourtesySwSignal) + "] ");
        Log.d(TAG, "passengersSeatCourtesySwSignal = [" + Arrays.toString(passengersSeatCourtesySwSignal) + "] ");
        Log.d(TAG, "rearRightSideCourtesySwSignal = [" + Arrays.toString(rearRightSideCourtesySwSignal) + "] ");
        Log.d(TAG, "rearLeftSideCourtesySwSignal = [" + Arrays.toString(rearLeftSideCourtesySwSignal) + "] ");
        Log.d(TAG, "backDoorCourtesySwSignal = [" + Arrays.toString(backDoorCourtesySwSignal) + "] ");
        Log.d(TAG, "driversSeatbeltSwSignal = [" + Arrays.toString(driversSeatbeltSwSignal) + "] ");
        Log.d(TAG, "parkingBrakeSwSignal = [" + Arrays.toString(parkingBrakeSwSignal) + "] ");
        Log.d(TAG, "engineTypeInformation1 = [" + Arrays.toString(engineTypeInformation1) + "] ");
        Log.d(TAG, "engineTypeInformation2 = [" + Arrays.toString(engineTypeInformation2) + "] ");
        Log.d(TAG, "engineTypeInformation3 = [" + Arrays.toString(engineTypeInformation3) + "] ");
        Log.d(TAG, "engineTypeInformation4 = [" + Arrays.toString(engineTypeInformation4) + "] ");
        Log.d(TAG, "hvFlag = [" + Arrays.toString(hvFlag) + "] ");
        Log.d(TAG, "transmissionInformation = [" + Arrays.toString(transmissionInformation) + "] ");
        Log.d(TAG, "engineRpmData = [" + Arrays.toString(engineRpmData) + "] ");
        Log.d(TAG, "engFail = [" + Arrays.toString(engFail) + "] ");
        Log.d(TAG, "fuelConsumption = [" + Arrays.toString(fuelConsumption) + "] ");
        Log.d(TAG, "ectPowerIndicator = [" + Arrays.toString(ectPowerIndicator) + "] ");
        Log.d(TAG, "shiftPositionPSignal = [" + Arrays.toString(shiftPositionPSignal) + "] ");
        Log.d(TAG, "shiftPositionRSignal = [" + Arrays.toString(shiftPositionRSignal) + "] ");
        Log.d(TAG, "shiftPositionNSignal = [" + Arrays.toString(shiftPositionNSignal) + "] ");
        Log.d(TAG, "sportsModeIndicator = [" + Arrays.toString(sportsModeIndicator) + "] ");
        Log.d(TAG, "shiftPositionDSignal = [" + Arrays.toString(shiftPositionDSignal) + "] ");
        Log.d(TAG, "shiftPositionBSignal = [" + Arrays.toString(shiftPositionBSignal) + "] ");
        Log.d(TAG, "ecoModeIndicator = [" + Arrays.toString(ecoModeIndicator) + "] ");
        Log.d(TAG, "acceleratorPedalAngle = [" + Arrays.toString(acceleratorPedalAngle) + "] ");
        Log.d(TAG, "evModeMessage = [" + Arrays.toString(evModeMessage) + "] ");
        Log.d(TAG, "ecologyLampIndicatorStatus = [" + Arrays.toString(ecologyLampIndicatorStatus) + "] ");
        Log.d(TAG, "ecoZoneIndicatorLevel = [" + Arrays.toString(ecoZoneIndicatorLevel) + "] ");
    }

    /**
     * Selects a field by comparing name against each field name in turn, with case-sensitive
     * equals, and returns the stored array or null if it was never set. The keys match the field
     * names exactly, including the lowercase s in accSwsignal, so "accSwSignal" falls through to
     * the default. A null name throws NullPointerException at the first equals call.
     */
    public byte[] getValue(String name) {
        // Tests run in the constructor's byte order. Only the first match matters, since every
        // name in the chain is distinct.
        if (name.equals("vehicleSpeedPulseSignalIntegratedValue")) {
            return getVehicleSpeedPulseSignalIntegratedValue();
        } else if (name.equals("vehicleSpeedStatusFlag")) {
            return getVehicleSpeedStatusFlag();
        } else if (name.equals("vehicleSpeed")) {
            return getVehicleSpeed();
        } else if (name.equals("igSwSignal")) {
            return getIgSwSignal();
        } else if (name.equals("accSwsignal")) {
            return getAccSwsignal();
        } else if (name.equals("driversSeatCourtesySwSignal")) {
            return getDriversSeatCourtesySwSignal();
        } else if (name.equals("passengersSeatCourtesySwSignal")) {
            return getPassengersSeatCourtesySwSignal();
        } else if (name.equals("rearRightSideCourtesySwSignal")) {
            return getRearRightSideCourtesySwSignal();
        } else if (name.equals("rearLeftSideCourtesySwSignal")) {
            return getRearLeftSideCourtesySwSignal();
        } else if (name.equals("backDoorCourtesySwSignal")) {
            return getBackDoorCourtesySwSignal();
        } else if (name.equals("driversSeatbeltSwSignal")) {
            return getDriversSeatbeltSwSignal();
        } else if (name.equals("parkingBrakeSwSignal")) {
            return getParkingBrakeSwSignal();
        } else if (name.equals("engineTypeInformation1")) {
            return getEngineTypeInformation1();
        } else if (name.equals("engineTypeInformation2")) {
            return getEngineTypeInformation2();
        } else if (name.equals("engineTypeInformation3")) {
            return getEngineTypeInformation3();
        } else if (name.equals("engineTypeInformation4")) {
            return getEngineTypeInformation4();
        } else if (name.equals("hvFlag")) {
            return getHvFlag();
        } else if (name.equals("transmissionInformation")) {
            return getTransmissionInformation();
        } else if (name.equals("engineRpmData")) {
            return getEngineRpmData();
        } else if (name.equals("engFail")) {
            return getEngFail();
        } else if (name.equals("fuelConsumption")) {
            return getFuelConsumption();
        } else if (name.equals("ectPowerIndicator")) {
            return getEctPowerIndicator();
        } else if (name.equals("shiftPositionPSignal")) {
            return getShiftPositionPSignal();
        } else if (name.equals("shiftPositionRSignal")) {
            return getShiftPositionRSignal();
        } else if (name.equals("shiftPositionNSignal")) {
            return getShiftPositionNSignal();
        } else if (name.equals("sportsModeIndicator")) {
            return getSportsModeIndicator();
        } else if (name.equals("shiftPositionDSignal")) {
            return getShiftPositionDSignal();
        } else if (name.equals("shiftPositionBSignal")) {
            return getShiftPositionBSignal();
        } else if (name.equals("ecoModeIndicator")) {
            return getEcoModeIndicator();
        } else if (name.equals("acceleratorPedalAngle")) {
            return getAcceleratorPedalAngle();
        } else if (name.equals("evModeMessage")) {
            return getEvModeMessage();
        } else if (name.equals("ecologyLampIndicatorStatus")) {
            return getEcologyLampIndicatorStatus();
        } else if (name.equals("ecoZoneIndicatorLevel")) {
            return getEcoZoneIndicatorLevel();
        } else {
            // Any name not in the chain gets a new one-byte array holding 17 rather than null. A
            // fresh array is built on each call, so callers cannot tell an unknown name from a
            // field whose single byte happens to be 17.
            return new byte[] {17};
        }
    }
}
