// Part of the stand-in for the app's backend (and shared with the BLE feeder stand-in): the one
// place that defines the byte layout of the feeder's record packets (D611), system info (D601)
// and the server's confirmation (D612). Pure Java.
// All integers are little-endian.
package server;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public final class FeederProtocol {

    /** byte 0 bit 0 of a record packet: more packets follow. */
    public static final int FLAG_MORE = 0x01;
    /** flags, sequence number, record count. */
    public static final int PACKET_HEADER_SIZE = 3;
    /** uint32 startEpoch, uint16 durationSec, uint16 amountMl, uint8 recordType. */
    public static final int RECORD_SIZE = 9;
    public static final int MAX_RECORDS_PER_PACKET = 2;
    /** battery (raw reading), uint16 hardware version, uint16 software version, 6 MAC bytes. */
    public static final int SYSTEM_INFO_SIZE = 11;

    private FeederProtocol() {
    }

    /** One stored feed: recordType 1 milk, 2 water. */
    public static final class Record {
        public final long startEpoch;
        public final int durationSec;
        public final int amountMl;
        public final int recordType;

        public Record(long startEpoch, int durationSec, int amountMl, int recordType) {
            this.startEpoch = startEpoch;
            this.durationSec = durationSec;
            this.amountMl = amountMl;
            this.recordType = recordType;
        }
    }

    /** A decoded D611 packet. */
    public static final class Packet {
        public final boolean more;
        public final int sequence;
        public final List<Record> records;

        public Packet(boolean more, int sequence, List<Record> records) {
            this.more = more;
            this.sequence = sequence;
            this.records = records;
        }
    }

    /** A decoded D601 system info. */
    public static final class SystemInfo {
        /** Raw battery reading; the app shows it as volts * 50 (DeviceInfoActivity: battery * 0.02). */
        public final int battery;
        /** One number each; the app shows them as "hardwareVersion.softwareVersion". */
        public final int hardwareVersion;
        public final int softwareVersion;
        public final byte[] mac;

        public SystemInfo(int battery, int hardwareVersion, int softwareVersion, byte[] mac) {
            this.battery = battery;
            this.hardwareVersion = hardwareVersion;
            this.softwareVersion = softwareVersion;
            this.mac = mac;
        }

        /** "AA:BB:CC:DD:EE:FF", most significant byte first. */
        public String macString() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mac.length; i++) {
                if (i > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02X", mac[i] & 0xFF));
            }
            return sb.toString();
        }
    }

    /** Builds one D611 packet; at most MAX_RECORDS_PER_PACKET records. */
    public static byte[] encodePacket(boolean more, int sequence, List<Record> records) {
        if (records.size() > MAX_RECORDS_PER_PACKET) {
            throw new IllegalArgumentException("at most " + MAX_RECORDS_PER_PACKET + " records per packet");
        }
        ByteBuffer buf = ByteBuffer.allocate(PACKET_HEADER_SIZE + RECORD_SIZE * records.size())
                .order(ByteOrder.LITTLE_ENDIAN);
        buf.put((byte) (more ? FLAG_MORE : 0));
        buf.put((byte) sequence);
        buf.put((byte) records.size());
        for (Record r : records) {
            buf.putInt((int) r.startEpoch);
            buf.putShort((short) r.durationSec);
            buf.putShort((short) r.amountMl);
            buf.put((byte) r.recordType);
        }
        return buf.array();
    }

    /** Reads a D611 packet; throws IllegalArgumentException when it is shorter than it claims. */
    public static Packet decodePacket(byte[] data) {
        if (data == null || data.length < PACKET_HEADER_SIZE) {
            throw new IllegalArgumentException("record packet too short");
        }
        ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        boolean more = (buf.get() & FLAG_MORE) != 0;
        int sequence = buf.get() & 0xFF;
        int count = buf.get() & 0xFF;
        if (count > MAX_RECORDS_PER_PACKET || data.length < PACKET_HEADER_SIZE + count * RECORD_SIZE) {
            throw new IllegalArgumentException("bad record count " + count);
        }
        List<Record> records = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            long start = buf.getInt() & 0xFFFFFFFFL;
            int duration = buf.getShort() & 0xFFFF;
            int amount = buf.getShort() & 0xFFFF;
            int type = buf.get() & 0xFF;
            records.add(new Record(start, duration, amount, type));
        }
        return new Packet(more, sequence, records);
    }

    /** Builds the 11-byte D601 value. */
    public static byte[] encodeSystemInfo(SystemInfo info) {
        ByteBuffer buf = ByteBuffer.allocate(SYSTEM_INFO_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        buf.put((byte) info.battery);
        buf.putShort((short) info.hardwareVersion);
        buf.putShort((short) info.softwareVersion);
        buf.put(info.mac, 0, 6);
        return buf.array();
    }

    public static SystemInfo decodeSystemInfo(byte[] data) {
        if (data == null || data.length < SYSTEM_INFO_SIZE) {
            throw new IllegalArgumentException("system info too short");
        }
        byte[] mac = new byte[6];
        System.arraycopy(data, 5, mac, 0, 6);
        ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        return new SystemInfo(data[0] & 0xFF, buf.getShort(1) & 0xFFFF, buf.getShort(3) & 0xFFFF, mac);
    }

    /** D612: count k, then the k sequence numbers the server stored. */
    public static byte[] encodeConfirmation(List<Integer> sequences) {
        byte[] out = new byte[1 + sequences.size()];
        out[0] = (byte) sequences.size();
        for (int i = 0; i < sequences.size(); i++) {
            out[1 + i] = (byte) sequences.get(i).intValue();
        }
        return out;
    }

    public static List<Integer> decodeConfirmation(byte[] data) {
        List<Integer> out = new ArrayList<>();
        if (data == null || data.length == 0) {
            return out;
        }
        int k = data[0] & 0xFF;
        for (int i = 0; i < k && 1 + i < data.length; i++) {
            out.add(data[1 + i] & 0xFF);
        }
        return out;
    }
}
