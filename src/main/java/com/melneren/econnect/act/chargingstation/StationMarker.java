/*
 * Holds one charging station's display data as strings and derives which map marker to show for
 * it. Callers fill fields through the setters, add StationInfo entries to the list returned by
 * getPorts, and then call updateMarkerIcon. getMarkerType and getMarkerIcon reflect that data only
 * after the call, and they keep their previous values whenever it returns early. The icon name is
 * a prefix chosen from mode, the two support flags and the map button state, followed by a
 * one-letter availability suffix counted from the port statuses.
 */
package com.melneren.econnect.act.chargingstation;

import java.util.ArrayList;
import java.util.List;

public class StationMarker {
    /**
     * String fields start empty rather than null, so the equals calls in updateMarkerIcon are made
     * on a non-null value until a setter stores null. A null mode or support flag would then make
     * that method throw NullPointerException.
     */
    private String address = "";
    private String stationName = "";
    private String phone = "";
    private String distance = "";
    private String hours = "";
    private String connector = "";

    /**
     * Raw list that updateMarkerIcon casts element by element to StationInfo. Anything else added
     * here throws ClassCastException there.
     */
    private List ports = null;

    private String stationId = "";

    /**
     * Created empty by the constructor and exposed only through getSlots; nothing in this class
     * reads it.
     */
    private List slots = null;
    private String status = "";
    private String availability = "";
    private String latitude = "";
    private String longitude = "";

    /**
     * Compared against the exact strings "1" to "8" and "10"; any other value leaves the marker
     * unset. Both support flags count only when exactly "ON", which is case-sensitive.
     */
    private String mode = "";
    private String toyotaSupport = "";
    private String gstationSupport = "";

    /**
     * Stays INITIAL until updateMarkerIcon reaches a branch that assigns it.
     */
    private StationType markerType = StationType.INITIAL;
    // Marker icon resource name, set by updateMarkerIcon
    private String markerIcon = "";

    /**
     * Stored only for getChargerCount. updateMarkerIcon counts ports itself and never reads or
     * changes this value.
     */
    private int chargerCount = 0;

    /**
     * Both lists exist from construction, so getPorts and getSlots never return null and callers
     * can add to them straight away.
     */
    public StationMarker(){
        ports = new ArrayList();
        slots = new ArrayList();
    }

    public void setId(String id){

    }
    public void setZipCode(String zipCode){

    }
    public void setStationId(String id) {
        stationId = id;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public void setAvailability(String availability) {
        this.availability = availability;
    }
    public void setStatusMessage(String statusMessage){

    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public void setPriceInfo(String priceInfo){

    }
    public void setOpeningNote(String openingNote){

    }
    public void setChargingNote(String chargingNote){

    }
    public void setReserved(String reserved){

    }
    public void setUpdateTime(String updateTime){

    }
    public void setSource(String source){

    }
    public void setAddressLine(String addressLine){

    }
    public void setAddress(String address) {
        this.address = address;
    }
    public void setCity(String city){

    }
    public void setPrefecture(String prefecture){

    }
    public void setPostalCode(String postalCode){

    }
    public void setRegion(String region){

    }
    public void setCountry(String country){

    }
    public void setStationName(String stationName) {
        this.stationName = stationName;
    }
    public void setDistance(String distance) {
        this.distance = distance;
    }
    public void setHours(String hours) {
        this.hours = hours;
    }
    public void setConnector(String connector) {
        this.connector = connector;
    }
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
    public void setMode(String mode) {
        this.mode = mode;
    }
    public void setToyotaSupport(String toyotaSupport) {
        this.toyotaSupport = toyotaSupport;
    }
    public void setChargerCount(int count) {
        chargerCount = count;
    }
    public void setGstationSupport(String gstationSupport) {
        this.gstationSupport = gstationSupport;
    }

    public String getStationId() {
        return stationId;
    }
    public String getStatus() {
        return status;
    }
    public String getAvailability() {
        return availability;
    }
    public String getPhone() {
        return phone;
    }


    /**
     * Returns the live list, not a copy, so entries a caller adds here are the ones
     * updateMarkerIcon counts.
     */
    public List getPorts() { return ports; }
    public List getSlots() { return slots; }


    public int getChargerCount() { return chargerCount; }
    public String getAddress() { return address; }
    public String getMarkerIcon() { return markerIcon; }
    public StationType getMarkerType() { return markerType; }
    public String getStationName() { return stationName; }
    public String getDistance() { return distance; }
    public String getHours() { return hours; }
    public String getConnector() { return connector; }
    public String getLatitude() { return latitude; }
    public String getLongitude() { return longitude; }

    /** Decides the marker type and icon name from the mode, the support flags and the port statuses. */
    public void updateMarkerIcon(String mapButtonOn) {

        // This start value is always replaced by the if chain below.
        String availabilityKey = "a";
        int chargerCountGreen = 0;
        int chargerCountYellow = 0;

        // With an empty ports list both counters stay 0, so the suffix becomes "b".
        for(int i=0; i<ports.size(); i++){
            // The StationInfo name is read as the connector type and its phone value as the port
            // status. The status must be non-null wherever the equals checks below run.
            String chargerConnectorType = ((StationInfo) ports.get(i)).getName();
            String portStatus = ((StationInfo) ports.get(i)).getPhone();
            // When mapButtonOn is "0", ports with connector type "3" count toward neither colour.
            // The connector type is read only in that case, because && stops evaluating early.
            if(mapButtonOn.equals("0") && chargerConnectorType.equals("3")){
                // skipped from the count
            } else {
                // Each "Empty" port adds one to the green count.
                if (portStatus.equals("Empty")) {
                    chargerCountGreen += 1;
                } else if( !portStatus.equals("Full") && !portStatus.equals("NoService")){
                    chargerCountYellow += 1;
                }
            }
        }
        // A single green port is enough for "a", whatever the yellow count. Example: statuses
        // Full, Charging, NoService give green 0 and yellow 1, so "c".
        if( chargerCountGreen > 0 ){
            availabilityKey = "a";
        } else if( chargerCountYellow > 0 ){
            availabilityKey = "c";
        } else {
            // Reached only when no counted port is Empty or in another usable state, for example
            // all ports Full or NoService.
            availabilityKey = "b";
        }

        // Left unassigned on purpose. Every branch either assigns it or returns, so Java's
        // definite-assignment check rejects any new branch that does neither.
        StringBuilder sb;

        // Mode "1" picks the type from the flags: both ON, then gstationSupport alone, then
        // toyotaSupport alone, otherwise NORMAL_LO. mapButtonOn is not consulted.
        if(mode.equals("1")){
            // The combined check must come first; otherwise a station with both flags ON would
            // match a single-flag branch.
            if (toyotaSupport.equals("ON") && gstationSupport.equals("ON")){
                markerType = StationType.TOYOTA_GSTATION;
                sb = new StringBuilder();
                sb.append("sb_station_marker_toyota_gstation_");
            } else if(gstationSupport.equals("ON")){
                markerType = StationType.GSTATION;
                sb = new StringBuilder();
                sb.append("sb_station_marker_gstation_");
            } else if(toyotaSupport.equals("ON")){
                markerType = StationType.TOYOTA;
                sb = new StringBuilder();
                sb.append("sb_station_marker_toyota_");
            } else {
                markerType = StationType.NORMAL_LO;
                sb = new StringBuilder();
                sb.append("sb_station_marker_normal_lo_");
            }
        } else if(mode.equals("2")) {
            if (toyotaSupport.equals("ON") && gstationSupport.equals("ON")){
                markerType = StationType.TOYOTA_GSTATION;
                sb = new StringBuilder();
                sb.append("sb_station_marker_toyota_gstation_");
            } else if(gstationSupport.equals("ON")){
                markerType = StationType.GSTATION;
                sb = new StringBuilder();
                sb.append("sb_station_marker_gstation_");
            } else if(toyotaSupport.equals("ON")){
                markerType = StationType.TOYOTA;
                sb = new StringBuilder();
                sb.append("sb_station_marker_toyota_");
            } else {
                markerType = StationType.NORMAL_HI;
                sb = new StringBuilder();
                sb.append("sb_station_marker_normal_hi_");
            }
        } else if(mode.equals("3")) {
            if (toyotaSupport.equals("ON") && gstationSupport.equals("ON")){
                if(mapButtonOn.equals("1")){
                    markerType = StationType.RAPID;
                    sb = new StringBuilder();
                    sb.append("sb_station_marker_rapid_");
                } else {
                    // The early return also drops the availability counts computed above.
                    return;
                }
            } else if(gstationSupport.equals("ON")){
                if(mapButtonOn.equals("1")){
                    markerType = StationType.RAPID;
                    sb = new StringBuilder();
                    sb.append("sb_station_marker_rapid_");
                } else {
                    return;
                }
            } else if(toyotaSupport.equals("ON")){
                if(mapButtonOn.equals("1")){
                    markerType = StationType.RAPID;
                    sb = new StringBuilder();
                    sb.append("sb_station_marker_rapid_");
                } else {
                    return;
                }
            } else {
                if(mapButtonOn.equals("1")){
                    markerType = StationType.RAPID;
                    sb = new StringBuilder();
                    sb.append("sb_station_marker_rapid_");
                } else {
                    return;
                }
            }
        } else if(mode.equals("4")) {
            if (toyotaSupport.equals("ON") && gstationSupport.equals("ON")){
                markerType = StationType.TOYOTA_GSTATION;
                sb = new StringBuilder();
                sb.append("sb_station_marker_toyota_gstation_");
            } else if(gstationSupport.equals("ON")){
                markerType = StationType.GSTATION;
                sb = new StringBuilder();
                sb.append("sb_station_marker_gstation_");
            } else if(toyotaSupport.equals("ON")){
                markerType = StationType.TOYOTA;
                sb = new StringBuilder();
                sb.append("sb_station_marker_toyota_");
            } else {
                markerType = StationType.NORMAL_HI;
                sb = new StringBuilder();
                sb.append("sb_station_marker_normal_hi_");
            }
        } else if(mode.equals("5")) {
            if (toyotaSupport.equals("ON") && gstationSupport.equals("ON")){
                // mapButtonOn must be non-null here, or these equals calls throw.
                if(mapButtonOn.equals("0")){
                    markerType = StationType.TOYOTA_GSTATION;
                    sb = new StringBuilder();
                    sb.append("sb_station_marker_toyota_gstation_");
                } else if(mapButtonOn.equals("1")){
                    markerType = StationType.MULTIPLE;
                    sb = new StringBuilder();
                    sb.append("sb_station_marker_multiple_");
                } else {
                    return;
                }
            } else if(gstationSupport.equals("ON")){
                if(mapButtonOn.equals("0")){
                    markerType = StationType.GSTATION;
                    sb = new StringBuilder();
                    sb.append("sb_station_marker_gstation_");
                } else if(mapButtonOn.equals("1")){
                    markerType = StationType.MULTIPLE;
                    sb = new StringBuilder();
                    sb.append("sb_station_marker_multiple_");
                } else {
                    return;
                }
            } else if(toyotaSupport.equals("ON")){
                if(mapButtonOn.equals("0")){
                    markerType = StationType.TOYOTA;
                    sb = new StringBuilder();
                    sb.append("sb_station_marker_toyota_");
                } else if(mapButtonOn.equals("1")){
                    markerType = StationType.MULTIPLE;
                    sb = new StringBuilder();
                    sb.append("sb_station_marker_multiple_");
                } else {
                    return;
                }
            } else {
                if(mapButtonOn.equals("0")){
                    markerType = StationType.NORMAL_LO;
                    sb = new StringBuilder();
                    sb.append("sb_station_marker_normal_lo_");
                } else if(mapButtonOn.equals("1")){
                    markerType = StationType.MULTIPLE;
                    sb = new StringBuilder();
                    sb.append("sb_station_marker_multiple_");
                } else {
                    return;
                }
            }
        } else if(mode.equals("6")) {
            if (toyotaSupport.equals("ON") && gstationSupport.equals("ON")){
                if(mapButtonOn.equals("0")){
                    markerType = StationType.TOYOTA_GSTATION;
                    sb = new StringBuilder();
                    sb.append("sb_station_marker_toyota_gstation_");
                } else if(mapButtonOn.equals("1")){
                    markerType = StationType.MULTIPLE;
                    sb = new StringBuilder();
                    sb.append("sb_station_marker_multiple_");
                } else {
                    return;
                }
            } else if(gstationSupport.equals("ON")){
                if(mapButtonOn.equals("0")){
                    markerType = StationType.GSTATION;
                    sb = new StringBuilder();
                    sb.append("sb_station_marker_gstation_");
                } else if(mapButtonOn.equals("1")){
                    markerType = StationType.MULTIPLE;
                    sb = new StringBuilder();
                    sb.append("sb_station_marker_multiple_");
                } else {
                    return;
                }
            } else if(toyotaSupport.equals("ON")){
                if(mapButtonOn.equals("0")){
                    markerType = StationType.TOYOTA;
                    sb = new StringBuilder();
                    sb.append("sb_station_marker_toyota_");
                } else if(mapButtonOn.equals("1")){
                    markerType = StationType.MULTIPLE;
                    sb = new StringBuilder();
                    sb.append("sb_station_marker_multiple_");
                } else {
                    return;
                }
            } else {
                if(mapButtonOn.equals("0")){
                    markerType = StationType.NORMAL_HI;
                    sb = new StringBuilder();
                    sb.append("sb_station_marker_normal_hi_");
                } else if(mapButtonOn.equals("1")){
                    markerType = StationType.MULTIPLE;
                    sb = new StringBuilder();
                    sb.append("sb_station_marker_multiple_");
                } else {
                    return;
                }
            }
        } else if(mode.equals("7")) {
            if (toyotaSupport.equals("ON") && gstationSupport.equals("ON")){
                if(mapButtonOn.equals("0")){
                    markerType = StationType.TOYOTA_GSTATION;
                    sb = new StringBuilder();
                    sb.append("sb_station_marker_toyota_gstation_");
                } else if(mapButtonOn.equals("1")){
                    markerType = StationType.MULTIPLE;
                    sb = new StringBuilder();
                    sb.append("sb_station_marker_multiple_");
                } else {
                    return;
                }
            } else if(gstationSupport.equals("ON")){
                if(mapButtonOn.equals("0")){
                    markerType = StationType.GSTATION;
                    sb = new StringBuilder();
                    sb.append("sb_station_marker_gstation_");
                } else if(mapButtonOn.equals("1")){
                    markerType = StationType.MULTIPLE;
                    sb = new StringBuilder();
                    sb.append("sb_station_marker_multiple_");
                } else {
                    return;
                }
            } else if(toyotaSupport.equals("ON")){
                if(mapButtonOn.equals("0")){
                    markerType = StationType.TOYOTA;
                    sb = new StringBuilder();
                    sb.append("sb_station_marker_toyota_");
                } else if(mapButtonOn.equals("1")){
                    markerType = StationType.MULTIPLE;
                    sb = new StringBuilder();
                    sb.append("sb_station_marker_multiple_");
                } else {
                    return;
                }
            } else {
                if(mapButtonOn.equals("0")){
                    markerType = StationType.NORMAL_HI;
                    sb = new StringBuilder();
                    sb.append("sb_station_marker_normal_hi_");
                } else if(mapButtonOn.equals("1")){
                    markerType = StationType.MULTIPLE;
                    sb = new StringBuilder();
                    sb.append("sb_station_marker_multiple_");
                } else {
                    return;
                }
            }
        } else if(mode.equals("8")) {
            if (toyotaSupport.equals("ON") && gstationSupport.equals("ON")){
                if(mapButtonOn.equals("1")){
                    markerType = StationType.RAPID_CC;
                    sb = new StringBuilder();
                    sb.append("sb_station_marker_rapidcc_");
                } else {
                    return;
                }
            } else if(gstationSupport.equals("ON")){
                if(mapButtonOn.equals("1")){
                    markerType = StationType.RAPID_CC;
                    sb = new StringBuilder();
                    sb.append("sb_station_marker_rapidcc_");
                } else {
                    return;
                }
            } else if(toyotaSupport.equals("ON")){
                if(mapButtonOn.equals("1")){
                    markerType = StationType.RAPID_CC;
                    sb = new StringBuilder();
                    sb.append("sb_station_marker_rapidcc_");
                } else {
                    return;
                }
            } else {
                if(mapButtonOn.equals("1")){
                    markerType = StationType.RAPID_CC;
                    sb = new StringBuilder();
                    sb.append("sb_station_marker_rapidcc_");
                } else {
                    return;
                }
            }
        } else if(mode.equals("10")) {
            markerType = StationType.NCS;
            sb = new StringBuilder();
            sb.append("sb_station_marker_ncs_");
        } else {
            return;
        }

        // Example: mode "2", neither flag ON, one Empty port gives markerType NORMAL_HI and icon
        // sb_station_marker_normal_hi_a.
        sb.append(availabilityKey);
        markerIcon = sb.toString();

    }
}
