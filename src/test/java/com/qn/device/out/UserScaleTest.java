/*
 * Tests connecting the vaScale ("0005") and wspScale ("0006") devices with QNUserScaleConfig and
 * QNWspConfig, and the user operations that follow a connect. The @Before step initialises
 * offline, turns Bluetooth on, records data-listener calls into data and builds both devices. It
 * also keeps the VA session, then clears results so each test's assertCodes sees only its own
 * calls. Effects are read back from the static sessions and the WspUserDeleteConfig singleton.
 * Scale replies are injected as broadcast Intents through send, and the receivers turn them into
 * listener calls.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.qingniu.scale.config.WspUserDeleteConfig;
import com.qingniu.scale.measure.ServiceSession;
import com.qingniu.scale.measure.ble.va.ScaleVAManagerService;
import com.qingniu.scale.model.BleUser;
import com.qingniu.scale.wsp.ble.ScaleWspBleService;
import com.qingniu.scale.wsp.model.send.VisitUser;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleOTAListener;
import com.qn.device.listener.QNScaleDataListener;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import qn.sdk.core.receiver.ConnectionReceiver;

public class UserScaleTest extends SdkTestSupport {
    private static final String VA_MAC = "AA:BB:CC:00:00:05";
    private static final String WSP_MAC = "AA:BB:CC:00:00:06";
    /**
     * Listener calls recorded as text, one entry per call, method name first.
     */
    private final List<String> data = new ArrayList<>();
    private QNBleDevice vaScale;
    private QNBleDevice wspScale;
    /**
     * The VA service's session, kept so tests can read what a connect stored and can stop it.
     */
    private ServiceSession va;

    @Before
    public void readyToConnect() throws Exception {
        initOffline();
        enableBluetooth();
        api.setDataListener(recorder(QNScaleDataListener.class, data));
        vaScale = api.buildFlutterDevice("0005", VA_MAC);
        wspScale = api.buildFlutterDevice("0006", WSP_MAC);
        va = ScaleVAManagerService.getInstance(app).session;
        // Clears codes from setup so each test's assertCodes starts empty.
        results.codes.clear();
    }

    /**
     * Builds a valid user with athlete number 1 and the given index and secret. Its own Results
     * keeps build codes out of the shared list that the tests check.
     */
    private QNUser user(int index, int secret) {
        return api.buildUser("u" + index, 170, "male", new Date(631152000000L), 1, UserShape.SHAPE_NONE,
                UserGoal.GOAL_NONE, 0, index, secret, new Results());
    }

    private QNUserScaleConfig userScaleConfig(QNUser user) {
        QNUserScaleConfig config = new QNUserScaleConfig();
        config.setCurUser(user);
        return config;
    }

    private QNWspConfig wspConfig(QNUser user) {
        QNWspConfig config = new QNWspConfig();
        config.setCurUser(user);
        return config;
    }

    @Test
    public void registerOnUserScaleUntilTheScaleAnswers() {
        QNUserScaleConfig config = userScaleConfig(user(0, 1234));
        config.setRegist(true);
        api.connectUserScaleDevice(vaScale, config, results);
        results.assertCodes(CheckStatus.OK);
        BleUser registering = va.getUser();
        // While registering, the user index is -1 because the scale hands out the slot; the secret
        // becomes the user key.
        assertEquals(-1, registering.getUserIndex());
        assertEquals(1234, registering.getUserKey());
        assertEquals(1, registering.getFatGrade());
        assertEquals(7, registering.getAlgorithm());

        // Simulates the scale's reply: a register broadcast carrying the MAC and the assigned
        // index 3. It reaches the data listener as one onRegisterUserComplete call ending in that
        // index.
        send(new Intent("com.qingniu.scale.constant.BROADCAST_VA_USER_REGISTER_DATA")
                .putExtra(ConnectionReceiver.EXTRA_MAC, VA_MAC).putExtra(ScaleEventReceiver.EXTRA_USER_INDEX, 3));
        assertEquals(1, data.size());
        assertTrue(data.get(0).startsWith("onRegisterUserComplete " + VA_MAC + " QNUser{userId='u0'"));
        assertTrue(data.get(0).endsWith(" 3"));
    }

    @Test
    public void modeSecretIndexAndDeviceRefusals() {
        // Registering with secret 0 is refused with ERROR_USER_SECRET; secrets 1 and 1234 pass
        // elsewhere.
        QNUserScaleConfig registerZero = userScaleConfig(user(0, 0));
        registerZero.setRegist(true);
        api.connectUserScaleDevice(vaScale, registerZero, results);
        // Index 9 is refused for this scale; deleteListRule shows its slots run from 1 to 8.
        api.connectUserScaleDevice(vaScale, userScaleConfig(user(9, 1)), results);
        QNUserScaleConfig both = userScaleConfig(user(1, 1));
        // Setting both register and change is refused with ERROR_ILLEGAL_ARGUMENT.
        both.setRegist(true);
        both.setChange(true);
        api.connectUserScaleDevice(vaScale, both, results);
        // A device built from mode id "0001" is refused by connectUserScaleDevice with
        // ERROR_DEVICE_TYPE.
        api.connectUserScaleDevice(api.buildFlutterDevice("0001", "AA:BB:CC:00:00:01"), both, results);
        // The WSP checks report their own codes: secret 10000 and, next, index 0 are refused.
        QNWspConfig wspRegister = wspConfig(user(1, 10000));
        wspRegister.setRegist(true);
        api.connectWspDevice(wspScale, wspRegister, results);
        api.connectWspDevice(wspScale, wspConfig(user(0, 1)), results);
        // With no OTA listener set, an OTA-only connect is refused and reports
        // ERROR_MISS_DATA_LISTENER. otaEventsReachTheOtaListener sets one, and the same kind of
        // connect passes.
        QNWspConfig ota = wspConfig(null);
        ota.setOtaConfig(new QNBleOTAConfig());
        api.connectWspDevice(wspScale, ota, results);
        results.assertCodes(CheckStatus.ERROR_USER_SECRET, CheckStatus.ERROR_USER_INDEX, CheckStatus.ERROR_ILLEGAL_ARGUMENT,
                CheckStatus.ERROR_DEVICE_TYPE, CheckStatus.ERROR_WSP_USER_SECRET, CheckStatus.ERROR_WSP_USER_INDEX,
                CheckStatus.ERROR_MISS_DATA_LISTENER);
        // None of the refused connects started either session.
        assertFalse(va.isRunning() || ScaleWspBleService.SESSION.isRunning());
    }

    @Test
    public void wifiFieldsAndCoordinates() {
        QNWiFiConfig wifi = new QNWiFiConfig();
        wifi.setSsid("home");
        QNWspConfig config = wspConfig(user(2, 1));
        config.setWifiConfig(wifi);
        config.setOtaUrl("http://127.0.0.1/ota");
        config.setEncryption("0123456789abcdef");
        // This first connect has no data URL or coordinates yet and is refused (first code).
        api.connectWspDevice(wspScale, config, results);
        // Coordinates are encoded into the config, so each call sets them again.
        config.setDataUrl("http://127.0.0.1/data");
        config.setLongitude("120.123456");
        config.setLatitude("30.5");
        api.connectWspDevice(wspScale, config, results);
        // The second connect passes, and the data URL and coordinates reach the WSP session's
        // scale.
        assertEquals("http://127.0.0.1/data", ScaleWspBleService.SESSION.getScale().getWspWiFIInfo().getServerUrl());
        // Coordinates lose the point and are padded to six decimals: "120.123456" gives
        // "120123456", "30.5" gives "30500000".
        assertEquals("120123456", ScaleWspBleService.SESSION.getScale().getLongitude());
        assertEquals("30500000", ScaleWspBleService.SESSION.getScale().getLatitude());

        config.setLongitude("120.5");
        // A latitude that is not a number is refused.
        config.setLatitude("north");
        api.connectWspDevice(wspScale, config, results);
        config.setLongitude("120.5");
        config.setLatitude("30.5");
        // A 15-character encryption key is refused where the 16-character one passed.
        config.setEncryption("0123456789abcde");
        api.connectWspDevice(wspScale, config, results);
        config.setLongitude("120.5");
        config.setLatitude("30.5");
        // An empty OTA URL is refused.
        config.setOtaUrl("");
        api.connectWspDevice(wspScale, config, results);
        // A null longitude and a null SSID are both set before this call, so the test does not
        // tell which causes the last refusal.
        config.setLongitude(null);
        wifi.setSsid(null);
        api.connectWspDevice(wspScale, config, results);
        results.assertCodes(CheckStatus.ERROR_ILLEGAL_ARGUMENT, CheckStatus.OK, CheckStatus.ERROR_ILLEGAL_ARGUMENT,
                CheckStatus.ERROR_ILLEGAL_ARGUMENT, CheckStatus.ERROR_ILLEGAL_ARGUMENT, CheckStatus.ERROR_ILLEGAL_ARGUMENT);
    }

    @Test
    public void deleteListRule() {
        QNUserScaleConfig config = userScaleConfig(user(1, 1));
        // With users in slots 1 and 3, every other slot from 1 to 8 is queued for deletion.
        config.setUserlist(List.of(user(1, 1), user(3, 1)));
        api.connectUserScaleDevice(vaScale, config, results);
        List<Integer> slots = new ArrayList<>();
        for (VisitUser slot : WspUserDeleteConfig.getInstance().getDeleteUser()) {
            slots.add(slot.getUserIndex());
        }
        assertEquals(List.of(2, 4, 5, 6, 7, 8), slots);

        // An explicit delete list replaces the derived one, though the user list is still set.
        config.setDeleteUsers(List.of(5));
        api.connectUserScaleDevice(vaScale, config, results);
        assertEquals(1, WspUserDeleteConfig.getInstance().getDeleteUser().size());
        assertEquals(5, WspUserDeleteConfig.getInstance().getDeleteUser().get(0).getUserIndex());
    }

    @Test
    public void userOperationsNeedARunningService() {
        QNUser other = user(2, 1);
        // Before any connect, switching users is refused with ERROR_DEVICE_TYPE.
        api.switchUserScaleUser(other, results);
        api.connectUserScaleDevice(vaScale, userScaleConfig(user(1, 1)), results);
        api.switchUserScaleUser(other, results);
        // The switch replaces the user held by the running VA session.
        assertEquals("u2", va.getUser().getUserId());
        api.deleteScaleUsers(List.of(2), results);
        api.updateUserScaleIdentifyWeight(60, results);
        api.setFatMeasurementSwitch(true, false, results);
        // The three calls land on the VA session: the deleted indexes, the identify weight as a
        // double, and the two fat switch flags in call order.
        assertEquals(List.of(List.of(2), 60.0, true, false), List.of(va.getDeletedUsers(), va.getIdentifyWeight(),
                va.getCloseMeasureFat(), va.getFatSwitchDurable()));
        // Restoring factory settings is refused with ERROR_DEVICE_TYPE while the VA scale runs,
        // yet is accepted further down once the WSP scale runs.
        api.restoreFactorySettingsCallback(results);
        va.stop();
        // After va.stop no service runs, so deleting users is refused.
        api.deleteScaleUsers(List.of(2), results);
        api.connectWspDevice(wspScale, wspConfig(user(1, 1)), results);
        api.restoreFactorySettingsCallback(results);
        // With the WSP session running, the delete goes to it instead.
        api.deleteScaleUsers(List.of(3), results);
        assertEquals(List.of(3), ScaleWspBleService.SESSION.getDeletedUsers());
        results.assertCodes(CheckStatus.ERROR_DEVICE_TYPE, CheckStatus.OK, CheckStatus.OK, CheckStatus.OK, CheckStatus.OK,
                CheckStatus.OK, CheckStatus.ERROR_DEVICE_TYPE, CheckStatus.ERROR_DEVICE_TYPE, CheckStatus.OK, CheckStatus.OK,
                CheckStatus.OK);
    }

    @Test
    public void otaEventsReachTheOtaListener() {
        List<String> ota = new ArrayList<>();
        api.setQNBleOTAListener(recorder(QNBleOTAListener.class, ota));
        QNWspConfig config = wspConfig(null);
        QNBleOTAConfig otaConfig = new QNBleOTAConfig();
        // The OTA version reaches the session's scale; with no WiFi config set, no WiFi info is
        // created.
        otaConfig.setOTAVer(2);
        config.setOtaConfig(otaConfig);
        api.connectWspDevice(wspScale, config, results);
        assertEquals(2, ScaleWspBleService.SESSION.getScale().getWspOTAInfo().getOTAVer());
        assertNull(ScaleWspBleService.SESSION.getScale().getWspWiFIInfo());
        // Each broadcast carries the MAC, progress 40 and error code 8. Only the progress event
        // uses 40 and only failures use 8, and the generic BLE error broadcast is also reported as
        // onOTAFailed.
        for (String action : new String[]{"action_ota_start", "action_ota_upgrading", "action_ota_progress",
                "action_ota_completed", "action_ota_failed", "com.qingniu.ble.BROADCAST_ERROR"}) {
            send(new Intent(action).putExtra(ConnectionReceiver.EXTRA_MAC, WSP_MAC)
                    .putExtra(OtaEventReceiver.EXTRA_PROGRESS, 40).putExtra(ConnectionReceiver.EXTRA_ERROR_CODE, 8));
        }
        assertEquals(List.of("onOTAStart " + WSP_MAC, "onOTAUpgrading " + WSP_MAC, "onOTAProgress " + WSP_MAC + " 40",
                "onOTACompleted " + WSP_MAC, "onOTAFailed " + WSP_MAC + " 8", "onOTAFailed " + WSP_MAC + " 8"), ota);
        // One OK for the connect; the events report through the listener, not through results.
        results.assertCodes(CheckStatus.OK);
    }
}
