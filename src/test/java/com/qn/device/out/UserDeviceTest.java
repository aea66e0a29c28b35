/*
 * Checks the SDK's user and device builders and its weight converter through the api and results
 * objects that SdkTestSupport supplies. Most tests call initOffline and then clear results.codes.
 * The closing assertCodes then lists only the status codes reported by that test's own calls, one
 * per reporting call and in call order. Where a test checks it, a refused input gives null.
 * Because the expected list is positional, adding or removing a call means editing the expected
 * codes as well.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNUnit;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

public class UserDeviceTest extends SdkTestSupport {
    /**
     * A fixed past instant, so the birthday checks, which refuse a date after today, accept it on
     * whatever day the test runs.
     */
    private static final Date BIRTHDAY = new Date(631152000000L);

    @Test
    public void buildUserOverloads() throws Exception {
        // Before initOffline the builder refuses: it returns null and reports ERROR_NOT_INIT_SDK.
        assertNull(api.buildUser("u1", 170, "male", BIRTHDAY, results));
        results.assertCodes(CheckStatus.ERROR_NOT_INIT_SDK);
        initOffline();
        // Drops the not-initialised code so the final assertCodes covers only the seven calls
        // below.
        results.codes.clear();
        assertNotNull(api.buildUser("u1", 170, "male", BIRTHDAY, results));
        // The number after the birthday is accepted as 0 or 1 in these tests; 2 is refused in
        // buildUserRefusals.
        assertNotNull(api.buildUser("u1", 170, "female", BIRTHDAY, 1, results));
        assertNotNull(api.buildUser("u1", 170, "male", BIRTHDAY, UserShape.SHAPE_SLIM, UserGoal.GOAL_GAIN_MUSCLE, results));
        assertNotNull(api.buildUser("u1", 170, "male", BIRTHDAY, 1, UserShape.SHAPE_NORMAL, UserGoal.GOAL_STAY_HEALTH, results));
        assertNotNull(api.buildUser("u1", 170, "male", BIRTHDAY, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0.5, results));
        // After shape and goal come a decimal value (0.5 and 0 pass, -1 is refused), the user
        // index and the secret; index 3 and secret 1234 are read back below.
        assertNotNull(api.buildUser("u1", 170, "male", BIRTHDAY, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, 3, 1234, results));
        QNUser user = api.buildUser("u1", 170, "male", BIRTHDAY, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, 3, 1234,
                new QNIndicateConfig(), results);
        // Index and secret pass through to the built user unchanged.
        assertEquals(3, user.getIndex());
        assertEquals(1234, user.getSecret());
        results.assertCodes(CheckStatus.OK, CheckStatus.OK, CheckStatus.OK, CheckStatus.OK, CheckStatus.OK,
                CheckStatus.OK, CheckStatus.OK);
    }

    /**
     * Each call below breaks one rule, and the expected list holds one code per call in order:
     * gender, id, null and future birthday, the athlete number, two shape and goal pairs, then
     * four illegal arguments.
     */
    @Test
    public void buildUserRefusals() throws Exception {
        initOffline();
        results.codes.clear();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Gender is matched by case: "Male" is refused where "male" passes.
        api.buildUser("u1", 170, "Male", BIRTHDAY, results);
        api.buildUser(null, 170, "male", BIRTHDAY, results);
        api.buildUser("u1", 170, "male", null, results);
        // Tomorrow counts as a future birthday and gets the same code as a null one.
        api.buildUser("u1", 170, "male", tomorrow.getTime(), results);
        api.buildUser("u1", 170, "male", BIRTHDAY, 2, results);
        // Shape and goal are checked as a pair: SLIM with GAIN_MUSCLE passes above, while SLIM
        // with LOSE_FAT and STRONG with GOAL_NONE are refused.
        api.buildUser("u1", 170, "male", BIRTHDAY, UserShape.SHAPE_SLIM, UserGoal.GOAL_LOSE_FAT, results);
        api.buildUser("u1", 170, "male", BIRTHDAY, UserShape.SHAPE_STRONG, UserGoal.GOAL_NONE, results);
        // A negative decimal value, index or secret (-1) reports the general
        // ERROR_ILLEGAL_ARGUMENT, not a field-specific code.
        api.buildUser("u1", 170, "male", BIRTHDAY, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, -1, results);
        api.buildUser("u1", 170, "male", BIRTHDAY, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, -1, 0, results);
        api.buildUser("u1", 170, "male", BIRTHDAY, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, 0, -1, results);
        // A null shape is an illegal argument, not a shape and goal error.
        api.buildUser("u1", 170, "male", BIRTHDAY, null, UserGoal.GOAL_NONE, results);
        results.assertCodes(CheckStatus.ERROR_USER_GENDER, CheckStatus.ERROR_USER_ID_EMPTY, CheckStatus.ERROR_USER_BIRTHDAY,
                CheckStatus.ERROR_USER_BIRTHDAY, CheckStatus.ERROR_USER_ATHLETE_TYPE, CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE,
                CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE, CheckStatus.ERROR_ILLEGAL_ARGUMENT, CheckStatus.ERROR_ILLEGAL_ARGUMENT,
                CheckStatus.ERROR_ILLEGAL_ARGUMENT, CheckStatus.ERROR_ILLEGAL_ARGUMENT);
    }

    @Test
    public void buildDeviceFromAdvertisementAndModel() throws Exception {
        initOffline();
        results.codes.clear();
        // Model 2 in the advertisement comes back as the four-digit mode id "0002"; the MAC and
        // RSSI come from the arguments.
        QNBleDevice device = api.buildDevice(bluetoothDevice("AA:BB:CC:00:00:02"), -55,
                advert("QN-WiFi", 100, 2, 0, false), results);
        assertEquals("AA:BB:CC:00:00:02", device.getMac());
        assertEquals("0002", device.getModeId());
        assertEquals("QN-WiFi", device.getBluetoothName());
        assertEquals(-55, device.getRssi());
        assertEquals(130, device.getScaleCategory());
        assertTrue(device.isSupportWifi());
        assertFalse(device.isUserScale());

        // buildFlutterDevice builds from a mode id and MAC alone, with no advertisement and no
        // results to report into.
        QNBleDevice wsp = api.buildFlutterDevice("0006", "AA:BB:CC:00:00:06");
        assertTrue(wsp.isUserScale() && wsp.isOldWspScale() && wsp.isSupportBow() && !wsp.isVaScale());
        // An unknown mode id gives null without any report, as the empty codes list below
        // confirms.
        assertNull(api.buildFlutterDevice("0BAD", "AA:BB:CC:00:00:07"));
        assertTrue(results.codes.isEmpty());

        // scale reports into the same results. The two codes expected below follow an empty list,
        // and only this line and the next run in between.
        assertNull(scale("AA:BB:CC:00:00:08", 100, 0x0BAD));
        // A record whose only structure is a name (length 3, type 0x09, "Hi") is refused with
        // ERROR_ILLEGAL_ARGUMENT.
        assertNull(api.buildDevice(bluetoothDevice("AA:BB:CC:00:00:09"), -55, new byte[]{3, 0x09, 'H', 'i'}, results));
        results.assertCodes(CheckStatus.ERROR_ILLEGAL_ARGUMENT, CheckStatus.ERROR_ILLEGAL_ARGUMENT);
    }

    @Test
    public void buildBroadcastAndKitchenDevices() throws Exception {
        initOffline();
        results.codes.clear();
        // The broadcast weight is read in hundredths: 6550 becomes 65.5.
        QNBleBroadcastDevice broadcast = api.buildBroadcastDevice(bluetoothDevice("AA:BB:CC:00:00:03"), -70,
                advert("QN-Broadcast", 120, 3, 6550, true), results);
        assertEquals("AA:BB:CC:00:00:03", broadcast.getMac());
        assertEquals("0003", broadcast.getModeId());
        assertEquals(-70, broadcast.getRssi());
        assertEquals(65.5, broadcast.getWeight(), 0);
        assertTrue(broadcast.isSteady());

        // The kitchen weight is read in tenths: 12345 becomes 1234.5.
        byte[] kitchenAdvert = advert("QN-Kitchen", 123, 4, 12345, false);
        QNBleKitchenDevice kitchen = api.buildKitchenDevice(bluetoothDevice("AA:BB:CC:00:00:04"), -60, kitchenAdvert, results);
        assertEquals(1234.5, kitchen.getWeight(), 0);
        // In these cases the second advert number decides isBluetooth: 123 gives false, 101 gives
        // true.
        assertFalse(kitchen.isBluetooth());
        assertTrue(api.buildKitchenDevice(bluetoothDevice("AA:BB:CC:00:00:04"), -60,
                advert("QN-Kitchen", 101, 4, 0, false), results).isBluetooth());

        // A kitchen advertisement passed to the broadcast builder gives null and
        // ERROR_DEVICE_TYPE.
        assertNull(api.buildBroadcastDevice(bluetoothDevice("AA:BB:CC:00:00:04"), -60, kitchenAdvert, results));
        // An unknown model is refused with ERROR_ILLEGAL_ARGUMENT instead.
        assertNull(api.buildKitchenDevice(bluetoothDevice("AA:BB:CC:00:00:03"), -60, advert("QN", 123, 0x0BAD, 0, false), results));
        // Three OKs for the three successful builds, then the two refusals.
        results.assertCodes(CheckStatus.OK, CheckStatus.OK, CheckStatus.OK, CheckStatus.ERROR_DEVICE_TYPE,
                CheckStatus.ERROR_ILLEGAL_ARGUMENT);
    }

    /**
     * Runs without initOffline, so conversion works on an SDK that buildUserOverloads shows is not
     * yet initialised.
     */
    @Test
    public void convertWeightPerUnit() {
        // The comparisons are exact, so results are rounded to one decimal: 70 kg gives 154.3 lb,
        // 140 jin and 11.0 st.
        assertEquals(70.0, api.convertWeight(70, QNUnit.WEIGHT_UNIT_KG), 0);
        assertEquals(154.3, api.convertWeight(70, QNUnit.WEIGHT_UNIT_LB), 0);
        assertEquals(140.0, api.convertWeight(70, QNUnit.WEIGHT_UNIT_JIN), 0);
        assertEquals(11.0, api.convertWeight(70, QNUnit.WEIGHT_UNIT_ST), 0);
        assertEquals("154.3lb", api.convertWeightWithTargetUnit(70, QNUnit.WEIGHT_UNIT_LB));
        // An unknown unit (99) falls back to kilograms with the "kg" suffix.
        assertEquals("70.0kg", api.convertWeightWithTargetUnit(70, 99));
    }
}
