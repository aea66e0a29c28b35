/*
 * Drives QNBleApi end to end inside a Robolectric host, with no real scale. It fakes a phone that
 * supports BLE, has Bluetooth on and holds the Bluetooth and location permissions. It then
 * initializes the SDK with a packed init file, lists the authorized models, builds a user, and
 * builds a device from raw advertisement bytes. Listeners are installed before connectDevice. The
 * example then posts the connection-state, real-time-weight and stored-data local broadcasts that
 * a scale connection would produce, and drains the main looper so they are delivered. Each result
 * code and each listener call is printed.
 */
package com.qn.device.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.scale.model.BleScaleData;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.listener.QNScaleDataListener;
import com.qn.device.out.QNBleApi;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNScaleData;
import com.qn.device.out.QNUser;
import com.qn.device.out.ScaleDataReceiver;
import com.yl.pack.YLPacker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import qn.sdk.core.receiver.ConnectionReceiver;

/**
 * Uses the SDK as an app would, with Robolectric as the Android host, and prints what it got.
 * Where a scale would send its data, the example sends the same local broadcasts in its place.
 * Run with: mvn -q -B test -Dtest=ScaleExample
 */
@RunWith(RobolectricTestRunner.class)
public class ScaleExample {
    /**
     * The BluetoothDevice and every faked broadcast share this MAC, under EXTRA_MAC, so the
     * broadcasts refer to the same device that buildDevice was given.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:01";

    /**
     * A single callback is reused by every API call, so the outcome of each step is printed as its
     * numeric code and message, for example 0 for success.
     */
    private final QNResultCallback print = (code, msg) -> System.out.println("  result " + code + " " + msg);

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host phone supports BLE, has Bluetooth on and the app holds its permissions.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION);
        // The adapter is reported as enabled, so the SDK sees Bluetooth as on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        QNBleApi api = QNBleApi.getInstance(app);

        System.out.println("initSdk with the packed init file");
        String initFile;
        // init.json is read from the test classpath, and try-with-resources closes the stream. If
        // the resource is absent, in is null and the test stops at readAllBytes.
        try (InputStream in = ScaleExample.class.getResourceAsStream("/init.json")) {
            // initSdk expects the packed form of the init file, so the plain JSON text is read as
            // UTF-8 and passed through YLPacker.pack first.
            initFile = YLPacker.pack(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        api.initSdk("qn_demo", initFile, true, print);

        System.out.println("readAuthDeviceInfoList");
        // The returned map is printed entry by entry, one key and value per line.
        Map<String, String> models = api.readAuthDeviceInfoList(print);
        for (Map.Entry<String, String> model : models.entrySet()) {
            System.out.println("  " + model.getKey() + " = " + model.getValue());
        }

        System.out.println("buildUser");
        // The birthday is the current moment moved back exactly 30 years, so the user is 30 years
        // old today.
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -30);
        // The user has id "user-1" and height 172, with gender given as the string "female".
        QNUser user = api.buildUser("user-1", 172, "female", birthday.getTime(), print);

        System.out.println("buildDevice from an advertisement of model 0001");
        // Raw advertisement bytes, handed to buildDevice as if they came from a scan.
        byte[] advertisement = {9, 0x09, 'Q', 'N', '-', 'S', 'c', 'a', 'l', 'e',
                9, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 100, 0x00, 0x01, 0, 0, 0};
        // getRemoteDevice yields a BluetoothDevice for the shared MAC, so device.getMac matches
        // the EXTRA_MAC of the broadcasts.
        BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        // The value -58 is passed as the RSSI of this advertisement.
        QNBleDevice device = api.buildDevice(bluetoothDevice, -58, advertisement, print);
        System.out.println("  " + device.getBluetoothName() + " " + device.getMac() + " model " + device.getModeId());

        // Dynamic proxies from printing stand in for the app's data and connection listeners.
        api.setDataListener(printing(QNScaleDataListener.class));
        api.setBleConnectionChangeListener(printing(QNBleConnectionChangeListener.class));
        System.out.println("connectDevice");
        api.connectDevice(device, user, print);

        System.out.println("the scale connects, weighs and sends a stored measurement");
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        // Connection-state broadcast for this MAC, carrying state 2.
        broadcasts.sendBroadcast(new Intent("com.qingniu.ble.BROADCAST_CONNECTION_STATE")
                .putExtra(ConnectionReceiver.EXTRA_MAC, MAC).putExtra(ConnectionReceiver.EXTRA_STATE, 2));
        // Unsteady weight during the measurement, 58.4 in the EXTRA_WEIGHT extra.
        broadcasts.sendBroadcast(new Intent("com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT")
                .putExtra(ConnectionReceiver.EXTRA_MAC, MAC).putExtra(ScaleDataReceiver.EXTRA_WEIGHT, 58.4));
        // A stored record is built by hand, with weight 58.6 and the current time as its measure
        // time, and sent as EXTRA_SCALE_DATA.
        BleScaleData stored = new BleScaleData();
        stored.setWeight(58.6);
        stored.setMeasureTime(new Date());
        broadcasts.sendBroadcast(new Intent("com.qingniu.scale.constant.BROADCAST_GET_STORE_DATA")
                .putExtra(ConnectionReceiver.EXTRA_MAC, MAC).putExtra(ScaleDataReceiver.EXTRA_SCALE_DATA, stored));
        // LocalBroadcastManager delivers through a handler on the main looper, and Robolectric
        // holds those messages until the looper is idled. Without this call none of the three
        // broadcasts reaches a receiver.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("disconnectDevice");
        api.disconnectDevice(device, print);
        // Runs main-looper tasks due within the next 200 ms, so work posted with a delay by
        // disconnectDevice can finish before the test returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * A listener that prints each call.
     */
    @SuppressWarnings("unchecked")
    private static <T> T printing(Class<T> type) {
        // Builds a JDK proxy that implements only the given interface. Every call is printed as
        // Type.method followed by its arguments, and null is returned, which suits the void
        // listener methods it replaces.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            StringBuilder line = new StringBuilder("  " + type.getSimpleName() + "." + method.getName());
            for (Object arg : args) {
                // A device is shown by its MAC only, to keep each printed line short.
                if (arg instanceof QNBleDevice) {
                    arg = ((QNBleDevice) arg).getMac();
                } else if (arg instanceof QNScaleData) {
                    QNScaleData data = (QNScaleData) arg;
                    // A measurement is summarized as, for example, "58.6 kg, BMI …, body fat … %,
                    // BMR … kcal", using the values QNScaleData computes.
                    arg = data.getWeight() + " kg, BMI " + data.getBmi() + ", body fat " + data.getBodyFatRate()
                            + " %, BMR " + data.getBmr() + " kcal";
                }
                line.append(' ').append(arg);
            }
            System.out.println(line);
            return null;
        });
    }
}
