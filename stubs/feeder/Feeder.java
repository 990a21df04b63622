package feeder;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.ficat.easyble.BleManager;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import server.FeederProtocol;

/**
 * Plain stand-in for the feeding-bottle device (the BLE feeder). A device is not rebuilt here:
 * this class only plays, as seen from the phone, what the app reads of one feeder, so that the
 * app's scanning, binding and record harvesting run unchanged without the hardware.
 *
 * - Advertising: a legacy advertising record (flags, 16-bit service UUIDs 0xD610 and 0xD600,
 *   service data for 0xD600 whose last byte has bit 1 set in bind mode, the name). Results reach
 *   the app as Android O+ delivers them for a scan started with a PendingIntent:
 *   {@link #deliverScan} sends that PendingIntent with BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT
 *   and EXTRA_CALLBACK_TYPE, holding the switched-on feeders the scan's filters let through.
 *   Nothing is delivered while the phone's Bluetooth is off or the feeder is connected.
 * - GATT: the feeder registers as the easyble replacement's GattPeer for its address.
 *   D602 takes the 16-byte challenge {nonce, secret, nowSec, tzOffsetSec} and then reads
 *   {nonce, sign}; D601 reads the system info; D611 reads the stored feed packets one per read,
 *   byte 0 bit 0 set while more follow; D612 takes the server's confirmation and drops the
 *   packets it names. Byte layouts come from server.FeederProtocol.
 *
 * Everything runs on the main thread, as the app's Bluetooth callbacks do.
 */
public class Feeder implements BleManager.GattPeer {

    public static final int MILK = 1;
    public static final int WATER = 2;

    static final UUID MANAGE_SERVICE = uuid16(0xD600);
    static final UUID INFO_CHARACTERISTIC = uuid16(0xD601);
    static final UUID BIND_CHARACTERISTIC = uuid16(0xD602);
    static final UUID DATA_SERVICE = uuid16(0xD610);
    static final UUID RECORD_CHARACTERISTIC = uuid16(0xD611);
    static final UUID CONFIRM_CHARACTERISTIC = uuid16(0xD612);

    /** Advertising data status byte, bit 1: the feeder is in bind mode. */
    private static final int STATUS_BIND_MODE = 0x02;

    /** Legacy, connectable, scannable advertising event. */
    private static final int EVENT_TYPE_LEGACY_CONNECTABLE = 0x13;
    private static final int RSSI = -55;

    private static final List<Feeder> switchedOn = new ArrayList<>();

    private final String mac;
    private final String name;
    private boolean on;
    private boolean advertising;
    private boolean bindMode;
    private boolean wrongSign;
    private boolean connected;
    /** The phone's time zone offset in seconds, from the last bind challenge. */
    private int timeZoneOffset;

    /** Raw battery reading: DeviceInfoActivity reads it as battery * 0.02 volts (200 = 4.0 V). */
    private final int battery = 200;
    /** Shown by DeviceInfoActivity as "2.15". */
    private final int hardwareVersion = 2;
    private final int softwareVersion = 15;

    /** Feeds put on the device and not yet packed. */
    private final List<FeederProtocol.Record> unpacked = new ArrayList<>();
    /** Packed feeds waiting for the server's confirmation. */
    private final List<StoredPacket> packets = new ArrayList<>();
    private int nextSequence;
    private int readCursor;

    private boolean challenged;
    private int nonce;
    private int secret;

    /**
     * @param mac  the feeder's address, upper case ("C0:FF:EE:00:12:34")
     * @param name the advertised name, at most 15 bytes so the record stays a legacy one
     */
    public Feeder(String mac, String name) {
        this.mac = mac;
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    @Override
    public String getName() {
        return name;
    }

    // ---------------------------------------------------------------- switches

    /**
     * Powers the feeder: it answers GATT for its address and advertises.
     */
    public void switchOn() {
        BleManager.setGattPeer(mac, this);
        if (!switchedOn.contains(this)) {
            switchedOn.add(this);
        }
        on = true;
        advertising = true;
    }

    /**
     * Powers the feeder off: no advertising, no GATT answers (a link still open is left to time
     * out on the phone's side, as with a device that goes away).
     */
    public void switchOff() {
        BleManager.setGattPeer(mac, null);
        switchedOn.remove(this);
        on = false;
        advertising = false;
        connected = false;
    }

    /**
     * Switches off every feeder switched on in this process (for a test's teardown).
     */
    public static void switchOffAll() {
        for (Feeder feeder : new ArrayList<>(switchedOn)) {
            feeder.switchOff();
        }
    }

    public void startAdvertising() {
        advertising = true;
    }

    /**
     * Stops advertising: the feeder no longer shows in scans and takes no new connection.
     */
    public void stopAdvertising() {
        advertising = false;
    }

    public int getTimeZoneOffset() {
        return timeZoneOffset;
    }

    public void setBindMode(boolean bindMode) {
        this.bindMode = bindMode;
    }

    /**
     * When on, the D602 answer carries a sign that does not match the challenge.
     */
    public void setWrongSign(boolean wrongSign) {
        this.wrongSign = wrongSign;
    }

    /**
     * Stores one feed on the device.
     *
     * @param startEpochSec start, epoch seconds
     * @param recordType    {@link #MILK} or {@link #WATER}
     * @param amountMl      millilitres
     * @param durationSec   seconds
     */
    public void putFeed(long startEpochSec, int recordType, int amountMl, int durationSec) {
        unpacked.add(new FeederProtocol.Record(startEpochSec, durationSec, amountMl, recordType));
    }

    /**
     * Feeds still on the device (not confirmed by the server).
     */
    public int getStoredFeedCount() {
        int count = unpacked.size();
        for (StoredPacket packet : packets) {
            count += packet.records.size();
        }
        return count;
    }

    public boolean isConnected() {
        return connected;
    }

    // ---------------------------------------------------------------- advertising

    /**
     * Sends the scan's PendingIntent the results of the switched-on, advertising feeders that pass
     * one of the filters (all of them when there are no filters), as Android does for a scan
     * started with BluetoothLeScanner.startScan(filters, settings, pendingIntent). Returns the
     * number of results sent.
     */
    public static int deliverScan(Context context, PendingIntent scanIntent, List<ScanFilter> filters) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || scanIntent == null) {
            return 0;
        }
        ArrayList<ScanResult> results = new ArrayList<>();
        for (Feeder feeder : switchedOn) {
            if (!feeder.advertising || feeder.connected) {
                continue;
            }
            ScanResult result = feeder.scanResult();
            if (passes(filters, result)) {
                results.add(result);
            }
        }
        if (results.isEmpty()) {
            return 0;
        }
        Intent fillIn = new Intent();
        fillIn.putExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
        fillIn.putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, results);
        try {
            scanIntent.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            return 0;
        }
        return results.size();
    }

    private static boolean passes(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }

    /**
     * What a phone's scan reports for this feeder now.
     */
    public ScanResult scanResult() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        return new ScanResult(device, EVENT_TYPE_LEGACY_CONNECTABLE, BluetoothDevice.PHY_LE_1M,
                ScanResult.PHY_UNUSED, ScanResult.SID_NOT_PRESENT, ScanResult.TX_POWER_NOT_PRESENT,
                RSSI, ScanResult.PERIODIC_INTERVAL_NOT_PRESENT, parseScanRecord(advertisingData()),
                SystemClock.elapsedRealtimeNanos());
    }

    /**
     * The raw advertising record: AD structures of {length, type, data}.
     */
    public byte[] advertisingData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Flags: LE general discoverable, BR/EDR not supported.
        addStructure(out, 0x01, new byte[]{0x06});
        // Complete list of 16-bit service UUIDs, little-endian.
        addStructure(out, 0x03, new byte[]{0x10, (byte) 0xD6, 0x00, (byte) 0xD6});
        // Service data, 16-bit UUID 0xD600, then the status byte.
        byte status = (byte) (bindMode ? STATUS_BIND_MODE : 0);
        addStructure(out, 0x16, new byte[]{0x00, (byte) 0xD6, status});
        // Complete local name.
        addStructure(out, 0x09, name.getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    private static void addStructure(ByteArrayOutputStream out, int type, byte[] data) {
        out.write(data.length + 1);
        out.write(type);
        out.write(data, 0, data.length);
    }

    /**
     * ScanRecord has no public constructor; the framework builds it with its hidden
     * parseFromBytes, reached here by reflection.
     */
    private static ScanRecord parseScanRecord(byte[] bytes) {
        try {
            return (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class).invoke(null, (Object) bytes);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build a ScanRecord", e);
        }
    }

    // ---------------------------------------------------------------- GATT

    @Override
    public boolean onConnect() {
        if (!on || !advertising) {
            return false;
        }
        connected = true;
        challenged = false;
        packFeeds();
        readCursor = 0;
        return true;
    }

    @Override
    public void onDisconnect() {
        connected = false;
    }

    @Override
    public byte[] onRead(UUID service, UUID characteristic) {
        if (!on) {
            return null;
        }
        if (MANAGE_SERVICE.equals(service) && BIND_CHARACTERISTIC.equals(characteristic)) {
            return bindAnswer();
        }
        if (MANAGE_SERVICE.equals(service) && INFO_CHARACTERISTIC.equals(characteristic)) {
            return FeederProtocol.encodeSystemInfo(new FeederProtocol.SystemInfo(battery,
                    hardwareVersion, softwareVersion, macBytes()));
        }
        if (DATA_SERVICE.equals(service) && RECORD_CHARACTERISTIC.equals(characteristic)) {
            return nextPacket();
        }
        return null;
    }

    @Override
    public boolean onWrite(UUID service, UUID characteristic, byte[] data) {
        if (!on) {
            return false;
        }
        if (MANAGE_SERVICE.equals(service) && BIND_CHARACTERISTIC.equals(characteristic)) {
            if (data == null || data.length != 16) {
                return false;
            }
            ByteBuffer challenge = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            nonce = challenge.getInt(0);
            secret = challenge.getInt(4);
            // Bytes 8..15 (the phone's clock and time zone offset) set the device clock; this
            // stand-in keeps only the offset.
            timeZoneOffset = challenge.getInt(12);
            challenged = true;
            return true;
        }
        if (DATA_SERVICE.equals(service) && CONFIRM_CHARACTERISTIC.equals(characteristic)) {
            List<Integer> confirmed = FeederProtocol.decodeConfirmation(data);
            for (int i = packets.size() - 1; i >= 0; i--) {
                if (confirmed.contains(packets.get(i).sequence)) {
                    packets.remove(i);
                }
            }
            readCursor = 0;
            return true;
        }
        return false;
    }

    /**
     * {int nonce, short sign}, little-endian; nothing before a challenge was written.
     */
    private byte[] bindAnswer() {
        if (!challenged) {
            return null;
        }
        short answer = sign(nonce, secret);
        if (wrongSign) {
            answer = (short) ~answer;
        }
        return ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(nonce).putShort(answer).array();
    }

    /**
     * The bind sign DeviceAddActivity checks: the two 16-bit halves of the nonce and of the secret
     * XORed together, then inverted.
     */
    static short sign(int nonce, int secret) {
        int folded = (nonce ^ (nonce >>> 16) ^ secret ^ (secret >>> 16)) & 0xFFFF;
        return (short) (~folded & 0xFFFF);
    }

    /**
     * Packs the loose feeds into packets of at most two records, each with the next sequence
     * number.
     */
    private void packFeeds() {
        while (!unpacked.isEmpty()) {
            int n = Math.min(FeederProtocol.MAX_RECORDS_PER_PACKET, unpacked.size());
            List<FeederProtocol.Record> records = new ArrayList<>(unpacked.subList(0, n));
            unpacked.subList(0, n).clear();
            packets.add(new StoredPacket(nextSequence, records));
            nextSequence = (nextSequence + 1) & 0xFF;
        }
    }

    /**
     * One packet per read, in order; the last one has the "more" bit clear. With nothing stored,
     * one empty packet.
     */
    private byte[] nextPacket() {
        if (packets.isEmpty()) {
            return FeederProtocol.encodePacket(false, nextSequence, new ArrayList<FeederProtocol.Record>());
        }
        if (readCursor >= packets.size()) {
            readCursor = 0;
        }
        StoredPacket packet = packets.get(readCursor);
        readCursor++;
        boolean more = readCursor < packets.size();
        return FeederProtocol.encodePacket(more, packet.sequence, packet.records);
    }

    private byte[] macBytes() {
        String[] parts = mac.split(":");
        byte[] bytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }

    private static UUID uuid16(int value) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", value));
    }

    private static class StoredPacket {
        final int sequence;
        final List<FeederProtocol.Record> records;

        StoredPacket(int sequence, List<FeederProtocol.Record> records) {
            this.sequence = sequence;
            this.records = records;
        }
    }
}
