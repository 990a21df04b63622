/*
 * Keeps one Link per address, touched on the main thread. Each link is opened by connect and
 * carried either over a BluetoothGatt or over a registered GattPeer, and read and write results
 * come back through callbacks posted to the main thread. Only these calls are imitated: EasyBLE's
 * scanning, notifications and indications have no counterpart in this stub.
 */
package com.ficat.easyble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ficat.easyble.gatt.callback.BleConnectCallback;
import com.ficat.easyble.gatt.callback.BleReadCallback;
import com.ficat.easyble.gatt.callback.BleWriteCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for EasyBLE's BleManager (com.ficat.easyble), written from the app's calls: connect by
 * address, read and write a characteristic named by service and characteristic UUID strings,
 * disconnect, destroy. The work goes over android.bluetooth (BluetoothDevice.connectGatt with a
 * BluetoothGattCallback, services discovered before onConnected). Every callback reaches the app
 * on the main thread.
 *
 * A device may stand in through a GattPeer registered for its address (the feeder stand-in in
 * package feeder does so): then connect, read, write and disconnect for that address go to the
 * peer instead of a BluetoothGatt, with the same callbacks, still only while Bluetooth is on.
 */
public class BleManager {

    private static final int FAIL_NOT_CONNECTED = 2;
    private static final int FAIL_NO_CHARACTERISTIC = 3;
    private static final int FAIL_OPERATION = 4;
    private static final int FAIL_LINK_LOST = 5;

    private static final int CONNECT_ERROR_TIMEOUT = 1;
    private static final int CONNECT_ERROR_GATT = 2;
    private static final int CONNECT_ERROR_SERVICES = 3;

    private static BleManager instance;
    private static final HashMap<String, GattPeer> peers = new HashMap<>();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Options options = new Options();
    /**
     * Open links by address. Touched only on the main thread.
     */
    private final HashMap<String, Link> links = new HashMap<>();

    private BleManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized BleManager getInstance(Context context) {
        if (instance == null) {
            instance = new BleManager(context);
        }
        return instance;
    }

    /**
     * The phone has a Bluetooth adapter and the Bluetooth LE feature.
     */
    public static boolean supportBle(Context context) {
        return BluetoothAdapter.getDefaultAdapter() != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isBluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public BleManager option(Options options) {
        this.options = options == null ? new Options() : options;
        Logger.loggable = this.options.loggable;
        return this;
    }

    /**
     * A device that answers for the given address instead of the radio; null removes it.
     */
    public static synchronized void setGattPeer(String address, GattPeer peer) {
        if (peer == null) {
            peers.remove(address);
        } else {
            peers.put(address, peer);
        }
    }

    static synchronized GattPeer getGattPeer(String address) {
        return peers.get(address);
    }

    // ---------------------------------------------------------------- connect / disconnect

    public void connect(String address, BleConnectCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            Logger.i("connect: no adapter or bad address " + address);
            return;
        }
        BluetoothDevice bluetoothDevice = adapter.getRemoteDevice(address);
        BleDevice device = new BleDevice(bluetoothDevice);
        if (!adapter.isEnabled()) {
            callback.onStart(false, "Bluetooth is off", device);
            return;
        }
        if (links.containsKey(address)) {
            callback.onStart(false, "already connecting or connected", device);
            return;
        }
        Link link = new Link(address, device, callback);
        links.put(address, link);

        GattPeer peer = getGattPeer(address);
        if (peer != null) {
            link.peer = peer;
            callback.onStart(true, "connecting", device);
            armTimeout(link);
            mainHandler.post(() -> {
                if (links.get(address) == link && peer.onConnect()) {
                    linkUp(link);
                }
            });
            return;
        }

        BluetoothGatt gatt;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gatt = bluetoothDevice.connectGatt(context, false, new LinkGattCallback(link), BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = bluetoothDevice.connectGatt(context, false, new LinkGattCallback(link));
        }
        if (gatt == null) {
            links.remove(address);
            callback.onStart(false, "connectGatt failed", device);
            return;
        }
        link.gatt = gatt;
        callback.onStart(true, "connecting", device);
        armTimeout(link);
    }

    private void armTimeout(Link link) {
        link.timeout = () -> {
            if (links.get(link.address) != link || link.connected) {
                return;
            }
            Logger.i("connect timeout " + link.address);
            closeLink(link);
            link.connectCallback.onConnectError(link.device, CONNECT_ERROR_TIMEOUT, 0);
        };
        mainHandler.postDelayed(link.timeout, options.connectTimeout);
    }

    private void linkUp(Link link) {
        link.connected = true;
        mainHandler.removeCallbacks(link.timeout);
        Logger.i("connected " + link.address);
        link.connectCallback.onConnected(link.device);
    }

    /**
     * Link gone: a connected link reports onDisconnected, one still connecting onConnectError.
     */
    private void linkDown(Link link, int status) {
        if (links.get(link.address) != link) {
            return;
        }
        boolean wasConnected = link.connected;
        closeLink(link);
        if (wasConnected) {
            Logger.i("disconnected " + link.address);
            link.connectCallback.onDisconnected(link.device);
        } else {
            Logger.i("connect error " + link.address + " status " + status);
            link.connectCallback.onConnectError(link.device, CONNECT_ERROR_GATT, status);
        }
    }

    /**
     * Drops the link from the table, closes its gatt and fails any operation still waiting.
     */
    private void closeLink(Link link) {
        links.remove(link.address);
        mainHandler.removeCallbacks(link.timeout);
        link.connected = false;
        if (link.gatt != null) {
            link.gatt.close();
        }
        if (link.peer != null) {
            link.peer.onDisconnect();
        }
        failPending(link, FAIL_LINK_LOST, "link lost");
    }

    private void failPending(Link link, int code, String info) {
        BleReadCallback read = link.pendingRead;
        BleWriteCallback write = link.pendingWrite;
        link.pendingRead = null;
        link.pendingWrite = null;
        if (read != null) {
            read.onFail(code, info, link.device);
        }
        if (write != null) {
            write.onFail(code, info, link.device);
        }
    }

    public void disconnect(String address) {
        Link link = links.get(address);
        if (link == null) {
            return;
        }
        if (link.peer != null) {
            mainHandler.post(() -> linkDown(link, 0));
        } else if (link.connected) {
            // The state callback closes the link and reports onDisconnected.
            link.gatt.disconnect();
        } else {
            // Still connecting: the attempt is dropped without a report.
            link.gatt.disconnect();
            links.remove(address);
            mainHandler.removeCallbacks(link.timeout);
            link.gatt.close();
        }
    }

    public BluetoothGatt getBluetoothGatt(String address) {
        Link link = links.get(address);
        return link == null ? null : link.gatt;
    }

    /**
     * Closes every link without callbacks.
     */
    public void destroy() {
        for (Link link : new ArrayList<>(links.values())) {
            links.remove(link.address);
            mainHandler.removeCallbacks(link.timeout);
            link.pendingRead = null;
            link.pendingWrite = null;
            if (link.gatt != null) {
                link.gatt.disconnect();
                link.gatt.close();
            }
            if (link.peer != null) {
                link.peer.onDisconnect();
            }
        }
    }

    // ---------------------------------------------------------------- read / write

    public void read(BleDevice device, String serviceUuid, String characteristicUuid, BleReadCallback callback) {
        Link link = connectedLink(device.address);
        if (link == null) {
            mainHandler.post(() -> callback.onFail(FAIL_NOT_CONNECTED, "not connected", device));
            return;
        }
        UUID service = UUID.fromString(serviceUuid);
        UUID characteristic = UUID.fromString(characteristicUuid);
        if (link.peer != null) {
            mainHandler.post(() -> {
                if (links.get(link.address) != link) {
                    callback.onFail(FAIL_LINK_LOST, "link lost", device);
                    return;
                }
                byte[] value = link.peer.onRead(service, characteristic);
                if (value == null) {
                    callback.onFail(FAIL_OPERATION, "read refused", device);
                } else {
                    callback.onRead(value, device);
                }
            });
            return;
        }
        BluetoothGattCharacteristic ch = findCharacteristic(link, service, characteristic);
        if (ch == null) {
            mainHandler.post(() -> callback.onFail(FAIL_NO_CHARACTERISTIC, "no such characteristic", device));
            return;
        }
        if (link.pendingRead != null || link.pendingWrite != null || !link.gatt.readCharacteristic(ch)) {
            mainHandler.post(() -> callback.onFail(FAIL_OPERATION, "read not started", device));
            return;
        }
        link.pendingRead = callback;
    }

    public void write(BleDevice device, String serviceUuid, String characteristicUuid, byte[] data, BleWriteCallback callback) {
        Link link = connectedLink(device.address);
        if (link == null) {
            mainHandler.post(() -> callback.onFail(FAIL_NOT_CONNECTED, "not connected", device));
            return;
        }
        UUID service = UUID.fromString(serviceUuid);
        UUID characteristic = UUID.fromString(characteristicUuid);
        if (link.peer != null) {
            mainHandler.post(() -> {
                if (links.get(link.address) != link) {
                    callback.onFail(FAIL_LINK_LOST, "link lost", device);
                    return;
                }
                if (link.peer.onWrite(service, characteristic, data)) {
                    callback.onWrite(data, device);
                } else {
                    callback.onFail(FAIL_OPERATION, "write refused", device);
                }
            });
            return;
        }
        BluetoothGattCharacteristic ch = findCharacteristic(link, service, characteristic);
        if (ch == null) {
            mainHandler.post(() -> callback.onFail(FAIL_NO_CHARACTERISTIC, "no such characteristic", device));
            return;
        }
        boolean started;
        if (link.pendingRead != null || link.pendingWrite != null) {
            started = false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            started = link.gatt.writeCharacteristic(ch, data, ch.getWriteType()) == BluetoothStatusCodes.SUCCESS;
        } else {
            ch.setValue(data);
            started = link.gatt.writeCharacteristic(ch);
        }
        if (!started) {
            mainHandler.post(() -> callback.onFail(FAIL_OPERATION, "write not started", device));
            return;
        }
        link.pendingWrite = callback;
        link.pendingWriteData = data;
    }

    private Link connectedLink(String address) {
        if (!isBluetoothOn()) {
            return null;
        }
        Link link = links.get(address);
        return link != null && link.connected ? link : null;
    }

    private BluetoothGattCharacteristic findCharacteristic(Link link, UUID service, UUID characteristic) {
        BluetoothGattService gattService = link.gatt.getService(service);
        return gattService == null ? null : gattService.getCharacteristic(characteristic);
    }

    // ---------------------------------------------------------------- types

    public static class Options {
        public boolean loggable = false;
        /**
         * Milliseconds a connect attempt may take before onConnectError.
         */
        public int connectTimeout = 10000;
    }

    /**
     * A device answering GATT for one address in place of the radio. Called on the main thread.
     */
    public interface GattPeer {

        /**
         * A central asks to connect; false leaves it unanswered (the attempt then times out).
         */
        boolean onConnect();

        void onDisconnect();

        /**
         * The characteristic's value, or null when it cannot be read.
         */
        byte[] onRead(UUID service, UUID characteristic);

        /**
         * True when the device takes the value.
         */
        boolean onWrite(UUID service, UUID characteristic, byte[] data);

        /**
         * The name the device advertises.
         */
        String getName();
    }

    private static class Link {
        final String address;
        final BleDevice device;
        final BleConnectCallback connectCallback;
        BluetoothGatt gatt;
        GattPeer peer;
        boolean connected;
        Runnable timeout;
        BleReadCallback pendingRead;
        BleWriteCallback pendingWrite;
        byte[] pendingWriteData;

        Link(String address, BleDevice device, BleConnectCallback connectCallback) {
            this.address = address;
            this.device = device;
            this.connectCallback = connectCallback;
        }
    }

    /**
     * Binder-thread callbacks of one link, each handed to the main thread.
     */
    private class LinkGattCallback extends BluetoothGattCallback {
        private final Link link;

        LinkGattCallback(Link link) {
            this.link = link;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            mainHandler.post(() -> {
                if (links.get(link.address) != link) {
                    return;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    if (!gatt.discoverServices()) {
                        gatt.disconnect();
                        closeLink(link);
                        link.connectCallback.onConnectError(link.device, CONNECT_ERROR_SERVICES, 0);
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                    linkDown(link, status);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mainHandler.post(() -> {
                if (links.get(link.address) != link || link.connected) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    linkUp(link);
                } else {
                    gatt.disconnect();
                    closeLink(link);
                    link.connectCallback.onConnectError(link.device, CONNECT_ERROR_SERVICES, status);
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            deliverRead(value, status);
        }

        /**
         * Before API 33 the value comes in the characteristic.
         */
        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            deliverRead(characteristic.getValue(), status);
        }

        private void deliverRead(byte[] value, int status) {
            byte[] copy = value == null ? null : value.clone();
            mainHandler.post(() -> {
                BleReadCallback callback = link.pendingRead;
                link.pendingRead = null;
                if (callback == null || links.get(link.address) != link) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS && copy != null) {
                    callback.onRead(copy, link.device);
                } else {
                    callback.onFail(FAIL_OPERATION, "read failed, status " + status, link.device);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mainHandler.post(() -> {
                BleWriteCallback callback = link.pendingWrite;
                byte[] data = link.pendingWriteData;
                link.pendingWrite = null;
                link.pendingWriteData = null;
                if (callback == null || links.get(link.address) != link) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    callback.onWrite(data, link.device);
                } else {
                    callback.onFail(FAIL_OPERATION, "write failed, status " + status, link.device);
                }
            });
        }
    }
}
