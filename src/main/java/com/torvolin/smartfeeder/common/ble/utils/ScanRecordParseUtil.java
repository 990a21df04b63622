package com.torvolin.smartfeeder.common.ble.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the service-data entries out of raw BLE advertising bytes. The bytes are a run of AD
 * structures {length, type, length - 1 bytes of data}; a zero length ends the significant part.
 */
public class ScanRecordParseUtil {
    private static final int TYPE_SERVICE_DATA_16_BIT = 0x16;
    private static final int TYPE_SERVICE_DATA_32_BIT = 0x20;
    private static final int TYPE_SERVICE_DATA_128_BIT = 0x21;

    /**
     * Service data values in advertising order, each without its leading service UUID.
     */
    private final List<byte[]> serviceData = new ArrayList<>();

    private ScanRecordParseUtil() {
    }

    /**
     * Null for null bytes. A structure running past the end stops the parse; what was read
     * before it is kept. Entries with no data after the UUID are left out.
     */
    public static ScanRecordParseUtil parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        ScanRecordParseUtil result = new ScanRecordParseUtil();
        int index = 0;
        while (index < scanRecord.length) {
            int length = scanRecord[index] & 0xFF;
            if (length == 0) {
                break;
            }
            int end = index + 1 + length;
            if (end > scanRecord.length) {
                break;
            }
            int type = scanRecord[index + 1] & 0xFF;
            int dataStart = index + 2;
            int uuidLength;
            switch (type) {
                case TYPE_SERVICE_DATA_16_BIT:
                    uuidLength = 2;
                    break;
                case TYPE_SERVICE_DATA_32_BIT:
                    uuidLength = 4;
                    break;
                case TYPE_SERVICE_DATA_128_BIT:
                    uuidLength = 16;
                    break;
                default:
                    uuidLength = -1;
                    break;
            }
            if (uuidLength > 0 && dataStart + uuidLength < end) {
                result.serviceData.add(Arrays.copyOfRange(scanRecord, dataStart + uuidLength, end));
            }
            index = end;
        }
        return result;
    }

    public List<byte[]> getServiceData() {
        return serviceData;
    }
}
