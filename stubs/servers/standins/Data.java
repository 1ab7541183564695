/*
 * What the stand-in servers (test code) know and keep: the users, vehicles, car reports,
 * eco-driving figures and charging stations loaded from standins.xml, and what requests changed
 * or left since (sessions, settings, timers, uploads, G-Memory points). StandIns.reset() loads it
 * anew. Tests read it through StandIns.
 */
package standins;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public final class Data {
    /** The sections of a car's report, in the order datadl answers them. */
    static final String[] SECTIONS = {"ResPosition", "ResChargeInfo", "ResPreAcInfo", "ResDriveMonitor"};
    private static final SecureRandom RANDOM = new SecureRandom();

    final Map<String, User> users = new LinkedHashMap<>();
    final List<Element> stations = new ArrayList<>();
    /** Sessions issued by the GDC: assertion or passport to its user. */
    final Map<String, User> assertions = new HashMap<>();
    final Map<String, User> passports = new HashMap<>();
    public final List<Upload> uploads = new ArrayList<>();
    int lastTimerId;

    public static final class User {
        public final String id;
        final String password;
        final boolean surrendered;
        /** Support addresses under their SPML names, ADRTEL_01..03 and ADREML_01..03. */
        public final Map<String, String> supportAddress = new LinkedHashMap<>();
        /** The leaves of the last GMEMORYDATASET sent (TITLE, LAT, LON, ADDRESS, ...), or null. */
        public Map<String, String> gMemory;
        public final List<Vehicle> vehicles = new ArrayList<>();
        String assertion;
        String passport;

        User(Element e) {
            id = e.getAttribute("id");
            password = e.getAttribute("password");
            surrendered = "true".equals(e.getAttribute("surrendered"));
            Element support = Xml.child(e, "support");
            for (int i = 0; i < support.getAttributes().getLength(); i++) {
                supportAddress.put(support.getAttributes().item(i).getNodeName(),
                        support.getAttributes().item(i).getNodeValue());
            }
        }

        Vehicle vehicle(String vin) {
            for (Vehicle v : vehicles) {
                if (v.vin.equals(vin)) {
                    return v;
                }
            }
            return null;
        }

        Vehicle vehicleOfCanBt(String serial) {
            for (Vehicle v : vehicles) {
                if (!serial.isEmpty() && v.canBtSerial.equals(serial)) {
                    return v;
                }
            }
            return null;
        }
    }

    public static final class Vehicle {
        public final String vin;
        final String carName;
        public String nickname;
        final String hardwareType;
        final String vehicleType;
        public boolean activated;
        public String canBtSerial;
        public String applicationKey;
        /** The SrvSet NotificationMail: "on" or "off". */
        public String notificationMail;
        /** False for a car out of the network: the TSC keeps its last report but refuses commands. */
        final boolean reachable;
        /** True for a vehicle whose service contract was cancelled: the TSC refuses its subscribe. */
        final boolean cancelled;
        /** The car's last report by section; each section's time is in stamps. */
        final Map<String, Element> report = new LinkedHashMap<>();
        final Map<String, Long> stamps = new HashMap<>();
        /** Eco-driving figures (day elements), or null. */
        final Element espo;
        public final List<Timer> timers = new ArrayList<>();

        Vehicle(Element e, long now) {
            vin = e.getAttribute("vin");
            carName = e.getAttribute("carName");
            nickname = e.getAttribute("nickname");
            hardwareType = e.getAttribute("hardware");
            vehicleType = e.getAttribute("type");
            activated = "TRUE".equals(e.getAttribute("activated"));
            canBtSerial = e.getAttribute("canBtSerial");
            applicationKey = e.getAttribute("applicationKey");
            notificationMail = e.getAttribute("mail");
            reachable = !"false".equals(e.getAttribute("reachable"));
            cancelled = "true".equals(e.getAttribute("cancelled"));
            for (String section : SECTIONS) {
                report.put(section, Xml.child(e, section));
                stamps.put(section, now);
            }
            espo = Xml.child(e, "espo");
        }

        /** A value of the car's last report, e.g. reported("PreAirConditioningMode"); null if none. */
        public String reported(String leaf) {
            for (Element section : report.values()) {
                Element value = Xml.child(section, leaf);
                if (value != null) {
                    return value.getTextContent().trim();
                }
            }
            return null;
        }

        void report(String leaf, String value) {
            for (Element section : report.values()) {
                Element element = Xml.child(section, leaf);
                if (element != null) {
                    element.setTextContent(value);
                }
            }
        }
    }

    /** A pre-A/C timer of a vehicle; repetitionId is "" for a one-time timer. */
    public static final class Timer {
        public String id;
        public final String completion;
        public final String repetitionId;
        final String registeredBy;
        final long at;

        Timer(String id, String completion, String repetitionId, String registeredBy) {
            this.id = id;
            this.completion = completion;
            this.repetitionId = repetitionId;
            this.registeredBy = registeredBy;
            this.at = Xml.parseDateTime(completion);
        }
    }

    /** One upload as it came: the path's last part (e.g. "RmtWngSP"), ?CANBTSerial= and the raw body. */
    public static final class Upload {
        public final String path;
        public final String canBtSerial;
        public final String body;

        Upload(String path, String canBtSerial, String body) {
            this.path = path;
            this.canBtSerial = canBtSerial;
            this.body = body;
        }
    }

    static Data load(Path file) throws IOException {
        Element root = Xml.parse(Files.readAllBytes(file));
        Data data = new Data();
        long now = System.currentTimeMillis();
        for (Element u : Xml.children(root, "user")) {
            User user = new User(u);
            for (Element v : Xml.children(u, "vehicle")) {
                user.vehicles.add(new Vehicle(v, now));
            }
            data.users.put(user.id, user);
        }
        data.stations.addAll(Xml.children(root, "ChargeStation"));
        return data;
    }

    /** A fresh token of letters and digits (assertions, passports). */
    static String token(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < length; i++) {
            token.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return token.toString();
    }

    /** A fresh AES-128 key in upper-case hex, as the app's Utils reads an ApplicationKey. */
    static String applicationKey() {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            key.append(String.format("%02X", RANDOM.nextInt(256)));
        }
        return key.toString();
    }

    /** Logs the user in: a new assertion and passport, which end the ones issued before. */
    void login(User user) {
        assertions.remove(user.assertion);
        passports.remove(user.passport);
        user.assertion = token(64);
        user.passport = token(32);
        assertions.put(user.assertion, user);
        passports.put(user.passport, user);
    }
}
