/*
 * Tracks Bluetooth LE devices seen by scanning, keeps a connection state per MAC, and drives
 * connects and disconnects through the easyble BleManager, reporting changes on EventBus. Scan
 * results enter through foundDevice, which records the device, lists it when its scan record
 * allows binding and restarts a lost timer. startConnect and disconnect queue delayed requests,
 * and the connect callback then moves the state to connecting, connected or disconnected. Three
 * Handlers share the status map: one sends queued requests, one drops devices that stay
 * disconnected and unseen, and one ends connection attempts that hang.
 */
package com.torvolin.smartfeeder.common.ble;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.Utils;
import com.ficat.easyble.BleDevice;
import com.ficat.easyble.BleManager;
import com.ficat.easyble.gatt.callback.BleConnectCallback;
import com.ficat.easyble.gatt.callback.BleReadCallback;
import com.ficat.easyble.gatt.callback.BleWriteCallback;
import com.torvolin.smartfeeder.common.ble.bean.MyBleDevice;
import com.torvolin.smartfeeder.common.ble.utils.BleDeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BleDeviceController {

    private final static int WHAT_CONNECT=2;
    private final static int WHAT_DISCONNECT=3;
    private final static int WHAT_TIME_OUT=4;

    private final static int STATUS_CONNECTING=1;
    private final static int STATUS_CONNECTED=2;
    private final static int STATUS_DISCONNECTING=3;
    private final static int STATUS_DISCONNECTED=4;
    private final static int STATUS_WAITING_CONNECT=5;
    private final static int STATUS_WAITING_DISCONNECT=6;



    /**
     * MAC to state; a missing key means the device is unknown, and the three handlers and
     * startConnect, disconnect, write and read all return early for it.
     */
    private HashMap<String,Integer> devicesStatusMap=new HashMap<>();
    /**
     * MAC to the object first seen for that device; later sightings update this object in place,
     * so references held elsewhere see the new scan result.
     */
    private HashMap<String,MyBleDevice> devicesMap=new HashMap<>();

    /**
     * Devices whose scan record allows binding, one entry each; entries leave only through the
     * lost timer or clear.
     */
    private List<MyBleDevice> canBindDevicesList=new ArrayList<>();

    private Handler controlHandler,lostHandler,timeOutHandler;
    private BleConnectCallback connectCallback;

    /**
     * Created at class load, so the Handlers bind to the Looper of the thread that first uses the
     * class, and that thread must have one.
     */
    public static BleDeviceController instance=new BleDeviceController();

    private BleDeviceController(){
        initHandler();
        initGattCallback();
    }

    private void initHandler(){
        // Sends a queued request only if the state is still the waiting one set by startConnect or
        // disconnect, so a state change during the delay cancels it.
        controlHandler=new Handler(message -> {
            String address=(String)message.obj;
            Integer status=devicesStatusMap.get(address);
            if(ObjectUtils.isEmpty(status)){
//                没有这个设备
                return false;
            }
            if(message.what==WHAT_CONNECT){
//                连接
                if(ObjectUtils.isNotEmpty(status)&&status==STATUS_WAITING_CONNECT){
                    BleManager.getInstance(Utils.getApp()).connect(address,connectCallback);
                }
            }else if(message.what==WHAT_DISCONNECT){
                if(ObjectUtils.isNotEmpty(status)&&status==STATUS_WAITING_DISCONNECT){
                    BleManager.getInstance(Utils.getApp()).disconnect(address);
                }
            }
            return false;
        });

        lostHandler=new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                String address=(String)message.obj;
                Integer status=devicesStatusMap.get(address);
                if(ObjectUtils.isEmpty(status)){
//                    没有这个设备
                    return false;
                }
                // Only a disconnected device is forgotten; any other state schedules another
                // check, so this timer never drops a device that is connecting or connected.
                if(status.intValue()==STATUS_DISCONNECTED){
                    devicesStatusMap.remove(address);
                    MyBleDevice mbd=devicesMap.remove(address);
                    if(canBindDevicesList.remove(mbd)){
//                        发送消失一个设备
                        EventBus.getDefault().post(new Events.EventLostOneDevice());
                    }
                }else{
                    sendLostMessage(address);
                }
                return false;
            }
        });

        // Fires once an attempt has stayed in CONNECTING for CONNECT_STATUS_OVER_FAIL_TIME (80000
        // ms): it disconnects, closes the GATT object and marks the device disconnected without
        // posting an event.
        timeOutHandler=new Handler(message -> {
            Integer status=devicesStatusMap.get((String)message.obj);
            if(ObjectUtils.isEmpty(status)){
                return false;
            }
            if(status.intValue()==STATUS_CONNECTING){
                BleManager.getInstance(Utils.getApp()).disconnect((String)message.obj);
                BluetoothGatt bg=BleManager.getInstance(Utils.getApp()).getBluetoothGatt((String)message.obj);
                if(ObjectUtils.isNotEmpty(bg)){
                    bg.close();
                }
//                发生超时的错误
                devicesStatusMap.put((String)message.obj,STATUS_DISCONNECTED);
            }
            return false;
        });
    }

    private void sendLostMessage(String address){
        // The message what comes from the MAC, so removeMessages cancels only this device's
        // pending check, and each sighting pushes the deadline back by LOST_DEVICE_TIME (10000
        // ms).
        int what=BleDeviceUtils.getDeviceIdByMac(address);
        lostHandler.removeMessages(what);
        lostHandler.sendMessageDelayed(lostHandler.obtainMessage(what,address), BLEConstant.LOST_DEVICE_TIME);
    }

    private void initGattCallback(){
        connectCallback=new BleConnectCallback() {
            @Override
            public void onStart(boolean startConnectSuccess, String info, BleDevice device) {
                Log.v("BleDeviceController","onStart  "+startConnectSuccess+"  "+info+"  "+device.address);
                // Each callback first removes the timeout message queued with this address; the
                // timeout handler also acts only while the state is CONNECTING.
                timeOutHandler.removeMessages(WHAT_TIME_OUT,device.address);
                // A failed start goes straight back to DISCONNECTED, which lets startConnect be
                // called again; a successful start moves WAITING_CONNECT to CONNECTING and arms
                // the timeout.
                if(!startConnectSuccess){
                    devicesStatusMap.put(device.address,STATUS_DISCONNECTED);
                    EventBus.getDefault().post(new Events.EventConnectDeviceFailEx(
                            devicesMap.get(device.address)));
                }else{
                    devicesStatusMap.put(device.address,STATUS_CONNECTING);
                    timeOutHandler.sendMessageDelayed(timeOutHandler.obtainMessage(WHAT_TIME_OUT,device.address),
                            BLEConstant.CONNECT_STATUS_OVER_FAIL_TIME);
                }
            }
            @Override
            public void onConnected(BleDevice bleDevice) {
                Log.v("BleDeviceController","onConnected  "+bleDevice.address);
                timeOutHandler.removeMessages(WHAT_TIME_OUT,bleDevice.address);
                devicesStatusMap.put(bleDevice.address,STATUS_CONNECTED);
                // Events carry the devicesMap entry, which is null if the MAC has been removed,
                // for example by clear.
                EventBus.getDefault().post(new Events.EventConnectDeviceSuccessEx(
                        devicesMap.get(bleDevice.address)));
            }

            @Override
            public void onDisconnected(BleDevice bleDevice) {
                Log.v("BleDeviceController","onDisconnected  "+bleDevice.address);
                timeOutHandler.removeMessages(WHAT_TIME_OUT,bleDevice.address);
                devicesStatusMap.put(bleDevice.address,STATUS_DISCONNECTED);
                EventBus.getDefault().post(new Events.EventDisconnectDeviceEx(
                        devicesMap.get(bleDevice.address)));
            }

            @Override
            public void onConnectError(BleDevice bleDevice, int errorCode, int subErrorCode) {
                Log.v("BleDeviceController","onConnectError  "+bleDevice.address+"  "+errorCode+"  "+subErrorCode);
                timeOutHandler.removeMessages(WHAT_TIME_OUT,bleDevice.address);
                devicesStatusMap.put(bleDevice.address,STATUS_DISCONNECTED);
                EventBus.getDefault().post(new Events.EventConnectDeviceFailEx(
                        devicesMap.get(bleDevice.address)));
            }
        };
    }

    public void foundDevice(MyBleDevice mbd){
        String mac=mbd.getDevice().address;
        MyBleDevice oldMbd=devicesMap.get(mac);
        // On a first sighting the device starts DISCONNECTED; on later ones the stored object
        // takes the new scan result and replaces mbd, so the list and the events use one object
        // per MAC.
        if(ObjectUtils.isEmpty(oldMbd)){
//            第一次发现设备 并将其放进对应的列表中
            devicesMap.put(mac,mbd);
            devicesStatusMap.put(mac,STATUS_DISCONNECTED);
        }else{
            oldMbd.setScanResult(mbd.getScanResult());
            mbd=oldMbd;
        }

        // Bindability is read from the raw scan record bytes; the contains check keeps one list
        // entry and one add event per device.
        if(BleDeviceUtils.canBind(mbd.getScanResult().getScanRecord().getBytes())){
//            可以进行绑定的设备等
            if(!canBindDevicesList.contains(mbd)) {
                canBindDevicesList.add(mbd);
                EventBus.getDefault().post(new Events.EventAddOneDevice());
            }
        }

//        重置设备消失计时  发送延迟的message
        sendLostMessage(mac);

        // Posted sticky, so a subscriber that registers later still receives the most recent
        // found-device event.
        EventBus.getDefault().postSticky(new Events.EventFoundDeviceEx(mbd));
    }

    /**
     * Returns the live list, not a copy, so callers see later changes and any change they make
     * alters the controller's list.
     */
    public List<MyBleDevice> getAllCanBindDevice(){
        return canBindDevicesList;
    }

//    确认状态之后 连接设备
    public void startConnect(String mac){
        Integer status=devicesStatusMap.get(mac);
        if(ObjectUtils.isEmpty(status)){
//            没有这个设备
            return;
        }
//        设置设备即将连接标识 并允许进行之后的连接
        if(status.intValue()==STATUS_DISCONNECTED){
//            设备未连接
            devicesStatusMap.put(mac,STATUS_WAITING_CONNECT);
//            发送延时连接 避免过多的请求
            controlHandler.sendMessageDelayed(controlHandler.obtainMessage(WHAT_CONNECT,mac),
                    BLEConstant.BLE_COMMAND_TIME);
        }
    }

//    断开设备
    public void disconnect(String mac){
        Integer status=devicesStatusMap.get(mac);
        if(ObjectUtils.isEmpty(status)){
//            没有这个设备
            return;
        }
//        设置设备即将断开标识 并允许进行之后的断开
        if(status.intValue()==STATUS_CONNECTED){
            //            设备连接
            devicesStatusMap.put(mac,STATUS_WAITING_DISCONNECT);
//            发送延时断开 避免过多的请求
            controlHandler.sendMessageDelayed(controlHandler.obtainMessage(WHAT_DISCONNECT,mac),
                    BLEConstant.BLE_COMMAND_TIME);
        }
    }

    public void write(MyBleDevice device, String serviceUuid, String charUUID ,byte[] data, BleWriteCallback callback){
        Integer status=devicesStatusMap.get(device.getDevice().address);
        // Outside CONNECTED the write is skipped and the callback is never called, so the caller
        // gets no error.
        if(ObjectUtils.isNotEmpty(status)){
//            有这个设备
            if(status.intValue()==STATUS_CONNECTED){
//                设备通信
                BleManager.getInstance(Utils.getApp()).write(device.getDevice(),
                        serviceUuid,charUUID,data,callback);
            }
        }
    }

    /**
     * Same rule as write: nothing is read and the callback is not called unless the device is
     * CONNECTED.
     */
    public void read(MyBleDevice device,String serviceUuid,String charUUID,BleReadCallback callback){
        Integer status=devicesStatusMap.get(device.getDevice().address);
        if(ObjectUtils.isNotEmpty(status)){
//            有这个设备
            if(status.intValue()==STATUS_CONNECTED){
                BleManager.getInstance(Utils.getApp()).read(device.getDevice(),
                        serviceUuid,charUUID,callback);
            }
        }
    }

    /**
     * Forgets every device and cancels queued requests and lost checks; pending timeout messages
     * stay queued, but their handler finds no state and returns.
     */
    private void clear(){
        devicesStatusMap.clear();
        devicesMap.clear();
        canBindDevicesList.clear();
        controlHandler.removeCallbacksAndMessages(null);
        lostHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().post(new Events.EventClearBleControll());
    }

    public void destroy(){
        // The library shuts down first, and only then does the controller clear its own state and
        // post the clear event.
        BleManager.getInstance(Utils.getApp()).destroy();
        clear();
    }
}
