// Part of the stand-in for the app's backend: the nine record kinds (bottle feeds per device,
// the other eight per baby), the feed day view with grouped items, the details query, today's
// summary, the statistics, and the feeder's uploads decoded with FeederProtocol.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

class Records {

    /** URL segment of each per-baby kind -> dataType (RecordUtils.TYPE_*). Feeds (1) go per device. */
    static final Map<String, Integer> KINDS = new LinkedHashMap<>();

    static {
        KINDS.put("lactations", 2);
        KINDS.put("sidedishes", 3);
        KINDS.put("sleeps", 4);
        KINDS.put("stools", 5);
        KINDS.put("growths", 6);
        KINDS.put("cries", 7);
        KINDS.put("temperatures", 8);
        KINDS.put("medicines", 9);
    }

    static final int TYPE_FEED = 1;
    static final int TYPE_SLEEP = 4;
    static final int DAY = 86400;
    static final int PAGE_SIZE = 10;
    /** feeder records of one device and kind that start within this gap after the previous one form one group */
    static final int GROUP_GAP_SEC = 30 * 60;
    /** longest statistics range answered, in days */
    static final int MAX_DAYS = 400;

    private static final Comparator<Store.Row> NEWEST_FIRST = (a, b) ->
            a.startEpoch != b.startEpoch ? Integer.compare(b.startEpoch, a.startEpoch) : Integer.compare(b.id, a.id);

    private final Store store;

    Records(Store store) {
        this.store = store;
    }

    static int intOf(JsonObject j, String key, int def) {
        JsonElement e = j == null ? null : j.get(key);
        if (e == null || e.isJsonNull()) {
            return def;
        }
        try {
            return (int) Math.round(e.getAsDouble());
        } catch (RuntimeException ex) {
            throw new StubServer.ApiError(102, "bad " + key);
        }
    }

    private static Float floatOf(JsonObject j, String key, Float def) {
        JsonElement e = j.get(key);
        if (e == null || e.isJsonNull()) {
            return def;
        }
        try {
            return e.getAsFloat();
        } catch (RuntimeException ex) {
            throw new StubServer.ApiError(102, "bad " + key);
        }
    }

    private static String strOf(JsonObject j, String key, String def) {
        return j.has(key) ? StubServer.str(j, key) : def;
    }

    static Store.SystemInfo systemInfo(FeederProtocol.SystemInfo info) {
        Store.SystemInfo s = new Store.SystemInfo();
        s.battery = info.battery;
        // DevsBean keeps each version as one int; DeviceInfoActivity shows "hardwareVer.softwareVer"
        s.hardwareVer = info.hardwareVersion;
        s.softwareVer = info.softwareVersion;
        return s;
    }

    // ------------------------------------------------------------------ add / modify / delete

    /** Sets the fields the body carries, then checks and derives what the kind needs. */
    private static void fill(Store.Row r, JsonObject b) {
        if (b == null) {
            throw new StubServer.ApiError(102, "missing body");
        }
        r.startEpoch = intOf(b, "startEpoch", r.startEpoch);
        r.endEpoch = intOf(b, "endEpoch", r.endEpoch);
        r.duration = intOf(b, "duration", r.duration);
        r.amount = intOf(b, "amount", r.amount);
        r.recordType = intOf(b, "recordType", r.recordType);
        r.comment = strOf(b, "comment", r.comment);
        r.nipple = strOf(b, "nipple", r.nipple);
        r.diet = strOf(b, "diet", r.diet);
        r.shape = strOf(b, "shape", r.shape);
        r.color = strOf(b, "color", r.color);
        r.name = strOf(b, "name", r.name);
        r.dosage = strOf(b, "dosage", r.dosage);
        r.height = floatOf(b, "height", r.height);
        r.weight = floatOf(b, "weight", r.weight);
        r.headCircumference = floatOf(b, "headCircumference", r.headCircumference);
        r.temperature = floatOf(b, "temperature", r.temperature);
        if (r.startEpoch <= 0) {
            throw new StubServer.ApiError(102, "missing startEpoch");
        }
        if (r.dataType == TYPE_SLEEP) {
            if (r.endEpoch < r.startEpoch) {
                throw new StubServer.ApiError(102, "endEpoch before startEpoch");
            }
            r.duration = r.endEpoch - r.startEpoch;
        } else {
            if (r.duration < 0) {
                throw new StubServer.ApiError(102, "negative duration");
            }
            r.endEpoch = r.startEpoch + r.duration;
        }
        if (r.dataType == TYPE_FEED && r.recordType != 1 && r.recordType != 2) {
            throw new StubServer.ApiError(102, "recordType must be 1 or 2");
        }
    }

    private static Map<String, Object> idData(Store.Row r) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", r.id);
        return data;
    }

    Object addKind(Store.Member m, int type, JsonObject b) {
        Store.Row r = new Store.Row();
        r.dataType = type;
        r.memberId = m.id;
        r.manual = true;
        fill(r, b);
        r.id = store.newRowId();
        store.rows.add(r);
        return idData(r);
    }

    private Store.Row own(int id, int type, String memberId, String deviceId) {
        Store.Row r = store.row(id, type);
        if (r == null || (memberId != null && !memberId.equals(r.memberId))
                || (deviceId != null && !deviceId.equals(r.deviceId))) {
            throw new StubServer.ApiError(602, "no such record");
        }
        return r;
    }

    void modifyKind(Store.Member m, int type, int id, JsonObject b) {
        fill(own(id, type, m.id, null), b);
    }

    void deleteKind(Store.Member m, int type, int id) {
        store.rows.remove(own(id, type, m.id, null));
    }

    Object addFeed(Store.Device d, JsonObject b) {
        Store.Row r = new Store.Row();
        r.dataType = TYPE_FEED;
        r.deviceId = d.id;
        r.memberId = d.memberId;
        r.manual = true;
        fill(r, b);
        r.id = store.newRowId();
        store.rows.add(r);
        return idData(r);
    }

    void modifyFeed(Store.Device d, int id, JsonObject b) {
        fill(own(id, TYPE_FEED, null, d.id), b);
    }

    void deleteFeed(Store.Device d, int id) {
        store.rows.remove(own(id, TYPE_FEED, null, d.id));
    }

    /** Decodes the feeder's packets into its feed rows and answers the confirmation to write back. */
    Object upload(Store.Device d, JsonObject b) {
        if (b == null) {
            throw new StubServer.ApiError(102, "missing body");
        }
        List<Integer> stored = new ArrayList<>();
        List<Store.Row> added = new ArrayList<>();
        JsonArray packets = b.has("records") && b.get("records").isJsonArray() ? b.getAsJsonArray("records") : new JsonArray();
        for (JsonElement e : packets) {
            FeederProtocol.Packet p;
            try {
                String data = StubServer.str(e.getAsJsonObject(), "deviceData");
                p = FeederProtocol.decodePacket(Base64.getDecoder().decode(data == null ? "" : data));
            } catch (RuntimeException ex) {
                continue; // not understood: not confirmed, the feeder keeps it
            }
            for (FeederProtocol.Record rec : p.records) {
                if (!hasFeederRow(d, rec)) {
                    Store.Row r = new Store.Row();
                    r.id = store.newRowId();
                    r.dataType = TYPE_FEED;
                    r.recordType = rec.recordType;
                    r.deviceId = d.id;
                    r.memberId = d.memberId;
                    r.startEpoch = (int) rec.startEpoch;
                    r.duration = rec.durationSec;
                    r.endEpoch = r.startEpoch + r.duration;
                    r.amount = rec.amountMl;
                    r.manual = false;
                    store.rows.add(r);
                    added.add(r);
                }
            }
            if (!stored.contains(p.sequence)) {
                stored.add(p.sequence);
            }
        }
        String systemData = StubServer.str(b, "systemData");
        if (systemData != null && !systemData.isEmpty()) {
            try {
                d.systemInfo = systemInfo(FeederProtocol.decodeSystemInfo(Base64.getDecoder().decode(systemData)));
            } catch (IllegalArgumentException ex) {
                throw new StubServer.ApiError(102, "bad systemData");
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("deviceData", Base64.getEncoder().encodeToString(FeederProtocol.encodeConfirmation(stored)));
        data.put("battery", d.systemInfo == null ? 0 : d.systemInfo.battery);
        data.put("records", added);
        return data;
    }

    /** A packet read twice (its confirmation got lost) must not give a second row. */
    private boolean hasFeederRow(Store.Device d, FeederProtocol.Record rec) {
        for (Store.Row r : store.rows) {
            if (r.dataType == TYPE_FEED && !r.manual && d.id.equals(r.deviceId)
                    && r.startEpoch == (int) rec.startEpoch && r.recordType == rec.recordType) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ queries

    private List<Store.Row> select(Store.Member m, long start, long end, Set<Integer> types) {
        List<Store.Row> out = new ArrayList<>();
        for (Store.Row r : store.rows) {
            if (m.id.equals(r.memberId) && types.contains(r.dataType) && r.startEpoch >= start && r.startEpoch <= end) {
                out.add(r);
            }
        }
        return out;
    }

    private static Set<Integer> allTypes() {
        Set<Integer> s = new HashSet<>();
        for (int i = 1; i <= 9; i++) {
            s.add(i);
        }
        return s;
    }

    /**
     * Feeder feeds of one device and kind (milk / water) that follow each other within
     * GROUP_GAP_SEC become one row whose items are those feeds; the row carries the sums.
     * Manual feeds and other kinds stay single rows.
     */
    private static List<Store.Row> group(List<Store.Row> rows) {
        List<Store.Row> out = new ArrayList<>();
        List<Store.Row> auto = new ArrayList<>();
        for (Store.Row r : rows) {
            if (r.dataType == TYPE_FEED && !r.manual) {
                auto.add(r);
            } else {
                out.add(r);
            }
        }
        auto.sort(NEWEST_FIRST.reversed());
        List<Store.Row> cur = new ArrayList<>();
        int curEnd = 0;
        for (Store.Row r : auto) {
            if (!cur.isEmpty()) {
                Store.Row last = cur.get(cur.size() - 1);
                if (!Objects.equals(last.deviceId, r.deviceId) || last.recordType != r.recordType
                        || r.startEpoch > curEnd + GROUP_GAP_SEC) {
                    out.add(groupRow(cur));
                    cur = new ArrayList<>();
                }
            }
            curEnd = cur.isEmpty() ? r.endEpoch : Math.max(curEnd, r.endEpoch);
            cur.add(r);
        }
        if (!cur.isEmpty()) {
            out.add(groupRow(cur));
        }
        out.sort(NEWEST_FIRST);
        return out;
    }

    private static Store.Row groupRow(List<Store.Row> items) {
        if (items.size() == 1) {
            return items.get(0);
        }
        Store.Row first = items.get(0);
        Store.Row g = new Store.Row();
        g.id = first.id;
        g.dataType = TYPE_FEED;
        g.recordType = first.recordType;
        g.deviceId = first.deviceId;
        g.startEpoch = first.startEpoch;
        g.manual = false;
        for (Store.Row r : items) {
            g.endEpoch = Math.max(g.endEpoch, r.endEpoch);
            g.duration += r.duration;
            g.amount += r.amount;
        }
        g.count = items.size();
        g.items = new ArrayList<>(items);
        g.items.sort(NEWEST_FIRST);
        return g;
    }

    private static Map<String, Object> rowsData(List<Store.Row> rows) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("rows", rows);
        return data;
    }

    /** One day's bottle feeds of the baby, grouped. */
    Object feedDay(Store.Member m, long start, long end) {
        Set<Integer> feeds = new HashSet<>();
        feeds.add(TYPE_FEED);
        return rowsData(group(select(m, start, end, feeds)));
    }

    /** Records of the kinds asked (CSV) in the range: page from 1, newest first; page -1: all, oldest first, feeds grouped. */
    Object details(Store.Member m, long start, long end, String typesCsv, int page, int pageSize) {
        Set<Integer> types = new HashSet<>();
        if (typesCsv != null) {
            for (String t : typesCsv.split(",")) {
                try {
                    types.add(Integer.parseInt(t.trim()));
                } catch (NumberFormatException e) {
                    throw new StubServer.ApiError(102, "bad types");
                }
            }
        }
        List<Store.Row> list = select(m, start, end, types.isEmpty() ? allTypes() : types);
        if (page <= 0) {
            // everything, oldest first (the growth chart and list start at birth); feeds grouped
            List<Store.Row> all = group(list);
            all.sort(NEWEST_FIRST.reversed());
            return rowsData(all);
        }
        list.sort(NEWEST_FIRST);
        int size = pageSize > 0 ? pageSize : PAGE_SIZE;
        int from = Math.min(list.size(), (page - 1) * size);
        return rowsData(new ArrayList<>(list.subList(from, Math.min(list.size(), from + size))));
    }

    /** Today's summary: label -> value, feed, stool and sleep first. */
    Object summary(Store.Member m, long start, long end) {
        int[] count = new int[10];
        int feedMl = 0;
        int sleepSec = 0;
        for (Store.Row r : select(m, start, end, allTypes())) {
            count[r.dataType]++;
            if (r.dataType == TYPE_FEED) {
                feedMl += r.amount;
            } else if (r.dataType == TYPE_SLEEP) {
                sleepSec += r.duration;
            }
        }
        Map<String, String> items = new LinkedHashMap<>();
        items.put("Feed", count[TYPE_FEED] + " times, " + feedMl + " mL");
        items.put("Stool", count[5] + " times");
        items.put("Sleep", (sleepSec / 3600) + " h " + (sleepSec % 3600 / 60) + " min");
        items.put("Lactation", count[2] + " times");
        items.put("Side dish", count[3] + " times");
        items.put("Crying", count[7] + " times");
        items.put("Temperature", count[8] + " times");
        items.put("Medicine", count[9] + " times");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("items", items);
        return data;
    }

    private static int days(long start, long end) {
        long n = (end - start + DAY) / DAY;
        return (int) Math.max(1, Math.min(MAX_DAYS, n));
    }

    private static boolean isToday(long dayStart) {
        long now = StubServer.now();
        return now >= dayStart && now < dayStart + DAY;
    }

    private static Store.Row dayRow(int type, long dayStart) {
        Store.Row r = new Store.Row();
        r.dataType = type;
        r.startEpoch = (int) dayStart;
        r.endEpoch = (int) dayStart + DAY - 1;
        r.todayStatistics = isToday(dayStart);
        return r;
    }

    /** Per day from start: milk and water amount and count (rows 0 and 1). */
    Object feedStatistics(Store.Member m, long start, long end) {
        Set<Integer> feeds = new HashSet<>();
        feeds.add(TYPE_FEED);
        List<Store.Row> all = select(m, start, end, feeds);
        int n = days(start, end);
        List<Object> stats = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            long dayStart = start + (long) i * DAY;
            Store.Row milk = dayRow(TYPE_FEED, dayStart);
            milk.recordType = 1;
            Store.Row water = dayRow(TYPE_FEED, dayStart);
            water.recordType = 2;
            for (Store.Row r : all) {
                if (r.startEpoch >= dayStart && r.startEpoch < dayStart + DAY) {
                    Store.Row target = r.recordType == 1 ? milk : water;
                    target.amount += r.amount;
                    target.count++;
                    target.duration += r.duration;
                }
            }
            Map<String, Object> day = new LinkedHashMap<>();
            day.put("startEpoch", (int) dayStart);
            List<Store.Row> rows = new ArrayList<>();
            rows.add(milk);
            rows.add(water);
            day.put("rows", rows);
            stats.add(day);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("cycle", String.valueOf(n));
        data.put("total", all.size());
        data.put("statistics", stats);
        return data;
    }

    /** Per day from start: count and total duration of one kind. */
    Object normalStatistics(Store.Member m, int type, long start, long end) {
        Set<Integer> types = new HashSet<>();
        types.add(type);
        List<Store.Row> all = select(m, start, end, types);
        int n = days(start, end);
        List<Store.Row> stats = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            long dayStart = start + (long) i * DAY;
            Store.Row day = dayRow(type, dayStart);
            for (Store.Row r : all) {
                if (r.startEpoch >= dayStart && r.startEpoch < dayStart + DAY) {
                    day.count++;
                    day.duration += r.duration;
                }
            }
            stats.add(day);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("cycle", String.valueOf(n));
        data.put("total", all.size());
        data.put("statistics", stats);
        return data;
    }
}
