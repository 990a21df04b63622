// Part of the stand-in for the app's backend: the in-memory state (accounts, babies, devices,
// records, SMS codes, share codes). Field names of the classes that go out in answers are the
// app's bean field names (gson maps them by name); transient fields stay on the server.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Store {

    static class Account {
        String id;
        String phoneNum;
        String password;
        String nickName;
        String avatar;
        /** current session; null when logged out */
        String token;
        /** devId header of the phone that holds the current session */
        String devId;
        int loginTs;
    }

    static class ExtraInfos {
        String gender;
        String gestationalDays;
        String birth;
        String weightOnBirth;
        String heightOnBirth;
        String headCircumferenceOnBirth;
    }

    static class Timerange {
        int start = 0;
        int end = 86399;
    }

    static class Reminder {
        int interval = 0;
        Timerange timerange = new Timerange();
        boolean onOff = false;
    }

    static class Member {
        String id;
        String name;
        String ownerId;
        String avatar;
        ExtraInfos extraInfos = new ExtraInfos();
        List<String> sharedAccountIds = new ArrayList<>();
        Reminder reminder = new Reminder();
    }

    static class SystemInfo {
        int battery;
        int hardwareVer;
        int softwareVer;
    }

    static class Device {
        String id;
        String name;
        String sn;
        String memberId;
        String secret;
        SystemInfo systemInfo;
    }

    /** One record of any of the nine kinds; the field names are RecordRowBean's. */
    static class Row {
        int id;
        int dataType;
        int recordType;
        String deviceId;
        int startEpoch;
        int endEpoch;
        int duration;
        int amount;
        int count;
        String comment;
        String nipple;
        String diet;
        String shape;
        String color;
        String name;
        String dosage;
        Float height;
        Float weight;
        Float headCircumference;
        Float temperature;
        boolean manual;
        List<Row> items;
        boolean todayStatistics;
        transient String memberId;
    }

    static class SmsCode {
        String code;
        long sentAt;
    }

    static class Share {
        String memberId;
        long createdAt;
    }

    static class StoredFile {
        String contentType;
        byte[] bytes;
    }

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Member> members = new LinkedHashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final List<Row> rows = new ArrayList<>();
    /** key: purpose + ":" + phone */
    final Map<String, SmsCode> smsCodes = new LinkedHashMap<>();
    /** key: QR text */
    final Map<String, Share> shares = new LinkedHashMap<>();
    final Map<String, StoredFile> files = new LinkedHashMap<>();

    /** One counter for accounts, babies and devices, so an avatar upload id names one of them. */
    private long nextId = 1000;
    private int nextRowId = 1;

    String newId() {
        return String.valueOf(nextId++);
    }

    int newRowId() {
        return nextRowId++;
    }

    Account accountByPhone(String phone) {
        for (Account a : accounts.values()) {
            if (a.phoneNum.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    Account accountByToken(String token) {
        for (Account a : accounts.values()) {
            if (token.equals(a.token)) {
                return a;
            }
        }
        return null;
    }

    boolean canSee(Account who, Member m) {
        return m != null && (m.ownerId.equals(who.id) || m.sharedAccountIds.contains(who.id));
    }

    Row row(int id, int dataType) {
        for (Row r : rows) {
            if (r.id == id && r.dataType == dataType) {
                return r;
            }
        }
        return null;
    }
}
