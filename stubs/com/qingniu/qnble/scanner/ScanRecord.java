package com.qingniu.qnble.scanner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's advertisement parser. It reads the BLE AD structures
 * [length][type][data] of a scan record, keeping the local name (types 0x08 and 0x09) and the
 * manufacturer specific data (type 0xFF, a little-endian company id and its payload).
 */
public final class ScanRecord {
    private final String deviceName;
    private final Map<Integer, byte[]> manufacturerData;
    private final byte[] bytes;

    private ScanRecord(String deviceName, Map<Integer, byte[]> manufacturerData, byte[] bytes) {
        this.deviceName = deviceName;
        this.manufacturerData = manufacturerData;
        this.bytes = bytes;
    }

    /**
     * A malformed record keeps only the structures read before the fault, as Android does.
     */
    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        String name = null;
        Map<Integer, byte[]> manufacturer = new HashMap<>();
        int index = 0;
        while (index < scanRecord.length) {
            int length = scanRecord[index] & 0xFF;
            if (length == 0 || index + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[index + 1] & 0xFF;
            byte[] data = Arrays.copyOfRange(scanRecord, index + 2, index + 1 + length);
            if (type == 0x08 || type == 0x09) {
                name = new String(data, StandardCharsets.UTF_8);
            } else if (type == 0xFF && data.length >= 2) {
                int companyId = (data[0] & 0xFF) | ((data[1] & 0xFF) << 8);
                manufacturer.put(companyId, Arrays.copyOfRange(data, 2, data.length));
            }
            index += length + 1;
        }
        return new ScanRecord(name, manufacturer, scanRecord);
    }

    public String getDeviceName() {
        return deviceName;
    }

    public byte[] getManufacturerSpecificData(int companyId) {
        return manufacturerData.get(companyId);
    }

    public byte[] getBytes() {
        return bytes;
    }
}
