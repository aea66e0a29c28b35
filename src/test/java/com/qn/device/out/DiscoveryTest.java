/*
 * Tests the SDK's BLE discovery path. Each test starts a scan through QNBleApi, feeds
 * advertisements straight into the callback registered with the shadow scanner, and compares the
 * ordered listener calls captured by a recording proxy. The shared calls list gathers those calls
 * across a whole test, so it is cleared before each new phase. Other tests cover the refusal codes
 * of startBleDeviceDiscovery, the advertisement sent while enhanced broadcast is on, and how the
 * system Bluetooth state is read and pushed to a state listener.
 */
package com.qn.device.out;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNBLEState;
import com.qn.device.constant.QNUnit;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNBleStateListener;
import com.qn.device.listener.QNScaleDataListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class DiscoveryTest extends SdkTestSupport {
    /**
     * Filled in call order by recorder proxies and compared whole, so each phase clears it first.
     */
    private final List<String> calls = new ArrayList<>();

    private ShadowBluetoothLeScanner scanner() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
    }

    /**
     * The host's scanner delivers an advertisement to the running scan.
     */
    private void appear(String mac, byte[] advert) {
        // Takes the first registered scan callback, so a scan must be running; with none, next()
        // throws NoSuchElementException. The result uses RSSI -50 and timestamp 0.
        scanner().getScanCallbacks().iterator().next().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                new ScanResult(bluetoothDevice(mac), ScanRecord.parseFromBytes(advert), -50, 0));
        // Runs the main-looper work that is due now, so callbacks the SDK posts there have run
        // before the caller asserts.
        idle();
    }

    @Test
    public void scanFindsAuthorisedDevicesUntilStopped() throws Exception {
        initOffline();
        enableBluetooth();
        api.setBleDeviceDiscoveryListener(recorder(QNBleDeviceDiscoveryListener.class, calls));
        api.startBleDeviceDiscovery(results);
        idle();
        // The type byte and model id of each advert pick the listener method: 100/1 gives
        // onDeviceDiscover, 120/3 broadcast, 123/4 kitchen and 150/9 ruler.
        appear("AA:BB:CC:00:00:01", advert("QN-Scale", 100, 1, 0, false));
        appear("AA:BB:CC:00:00:03", advert("QN-Broadcast", 120, 3, 6000, true));
        appear("AA:BB:CC:00:00:04", advert("QN-Kitchen", 123, 4, 500, true));
        appear("AA:BB:CC:00:00:09", advert("QN-Tape", 150, 9, 0, false));
        // Model 0x0BAD gives no callback, as the expected list shows.
        appear("AA:BB:CC:00:00:0B", advert("QN-Unknown", 100, 0x0BAD, 0, false));
        // Only a name structure (length 3 = type byte plus "Hi"), with no manufacturer data, so no
        // callback follows.
        appear("AA:BB:CC:00:00:0C", new byte[]{3, 0x09, 'H', 'i'});
        // The failure code reaches the listener unchanged as "onScanFail 2".
        scanner().getScanCallbacks().iterator().next().onScanFailed(2);
        api.stopBleDeviceDiscovery(results);
        idle();
        assertEquals(List.of("onStartScan", "onDeviceDiscover AA:BB:CC:00:00:01",
                "onBroadcastDeviceDiscover AA:BB:CC:00:00:03", "onKitchenDeviceDiscover AA:BB:CC:00:00:04",
                "onRulerDeviceDiscover AA:BB:CC:00:00:09", "onScanFail 2", "onStopScan"), calls);
        // Stopping removes the callback from the shadow scanner.
        assertTrue(scanner().getScanCallbacks().isEmpty());
        // The three OKs come from initOffline, the start and the stop, since all share results.
        results.assertCodes(CheckStatus.OK, CheckStatus.OK, CheckStatus.OK);

        // With a duration the scan ends by itself.
        calls.clear();
        // The duration is in milliseconds; advancing the looper clock by the same 5000 ms below
        // fires the scheduled stop.
        api.getConfig().setDuration(5000);
        api.startBleDeviceDiscovery(results);
        idle();
        assertEquals(1, scanner().getScanCallbacks().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(List.of("onStartScan", "onStopScan"), calls);
        assertTrue(scanner().getScanCallbacks().isEmpty());

        // A null listener stops the scan and a later start is refused.
        api.startBleDeviceDiscovery(results);
        // Clearing the listener also stops the running scan.
        api.setBleDeviceDiscoveryListener(null);
        assertTrue(scanner().getScanCallbacks().isEmpty());
        api.startBleDeviceDiscovery(results);
        // results still holds earlier codes, so only the last one is checked.
        results.assertLast(CheckStatus.ERROR_MISS_DISCOVERY_LISTENER);
    }

    @Test
    public void startRefusals() throws Exception {
        // Each call appends one code. Before initSdk the start is refused as not initialised; that
        // code is checked and then cleared along with init's OK.
        api.startBleDeviceDiscovery(results);
        results.assertCodes(CheckStatus.ERROR_NOT_INIT_SDK);
        initOffline();
        results.codes.clear();
        // Initialised but no discovery listener yet.
        api.startBleDeviceDiscovery(results);
        api.setBleDeviceDiscoveryListener(recorder(QNBleDeviceDiscoveryListener.class, calls));
        // The listener is set but Bluetooth is still off.
        api.startBleDeviceDiscovery(results);
        enableBluetooth();
        app.getApplicationInfo().targetSdkVersion = 30;
        shadowOf(app).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // Bluetooth is on, but with target SDK 30 and fine location denied the start is refused
        // for location permission.
        api.startBleDeviceDiscovery(results);
        api.getConfig().setNotCheckGPS(true);
        // With setNotCheckGPS(true) the same start, still without location permission, returns OK.
        api.startBleDeviceDiscovery(results);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        // Removing the BLE system feature gives ERROR_BLUETOOTH_UNSUPPORTED even though the
        // adapter is still enabled.
        api.startBleDeviceDiscovery(results);
        results.assertCodes(CheckStatus.ERROR_MISS_DISCOVERY_LISTENER, CheckStatus.ERROR_BLUETOOTH_CLOSED,
                CheckStatus.ERROR_LOCATION_PERMISSION, CheckStatus.OK, CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED);
    }

    @Test
    public void enhancedBroadcastAdvertisesTheUnitWhileScanning() throws Exception {
        initOffline();
        enableBluetooth();
        api.getConfig().setEnhanceBleBroadcast(true);
        api.getConfig().setUnit(QNUnit.WEIGHT_UNIT_LB);
        api.setBleDeviceDiscoveryListener(recorder(QNBleDeviceDiscoveryListener.class, calls));
        api.startBleDeviceDiscovery(results);
        idle();
        ShadowBluetoothLeAdvertiser advertiser = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser());
        // Starting discovery with enhanced broadcast on makes one advertising request.
        assertEquals(1, advertiser.getAdvertisementRequestCount());
        // Expected payload under company id 0xFFFF with the unit set to pounds: eight zero bytes,
        // then 0x02.
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0x02},
                advertiser.getLastAdvertisingData().getManufacturerSpecificData().get(0xFFFF));

        // With a broadcast scale connected the scan goes on; the listener is still told it stopped.
        api.setDataListener(recorder(QNScaleDataListener.class, new ArrayList<>()));
        // Model 0003 matches the broadcast scale type seen in the discovery test.
        api.connectDevice(api.buildFlutterDevice("0003", "AA:BB:CC:00:00:03"), null, results);
        idle();
        calls.clear();
        api.stopBleDeviceDiscovery(results);
        idle();
        // The stop ends advertising: the request count drops back to 0.
        assertEquals(0, advertiser.getAdvertisementRequestCount());
        assertEquals(List.of("onStopScan"), calls);
        // A second stop with a null callback must not throw.
        api.stopBleDeviceDiscovery(null);

        // While advertising is ignored none starts.
        api.setIgnoreAdvertise(true);
        api.startBleDeviceDiscovery(results);
        // setIgnoreAdvertise(true) suppresses the advertising request on start.
        assertEquals(0, advertiser.getAdvertisementRequestCount());
    }

    @Test
    public void bluetoothStateAndItsChanges() throws Exception {
        List<String> states = new ArrayList<>();
        initOffline();
        // Right after init no Bluetooth permissions are granted, so the state is Unauthiorized;
        // states are compared as enum ordinals.
        assertEquals(QNBLEState.Unauthiorized.ordinal(), api.getCurSystemBleState());
        enableBluetooth();
        assertEquals(QNBLEState.PoweredOn.ordinal(), api.getCurSystemBleState());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals(QNBLEState.PoweredOff.ordinal(), api.getCurSystemBleState());

        api.setBleStateListener(recorder(QNBleStateListener.class, states));
        // Sends the system adapter-state intent; the listener gets it mapped to a QNBLEState name.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
                BluetoothAdapter.STATE_ON));
        idle();
        assertEquals(List.of("onBleSystemState PoweredOn"), states);

        // A listener set again after null gets the changes again.
        api.setBleStateListener(null);
        // Re-registering after null must resubscribe, so the STATE_OFF change below is recorded.
        api.setBleStateListener(recorder(QNBleStateListener.class, states));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
                BluetoothAdapter.STATE_OFF));
        idle();
        assertEquals(List.of("onBleSystemState PoweredOn", "onBleSystemState PoweredOff"), states);

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        // Without the BLE feature the state is Unsupported, whatever the adapter says.
        assertEquals(QNBLEState.Unsupported.ordinal(), api.getCurSystemBleState());
        api.setBleStateListener(recorder(QNBleStateListener.class, states));
        // Setting a listener delivers the current state at once, as the third recorded entry.
        assertEquals("onBleSystemState Unsupported", states.get(2));
    }
}
