/*
 * Tests initSdk's online config step and WiFi scale registration against a local ConfigServer,
 * whose address HttpClient reads from a system property. An init file with server_type 0 makes
 * initSdk report twice, once for the loaded file and once for the online step, so initOnline waits
 * for two codes. The server's copy differs by a newer time stamp and an extra model 00FF, so
 * hasServerModel tells which copy the SDK is using. A server started and stopped around each test
 * keeps the property and the server from carrying over.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qingniu.server.ConfigServer;
import com.qn.device.constant.CheckStatus;
import com.yl.pack.YLPacker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import qn.sdk.core.util.HttpClient;
import qn.sdk.core.util.SdkConfig;
import qn.sdk.core.util.SpCache;

public class OnlineConfigTest extends SdkTestSupport {
    private ConfigServer server;
    private String serverConfig;

    @Before
    public void startServer() throws Exception {
        server = ConfigServer.start();
        // The server's copy is newer and lists one more model.
        serverConfig = initJson().replace("1700000000", "1700000100").replace("\"models\": [",
                "\"models\": [{\"internal_model\": \"00FF\", \"model\": \"Server scale\", \"device_type\": 100},");
        server.putConfig(APP_ID, serverConfig);
        System.setProperty(HttpClient.SERVER_PROPERTY, server.getAddress());
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing the property stops later tests from reaching the stopped server.
        System.clearProperty(HttpClient.SERVER_PROPERTY);
    }

    /**
     * initSdk from a file of server type 0, waiting for the offline and the online result.
     */
    private void initOnline() throws Exception {
        File file = new File(app.getFilesDir(), "init.qn");
        // Changing server_type from 1 to 0 turns on the online step.
        Files.writeString(file.toPath(), YLPacker.pack(initJson().replace("\"server_type\": 1", "\"server_type\": 0")));
        // Clearing first makes size() == 2 count only this call's codes.
        results.codes.clear();
        api.initSdk(APP_ID, file.getAbsolutePath(), results);
        await(() -> results.codes.size() == 2);
    }

    private boolean hasServerModel() {
        // Uses its own Results so the lookup's code stays out of results.
        return api.readAuthDeviceInfoList(new Results()).containsKey("00FF");
    }

    @Test
    public void initTakesAndStoresTheServerConfig() throws Exception {
        initOnline();
        results.assertCodes(CheckStatus.OK, CheckStatus.OK);
        assertTrue(hasServerModel());
        assertEquals(1, server.getRequestCount());

        // Within 30 minutes the stored copy is read without a request.
        SdkConfig.models = new ArrayList<>();
        initOnline();
        results.assertCodes(CheckStatus.OK, CheckStatus.OK);
        assertTrue(hasServerModel());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void unknownAppIdIsRefused() throws Exception {
        server.stop();
        // The new server holds no config for APP_ID, so the offline step is OK and the online step
        // refuses the app id.
        server = ConfigServer.start();
        System.setProperty(HttpClient.SERVER_PROPERTY, server.getAddress());
        initOnline();
        results.assertCodes(CheckStatus.OK, CheckStatus.ERROR_INVALIDATE_APP_ID);
    }

    @Test
    public void unreachableServerFallsBackToStoredCopyThenLoadedFile() throws Exception {
        initOnline();
        // Storing 0 under the app id forces the SDK to ask the server; the server is down, so the
        // stored copy (with 00FF) is used.
        SpCache.getInstance(app).putLong(APP_ID, 0);
        server.stop();
        initOnline();
        results.assertCodes(CheckStatus.OK, CheckStatus.OK);
        assertTrue(hasServerModel());

        // With the stored file deleted as well, only the loaded init file remains, so 00FF is
        // gone.
        new File(app.getFilesDir(), "qn_sdk_init_file").delete();
        SpCache.getInstance(app).putLong(APP_ID, 0);
        initOnline();
        results.assertCodes(CheckStatus.OK, CheckStatus.OK);
        assertTrue(!hasServerModel());
    }

    @Test
    public void registerWiFiScaleOnce() throws Exception {
        initOffline();
        results.codes.clear();
        QNBleDevice wifiScale = api.buildFlutterDevice("0002", "AA:BB:CC:00:00:02");
        api.registerWiFiBleDevice(wifiScale, results);
        await(() -> results.codes.size() == 1);
        // Registering the same scale again returns OK without a request, as the count of 1 shows;
        // models 0005 and 0001 are refused as the wrong device type.
        api.registerWiFiBleDevice(wifiScale, results);
        api.registerWiFiBleDevice(api.buildFlutterDevice("0005", "AA:BB:CC:00:00:05"), results);
        api.registerWiFiBleDevice(api.buildFlutterDevice("0001", "AA:BB:CC:00:00:01"), results);
        results.assertCodes(CheckStatus.OK, CheckStatus.OK, CheckStatus.ERROR_DEVICE_TYPE, CheckStatus.ERROR_DEVICE_TYPE);
        assertEquals(1, server.getRequestCount());
        assertEquals("[AA:BB:CC:00:00:02]", server.getRegisteredMacs().toString());
    }

    @Test
    public void registrationFailure() throws Exception {
        initOffline();
        results.codes.clear();
        // With the server down, registration fails with ERROR_REGISTER_DEVICE.
        server.stop();
        api.registerWiFiBleDevice(api.buildFlutterDevice("0002", "AA:BB:CC:00:00:02"), results);
        await(() -> results.codes.size() == 1);
        results.assertCodes(CheckStatus.ERROR_REGISTER_DEVICE);
    }
}
