/*
 * Tests the SDK calls that compute or receive data without a live connection. These are physique
 * calculation from weight alone, scale data rebuilt from a packed record, and the protocol handler
 * that decodes frames the app pushes in. Each test starts from an offline init and a fixed user.
 * The code log is cleared first, so only the test's own codes are checked.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNAreaType;
import com.qn.device.listener.QNBleProtocolDelegate;
import com.qn.device.listener.QNScaleDataListener;
import com.yl.pack.YLPacker;

import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalculationProtocolTest extends SdkTestSupport {
    /**
     * Fixed measurement time, used both inside the packed records and as the expected measure
     * time.
     */
    private static final Date MEASURED = new Date(1700000000000L);
    private QNUser user;

    @Before
    public void ready() throws Exception {
        initOffline();
        user = api.buildUser("u1", 170, "male", new Date(631152000000L), results);
        // Drops the code buildUser recorded, so later assertCodes calls see only the test's own
        // calls.
        results.codes.clear();
    }

    /**
     * Builds the packed record that generateScaleData checks its arguments against; measureTime
     * may be text, which is quoted, or a number, which is written bare, so both forms can be
     * tried.
     */
    private static String hmac(double weight, Object measureTime, String modelId, int r50, int r500, int heartRate) {
        return YLPacker.pack("{\"model_id\":\"" + modelId + "\",\"weight\":" + weight + ",\"measure_time\":"
                + (measureTime instanceof String ? "\"" + measureTime + "\"" : measureTime) + ",\"resistance_50\":" + r50
                + ",\"resistance_500\":" + r500 + ",\"heart_rate\":" + heartRate + ",\"mac\":\"AA:BB:CC:00:00:01\"}");
    }

    @Test
    public void physiqueCalculationFollowsTheInitFile() throws Exception {
        QNScaleData data = api.physiqueCalculation(user, QNAreaType.AreaTypeAsia.getCode(), 70, MEASURED);
        assertEquals(70, data.getWeight(), 0);
        // 70 kg at 170 cm gives 70 / 1.7² ≈ 24.22, shown as 24.2.
        assertEquals(24.2, data.getBmi(), 0);
        assertEquals(MEASURED, data.getMeasureTime());
        // Body fat comes from the unrounded BMI: 18.93 gives 26.1, the rounded 18.9 would give 26.0.
        Calendar birthday = Calendar.getInstance();
        // A birthday 38 years and one day back always gives age 38, whatever day the test runs.
        birthday.add(Calendar.YEAR, -38);
        birthday.add(Calendar.DAY_OF_MONTH, -1);
        QNUser woman = api.buildUser("u2", 163, "female", birthday.getTime(), results);
        assertEquals(26.1, api.physiqueCalculation(woman, QNAreaType.AreaTypeAsia.getCode(), 50.3, MEASURED)
                .getBodyFatRate(), 0);

        // Reinitializing with physique_calculation false makes the same kind of call return null.
        api.initSdk(APP_ID, YLPacker.pack(initJson().replace("\"physique_calculation\": true",
                "\"physique_calculation\": false")), true, results);
        assertNull(api.physiqueCalculation(user, QNAreaType.AreaTypeOther.getCode(), 70, MEASURED));
    }

    @Test
    public void generateScaleDataDerivesResistances() {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(MEASURED);
        // A reading of 70.4 is accepted against the 70 in the record. The data carries the
        // measured resistances as 449 and 352. BMI uses the measured weight: 70.4 / 2.89 ≈ 24.36,
        // giving 24.4.
        QNScaleData data = api.generateScaleData(user, "0001", 70.4, 501, 400, 72, hmac(70, time, "0001", 501, 400, 72), MEASURED);
        assertEquals(449, data.getResistance50());
        assertEquals(352, data.getResistance500());
        assertEquals(72, data.getHeartRate());
        assertEquals(24.4, data.getBmi(), 0);
        // The record's time may also be a number, here MEASURED expressed in seconds.
        assertTrue(api.generateScaleData(user, "0001", 70, 501, 400, 72, hmac(70, 1700000000, "0001", 501, 400, 72), MEASURED) != null);
    }

    @Test
    public void generateScaleDataMismatchesGiveNull() {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(MEASURED);
        // Each call differs from a valid one in one thing and must give null: weight 70.6 against
        // 70, time one second off, model 0002, heart rate 0, resistance 500 against 501, a record
        // without the other fields, and text that is not a packed record.
        assertNull(api.generateScaleData(user, "0001", 70.6, 501, 400, 72, hmac(70, time, "0001", 501, 400, 72), MEASURED));
        assertNull(api.generateScaleData(user, "0001", 70, 501, 400, 72, hmac(70, 1700000001, "0001", 501, 400, 72), MEASURED));
        assertNull(api.generateScaleData(user, "0001", 70, 501, 400, 72, hmac(70, time, "0002", 501, 400, 72), MEASURED));
        assertNull(api.generateScaleData(user, "0001", 70, 501, 400, 72, hmac(70, time, "0001", 501, 400, 0), MEASURED));
        assertNull(api.generateScaleData(user, "0001", 70, 501, 400, 72, hmac(70, time, "0001", 500, 400, 72), MEASURED));
        assertNull(api.generateScaleData(user, "0001", 70, 501, 400, 72, YLPacker.pack("{\"weight\":70}"), MEASURED));
        assertNull(api.generateScaleData(user, "0001", 70, 501, 400, 72, "@@", MEASURED));
    }

    @Test
    public void protocolHandlerDecodesFramesAndAnswers() throws Exception {
        List<String> data = new ArrayList<>();
        List<String> written = new ArrayList<>();
        // Records each write as the device MAC followed by the bytes, so the answers can be
        // compared as text.
        QNBleProtocolDelegate delegate = (device, bytes) -> written.add(device.getMac() + " " + Arrays.toString(bytes));
        QNBleDevice device = api.buildFlutterDevice("0001", "AA:BB:CC:00:00:01");
        // With no data listener yet the handler is refused; then a null delegate is refused; the
        // third call succeeds, giving the three codes below in order.
        assertNull(api.buildProtocolHandler(device, user, delegate, results));
        api.setDataListener(recorder(QNScaleDataListener.class, data));
        assertNull(api.buildProtocolHandler(device, user, null, results));
        QNBleProtocolHandler handler = api.buildProtocolHandler(device, user, delegate, results);
        results.assertCodes(CheckStatus.ERROR_MISS_DATA_LISTENER, CheckStatus.ERROR_ILLEGAL_ARGUMENT, CheckStatus.OK);

        // Five frames are fed in; the expectations below allow exactly two writes back and three
        // listener events.
        handler.onGetBleData(new byte[]{0x01});
        handler.onGetBleData(new byte[]{0x10, 0x19, (byte) 0x82});
        handler.onGetBleData(new byte[]{0x11, 0x1B, 0x58, 0x01, (byte) 0xF5, 0x01, (byte) 0x90, 72});
        handler.onGetBleData(new byte[]{0x12, 87});
        handler.onGetBleData(new byte[]{0x7F});
        // Lets the main looper run posted callbacks before anything is checked.
        idle();
        // The first write carries the user's age as the BLE user computes it, so the expected
        // bytes follow the day the test runs.
        int age = user.toBleUser(user, false).calcAge();
        assertEquals(List.of("AA:BB:CC:00:00:01 [32, 1, 1, " + age + ", -86, 1]", "AA:BB:CC:00:00:01 [33]"), written);
        assertEquals("onGetUnsteadyWeight AA:BB:CC:00:00:01 65.3", data.get(0));
        // 70.0 kg at 170 cm gives BMI 24.2.
        assertTrue(data.get(1).startsWith("onGetScaleData AA:BB:CC:00:00:01 70.0kg bmi 24.2"));
        assertEquals("onGetElectric AA:BB:CC:00:00:01 87", data.get(2));
        assertEquals(3, data.size());
    }
}
