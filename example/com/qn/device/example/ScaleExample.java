package com.qn.device.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

import com.qn.device.listener.QNResultCallback;
import com.qn.device.out.QNBleApi;
import com.yl.pack.YLPacker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Uses the SDK as an app would, with Robolectric as the Android host, and prints what it got.
 * Run with: mvn -q -B test -Dtest=ScaleExample
 */
@RunWith(RobolectricTestRunner.class)
public class ScaleExample {
    private final QNResultCallback print = (code, msg) -> System.out.println("  result " + code + " " + msg);

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host phone supports BLE.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        QNBleApi api = QNBleApi.getInstance(app);

        System.out.println("initSdk with the packed init file");
        String initFile;
        try (InputStream in = ScaleExample.class.getResourceAsStream("/init.json")) {
            initFile = YLPacker.pack(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        api.initSdk("qn_demo", initFile, true, print);

        System.out.println("readAuthDeviceInfoList");
        Map<String, String> models = api.readAuthDeviceInfoList(print);
        for (Map.Entry<String, String> model : models.entrySet()) {
            System.out.println("  " + model.getKey() + " = " + model.getValue());
        }
    }
}
