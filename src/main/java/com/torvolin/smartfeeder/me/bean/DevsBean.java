package com.torvolin.smartfeeder.me.bean;

import java.io.Serializable;

/**
 * A feeder bound to a baby. sn is the device's MAC address as the server keeps it. A DevsBean made
 * with DevsBean(true) is no device at all but the "+" tile that the baby's device grid shows first
 * (RvMeBabyAdapter); isEmpty() tells it apart.
 */
public class DevsBean implements Serializable {
    private String id;
    private String name;
    private String sn;
    private String assignedUserId;
    private String assignedUserName;
    private SystemInfo systemInfo;
    // Client only: set for the add-device placeholder, never part of the server's data.
    private transient boolean empty;

    /**
     * Used by gson for the server's devices.
     */
    public DevsBean() {
    }

    /**
     * @param empty true for the placeholder "add device" tile
     */
    public DevsBean(boolean empty) {
        this.empty = empty;
    }

    public boolean isEmpty() {
        return empty;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSn() {
        return sn;
    }

    public String getAssignedUserId() {
        return assignedUserId;
    }

    public String getAssignedUserName() {
        return assignedUserName;
    }

    public SystemInfo getSystemInfo() {
        return systemInfo;
    }

    /**
     * What the feeder last reported: battery is the raw reading (DeviceInfoActivity scales it by
     * 0.02 to volts), versions are shown as hardwareVer.softwareVer.
     */
    public static class SystemInfo implements Serializable {
        private int battery;
        private int hardwareVer;
        private int softwareVer;

        public int getBattery() {
            return battery;
        }

        public int getHardwareVer() {
            return hardwareVer;
        }

        public int getSoftwareVer() {
            return softwareVer;
        }
    }
}
