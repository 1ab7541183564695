/*
 * The TSC stand-in's pre-A/C timers (test code): PreACTimerSettings lists a vehicle's timers,
 * AddPreACTimerSettings adds or replaces one-time and repeated timers, RemovePreACTimerSettings
 * removes them, with the element names the remote-climate screens' XmlGenerator2 writes and
 * XmlParser2 reads. A timer whose run would overlap another's is refused as a whole with E635 and
 * the lists of the refused and the clashing timers.
 */
package standins;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

final class Timers {
    /** The A/C runs for about ten minutes up to the completion time; closer timers overlap. */
    private static final long RUN_MILLIS = 10 * 60 * 1000;

    private Timers() {
    }

    static String answer(String name, Element request, Data.Vehicle vehicle, Data data) {
        if (name.equals("PreACTimerSettings")) {
            // timers whose time has passed have run and are gone
            long now = System.currentTimeMillis();
            vehicle.timers.removeIf(timer -> timer.at < now);
            vehicle.timers.sort(Comparator.comparingLong(timer -> timer.at));
            Xml reply = new Xml().open("e-ML").open("ResPreACTimerSettings");
            for (Data.Timer timer : vehicle.timers) {
                reply.open("PreACTimerSetting").leaf("TimerSettingID", timer.id).leaf("CompletionDateTime", timer.completion)
                        .leaf("RepetitionID", timer.repetitionId).leaf("RegisteredBy", timer.registeredBy).close("PreACTimerSetting");
            }
            return reply.close("ResPreACTimerSettings").close("e-ML").toString();
        }
        Element operation = Xml.children(Xml.first(request, name), null).get(0);
        String kind = operation.getNodeName();
        if (name.equals("RemovePreACTimerSettings")) {
            String id = Xml.text(operation, kind.equals("RemoveByTimerSettingID") ? "TimerSettingID" : "RepetitionID");
            boolean removed = vehicle.timers.removeIf(timer ->
                    kind.equals("RemoveByTimerSettingID") ? timer.id.equals(id) : !id.isEmpty() && timer.repetitionId.equals(id));
            return removed ? Tsc.done() : Tsc.error("E600", "No such timer setting");
        }

        // AddOneTime, AddRepetition, ReplaceOneTime or ReplaceRepetition
        List<Data.Timer> kept = new ArrayList<>(vehicle.timers);
        String replacedId = "";
        if (kind.equals("ReplaceOneTime")) {
            replacedId = Xml.text(operation, "TimerSettingID");
            String id = replacedId;
            if (!kept.removeIf(timer -> timer.id.equals(id))) {
                return Tsc.error("E600", "No such timer setting");
            }
        } else if (kind.equals("ReplaceRepetition")) {
            String old = Xml.text(operation, "OldRepetitionID");
            if (!kept.removeIf(timer -> timer.repetitionId.equals(old))) {
                return Tsc.error("E600", "No such timer setting");
            }
        }
        String repetitionId = Xml.text(operation, "NewRepetitionID");
        String registeredBy = Xml.text(request, "ApplicationID");
        List<Data.Timer> added = new ArrayList<>();
        for (Element setting : Xml.children(operation, "PreACTimerSetting")) {
            added.add(new Data.Timer(replacedId, Xml.text(setting, "CompletionDateTime"), repetitionId, registeredBy));
        }

        Set<Data.Timer> refused = new LinkedHashSet<>();
        Set<Data.Timer> clashing = new LinkedHashSet<>();
        for (Data.Timer timer : added) {
            for (Data.Timer other : kept) {
                if (Math.abs(timer.at - other.at) < RUN_MILLIS) {
                    refused.add(timer);
                    clashing.add(other);
                }
            }
        }
        if (!refused.isEmpty()) {
            String list = kind.endsWith("OneTime") ? "ErrorOneTime" : "ErrorRepetition";
            Xml reply = new Xml().open("e-ML").leaf("ErrorCode", "E635").leaf("ErrorStatement", "The timer overlaps another")
                    .open("ErrorPreACTimerSettings").open(list);
            for (Data.Timer timer : refused) {
                setting(reply, timer, "E635");
            }
            for (Data.Timer timer : clashing) {
                setting(reply, timer, "");
            }
            return reply.close(list).close("ErrorPreACTimerSettings").close("e-ML").toString();
        }
        for (Data.Timer timer : added) {
            if (timer.id.isEmpty()) {
                timer.id = String.format("T%05d", ++data.lastTimerId);
            }
        }
        kept.addAll(added);
        vehicle.timers.clear();
        vehicle.timers.addAll(kept);
        return Tsc.done();
    }

    private static void setting(Xml reply, Data.Timer timer, String errorCode) {
        reply.open("PreACTimerSetting").leaf("TimerSettingID", timer.id).leaf("CompletionDateTime", timer.completion)
                .leaf("RepetitionID", timer.repetitionId).leaf("ErrorCode", errorCode).close("PreACTimerSetting");
    }
}
