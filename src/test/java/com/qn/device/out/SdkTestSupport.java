/*
 * Base class for the SDK tests under Robolectric. Before each test, resetSdk clears QNBleApi's
 * singleton, SpCache and the static SDK flags, and stops every measurement session, so no state
 * carries over from an earlier test. Then it builds a new api. Helpers build devices and
 * advertisements, run the main looper, and record listener calls and result codes for ordered
 * comparison. The results field collects codes across a whole test, including initOffline's, so
 * subclasses clear it before the phases they count.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.heightscale.ble.HeightScaleBleService;
import com.qingniu.qnble.utils.BleUtils;
import com.qingniu.scale.measure.ble.ScaleBleService;
import com.qingniu.scale.measure.ble.ScaleFoodietManager;
import com.qingniu.scale.measure.ble.va.ScaleVAManagerService;
import com.qingniu.scale.measure.broadcast.ScaleBroadcastService;
import com.qingniu.scale.wsp.ble.ScaleNewWspService;
import com.qingniu.scale.wsp.ble.ScaleWspBleService;
import com.qingniu.tape.ble.TapeBleService;
import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNResultCallback;
import com.yl.pack.YLPacker;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import qn.sdk.core.util.SdkConfig;
import qn.sdk.core.util.SpCache;

/**
 * Gives each test a fresh QNBleApi singleton, SDK state and stand-in services, with BLE present.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {
    /**
     * Used both as the init app id and as the server-side config key.
     */
    static final String APP_ID = "qn_demo";

    protected Application app;
    protected QNBleApi api;
    protected final Results results = new Results();

    @Before
    public void resetSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The holder is a nested class reached by its binary name; nulling its instance makes
        // getInstance at the end build a new api.
        setStatic(Class.forName(QNBleApi.class.getName() + "$SingletonHolder"), "instance");
        setStatic(SpCache.class, "instance");
        // Static SDK state goes back to uninitialised, so no earlier test's init or models are
        // seen.
        QNBleApi.sdkInitialized = false;
        QNBleApi.lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
        SdkConfig.appId = "";
        SdkConfig.updateTimeStamp = 0;
        SdkConfig.models = new ArrayList<>();
        // Every session is stopped so that no connection from an earlier test receives this test's
        // broadcasts.
        ScaleBleService.SESSION.stop();
        ScaleBroadcastService.SESSION.stop();
        ScaleWspBleService.SESSION.stop();
        ScaleNewWspService.SESSION.stop();
        HeightScaleBleService.SESSION.stop();
        ScaleVAManagerService.getInstance(app).session.stop();
        ScaleFoodietManager.getInstance(app).session.stop();
        TapeBleService.stop(app);
        BleUtils.setIgnoreAdvertise(false);
        // Tests that remove the BLE feature rely on it being restored here.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Must come after the singleton is cleared, or the old instance is returned.
        api = QNBleApi.getInstance(app);
    }

    private static void setStatic(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on that exact class.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    static String initJson() throws Exception {
        // The resource must exist on the test classpath; if it is missing, in is null and
        // transferTo throws NullPointerException.
        try (InputStream in = SdkTestSupport.class.getResourceAsStream("/init.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /**
     * initSdk with the packed test init file, as an app passes its content.
     */
    protected void initOffline() throws Exception {
        api.initSdk(APP_ID, YLPacker.pack(initJson()), true, results);
        // Fails at once if init did not end in OK.
        results.assertLast(CheckStatus.OK);
    }

    /**
     * Bluetooth on with its permissions, as on a phone ready to scan.
     */
    protected void enableBluetooth() {
        // Grants the Android 12 scan and connect permissions together with the older Bluetooth and
        // location ones, so either permission rule is met.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    static BluetoothDevice bluetoothDevice(String mac) {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }

    /**
     * An advertisement in the stand-in layout of ScaleBleUtils.
     */
    static byte[] advert(String name, int type, int modelId, int weight, boolean steady) {
        // Two AD structures, each a length byte counting its type byte plus data. For "QN-Scale"
        // (8 bytes): 9, 0x09, then the name. Then 9, 0xFF, company 0xFFFF, type, model and weight
        // big-endian, and the steady flag; model 0x0BAD gives 0x0B 0xAD, and weight 6000 gives
        // 0x17 0x70. Only the low 16 bits of model and weight are kept.
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.writeBytes(nameBytes);
        out.writeBytes(new byte[]{9, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) type,
                (byte) (modelId >> 8), (byte) modelId, (byte) (weight >> 8), (byte) weight, (byte) (steady ? 1 : 0)});
        return out.toByteArray();
    }

    protected QNBleDevice scale(String mac, int type, int modelId) {
        // Uses the shared results, so the build's code joins the test's list.
        return api.buildDevice(bluetoothDevice(mac), -60, advert("QN-Scale", type, modelId, 0, false), results);
    }

    protected void send(Intent intent) {
        // LocalBroadcastManager delivers through a main-looper handler, so idle() runs the
        // receivers before this returns.
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        idle();
    }

    static void idle() {
        // Runs only tasks due now; delayed ones need idleFor, as in the tests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds, for work done on SDK threads.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 seconds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * A listener of the given type that records each call as "method arg1 arg2", a device by its mac
     * and measurement data by weight, BMI and body fat.
     */
    @SuppressWarnings("unchecked")
    static <T> T recorder(Class<T> type, List<String> calls) {
        // Each method returns null, so a listener method with a primitive return type would fail
        // on unboxing.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            StringBuilder call = new StringBuilder(method.getName());
            // args is null for methods without parameters, which are recorded as the bare name,
            // e.g. "onStartScan".
            for (Object arg : args == null ? new Object[0] : args) {
                if (arg instanceof QNScaleData) {
                    QNScaleData data = (QNScaleData) arg;
                    // Gives for example "70.5kg bmi 22.1 fat 18.0".
                    arg = data.getWeight() + "kg bmi " + data.getBmi() + " fat " + data.getBodyFatRate();
                } else if (arg != null && arg.getClass().getSimpleName().startsWith("QNBle")) {
                    // Any argument whose class name starts with QNBle is replaced by its getMac()
                    // result; such a class without getMac throws NoSuchMethodException.
                    arg = arg.getClass().getMethod("getMac").invoke(arg);
                }
                call.append(' ').append(arg);
            }
            calls.add(call.toString());
            return null;
        });
    }

    static class Results implements QNResultCallback {
        /**
         * Synchronised because SDK threads add codes while the test thread reads them in await.
         */
        final List<Integer> codes = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onResult(int code, String msg) {
            codes.add(code);
        }

        void assertLast(CheckStatus status) {
            assertTrue("no result", !codes.isEmpty());
            // Compares the status's numeric code with the last recorded one.
            assertEquals(status.getCode(), (int) codes.get(codes.size() - 1));
        }

        void assertCodes(CheckStatus... statuses) {
            // Compares the whole list in order, so an extra, missing or reordered code fails.
            assertEquals(Arrays.stream(statuses).map(CheckStatus::getCode).toList(), codes);
        }
    }
}
