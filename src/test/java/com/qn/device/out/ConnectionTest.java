/*
 * Drives connections through the SDK with each scale service's session observed by the test and
 * broadcasts sent by hand. It checks that connect picks the right service and parameters, and that
 * each receiver action reaches the matching listener method for the current MAC only. It also
 * checks that bad arguments are refused with the expected CheckStatus codes. Each test begins
 * offline-initialized with Bluetooth on, recording listeners for data and connection events, and a
 * cleared code log.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.qingniu.heightscale.ble.HeightScaleBleService;
import com.qingniu.scale.measure.ServiceSession;
import com.qingniu.scale.measure.ble.ScaleBleService;
import com.qingniu.scale.measure.ble.va.ScaleVAManagerService;
import com.qingniu.scale.measure.broadcast.ScaleBroadcastService;
import com.qingniu.scale.model.BleScaleData;
import com.qingniu.scale.model.WSPWiFIInfo;
import com.qingniu.scale.wsp.ble.ScaleNewWspService;
import com.qingniu.scale.wsp.ble.ScaleWspBleService;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleRulerListener;
import com.qn.device.listener.QNScaleDataListener;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import qn.sdk.core.receiver.ConnectionReceiver;

public class ConnectionTest extends SdkTestSupport {
    private static final String MAC = "AA:BB:CC:00:00:01";
    /**
     * Text lines from the data listener, in call order.
     */
    private final List<String> data = new ArrayList<>();
    /**
     * Text lines from the connection-change listener, in call order.
     */
    private final List<String> connection = new ArrayList<>();
    private QNUser user;

    @Before
    public void readyToConnect() throws Exception {
        initOffline();
        enableBluetooth();
        api.setDataListener(recorder(QNScaleDataListener.class, data));
        api.setBleConnectionChangeListener(recorder(QNBleConnectionChangeListener.class, connection));
        user = api.buildUser("u1", 170, "male", new Date(631152000000L), results);
        results.codes.clear();
    }

    /**
     * Receivers filter by the MAC extra, so every event is tagged with the device it is meant for.
     */
    private Intent event(String action, String mac) {
        return new Intent(action).putExtra(ConnectionReceiver.EXTRA_MAC, mac);
    }

    private void connect(String modelId, QNUser qnUser, ServiceSession session) {
        // The MAC is built from the model id's last two characters: "0001" gives AA:BB:CC:00:00:01
        // and "000A" gives AA:BB:CC:00:00:0A, matching the addresses events are sent to.
        api.connectDevice(api.buildFlutterDevice(modelId, "AA:BB:CC:00:00:" + modelId.substring(2)), qnUser, results);
        results.assertLast(CheckStatus.OK);
        // After connect, the session of the service that model should use must be running.
        assertTrue(session.isRunning());
    }

    private void disconnect(String mac) {
        api.disconnectDevice(mac, results);
        // Runs the main looper for 200 ms, so work posted by disconnect has finished before the
        // session is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void measureFromConnectToDisconnect() {
        // The session must carry the category 100 and algorithm 1 given to scale(), and the user
        // passed to connect.
        QNBleDevice device = scale(MAC, 100, 1);
        api.connectDevice(device, user, results);
        assertEquals(100, ScaleBleService.SESSION.getScale().getScaleCategory());
        assertEquals(1, ScaleBleService.SESSION.getScale().getAlgorithm());
        assertEquals("u1", ScaleBleService.SESSION.getUser().getUserId());

        // State 2 reaches both the data listener, as onScaleStateChange, and the connection
        // listener.
        send(event("com.qingniu.ble.BROADCAST_CONNECTION_STATE", MAC).putExtra(ConnectionReceiver.EXTRA_STATE, 2));
        send(event("com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT", MAC).putExtra(ScaleDataReceiver.EXTRA_WEIGHT, 65.3));
        BleScaleData measured = new BleScaleData();
        measured.setWeight(70);
        measured.setMeasureTime(new Date());
        send(event("com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_DATA", MAC).putExtra(ScaleDataReceiver.EXTRA_SCALE_DATA, measured));
        // A weight for another MAC must be ignored, which is why data ends with three entries.
        send(event("com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT", "AA:BB:CC:00:00:99").putExtra(ScaleDataReceiver.EXTRA_WEIGHT, 1.0));
        assertEquals(List.of("onScaleStateChange " + MAC + " 2", "onGetUnsteadyWeight " + MAC + " 65.3"), data.subList(0, 2));
        assertTrue(data.get(2).startsWith("onGetScaleData " + MAC + " 70.0kg bmi 24.2"));
        assertEquals(3, data.size());
        assertEquals(List.of("onScaleStateChange " + MAC + " 2"), connection);

        // A listener set again takes the place of the earlier one.
        List<String> replaced = new ArrayList<>();
        api.setDataListener(recorder(QNScaleDataListener.class, replaced));
        send(event("com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT", MAC).putExtra(ScaleDataReceiver.EXTRA_WEIGHT, 66.0));
        assertEquals(3, data.size());
        assertEquals(List.of("onGetUnsteadyWeight " + MAC + " 66.0"), replaced);

        disconnect(MAC);
        assertFalse(ScaleBleService.SESSION.isRunning());
        // One code from connectDevice and one from disconnectDevice.
        results.assertCodes(CheckStatus.OK, CheckStatus.OK);
    }

    @Test
    public void everyReceiverActionReachesItsListener() {
        api.connectDevice(scale(MAC, 100, 1), user, results);
        String ble = "com.qingniu.ble.";
        String scale = "com.qingniu.scale.constant.BROADCAST_";
        // Connection-side actions come first; an error carries its own code, 133 here.
        send(event(ble + "BROADCAST_ERROR", MAC).putExtra(ConnectionReceiver.EXTRA_ERROR_CODE, 133));
        send(event(ble + "BROADCAST_SERVICES_DISCOVERED", MAC));
        send(event(ble + "BROADCAST_ON_START_INTERACTING", MAC));
        send(event(ble + "DEVICE_READY", MAC));
        // A connect timeout has no code of its own and is reported as onConnectError with -1.
        send(event(ble + "BROADCAST_CONNECT_OUTTIME", MAC));
        assertEquals(List.of("onConnectError " + MAC + " 133", "onServiceSearchComplete " + MAC,
                "onStartInteracting " + MAC, "onConnected " + MAC, "onConnectError " + MAC + " -1"), connection);

        BleScaleData stored = new BleScaleData();
        stored.setWeight(80);
        // Data-side actions follow, each carrying its own extra.
        send(event(scale + "GET_STORE_DATA", MAC).putExtra(ScaleDataReceiver.EXTRA_SCALE_DATA, stored));
        send(event(scale + "GET_BATTERY_DATA", MAC).putExtra(ScaleDataReceiver.EXTRA_ELECTRIC, 87));
        send(event("com.qingniu.heightscale.ACTION_MEASURE_HEIGHT_FAIL", MAC));
        send(event(scale + "GET_SN", MAC).putExtra(ScaleEventReceiver.EXTRA_SN, "SN01"));
        send(event(scale + "GET_WSP_BOW_LOCATION", MAC).putExtra(ScaleEventReceiver.EXTRA_RESULT, true));
        send(event(scale + "ON_SYNC_USER_INFO_COMPLETE", MAC));
        send(event(scale + "GET_WSP_RESET_RESULT", MAC).putExtra(ScaleEventReceiver.EXTRA_RESULT, true));
        // Sent without a result extra, which is reported as false.
        send(event(scale + "UPDATE_IDENTIFY_WEIGHT_RESULT", MAC));
        send(event(scale + "SET_USER_SCALE_CONFIG_RESULT", MAC).putExtra(ScaleEventReceiver.EXTRA_RESULT, true));
        send(event(scale + "GET_DEVICE_SUPPORT_FUNCTION", MAC).putExtra(ScaleEventReceiver.EXTRA_FUNCTIONS, 5));
        // Stored data of 80 kg at 170 cm has BMI 80 / 2.89 ≈ 27.68, shown as 27.7; the line is
        // removed first because it carries more text than the exact list below compares.
        assertTrue(data.remove(0).startsWith("onGetStoredScale " + MAC + " 80.0kg bmi 27.7"));
        assertEquals(List.of("onGetElectric " + MAC + " 87", "onHeightMeasureFail " + MAC, "onGetSN " + MAC + " SN01",
                "onGetBowLocationStatus " + MAC + " true", "onSyncUserInfoComplete " + MAC, "onResetResult " + MAC + " true",
                "onUpdateIdentifyWeightResult " + MAC + " false", "onSetUserScaleConfigResult " + MAC + " true",
                "onGetSupportFunction " + MAC + " 5"), data);
    }

    @Test
    public void eachBranchStartsItsService() {
        QNWiFiConfig wifi = new QNWiFiConfig();
        wifi.setSsid("home");
        wifi.setPwd("12345678");
        wifi.setServeUrl("http://127.0.0.1/data");
        // Model 0002 starts the ScaleBleService session with category 130, and no WiFi info is set
        // yet.
        api.connectDeviceSetWiFi(api.buildFlutterDevice("0002", "AA:BB:CC:00:00:02"), user, wifi, results);
        assertEquals(130, ScaleBleService.SESSION.getScale().getScaleCategory());
        assertNull(ScaleBleService.SESSION.getScale().getWspWiFIInfo());
        // The dual-mode scale gets the WiFi setup once ready; a scale without WiFi gets none.
        send(event("com.qingniu.ble.DEVICE_READY", "AA:BB:CC:00:00:02"));
        WSPWiFIInfo sent = ScaleBleService.SESSION.getScale().getWspWiFIInfo();
        assertEquals(List.of("home", "12345678", "http://127.0.0.1/data"),
                List.of(sent.getWifiName(), sent.getWifiPassword(), sent.getServerUrl()));
        // Model 000A, connected with a shape and goal set, runs with category 127, and the
        // session's user algorithm is 7.
        connect("000A", api.buildUser("u1", 170, "male", new Date(631152000000L), UserShape.SHAPE_NORMAL,
                UserGoal.GOAL_LOSE_FAT, results), ScaleBleService.SESSION);
        send(event("com.qingniu.ble.DEVICE_READY", "AA:BB:CC:00:00:0A"));
        assertNull(ScaleBleService.SESSION.getScale().getWspWiFIInfo());
        assertEquals(127, ScaleBleService.SESSION.getScale().getScaleCategory());
        assertEquals(7, ScaleBleService.SESSION.getUser().getAlgorithm());
        // A selfhood value of 6 then becomes the scale's algorithm when model 0001 connects.
        user.setSelfhood(6);
        connect("0001", user, ScaleBleService.SESSION);
        assertEquals(6, ScaleBleService.SESSION.getScale().getAlgorithm());

        // The duration is set to 5000 before model 0003 connects through the broadcast service;
        // afterwards it must read 0, and the session has a user with id 123456789 although null
        // was passed.
        api.getConfig().setDuration(5000);
        connect("0003", null, ScaleBroadcastService.SESSION);
        assertEquals(120, ScaleBroadcastService.SESSION.getScale().getScaleCategory());
        assertEquals("123456789", ScaleBroadcastService.SESSION.getUser().getUserId());
        assertEquals(0, api.getConfig().getDuration());

        // Models 0008, 0006 and 0007 each start their own service session; the user of the last
        // one is in visitor mode.
        connect("0008", user, HeightScaleBleService.SESSION);
        connect("0006", user, ScaleWspBleService.SESSION);
        connect("0007", user, ScaleNewWspService.SESSION);
        assertTrue(ScaleNewWspService.SESSION.getUser().isVisitorMode());

        // Model 0005 with WiFi goes to the VA manager service, whose session gets category 128,
        // the WiFi name at once and user algorithm 7.
        api.connectDeviceSetWiFi(api.buildFlutterDevice("0005", "AA:BB:CC:00:00:05"), user, wifi, results);
        ServiceSession va = ScaleVAManagerService.getInstance(app).session;
        assertEquals(128, va.getScale().getScaleCategory());
        assertEquals("home", va.getScale().getWspWiFIInfo().getWifiName());
        assertEquals(7, va.getUser().getAlgorithm());
        results.assertLast(CheckStatus.OK);
    }

    @Test
    public void connectRefusals() {
        QNBleDevice device = scale(MAC, 100, 1);
        // A null device is refused as an illegal argument, and a gender of "x" as a gender error.
        api.connectDevice(null, user, results);
        api.connectDevice(device, new QNUser().init("u2", 170, "x", new Date(), 0, UserShape.SHAPE_NONE,
                UserGoal.GOAL_NONE, 0, 0, 0, null), results);
        // Bluetooth stays off for both remaining calls.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        api.connectDevice(device, user, results);
        // Bluetooth is still off for this call, yet the missing listener is reported, so the
        // listener is checked before Bluetooth.
        api.setDataListener(null);
        api.connectDevice(device, user, results);
        results.assertCodes(CheckStatus.ERROR_ILLEGAL_ARGUMENT, CheckStatus.ERROR_USER_GENDER,
                CheckStatus.ERROR_BLUETOOTH_CLOSED, CheckStatus.ERROR_MISS_DATA_LISTENER);
        // None of the refused calls starts the session.
        assertFalse(ScaleBleService.SESSION.isRunning());
    }

    @Test
    public void wifiParameterRefusals() {
        QNBleDevice userScale = api.buildFlutterDevice("0005", "AA:BB:CC:00:00:05");
        QNWiFiConfig wifi = new QNWiFiConfig();
        wifi.setSsid("home");
        // An ftp URL, then a four-character password, then an empty SSID are each refused as WiFi
        // parameter errors.
        wifi.setServeUrl("ftp://127.0.0.1");
        api.connectDeviceSetWiFi(userScale, user, wifi, results);
        wifi.setServeUrl("https://127.0.0.1");
        wifi.setPwd("1234");
        api.connectDeviceSetWiFi(userScale, user, wifi, results);
        wifi.setPwd(null);
        wifi.setSsid("");
        api.connectDeviceSetWiFi(userScale, user, wifi, results);
        // A scale without WiFi is refused by device type even though the WiFi config is still
        // invalid, so the type is checked first.
        api.connectDeviceSetWiFi(scale(MAC, 100, 1), user, wifi, results);
        results.assertCodes(CheckStatus.ERROR_WIFI_PARAMS, CheckStatus.ERROR_WIFI_PARAMS, CheckStatus.ERROR_WIFI_PARAMS,
                CheckStatus.ERROR_DEVICE_TYPE);
        // No refused call reaches the VA service, whose session still has no scale.
        assertNull(ScaleVAManagerService.getInstance(app).session.getScale());
    }

    @Test
    public void disconnectOnlyTheCurrentDevice() {
        // Disconnecting with nothing connected still reports OK.
        disconnect(MAC);
        api.setBleRulerListener(recorder(QNBleRulerListener.class, new ArrayList<>()));
        connect("0001", user, ScaleBleService.SESSION);
        // A MAC other than the connected one is refused with ERROR_ILLEGAL_ARGUMENT and leaves the
        // session running.
        disconnect("AA:BB:CC:00:00:99");
        assertTrue(ScaleBleService.SESSION.isRunning());
        disconnect("AA:BB:CC:00:00:01");
        assertFalse(ScaleBleService.SESSION.isRunning());
        // The second OK comes from the connectDevice call inside connect().
        results.assertCodes(CheckStatus.OK, CheckStatus.OK, CheckStatus.ERROR_ILLEGAL_ARGUMENT, CheckStatus.OK);
    }

    @Test
    public void notificationInfoAfterInit() {
        // Accepted after the offline init that every test runs first.
        api.setNotificationInfo("Scale", "Measuring", results);
        results.assertCodes(CheckStatus.OK);
    }
}
