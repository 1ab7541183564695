/*
 * Stand-in for the TSC, the vehicle server (test code; the real one commands cars and is not
 * rebuilt). It serves POST /remoteservices/<name> with e-ML bodies: each request's <Auth> must
 * hold an assertion the GDC stand-in issued and has not replaced since, else the reply is
 * ErrorCode E100. The vehicle is the user's one with the request's VIN (uploads: ?CANBTSerial=).
 * Replies are what the app's XmlParser reads: ErrorCode and ErrorStatement first when there is an
 * error, DateTime as "yyyy MM dd 'T'HH:mm:ss" in UTC. Timers, Stations and Espo serve the screens'
 * own requests.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.w3c.dom.Element;

final class Tsc implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/remoteservices/".length());
        byte[] body = exchange.getRequestBody().readAllBytes();
        Element request = Xml.parse(body);
        Data data = StandIns.data;
        Data.User user = data.assertions.get(Xml.text(request, "Auth"));
        String reply;
        if (user == null) {
            reply = error("E100", "The SAML assertion is not valid");
        } else {
            reply = answer(name, exchange.getRequestURI().getRawQuery(), request, body, user, data);
        }
        if (reply == null) {
            StandIns.answer(exchange, 404, "text/plain", "no TSC service " + name);
        } else {
            StandIns.answer(exchange, 200, "text/xml;charset=UTF-8", reply);
        }
    }

    static String error(String code, String statement) {
        return new Xml().open("e-ML").leaf("ErrorCode", code).leaf("ErrorStatement", statement).close("e-ML").toString();
    }

    static String done() {
        return new Xml().open("e-ML").close("e-ML").toString();
    }

    private static String answer(String name, String query, Element request, byte[] body, Data.User user, Data data) {
        Data.Vehicle vehicle = user.vehicle(Xml.text(request, "VIN"));
        switch (name) {
        case "InitDataDl":
            return vehicles(user);
        case "subscribe":
            return subscribe(user, vehicle, Xml.text(request, "CANBTSerialNumber"));
        case "VehicleDataUp":
        case "RmtDTCSP":
        case "RmtWngSP":
        case "RmtBatterySP":
            String serial = query == null ? "" : URLDecoder.decode(query.replaceFirst("^CANBTSerial=", ""), StandardCharsets.UTF_8);
            if (user.vehicleOfCanBt(serial) == null) {
                return error("E200", "No vehicle of the user has CAN-BT " + serial);
            }
            data.uploads.add(new Data.Upload(name, serial, new String(body, StandardCharsets.UTF_8)));
            return done();
        case "chargespot":
            return Stations.answer(request, data);
        default:
            break;
        }
        if (vehicle == null) {
            return error("E200", "No vehicle of the user has this VIN");
        }
        switch (name) {
        case "unsubscribe":
            vehicle.activated = false;
            return done();
        case "nicknamechange":
            vehicle.nickname = Xml.text(request, "Nickname");
            return done();
        case "NotificationMail":
            vehicle.notificationMail = "TRUE".equals(Xml.text(request, "Setting")) ? "on" : "off";
            return done();
        case "datadl":
            return report(vehicle);
        case "CommandTrans":
            return command(vehicle, Xml.text(request, "Command"));
        case "PreACTimerSettings":
        case "AddPreACTimerSettings":
        case "RemovePreACTimerSettings":
            return Timers.answer(name, request, vehicle, data);
        case "espo":
            return Espo.answer(request, vehicle, data);
        default:
            return null;
        }
    }

    /**
     * ResInitDataDl with the user's vehicles; a CAN-BT vehicle only once activated, as until its
     * adapter is registered the TSC knows it by the adapter's serial alone.
     */
    private static String vehicles(Data.User user) {
        Xml reply = new Xml().open("e-ML").open("ResInitDataDl");
        for (Data.Vehicle v : user.vehicles) {
            if (v.hardwareType.equals("CAN-BT") && !v.activated) {
                continue;
            }
            reply.open("VehicleInformation").leaf("VIN", v.vin).leaf("CarName", v.carName).leaf("Nickname", v.nickname)
                    .leaf("HardwareType", v.hardwareType).leaf("VehicleType", v.vehicleType)
                    .leaf("ActivatedFlag", v.activated ? "TRUE" : "FALSE");
            if (!v.canBtSerial.isEmpty()) {
                reply.open("CANBTInformation").leaf("CANBTSerialNumber", v.canBtSerial)
                        .leaf("ApplicationKey", v.applicationKey).close("CANBTInformation");
            }
            reply.open("SrvSetInfo").leaf("SrvSet", v.notificationMail, "type", "NotificationMail").close("SrvSetInfo");
            reply.close("VehicleInformation");
        }
        return reply.close("ResInitDataDl").close("e-ML").toString();
    }

    /**
     * Activates the vehicle named by VIN, or by the CAN-BT serial the app learnt from the car. A
     * CAN-BT vehicle takes the serial it is first subscribed with, and gets its ApplicationKey then.
     * A vehicle whose service contract was cancelled is refused with E703.
     */
    private static String subscribe(Data.User user, Data.Vehicle vehicle, String serial) {
        if (vehicle == null) {
            vehicle = user.vehicleOfCanBt(serial);
        }
        if (vehicle == null) {
            return error("E200", "No vehicle of the user has this VIN or CAN-BT");
        }
        if (vehicle.cancelled) {
            return error("E703", "The service contract of this vehicle was cancelled");
        }
        if (!serial.isEmpty() && vehicle.hardwareType.equals("CAN-BT")) {
            if (vehicle.canBtSerial.isEmpty()) {
                vehicle.canBtSerial = serial;
                vehicle.applicationKey = Data.applicationKey();
            } else if (!vehicle.canBtSerial.equals(serial)) {
                return error("E201", "The CAN-BT is not the one of this vehicle");
            }
        }
        vehicle.activated = true;
        return vehicles(user);
    }

    /** The car's last report: each section with the time the car sent it. */
    private static String report(Data.Vehicle vehicle) {
        Xml reply = new Xml().open("e-ML");
        for (String section : Data.SECTIONS) {
            reply.open(section).leaf("DateTime", Xml.dateTime(vehicle.stamps.get(section)));
            for (Element leaf : Xml.children(vehicle.report.get(section), null)) {
                reply.copy(leaf);
            }
            reply.close(section);
        }
        return reply.close("e-ML").toString();
    }

    /**
     * The car carries the command out and reports again: its report times have whole seconds, so
     * the new report is stamped with the next whole second, which is after the app's launch time.
     */
    private static String command(Data.Vehicle vehicle, String command) {
        if (!vehicle.reachable) {
            return error("E300", "The vehicle cannot be reached");
        }
        long at = (System.currentTimeMillis() / 1000 + 1) * 1000;
        switch (command) {
        case "ChargeConOn":
            // charging starts only on an AC supply; a full battery reports charge complete
            if ("01".equals(vehicle.reported("ACPowerSupplyStatus"))) {
                boolean full = "100".equals(vehicle.reported("SOCforDisplay"));
                vehicle.report("PlugInInformationDisplayData", full ? "0001" : "0010");
            }
            vehicle.stamps.put("ResChargeInfo", at);
            break;
        case "ChargeStateCheck":
            vehicle.stamps.put("ResChargeInfo", at);
            break;
        case "AirConOn":
            // an inhibited car does not start its A/C
            if (!"1".equals(vehicle.reported("HVPreAirConditioningInhibitSignal"))) {
                vehicle.report("PreAirConditioningMode", "0001");
                vehicle.report("PreAirConditioningOffRequest", "0");
                vehicle.report("RecentlyPreAcStartTime", Xml.dateTime(at));
            }
            vehicle.stamps.put("ResPreAcInfo", at);
            break;
        case "AirConOff":
            vehicle.report("PreAirConditioningMode", "0000");
            vehicle.stamps.put("ResPreAcInfo", at);
            break;
        default:
            return error("E202", "Unknown command " + command);
        }
        return done();
    }
}
