/*
 * Covers initSdk's three input forms (file path, file URI and packed content) and its refusal
 * codes, then reads the authorised model map back. Loads from a path or URI report on another
 * thread, so those tests await the first result code while idling the main looper.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.qn.device.constant.CheckStatus;
import com.yl.pack.YLPacker;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InitSdkTest extends SdkTestSupport {

    private File writeInitFile(String content) throws Exception {
        // Always the same file in the app's files dir, overwritten on each call.
        File file = new File(app.getFilesDir(), "init.qn");
        Files.writeString(file.toPath(), content);
        return file;
    }

    /**
     * The packed file as a maker ships it, wrapped over several lines.
     */
    private static String wrapped(String packed) {
        // Inserts a newline after every full 64 characters; a 130-character string becomes lines
        // of 64, 64 and 2, checking that the loader accepts wrapped text.
        return packed.replaceAll("(.{64})", "$1\n");
    }

    @Test
    public void getInstanceKeepsTheFirstInstance() {
        // resetSdk already built api with getInstance(app); the application context must give back
        // the same object.
        assertSame(api, QNBleApi.getInstance(app.getApplicationContext()));
    }

    @Test
    public void initFromPathThenReadModels() throws Exception {
        File file = writeInitFile(wrapped(YLPacker.pack(initJson())));
        api.initSdk(APP_ID, file.getAbsolutePath(), results);
        await(() -> !results.codes.isEmpty());
        results.assertCodes(CheckStatus.OK);

        Map<String, String> info = api.readAuthDeviceInfoList(results);
        // The map holds the file's time stamp under update_time_stamp beside model-id-to-name
        // entries, 11 entries in all.
        assertEquals("1700000000", info.get("update_time_stamp"));
        assertEquals("Body scale", info.get("0001"));
        assertEquals("Eight-electrode scale", info.get("000A"));
        assertEquals(11, info.size());
    }

    @Test
    public void initFromUriAndFromContent() throws Exception {
        File file = writeInitFile(YLPacker.pack(initJson()));
        api.initSdk(APP_ID, file.toURI(), results);
        await(() -> !results.codes.isEmpty());
        results.assertCodes(CheckStatus.OK);

        initOffline();
        // A content init after the URI init still leaves the SDK flagged as initialised.
        assertTrue(QNBleApi.sdkInitialized);
    }

    @Test
    public void logLinesReachTheLogListener() throws Exception {
        List<String> lines = new ArrayList<>();
        api.setLogListener(lines::add);
        initOffline();
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("QNBleApi") && line.contains("包名校验成功")));
    }

    @Test
    public void initRefusals() throws Exception {
        String packed = YLPacker.pack(initJson());
        // One code per call, in order: read before init, wrong app id, a file whose package list
        // lacks the Robolectric package name, text that is not packed, and a file with no models.
        api.readAuthDeviceInfoList(results);
        api.initSdk("other_app", packed, true, results);
        api.initSdk(APP_ID, YLPacker.pack(initJson().replace("org.robolectric.default,", "")), true, results);
        api.initSdk(APP_ID, "@@not packed@@", true, results);
        api.initSdk(APP_ID, YLPacker.pack("{\"models\": []}"), true, results);
        results.assertCodes(CheckStatus.ERROR_NOT_INIT_SDK, CheckStatus.ERROR_INVALIDATE_APP_ID,
                CheckStatus.ERROR_PACKAGE_NAME, CheckStatus.ERROR_INIT_FILE, CheckStatus.ERROR_INIT_FILE);
        // No refusal initialised the SDK, so the read still returns null.
        assertNull(api.readAuthDeviceInfoList(new Results()));

        results.codes.clear();
        // A path to a file that does not exist is reported asynchronously as
        // ERROR_FIRST_DATA_FILE_URI.
        api.initSdk(APP_ID, new File(app.getFilesDir(), "missing.qn").getAbsolutePath(), results);
        await(() -> !results.codes.isEmpty());
        results.assertCodes(CheckStatus.ERROR_FIRST_DATA_FILE_URI);
    }
}
