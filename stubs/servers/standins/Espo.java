/*
 * The TSC stand-in's eco-driving report (test code): espo answers ResESPo for the vehicle from its
 * figures in standins.xml (trips by days ago, trophies): the last trip, the trips and the month
 * totals of each requested month, and each requested monthly ranking among all vehicles with
 * figures, in the elements the eco-driving screens' EspoXmlParser reads. A vehicle without figures
 * in standins.xml has no eco-driving service: its request gets an error.
 */
package standins;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;

final class Espo {
    private static final DateTimeFormatter REQUESTED = DateTimeFormatter.ofPattern("yyyy/MM");
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyy MM");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy MM dd");
    private static final String[] TROPHIES = {"GreenFriend", "MobileMaster", "RankingWarrior", "EcoMeister", "EcoStatus"};

    /** A day's trips, or a month's sum of them. */
    private static final class Figures {
        LocalDate date;
        double score;
        double fuel;
        double electric;
        double km;
    }

    private Espo() {
    }

    static String answer(Element request, Data.Vehicle vehicle, Data data) {
        if (vehicle.espo == null) {
            return Tsc.error("E400", "The vehicle has no eco-driving service");
        }
        Element asked = Xml.first(request, "ESPo");
        List<Figures> days = days(vehicle);
        Xml reply = new Xml().open("e-ML").open("ResESPo");

        reply.open("RecentData").leaf("Nickname", vehicle.nickname);
        trophies(reply.open("TrophiesOfThisMonth"), vehicle, "thisMonth").close("TrophiesOfThisMonth");
        // last month's trophies were calculated when this month began
        long calculated = YearMonth.now().atDay(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        trophies(reply.open("TrophiesOfLastMonth"), vehicle, "lastMonth").leaf("CalculatedDateTime", Xml.dateTime(calculated))
                .close("TrophiesOfLastMonth").close("RecentData");

        if (!days.isEmpty()) {
            Figures last = days.get(days.size() - 1);
            long evening = last.date.atTime(18, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            figures(reply.open("PreviousTripInformation").leaf("LastUpdatedDateTime", Xml.dateTime(evening)), last)
                    .close("PreviousTripInformation");
        }
        for (Element daily : Xml.children(asked, "DailyInformation")) {
            YearMonth month = YearMonth.parse(Xml.text(daily, "TargetMonth"), REQUESTED);
            for (Figures day : days) {
                if (YearMonth.from(day.date).equals(month)) {
                    figures(reply.open("DailyInformation"), day).leaf("oneday_mileage", number(day.km), "Unit", "Km")
                            .leaf("TripDate", day.date.format(DAY)).close("DailyInformation");
                }
            }
        }
        for (Element monthly : Xml.children(asked, "MonthlyInformation")) {
            YearMonth month = YearMonth.parse(Xml.text(monthly, "TargetMonth"), REQUESTED);
            Figures sum = month(vehicle, month);
            if (sum != null) {
                figures(reply.open("MonthlyInformation"), sum).leaf("onemonth_mileage", number(sum.km), "Unit", "Km")
                        .leaf("TripMonth", month.format(MONTH)).close("MonthlyInformation");
            }
        }
        for (Element ranking : Xml.children(asked, "MonthlyRanking")) {
            ranking(reply, ranking, vehicle, data);
        }
        return reply.close("ResESPo").close("e-ML").toString();
    }

    private static Xml trophies(Xml reply, Data.Vehicle vehicle, String attribute) {
        String[] values = vehicle.espo == null ? new String[0] : vehicle.espo.getAttribute(attribute).split(" ");
        for (int i = 0; i < TROPHIES.length && i < values.length; i++) {
            reply.leaf(TROPHIES[i], values[i]);
        }
        return reply;
    }

    private static Xml figures(Xml reply, Figures figures) {
        return reply.leaf("FuelEfficiency", number(figures.fuel), "Unit", "Km/L")
                .leaf("ElectricEfficiency", number(figures.electric), "Unit", "Km/kWh")
                .leaf("EcoDrivingScore", String.valueOf(Math.round(figures.score)));
    }

    private static String number(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /** The vehicle's days with trips, oldest first. */
    private static List<Figures> days(Data.Vehicle vehicle) {
        List<Figures> days = new ArrayList<>();
        if (vehicle.espo == null) {
            return days;
        }
        for (Element e : Xml.children(vehicle.espo, "day")) {
            Figures day = new Figures();
            day.date = LocalDate.now().minusDays(Integer.parseInt(e.getAttribute("ago")));
            day.score = Double.parseDouble(e.getAttribute("score"));
            day.fuel = Double.parseDouble(e.getAttribute("fuel"));
            day.electric = Double.parseDouble(e.getAttribute("electric"));
            day.km = Double.parseDouble(e.getAttribute("km"));
            days.add(day);
        }
        days.sort((a, b) -> a.date.compareTo(b.date));
        return days;
    }

    /** The month's distance, and its score and efficiencies averaged over the distance; null without trips. */
    private static Figures month(Data.Vehicle vehicle, YearMonth month) {
        Figures sum = null;
        for (Figures day : days(vehicle)) {
            if (YearMonth.from(day.date).equals(month)) {
                if (sum == null) {
                    sum = new Figures();
                }
                sum.score += day.score * day.km;
                sum.fuel += day.fuel * day.km;
                sum.electric += day.electric * day.km;
                sum.km += day.km;
            }
        }
        if (sum != null) {
            sum.score /= sum.km;
            sum.fuel /= sum.km;
            sum.electric /= sum.km;
        }
        return sum;
    }

    private static Double value(Data.Vehicle vehicle, String type, YearMonth month) {
        Figures sum = month(vehicle, month);
        if (sum == null) {
            return null;
        }
        return type.equals("EcoDrivingScore") ? (double) Math.round(sum.score)
                : type.equals("FuelEfficiency") ? sum.fuel : sum.electric;
    }

    /** The vehicles with figures in the month, best first (higher is better for every type). */
    private static List<Data.Vehicle> ranked(Data data, String type, YearMonth month) {
        List<Data.Vehicle> ranked = new ArrayList<>();
        for (Data.User user : data.users.values()) {
            for (Data.Vehicle v : user.vehicles) {
                if (value(v, type, month) != null) {
                    ranked.add(v);
                }
            }
        }
        ranked.sort((a, b) -> Double.compare(value(b, type, month), value(a, type, month)));
        return ranked;
    }

    /** 1 + the number of vehicles with a better value (equal values share a place); 0 if unranked. */
    private static int place(List<Data.Vehicle> ranked, Data.Vehicle vehicle, String type, YearMonth month) {
        Double own = value(vehicle, type, month);
        if (own == null) {
            return 0;
        }
        int place = 1;
        for (Data.Vehicle other : ranked) {
            if (value(other, type, month) > own) {
                place++;
            }
        }
        return place;
    }

    private static void ranking(Xml reply, Element asked, Data.Vehicle vehicle, Data data) {
        String type = Xml.text(asked, "RankingType");
        YearMonth month = YearMonth.parse(Xml.text(asked, "TargetMonth"), REQUESTED);
        String unit = type.equals("EcoDrivingScore") ? "Point" : type.equals("FuelEfficiency") ? "Km/L" : "Km/kWh";
        List<Data.Vehicle> ranked = ranked(data, type, month);
        int place = place(ranked, vehicle, type, month);
        int before = place(ranked(data, type, month.minusMonths(1)), vehicle, type, month.minusMonths(1));

        reply.open("MonthlyRanking").leaf("YourRanking", place == 0 ? "" : String.valueOf(place))
                .leaf("RankingMonth", month.format(MONTH)).leaf("RankingType", type);
        if (place != 0) {
            // the rating is the share of drivers (in %) placed at or above the user;
            // the comparison: 1 a better place than the month before, 2 the same, 3 a lower one
            reply.leaf("YourValue", format(value(vehicle, type, month), type), "Unit", unit)
                    .leaf("YourRating", String.valueOf(Math.round(100.0 * place / ranked.size())))
                    .leaf("CompareWithPreviousMonth", before == 0 ? "" : before > place ? "1" : before == place ? "2" : "3");
        }
        if ("TRUE".equals(asked.getAttribute("withDetail"))) {
            String count = asked.getAttribute("GetCount");
            int shown = Math.min(ranked.size(), count.isEmpty() ? ranked.size() : Integer.parseInt(count));
            for (int i = 0; i < shown; i++) {
                Data.Vehicle other = ranked.get(i);
                reply.open("RankingDetail").leaf("Order", String.valueOf(i + 1))
                        .leaf("OrderForDisplay", String.valueOf(place(ranked, other, type, month)))
                        .leaf("Value", format(value(other, type, month), type), "Unit", unit)
                        .leaf("Nickname", other.nickname)
                        .leaf("onemonth_mileage", number(month(other, month).km), "Unit", "Km").close("RankingDetail");
            }
        }
        reply.close("MonthlyRanking");
    }

    private static String format(double value, String type) {
        return type.equals("EcoDrivingScore") ? String.valueOf(Math.round(value)) : number(value);
    }
}
