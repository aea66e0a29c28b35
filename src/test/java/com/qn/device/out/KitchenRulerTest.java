/*
 * Tests the kitchen scale and tape ruler paths. Connecting hands the device and its config to
 * ScaleFoodietManager or TapeBleService, and then the tests send the local broadcasts those
 * components listen for and check which reach the listener. Events carrying another device's MAC
 * must be dropped. Each test starts initialised, with Bluetooth on and an empty results list.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.measure.ServiceSession;
import com.qingniu.scale.measure.ble.ScaleFoodietManager;
import com.qingniu.tape.ble.TapeBleService;
import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNBleKitchenDataListener;
import com.qn.device.listener.QNBleRulerListener;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import qn.sdk.core.receiver.ConnectionReceiver;
import qn.sdk.core.receiver.RulerManager;

public class KitchenRulerTest extends SdkTestSupport {
    private static final String KITCHEN_MAC = "AA:BB:CC:00:00:04";
    private static final String TAPE_MAC = "AA:BB:CC:00:00:09";
    private final List<String> calls = new ArrayList<>();

    @Before
    public void ready() throws Exception {
        initOffline();
        enableBluetooth();
        // Drops init's OK so the assertions count only the test's own codes.
        results.codes.clear();
    }

    private QNBleKitchenDevice kitchen() {
        // Built from an advert with type 101 and model 4; it uses a separate Results so build
        // codes stay out of results.
        return api.buildKitchenDevice(bluetoothDevice(KITCHEN_MAC), -60, advert("QN-Kitchen", 101, 4, 0, false), new Results());
    }

    private QNBleRulerDevice tape() {
        QNBleRulerDevice tape = new QNBleRulerDevice();
        // Uses the SDK's own ScanResult and ScanRecord types, not Android's, with a three-argument
        // constructor.
        tape.buildData(new ScanResult(bluetoothDevice(TAPE_MAC), ScanRecord.parseFromBytes(advert("QN-Tape", 150, 9, 0, false)), -50));
        return tape;
    }

    private Intent event(String action, String mac) {
        // Every event carries the MAC that the receivers match against the connected device.
        return new Intent(action).putExtra(ConnectionReceiver.EXTRA_MAC, mac);
    }

    @Test
    public void kitchenWeightFromConnectToDisconnect() {
        api.setKitchenDataListener(recorder(QNBleKitchenDataListener.class, calls));
        QNBleKitchenConfig config = new QNBleKitchenConfig();
        // Unit 2 and peel are copied onto the connection manager, as the assertions below check.
        config.setUnit(2);
        config.setPeel(true);
        api.setBleKitchenDeviceConfig(config);
        api.connectBleKitchenDevice(kitchen(), results);
        ScaleFoodietManager kitchenConnection = ScaleFoodietManager.getInstance(app);
        ServiceSession session = kitchenConnection.session;
        // The session's scale takes its category (101) from the advert's type byte.
        assertEquals(101, session.getScale().getScaleCategory());
        assertEquals(KITCHEN_MAC, session.getScale().getMac());
        assertEquals(2, kitchenConnection.getUnit());
        assertTrue(kitchenConnection.isPeel());

        // State 2 is passed through as the number in "onKitchenStateChange".
        send(event("com.qingniu.ble.BROADCAST_CONNECTION_STATE", KITCHEN_MAC).putExtra(ConnectionReceiver.EXTRA_STATE, 2));
        send(event("com.qingniu.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA", KITCHEN_MAC)
                .putExtra(KitchenDataReceiver.EXTRA_KITCHEN_WEIGHT, 250.5).putExtra(KitchenDataReceiver.EXTRA_STABLE, true));
        // A weight for an unconnected MAC is not reported.
        send(event("com.qingniu.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA", "AA:BB:CC:00:00:99")
                .putExtra(KitchenDataReceiver.EXTRA_KITCHEN_WEIGHT, 1.0));
        // The error code 133 is passed through unchanged.
        send(event("com.qingniu.ble.BROADCAST_ERROR", KITCHEN_MAC).putExtra(ConnectionReceiver.EXTRA_ERROR_CODE, 133));
        assertEquals(List.of("onKitchenStateChange " + KITCHEN_MAC + " 2", "onGetKitchenWeight " + KITCHEN_MAC + " 250.5 true",
                "onKitchenConnectError " + KITCHEN_MAC + " 133"), calls);

        api.disconnectDevice(KITCHEN_MAC, results);
        // Advancing the clock by 200 ms lets the delayed disconnect finish, so the session is no
        // longer running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(session.isRunning());
        // One OK for the connect and one for the disconnect.
        results.assertCodes(CheckStatus.OK, CheckStatus.OK);
    }

    @Test
    public void rulerReadingFromConnectToDisconnect() {
        api.setBleRulerListener(recorder(QNBleRulerListener.class, calls));
        api.connectRulerDevice(tape(), results);
        assertEquals(TAPE_MAC, TapeBleService.getTapeUser().getMac());
        // The model id 9 from the advert becomes the four-digit hex string "0009".
        assertEquals("0009", TapeBleService.getTapeUser().getInternalModel());
        assertEquals("QN-Tape", TapeBleService.getTapeUser().getBluetoothName());

        send(event(RulerManager.ACTION_CONNECT_STATE, TAPE_MAC).putExtra(ConnectionReceiver.EXTRA_STATE, 2));
        send(event(RulerManager.ACTION_GET_DATA, TAPE_MAC).putExtra(RulerManager.EXTRA_LENGTH, 85.5));
        // Ruler data for the kitchen MAC is ignored.
        send(event(RulerManager.ACTION_GET_DATA, KITCHEN_MAC).putExtra(RulerManager.EXTRA_LENGTH, 1.0));
        assertEquals(List.of("onRulerStateChange " + TAPE_MAC + " 2", "onGetRulerData " + TAPE_MAC + " 85.5"), calls);

        // A fresh device with the same MAC is enough to disconnect.
        api.disconnectRulerDevice(tape(), results);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(TapeBleService.getTapeUser());
        results.assertCodes(CheckStatus.OK, CheckStatus.OK);
    }

    @Test
    public void missingListenerAndBadDeviceRefusals() {
        // Each call appends one code: both connects refuse without a listener, then a null device
        // and an empty device are illegal, and with sdkInitialized cleared even a valid kitchen
        // device is refused.
        api.connectBleKitchenDevice(kitchen(), results);
        api.connectRulerDevice(tape(), results);
        api.setKitchenDataListener(recorder(QNBleKitchenDataListener.class, calls));
        api.connectBleKitchenDevice(null, results);
        api.connectBleKitchenDevice(new QNBleKitchenDevice(), results);
        QNBleApi.sdkInitialized = false;
        api.connectBleKitchenDevice(kitchen(), results);
        results.assertCodes(CheckStatus.ERROR_MISS_DATA_LISTENER, CheckStatus.ERROR_MISS_DATA_LISTENER,
                CheckStatus.ERROR_ILLEGAL_ARGUMENT, CheckStatus.ERROR_ILLEGAL_ARGUMENT, CheckStatus.ERROR_NOT_INIT_SDK);
        // No refused call reached either manager.
        assertNull(ScaleFoodietManager.getInstance(app).session.getScale());
        assertNull(TapeBleService.getTapeUser());
    }
}
