/*
 * The TSC stand-in's charging-station search (test code): chargespot answers the stations of
 * standins.xml within the requested distance of the requested point, nearest first, numbered
 * from ChargeSpotPOIStartNumber to ChargeSpotPOIEndNumber, in the elements the charging-station
 * screens' XmlParser2 reads.
 */
package standins;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.w3c.dom.Element;

final class Stations {
    private static final double EARTH_RADIUS_KM = 6371.0;

    private Stations() {
    }

    static String answer(Element request, Data data) {
        Element search = Xml.first(request, "Search");
        double lat = Double.parseDouble(Xml.text(search, "Lat"));
        double lon = Double.parseDouble(Xml.text(search, "Lon"));
        double reach = Double.parseDouble(Xml.text(search, "Distance"));
        if (!"Km".equals(Xml.first(search, "Distance").getAttribute("Unit"))) {
            reach *= 1.609344;
        }
        List<Element> near = new ArrayList<>();
        for (Element station : data.stations) {
            if (distance(station, lat, lon) <= reach) {
                near.add(station);
            }
        }
        near.sort(Comparator.comparingDouble(station -> distance(station, lat, lon)));
        int first = Integer.parseInt(Xml.text(request, "ChargeSpotPOIStartNumber"));
        int last = Math.min(Integer.parseInt(Xml.text(request, "ChargeSpotPOIEndNumber")), near.size());

        Xml reply = new Xml().open("e-ML").open("ResChargeStationInfo");
        for (Element station : near.subList(Math.max(0, Math.min(first - 1, last)), last)) {
            reply.open("ChargeStation").leaf("ChargerNumber", String.valueOf(Xml.children(station, "Charger").size()));
            for (Element field : Xml.children(station, null)) {
                reply.copy(field);
            }
            reply.close("ChargeStation");
        }
        return reply.close("ResChargeStationInfo").close("e-ML").toString();
    }

    /** Great-circle distance in km from the station's Position to lat, lon. */
    private static double distance(Element station, double lat, double lon) {
        Element position = Xml.child(station, "Position");
        double lat2 = Math.toRadians(Double.parseDouble(Xml.text(position, "Latitude")));
        double lat1 = Math.toRadians(lat);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(Double.parseDouble(Xml.text(position, "Longitude")) - lon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }
}
