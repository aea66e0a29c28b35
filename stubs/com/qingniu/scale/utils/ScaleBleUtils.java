package com.qingniu.scale.utils;

import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;

/**
 * Stand-in for the maker's advertisement helpers. The maker's advertisement layout is not
 * rebuilt; this stand-in layout is the one the SDK reads. Of the BLE AD structures of a scan
 * record, the local name (0x09) gives the Bluetooth name, and the manufacturer specific data
 * (0xFF) with company id 0xFFFF (bytes FF FF) carries:
 * <pre>
 * byte 0     scale type (unsigned): 100 BLE scale, 101 BLE kitchen scale, 120 broadcast scale,
 *            121 new broadcast scale, 123 broadcast kitchen scale, 124 one-to-one scale,
 *            140 user scale, 150 measuring tape, 160 height scale
 * bytes 1-2  model id, big-endian, read as 4 upper-case hex digits ("0001"): an internal model of
 *            the init file's model list
 * bytes 3-4  broadcast scales only: weight, big-endian, in 0.01 kg (kitchen scales: 0.1 g)
 * byte 5     broadcast scales only: 1 once the weight is steady
 * </pre>
 */
public class ScaleBleUtils {
    public static final int COMPANY_ID = 0xFFFF;
    public static final int TYPE_TAPE = 150;

    public static boolean isQNScale(ScanResult result) {
        byte[] data = payload(result);
        return data != null && data.length >= 3;
    }

    /**
     * @return the scale type, or 0 when the advertisement is not a scale's
     */
    public static int checkScaleType(ScanResult result) {
        return isQNScale(result) ? payload(result)[0] & 0xFF : 0;
    }

    /**
     * @return the model id, or null when the advertisement is not a scale's
     */
    public static String getModelId(ScanResult result) {
        if (!isQNScale(result)) {
            return null;
        }
        byte[] data = payload(result);
        return String.format("%04X", ((data[1] & 0xFF) << 8) | (data[2] & 0xFF));
    }

    /**
     * @return the broadcast weight in the scale's steps, or -1 when none is advertised
     */
    public static int getWeightValue(ScanResult result) {
        byte[] data = payload(result);
        if (data == null || data.length < 5) {
            return -1;
        }
        return ((data[3] & 0xFF) << 8) | (data[4] & 0xFF);
    }

    public static boolean isSteady(ScanResult result) {
        byte[] data = payload(result);
        return data != null && data.length >= 6 && data[5] == 1;
    }

    private static byte[] payload(ScanResult result) {
        ScanRecord record = result == null ? null : result.getScanRecord();
        return record == null ? null : record.getManufacturerSpecificData(COMPANY_ID);
    }
}
