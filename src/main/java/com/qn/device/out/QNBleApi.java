/*
 * Exposes the SDK's public Bluetooth scale API through one process-wide instance. Initialization
 * decodes a packed configuration file, given as a path, a URI or the text itself, checks its appId
 * and package list, may refresh it online, and sets the static sdkInitialized and lastStatus that
 * later calls test. Apps then attach listeners, which become LocalBroadcastManager receivers for
 * the SDK's internal broadcasts, and start discovery or call a connect method. The connect methods
 * turn QNUser and QNBleDevice into BleUser and BleScale, choose an algorithm and a scale category,
 * and start the service matching the device. currentDevice and currentUser steer the receivers and
 * later commands such as user deletion or disconnect, and each public call reports a CheckStatus
 * through its QNResultCallback.
 */
package com.qn.device.out;

import qn.sdk.core.config.QNConfigManager;
import qn.sdk.core.config.UnitMapper;
import qn.sdk.core.receiver.BluetoothStateReceiver;
import qn.sdk.core.receiver.ConnectionReceiver;
import qn.sdk.core.receiver.DiscoveryReceiver;
import qn.sdk.core.receiver.RulerManager;
import qn.sdk.core.util.AlgorithmMatcher;
import qn.sdk.core.util.BleScanFilter;
import qn.sdk.core.util.DateUtils;
import qn.sdk.core.util.FileDataParser;
import qn.sdk.core.util.FileUtils;
import qn.sdk.core.util.HttpClient;
import qn.sdk.core.util.InitAsyncTask;
import qn.sdk.core.util.SdkConfig;
import qn.sdk.core.util.SpCache;
import qn.sdk.core.util.ValueCodec;
import qn.sdk.core.util.WeightConverter;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.heightscale.ble.HeightScaleBleService;
import com.qingniu.qnble.scanner.BleScanService;
import com.qingniu.qnble.scanner.ScanConfig;
import com.qingniu.qnble.scanner.ScanConfigManager;
import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.qnble.utils.BleUtils;
import com.qingniu.qnble.utils.QNExternalLogListener;
import com.qingniu.qnble.utils.QNExternalLogManager;
import com.qingniu.qnble.utils.QNLogUtils;
import com.qingniu.scale.config.ScaleConfigManager;
import com.qingniu.scale.config.WspUserDeleteConfig;
import com.qingniu.scale.decoder.AdvertiseStatusCallback;
import com.qingniu.scale.decoder.utils.UnitTransform;
import com.qingniu.scale.measure.ble.ScaleBleService;
import com.qingniu.scale.measure.ble.ScaleFoodietManager;
import com.qingniu.scale.measure.ble.va.ScaleVAManagerService;
import com.qingniu.scale.measure.broadcast.QNAdvertiseManager;
import com.qingniu.scale.measure.broadcast.ScaleBroadcastService;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleScaleConfig;
import com.qingniu.scale.model.BleScaleData;
import com.qingniu.scale.model.BleUser;
import com.qingniu.scale.model.VaCustomConfig;
import com.qingniu.scale.model.WSPWiFIInfo;
import com.qingniu.scale.model.WspCustomConfig;
import com.qingniu.scale.model.WspOTAInfo;
import com.qingniu.scale.utils.ScaleBleUtils;
import com.qingniu.scale.wsp.ble.ScaleNewWspService;
import com.qingniu.scale.wsp.ble.ScaleWspBleService;
import com.qingniu.scale.wsp.model.send.VisitUser;
import com.qingniu.tape.ble.TapeBleService;
import com.qingniu.tape.model.TapeUser;
import com.qn.device.bean.FileData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNAreaType;
import com.qn.device.constant.QNBLEState;
import com.qn.device.constant.QNUnit;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNBleKitchenDataListener;
import com.qn.device.listener.QNBleOTAListener;
import com.qn.device.listener.QNBleProtocolDelegate;
import com.qn.device.listener.QNBleRulerListener;
import com.qn.device.listener.QNBleStateListener;
import com.qn.device.listener.QNLogListener;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.listener.QNScaleDataListener;
import com.yl.pack.YLPacker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing QNUnit puts constants such as WEIGHT_UNIT_KG, the unit fallback in every connect
 * method, in scope unqualified. Instances come only from getInstance. The static lastStatus holds
 * the outcome of the latest check, and some calls report it without setting it first, such as
 * stopBleDeviceDiscovery.
 */
public class QNBleApi implements QNUnit {
    /**
     * 扫描所有设备的id
     */
    public static final String SCAN_ID = "qn-sdk-scan";

    // 日志标签
    private static final String TAG = "QNBleApi-qnsdkX-2.8.13";

    // sdk 初始化之后所处的状态
    static CheckStatus lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
    // 配置文件联网请求时间的缓存
    private SpCache fileCache;
    // 初始化传入的appId
    private String appId;
    /**
     * Holds the application context taken in the constructor, so the long-lived singleton does not
     * keep an Activity alive. It is used for LocalBroadcastManager and for the system Bluetooth
     * receiver.
     */
    private Context context;
    // 扫描服务: 广播Receiver
    private DiscoveryReceiver discoveryReceiver;
    // 扫描服务监听
    private QNBleDeviceDiscoveryListener discoveryListener;
    // APP层配置的参数
    private QNUser currentUser;
    /**
     * Set by connectDevice, connectWspDevice, connectUserScaleDevice and buildProtocolHandler once
     * their early checks pass. switchUserScaleUser, deleteScaleUsers,
     * updateUserScaleIdentifyWeight, setFatMeasurementSwitch, stopBleDeviceDiscovery and
     * disconnectMac all dispatch on it. disconnectMac resets it to null 200 ms after stopping a
     * service.
     */
    private QNBleDevice currentDevice;
    /**
     * Set by connectBleKitchenDevice. disconnectMac compares against its MAC before anything else,
     * so a kitchen scale is stopped through ScaleFoodietManager even while a body scale is
     * current.
     */
    private QNBleKitchenDevice kitchenDevice;
    // WSP秤的WiFi信息
    private WSPWiFIInfo wifiInfo;

    // 蓝牙连接事件监听
    private ConnectionReceiver connectionReceiver;
    // 蓝牙监听
    private BluetoothStateReceiver bluetoothStateReceiver;
    // 体脂秤测量数据接收BroadcastReceiver
    private ScaleDataReceiver dataReceiver;
    // 厨房秤测量数据BroadcastReceiver
    private KitchenDataReceiver kitchenReceiver;
    // 体脂秤其他事件接收BroadcastReceiver
    private ScaleEventReceiver scaleReceiver;
    // 已经注册过的Mac
    private List<String> registeredMacs = new ArrayList<>();
    // 接收OTA BroadcastReceiver
    private OtaEventReceiver otaReceiver;
    // 围度尺监听
    private RulerManager rulerReceiver;
    // 初始化回调
    private QNResultCallback initCallback;
    // 文件中返回的包名信息（逗号分隔）
    private List<String> packageNames = new ArrayList<>();
    // 延时任务handler
    private ContextHandler handler;
    /**
     * Title and content stay empty until setNotificationInfo stores them, which it does only once
     * the SDK is initialized.
     */
    private String notificationTitle = "";
    private String notificationContent = "";

    /**
     * 是否完成了初始化
     */
    static boolean sdkInitialized;

    /**
     * Private so that SingletonHolder.create is the only place an instance is made. It keeps only
     * application contexts and installs a fresh default QNConfig into QNConfigManager, replacing
     * any config held there. getConfig hands out that same object, and the discovery and connect
     * methods read unit, GPS and broadcast options from it at call time.
     */
    private QNBleApi(Context context) {
        this.context = context.getApplicationContext();
        // The no-argument Handler constructor binds to the calling thread's Looper and throws if
        // that thread has none, so the first getInstance call must come from a Looper thread such
        // as the main thread. The handler's only use here is the 200 ms delayed completion in
        // disconnectMac.
        this.handler = new ContextHandler(context.getApplicationContext());
        // For each appId, fileCache stores the millisecond time of the last successful online
        // download. downloadFileData skips the network while that time is less than 30 minutes
        // old.
        this.fileCache = SpCache.getInstance(context.getApplicationContext());
        QNConfigManager.getInstance().setConfig(new QNConfig());
    }

    /**
     * The first call creates the instance and every later call returns it, ignoring its context.
     * Because the constructor builds a Handler, that first call has to happen on a thread with a
     * Looper.
     */
    public static QNBleApi getInstance(Context context) {
        SingletonHolder.create(context.getApplicationContext());
        return SingletonHolder.instance;
    }

    /**
     * Initializes from a configuration file given by path. Arguments are checked in the order
     * callback, appId, fileString, BLE support, and the first failure sets lastStatus and reports
     * it; a null callback only logs. On success the appId is recorded and InitTask is started. Its
     * doInBackground calls readInitFile with readFromFile false and the stored initCallback, so
     * the final result comes from that task rather than from this method.
     */
    public void initSdk(@NonNull String appId, @NonNull String fileString, @NonNull QNResultCallback callback) {
        // With no callback there is nowhere to report a result. Nothing is stored, no task is
        // started and lastStatus keeps its previous value.
        if (callback == null) {
            QNLogUtils.logAndWrite(TAG, "initSdk--callback为null");
            return;
        }
        if (appId == null) {
            QNLogUtils.logAndWrite(TAG, "initSdk--appId为null");
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (fileString == null) {
            QNLogUtils.logAndWrite(TAG, "initSdk--firstDataFile为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // This check returns before appId or initCallback are touched, so a device without BLE
        // keeps whatever initialization state an earlier call produced.
        if (!BleUtils.isSupportBLE(context)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "initSdk--手机设备不支持蓝牙BLE");
            return;
        }
        this.appId = appId;
        // The static BleScaleData field makes the appId visible to data objects the scale library
        // creates later. Among the initSdk overloads, only this one assigns it.
        BleScaleData.NOW_APP_ID = this.appId;
        try {
            // initCallback has to be set before execute, because doInBackground reads nothing when
            // it is null. onPostExecute clears it again once the task completes.
            this.initCallback = callback;
            // The array's single element arrives as arg[0] in doInBackground. An empty string
            // passes the null check above, but there it only produces a log entry, with no
            // callback.
            new InitTask(this).execute(new String[]{fileString});
        } catch (Exception e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite(TAG, "读取文件数据异常：" + e.toString());
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        }
        // This runs even when starting InitTask threw, so receivers exist whatever the outcome.
        // A later call keeps connectionReceiver and bluetoothStateReceiver as they are.
        registerBaseReceivers();
    }

    /**
     * Initializes from a configuration file given as a URI. The checks match the path overload.
     * The URI is then turned into a File and its absolute path goes to InitTask. new File(URI)
     * throws IllegalArgumentException for a URI that is not an absolute, hierarchical file URI,
     * and the catch below turns that into ERROR_ILLEGAL_ARGUMENT.
     */
    public void initSdk(@NonNull String appId, @NonNull URI firstDataFileUri, @NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite(TAG, "initSdk--callback为null");
            return;
        }
        if (appId == null) {
            QNLogUtils.logAndWrite(TAG, "initSdk--appId为null");
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (firstDataFileUri == null) {
            QNLogUtils.logAndWrite(TAG, "initSdk--uri为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (!BleUtils.isSupportBLE(context)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.error(TAG, "initSdk--手机设备不支持蓝牙BLE");
            return;
        }
        this.appId = appId;
        try {
            // Example: a file-scheme URI whose path is /a/b.cfg yields the path /a/b.cfg for
            // InitTask. Any other scheme throws here instead of reaching the task.
            File file = new File(firstDataFileUri);
            this.initCallback = callback;
            new InitTask(this).execute(new String[]{file.getAbsolutePath()});
        } catch (Exception e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite(TAG, "uri异常：" + e.toString());
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        }
        registerBaseReceivers();
    }

    /**
     * Initializes from the packed file content itself and does the whole job synchronously. It
     * strips line feeds, unpacks and parses the text, checks the appId and package list, and
     * stores the result in SdkConfig. It then runs checkPackageName, which reports the outcome
     * before this method returns. There is no InitTask and no online refresh on this path.
     */
    public void initSdk(String appId, String fileString, boolean readFromFile, QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite(TAG, "initSdk--callback为null");
            return;
        }
        if (appId == null) {
            QNLogUtils.logAndWrite(TAG, "initSdk--appId为null");
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // Unlike the other overloads, an empty string is rejected too, since the content itself is
        // the input.
        if (TextUtils.isEmpty(fileString)) {
            QNLogUtils.error(TAG, "initSdk--fileContent为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (!BleUtils.isSupportBLE(context)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "initSdk--手机设备不支持蓝牙BLE");
            return;
        }
        this.appId = appId;
        this.initCallback = callback;
        // The regex \n removes every line feed, so content copied with line breaks still unpacks.
        // trim then drops leading and trailing whitespace.
        String decodeData = YLPacker.unpack(fileString.replaceAll("\\n", "").trim());
        QNLogUtils.log(TAG, "decodeFileData：" + decodeData);
        // A null parse result means the unpacked text did not yield file data. That is reported as
        // ERROR_INIT_FILE and leaves sdkInitialized untouched.
        FileData fileData = FileDataParser.parse(decodeData);
        if (fileData == null) {
            QNLogUtils.logAndWrite(TAG, "decodeFileData--解析出来的数据异常：" + decodeData);
            lastStatus = CheckStatus.ERROR_INIT_FILE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // The appId comparison ignores case at this point, so appId abc accepts a file whose appId
        // is ABC.
        if (!this.appId.equalsIgnoreCase(fileData.getAppId())) {
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            QNLogUtils.logAndWrite(TAG, "decodeFileData--APPID异常：" + fileData.getAppId());
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // The package list is one comma-separated string. An empty one places no restriction; a
        // non-empty one must contain this app's package name, or the call fails with
        // ERROR_PACKAGE_NAME.
        if (!TextUtils.isEmpty(fileData.getPackageNameArray()) && !fileData.getPackageNameArray().contains(context.getPackageName())) {
            lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
            QNLogUtils.logAndWrite(TAG, "decodeFileData--包名异常：");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // SdkConfig is filled before checkPackageName runs, because checkAppId reads
        // SdkConfig.appId to decide sdkInitialized.
        SdkConfig.setFileData(fileData);
        checkPackageName(callback);
        // Reached only after checkPackageName has reported, whether it succeeded or not. The
        // earlier returns skip it, so a rejected file registers no base receivers in this call.
        registerBaseReceivers();
    }

    /**
     * Starts a BLE scan for devices. It needs an initialized SDK, a discovery listener and a
     * passing checkBle, in that order. With enhanced broadcast configured, it also starts
     * advertising from the phone. The OK callback only confirms the scan was requested; found
     * devices, start, stop and failure arrive later through DiscoveryReceiver.
     */
    public void startBleDeviceDiscovery(@NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite(TAG, "startBleDeviceDiscovery--callback为null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogUtils.logAndWrite(TAG, "startBleDeviceDiscovery还未初始化就调用了此方法");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        } else if (discoveryListener == null || discoveryReceiver == null) {
            lastStatus = CheckStatus.ERROR_MISS_DISCOVERY_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "startBleDeviceDiscovery--但是没有设置扫描监听");
            return;
        } else {
            if (!checkBle(callback)) {
                QNLogUtils.logAndWrite(TAG, "startBleDeviceDiscovery--蓝牙检测未通过，未开启扫描");
                return;
            }
        }
        // disableShowLocation tells the scan service to skip location handling. It is true when
        // the config sets notCheckGPS or when isRunOnAndroid12Mode holds, the same rule that
        // checkBle and connectDevice apply.
        boolean disableShowLocation = false;
        QNConfig config = QNConfigManager.getInstance().getConfig();
        if (config != null) {
            disableShowLocation = config.isNotCheckGPS();
            // Advertising starts on every call while the option is on, before the scan itself.
            // stopBleDeviceDiscovery stops it under the same condition.
            if (config.isEnhanceBleBroadcast()) {
                startAdvertise(config);
            }
        }
        if (BleUtils.isRunOnAndroid12Mode(context)) {
            disableShowLocation = true;
        }
        // The scan is started under the shared SCAN_ID. DiscoveryReceiver.stopScan is what ends it
        // in stopBleDeviceDiscovery and setBleDeviceDiscoveryListener.
        BleScanService.startScan(context, SCAN_ID, disableShowLocation);
        QNLogUtils.log(TAG, "startBleDeviceDiscovery--开始蓝牙扫描");
        // lastStatus becomes OK here. stopBleDeviceDiscovery later reports that same value unless
        // another call changed it in between.
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
    }

    /**
     * Replaces the discovery listener. Null stops any scan and unregisters and drops the receiver.
     * A non-null listener unregisters the previous receiver and registers a new one, so at most
     * one DiscoveryReceiver listens at a time. LocalBroadcastManager ignores unregistering a
     * receiver it does not know.
     */
    public void setBleDeviceDiscoveryListener(QNBleDeviceDiscoveryListener listener) {
        if (listener == null) {
            if (discoveryReceiver != null) {
                // The scan is stopped first because, once the receiver is unregistered, nothing
                // would be left to deliver its results.
                discoveryReceiver.stopScan();
                // 注销广播接收者
                try {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(discoveryReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                discoveryReceiver = null;
            }
            QNLogUtils.logAndWrite(TAG, "setBleDeviceDiscoveryListener--设置扫描监听QNBleDeviceDiscoveryListener为null");
            return;
        }
        if (discoveryReceiver != null) {
            // 注销广播接收者
            try {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(discoveryReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        discoveryListener = listener;
        // The new receiver gets the listener to forward to, plus the shared handler and the
        // application context.
        discoveryReceiver = new DiscoveryReceiver(listener, handler, context);
        // 注册扫描回调广播接收者
        IntentFilter scanFilter = new IntentFilter();
        // The four actions are the scan service's broadcasts for a found device, scan start, scan
        // stop and scan failure. This receiver hears nothing else.
        scanFilter.addAction("action_device_appear");
        scanFilter.addAction("action_start_scan");
        scanFilter.addAction("action_stop_scan");
        scanFilter.addAction("action_scan_fail");
        LocalBroadcastManager.getInstance(context).registerReceiver(discoveryReceiver, scanFilter);
        QNLogUtils.logAndWrite(TAG, "setBleDeviceDiscoveryListener--设置扫描监听QNBleDeviceDiscoveryListener成功");
    }

    /**
     * Sets the listener for a measuring ruler. A null listener is passed to the receiver as is
     * rather than unregistering it. connectRulerDevice only requires that this method has been
     * called at least once.
     */
    public void setBleRulerListener(QNBleRulerListener listener) {
        // One receiver is kept, so a new listener replaces the old one and keeps the connected ruler.
        if (rulerReceiver == null) {
            rulerReceiver = new RulerManager();
            rulerReceiver.register(context);
        }
        rulerReceiver.setListener(listener);
    }

    /**
     * Stops discovery, stopping enhanced advertising first when it is configured. For a current
     * device of type 120, 121, 123 or 124 the scan is left running and the listener is only told
     * onStopScan; otherwise DiscoveryReceiver stops the scan. Either way, a given callback
     * receives lastStatus as the previous call left it, since nothing here sets it.
     */
    public void stopBleDeviceDiscovery(QNResultCallback callback) {
        QNLogUtils.logAndWrite(TAG, "进入stopBleDeviceDiscovery");
        QNConfig config = QNConfigManager.getInstance().getConfig();
        if (config != null && config.isEnhanceBleBroadcast()) {
            stopAdvertise();
        }
        // The test reads currentDevice, so after disconnectMac clears it the normal stop path
        // applies again. With no discovery listener, the scan is also stopped normally, even for
        // those types.
        if (currentDevice != null && discoveryListener != null && (currentDevice.getDeviceType() == 124 || currentDevice.getDeviceType() == 121 ||
                currentDevice.getDeviceType() == 120 || currentDevice.getDeviceType() == 123)) {
            discoveryListener.onStopScan();
            if (callback != null) {
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
            QNLogUtils.logAndWrite(TAG, "是广播秤 return");
            return;
        }
        if (discoveryReceiver != null) {
            discoveryReceiver.stopScan();
            QNLogUtils.logAndWrite(TAG, "stopBleDeviceDiscovery--停止蓝牙扫描");
        }
        if (callback == null) {
            QNLogUtils.logAndWrite(TAG, "stopBleDeviceDiscovery--callback==null");
        } else {
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        }
    }

    /**
     * Connects one scale for a user. After the initialization, device and listener checks, it
     * substitutes a default user when none is given, converts the user, and picks the algorithm
     * and a scale category. It then points the receivers at this device and user and starts the
     * matching service: the broadcast service, the VA or WSP services for type 140, the height
     * service for 160, or the general scale service. The OK callback only means a service was
     * started.
     */
    public void connectDevice(@NonNull QNBleDevice qnBleDevice, QNUser qnUser, @NonNull QNResultCallback callback) {

        if (callback == null) {
            QNLogUtils.logAndWrite(TAG, "connectDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogUtils.logAndWrite(TAG, "connectDevice还未初始化就调用了此方法");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectDevice--" + lastStatus.getMsg());
            return;
        }
        // An empty MAC is treated like a missing device, because the services below address the
        // scale by MAC.
        if (qnBleDevice == null || TextUtils.isEmpty(qnBleDevice.getMac())) {
            QNLogUtils.logAndWrite(TAG, "connectDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (qnUser == null) {
            QNLogUtils.logAndWrite(TAG, "connectDevice--qnUser==null,构建默认user");
            // Example: whenever this runs, cal.add(YEAR, -30) sets the default user's birthday 30
            // years before now. Age-based calculations therefore see a 30-year-old male of height
            // 170.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, -30);
            qnUser = new QNUser().init("123456789", 170, "male",
                    cal.getTime(), 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE,
                    0, 0, 0, null);
            QNLogUtils.logAndWrite(TAG, "构建用户:" + qnUser);
        }
        // setDataListener creates dataReceiver and scaleReceiver together. Either one missing
        // means no data listener was set, so measurements would have nowhere to go.
        if (dataReceiver == null) {
            QNLogUtils.logAndWrite(TAG, "connectDevice--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (scaleReceiver == null) {
            QNLogUtils.error(TAG, "connectDevice--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // checkBle reports its own failure through the callback, so a false result just ends the
        // call.
        if (!checkBle(callback)) {
            return;
        }
        // A null result from toBleUser is reported as ERROR_USER_GENDER.
        BleUser bleUser = qnUser.toBleUser(qnUser, qnBleDevice.isUserScale());
        if (bleUser == null) {
            QNLogUtils.logAndWrite("QNUser", "connectDevice--qnUser中的性别设置异常");
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // These are assigned before the unit, algorithm and type handling below, so an algorithm
        // failure still leaves this device and user as current.
        currentDevice = qnBleDevice;
        currentUser = qnUser;
        // The receivers are updated before any service starts, so the first events they handle
        // already carry this device and user.
        if (connectionReceiver != null) {
            connectionReceiver.setDevice(qnBleDevice);
        }
        if (dataReceiver != null) {
            dataReceiver.setDevice(qnBleDevice);
            dataReceiver.setUser(qnUser);
        }
        if (scaleReceiver != null) {
            scaleReceiver.setDevice(qnBleDevice);
            scaleReceiver.setUser(qnUser);
        }
        QNConfig config = QNConfigManager.getInstance().getConfig();
        // With no QNConfig, the unit handed to UnitMapper is WEIGHT_UNIT_KG.
        int unit = UnitMapper.toScaleUnit(config == null ? WEIGHT_UNIT_KG : config.getUnit());
        // The scale config is process-wide. Its unit is overwritten here on each connect, before
        // the service starts, with the QNConfig unit mapped by UnitMapper.
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(unit);
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);
        BleScale scale = new BleScale();
        // matchAlgorithm maps the shape and goal pair to an algorithm number. It returns -1 for an
        // unsupported pair, which ends the call with ERROR_USER_SHAPE_GOAL_TYPE.
        int algorithm = AlgorithmMatcher.matchAlgorithm(qnUser.getUserShape(), qnUser.getUserGoal());
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }
        // 算法为0或10时使用设备默认的算法
        if (algorithm == 0 || algorithm == 10) {
            // The resulting precedence is a valid selfhood, then a matched value other than 0 or
            // 10, then the device default. Example: a match of 10 with no valid selfhood becomes
            // getDefaultAlgorithm(); a match of 10 with a valid selfhood becomes the selfhood.
            algorithm = qnBleDevice.getDefaultAlgorithm();
        }
        // 采纳用户自设置的算法
        if (qnUser.isSelfhoodValid()) {
            algorithm = qnUser.getSelfhood();
        }
        QNLogUtils.logAndWrite(TAG, "传入的用户信息 " + qnUser);
        QNLogUtils.logAndWrite(TAG, "fmf: " + SdkConfig.fmf);
        QNLogUtils.logAndWrite(TAG, "connectDevice--使用算法:" + algorithm);
        scale.setAlgorithm(algorithm);
        scale.setMac(qnBleDevice.getMac());
        scale.setModelId(qnBleDevice.getModeId());
        QNLogUtils.logAndWrite(TAG, "connectDevice--秤类型:" + qnBleDevice.getDeviceType());
        // Category trace: a type 120 device that is not one-to-one gets 121 if isNewBroadcastScale
        // holds, else 120. Any one-to-one device gets 124. Otherwise WiFi support gives 130 and
        // everything else 100. Example: a WiFi-capable type 120 device with getOneToOne true gets
        // 124, not 130. Branches further down may replace this value.
        if (qnBleDevice.getDeviceType() == 120 && !qnBleDevice.getOneToOne()) {
            if (qnBleDevice.isNewBroadcastScale()) {
                scale.setScaleCategory(121);
            } else {
                scale.setScaleCategory(120);
            }
        } else if (qnBleDevice.getOneToOne()) {
            scale.setScaleCategory(124);
        } else if (qnBleDevice.isSupportWifi()) {
            scale.setScaleCategory(130);
        } else {
            scale.setScaleCategory(100);
        }
        // Type 120 and every one-to-one device use ScaleBroadcastService, whatever category was
        // chosen above.
        if (qnBleDevice.getDeviceType() == 120 || qnBleDevice.getOneToOne()) {
            boolean disableShowLocation = false;
            QNConfig broadcastConfig = QNConfigManager.getInstance().getConfig();
            if (broadcastConfig != null) {
                disableShowLocation = broadcastConfig.isNotCheckGPS();
                if (broadcastConfig.isEnhanceBleBroadcast()) {
                    // Phone-side advertising starts before the broadcast service, as in
                    // startBleDeviceDiscovery.
                    startAdvertise(broadcastConfig);
                }
                // setDuration(0) changes the shared QNConfig object itself, so the value stays in
                // place for later calls that read the same config.
                broadcastConfig.setDuration(0);
            }
            if (BleUtils.isRunOnAndroid12Mode(context)) {
                disableShowLocation = true;
            }
            ScaleBroadcastService.start(context, scale, bleUser, disableShowLocation);
            QNLogUtils.logAndWrite(TAG, "connectDevice--开启蓝牙广播秤连接服务");
        } else if (qnBleDevice.getDeviceType() == 140) {
            if (connectionReceiver != null) {
                QNWiFiConfig qnWiFiConfig = connectionReceiver.getWiFiConfig();
                if (qnWiFiConfig != null) {
                    QNUserScaleConfig qnUserScaleConfig = new QNUserScaleConfig();
                    // This local variable shadows the wifiInfo field, so the field is not updated
                    // on this path.
                    WSPWiFIInfo wifiInfo = new WSPWiFIInfo();
                    wifiInfo.setWifiName(qnWiFiConfig.getSsid());
                    wifiInfo.setWifiPassword(qnWiFiConfig.getPwd());
                    wifiInfo.setServerUrl(qnWiFiConfig.getServeUrl());
                    wifiInfo.setFotaUrl(qnUserScaleConfig.getOtaUrl());
                    wifiInfo.setEncryptionKey(qnUserScaleConfig.getEncryption());
                    scale.setWspWiFIInfo(wifiInfo);
                }
            }
            // The device's own category replaces the one chosen above. The algorithm is converted
            // with toProtocolAlgorithm using the athlete type. Visitor mode and user-info sync are
            // switched on for every type 140 connection made here.
            scale.setScaleCategory(qnBleDevice.getScaleCategory());
            scale.setSupportWSPReadDeviceInfo(qnBleDevice.isSupportReadDeviceInfo());
            int bleProtocolAlg = AlgorithmMatcher.toProtocolAlgorithm(bleUser.getAthleteType(), algorithm);
            bleUser.setAlgorithm(bleProtocolAlg);
            bleUser.setNeedSyncUserInfo(true);
            bleUser.setVisitorMode(true);

            // Eight-electrode support replaces the converted algorithm with 7, so on these devices
            // the conversion result is discarded.
            if (qnBleDevice.isSupportEightElectrodes()) {
                scale.setSupportWSPEight(true);
                bleUser.setAlgorithm(7);
            }

            // VA is tested before the old and new WSP flags, so a device that reports several of
            // them takes the VA path.
            if (qnBleDevice.isVaScale()) {
                scale.setSupportVisitorResistanceAdjust(true);
                ScaleVAManagerService.getInstance(context).startConnect(context, scale, bleUser);
                QNLogUtils.logAndWrite(TAG, "connectDevice--开启va蓝牙体脂秤连接服务");
            } else if (qnBleDevice.isOldWspScale()) {
                scale.setSupportIdentifyWeight(qnBleDevice.isSupportUpdateIdentifyWeight());
                scale.setSupportVisitorResistanceAdjust(qnBleDevice.isSupportVisitorResistanceAdjust());
                ScaleWspBleService.start(context, scale, bleUser);
                QNLogUtils.logAndWrite(TAG, "connectDevice--开启wsp蓝牙体脂秤连接服务");
            } else if (qnBleDevice.isNewWspScale()) {
                scale.setSupportIdentifyWeight(qnBleDevice.isSupportUpdateIdentifyWeight());
                scale.setSupportVisitorResistanceAdjust(qnBleDevice.isSupportVisitorResistanceAdjust());
                ScaleNewWspService.start(context, scale, bleUser);
                QNLogUtils.logAndWrite(TAG, "connectDevice--开启新版wsp蓝牙体脂秤连接服务");
            } else {
                QNLogUtils.logAndWrite(TAG, "connectDevice--连接不支持的设备!");
                return;
            }
        } else if (qnBleDevice.isThirdPartyScale()) {
            try {
                QNLogUtils.logAndWrite(TAG, "connectDevice--开启蓝牙乐福秤连接服务,但是该版本已经屏蔽此功能");
            } catch (Exception e) {
                QNLogUtils.logAndWrite(TAG, "connectDevice--乐福秤连接服务不存在");
            }
        } else if (qnBleDevice.getDeviceType() == 160) {//身高一体机
            // The height scale service receives the scale and user built above, with the category
            // from the general rule, for example 100 when WiFi is unsupported.
            HeightScaleBleService.start(context, scale, bleUser);
            QNLogUtils.logAndWrite(TAG, "connectDevice--开启身高一体机连接服务");
        } else {
            // Only category 127 changes the algorithm and category here. Other devices keep the
            // category chosen earlier, such as 130 or 100, and the algorithm picked above.
            if (qnBleDevice.getScaleCategory() == 127) {
                // 127类型的秤使用算法7
                scale.setAlgorithm(7);
                bleUser.setAlgorithm(7);
                scale.setScaleCategory(qnBleDevice.getScaleCategory());
            }
            ScaleBleService.start(context, scale, bleUser);
            QNLogUtils.logAndWrite(TAG, "connectDevice--开启蓝牙体脂秤连接服务");
        }
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        QNLogUtils.logAndWrite(TAG, "connectDevice--蓝牙连接服务开启成功,开始连接");
    }

    /**
     * Connects a type 140 scale using a QNWspConfig. It checks initialization, device, config,
     * type, the change and register flags, the listeners (including the OTA listener when OTA data
     * is supplied) and BLE. It then builds the user, or a minimal one, and applies bow
     * coordinates, the delete list, slot and secret rules and WiFi settings. Finally it starts the
     * old or new WSP service.
     */
    public void connectWspDevice(QNBleDevice qnBleDevice, QNWspConfig qnWspConfig, QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite(TAG, "connectWspDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectWspDevice--还未初始化就调用了此方法");
            return;
        }
        if (qnBleDevice == null || TextUtils.isEmpty(qnBleDevice.getMac())) {
            QNLogUtils.logAndWrite(TAG, "connectWspDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (qnWspConfig == null) {
            QNLogUtils.logAndWrite(TAG, "QNWspConfig--config==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // Type 140 is required. The status here goes to the callback without being stored in
        // lastStatus.
        if (qnBleDevice.getDeviceType() != 140) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectWspDevice--设备异常，该方法只支持wsp双模秤：" + status.getMsg());
            return;
        }
        // isChange and isRegist may not both be set unless visitor mode is requested; with
        // isVisitor true, both are ignored further down.
        if (!qnWspConfig.isVisitor() && qnWspConfig.isChange() && qnWspConfig.isRegist()) {
            QNLogUtils.logAndWrite(TAG, "connectWspDevice-isChange属性和isRegist属性，只允许其中一个为true");
            CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(status.getCode(), status.getMsg());
            return;
        }
        if (dataReceiver == null) {
            QNLogUtils.logAndWrite(TAG, "connectWspDevice--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (scaleReceiver == null) {
            QNLogUtils.error(TAG, "connectWspDevice--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // wsp设置了ota升级要求，需要设置ota回调监听
        QNBleOTAConfig otaConfig = qnWspConfig.getOtaConfig();
        // OTA data needs setQNBleOTAListener to have been called first, since otaReceiver is the
        // only path for upgrade events. Without OTA data, no OTA listener is required.
        if (otaConfig != null) {
            if (otaReceiver == null) {
                QNLogUtils.error(TAG, "connectWspDevice--mQNBleOTAEventReceiver==null");
                lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }
        }
        if (!checkBle(callback)) {
            return;
        }
        QNUser curUser = qnWspConfig.getCurUser();
        BleUser bleUser;

        // Without a current user, a minimal user is built for WiFi setup only: index and key -1,
        // today's birthday, visitor mode and sync off. It is copied into a new QNUser so the code
        // below can read shape, goal and flags the same way as for a real user.
        if (curUser == null) {
            bleUser = new BleUser();
            bleUser.setVisitorMode(false);
            bleUser.setNeedSyncUserInfo(false);
            bleUser.setUserIndex(-1);
            bleUser.setUserKey(-1);
            bleUser.setBirthday(new Date());
            curUser = new QNUser();
            curUser.fillFromBleUser(bleUser);
            QNLogUtils.logAndWrite(TAG, "connectWspDevice--未设置用户信息直接进行配网");
        } else {
            bleUser = curUser.toBleUser(curUser, qnBleDevice.isUserScale());
        }
        // The config fields say what to do (measure fat, show the indicator), while BleUser stores
        // the opposite, hence the negations.
        bleUser.setCloseMeasureBodyFat(!curUser.isMeasureFat());
        bleUser.setHideIndicator(!curUser.isIndicateDis());
        bleUser.setHideWeight(qnWspConfig.isHideWeight());
        bleUser.setCloseHeartRate(qnWspConfig.isCloseHeartRate());
        bleUser.setBleTransfer(qnWspConfig.isBleTransfer());

        // 检查经纬度
        if (qnBleDevice.isSupportBow()) {
            // Only bow-capable devices use coordinates. If either value is missing, the call only
            // logs and continues. If both are present but ValueCodec cannot encode one, the call
            // fails with ERROR_ILLEGAL_ARGUMENT.
            String longitude = qnWspConfig.getLongitude();
            String latitude = qnWspConfig.getLatitude();
            if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
                QNLogUtils.logAndWrite(TAG, "connectWspDevice--bow秤QNWspConfig没有同时设置经纬度");
            } else if (ValueCodec.canEncode(longitude) &&
                    ValueCodec.canEncode(latitude)) {
                // The encoded values are written back into the caller's config object, and
                // scale.setLongitude and setLatitude read them from there further down.
                qnWspConfig.setLongitude(ValueCodec.encode(longitude));
                qnWspConfig.setLatitude(ValueCodec.encode(latitude));
            } else {
                QNLogUtils.logAndWrite(TAG, "connectWspDevice--bow秤QNWspConfig设置的经纬度格式不匹配");
                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }
        }
        currentDevice = qnBleDevice;
        currentUser = curUser;
        if (connectionReceiver != null) {
            connectionReceiver.setDevice(qnBleDevice);
        }
        if (dataReceiver != null) {
            dataReceiver.setDevice(qnBleDevice);
            dataReceiver.setUser(curUser);
        }
        if (scaleReceiver != null) {
            scaleReceiver.setDevice(qnBleDevice);
            scaleReceiver.setUser(curUser);
        }
        if (otaReceiver != null) {
            otaReceiver.setDevice(qnBleDevice);
        }
        QNConfig config = QNConfigManager.getInstance().getConfig();
        int unit = UnitMapper.toScaleUnit(config == null ? WEIGHT_UNIT_KG : config.getUnit());
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(unit);
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);
        BleScale scale = new BleScale();
        int algorithm = AlgorithmMatcher.matchAlgorithm(curUser.getUserShape(), curUser.getUserGoal());
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectWspDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }
        // 算法为0或10时使用设备默认的算法
        if (algorithm == 0 || algorithm == 10) {
            algorithm = qnBleDevice.getDefaultAlgorithm();
        }
        // 设置的用户算法，优先级最高
        if (curUser.isSelfhoodValid()) {
            algorithm = curUser.getSelfhood();
        }
        QNLogUtils.logAndWrite(TAG, "selfhood:" + curUser.getSelfhood() + " fmf: " + SdkConfig.fmf);
        scale.setAlgorithm(algorithm);
        scale.setMac(qnBleDevice.getMac());
        scale.setModelId(qnBleDevice.getModeId());
        scale.setSupportBow(qnBleDevice.isSupportBow());
        // This flag is set by an exact, case-sensitive Bluetooth name comparison; any other name
        // leaves BleScale's default.
        if ("QardioBase X".equals(qnBleDevice.getBluetoothName())) {
            scale.setQardioScale(true);
        }
        scale.setLongitude(qnWspConfig.getLongitude());
        scale.setLatitude(qnWspConfig.getLatitude());
        scale.setReadSN(qnWspConfig.isReadSN());
        scale.setDelayScreenOff(qnWspConfig.isDelayScreenOff());
        scale.setSupportWSPReadSN(qnBleDevice.isSupportReadSN());

        if (otaConfig != null) {
            WspOTAInfo wspOTAInfo = new WspOTAInfo();
            wspOTAInfo.setOTAData(otaConfig.getOTAData());
            wspOTAInfo.setOTAVer(otaConfig.getOTAVer());
            scale.setWspOTAInfo(wspOTAInfo);
        }

        scale.setSupportWSPReadDeviceInfo(qnBleDevice.isSupportReadDeviceInfo());
        QNLogUtils.logAndWrite(TAG, "connectWspDevice--秤类型:" + qnBleDevice.getDeviceType());
        scale.setScaleCategory(qnBleDevice.getScaleCategory());
        // The algorithm is converted for every device that reaches this point, all of which are
        // type 140.
        int bleProtocolAlg = AlgorithmMatcher.toProtocolAlgorithm(bleUser.getAthleteType(), algorithm);
        bleUser.setAlgorithm(bleProtocolAlg);
        QNLogUtils.logAndWrite(TAG, "connectWspDevice--使用算法:" + algorithm + ", 转化后的wsp算法："
                + bleUser.getAlgorithm());
        // As in connectDevice, eight-electrode support replaces the converted algorithm with 7.
        if (qnBleDevice.isSupportEightElectrodes()) {
            scale.setSupportWSPEight(true);
            bleUser.setAlgorithm(7);
        }

        // 只添加要删除的用户
        if (!qnWspConfig.getDeleteUsers().isEmpty()) {
            // The list goes into the process-wide WspUserDeleteConfig. When getDeleteUsers is
            // empty nothing is written, so a list stored by an earlier call stays in place.
            List<VisitUser> deleteUserList = new ArrayList<>();

            for (Integer index : qnWspConfig.getDeleteUsers()) {
                VisitUser user = new VisitUser();
                user.setUserIndex(index);
                deleteUserList.add(user);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(deleteUserList);
        }

        // Slot rules apply only when the caller supplied a user. The minimal user built above
        // keeps index -1 and visitor mode off.
        if (qnWspConfig.getCurUser() != null) {
            if (qnWspConfig.isVisitor()) {
                bleUser.setVisitorMode(true);
                bleUser.setNeedSyncUserInfo(true);
            } else if (qnWspConfig.isRegist()) {
                // Registration sets the index to -1 and requires a secret from 1 to 9999. For
                // example, 0 or 10000 fails with ERROR_WSP_USER_SECRET.
                bleUser.setUserIndex(-1);
                if (qnWspConfig.getCurUser().getSecret() < 1 || qnWspConfig.getCurUser().getSecret() > 9999) {
                    QNLogUtils.logAndWrite(TAG, "connectWspDevice--传入的用户secret错误：" + qnWspConfig.getCurUser().getSecret());
                    CheckStatus status = CheckStatus.ERROR_WSP_USER_SECRET;
                    callback.onResult(status.getCode(), status.getMsg());
                    return;
                }
            } else if (!bleUser.isVisitorMode()) {
                // An existing user must name a slot from 1 to 8; for example, index 0 or 9 fails
                // with ERROR_WSP_USER_INDEX. isChange then requests a sync of the user's info.
                if (qnWspConfig.getCurUser().getIndex() < 1 || qnWspConfig.getCurUser().getIndex() > 8) {
                    QNLogUtils.logAndWrite(TAG, "connectWspDevice--QNWspConfig中传入的用户index错误：" + qnWspConfig.getCurUser().getIndex());
                    CheckStatus status = CheckStatus.ERROR_WSP_USER_INDEX;
                    callback.onResult(status.getCode(), status.getMsg());
                    return;
                }
                if (qnWspConfig.isChange()) {
                    bleUser.setNeedSyncUserInfo(true);
                }
            }
        }

        // WiFi setup needs an SSID, a serve URL or a data URL, an OTA URL and a 16-character
        // encryption key. The resulting WSPWiFIInfo is stored both in the wifiInfo field and on
        // the scale.
        if (qnWspConfig.getWifiConfig() != null) {
            if (TextUtils.isEmpty(qnWspConfig.getWifiConfig().getSsid())) {
                QNLogUtils.logAndWrite(TAG, "connectWspDevice-wifi 配置名称为null");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            // ServeUrl和dataUrl至少需要设置一个
            if (TextUtils.isEmpty(qnWspConfig.getWifiConfig().getServeUrl())
                    && TextUtils.isEmpty(qnWspConfig.getDataUrl())) {
                QNLogUtils.logAndWrite(TAG, "connectWspDevice-dataUrl和ServeUrl 均为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            // ServeUrl为空时使用dataUrl作为秤的数据上传地址
            if (TextUtils.isEmpty(qnWspConfig.getWifiConfig().getServeUrl())
                    && !TextUtils.isEmpty(qnWspConfig.getDataUrl())) {
                // Example: with the serve URL empty and the data URL set, the data URL is copied
                // into the caller's WiFi config object and used below as the server URL.
                QNLogUtils.logAndWrite(TAG, "connectWspDevice-将dataUrl赋值给ServeUrl");
                qnWspConfig.getWifiConfig().setServeUrl(qnWspConfig.getDataUrl());
            }
            if (TextUtils.isEmpty(qnWspConfig.getOtaUrl())) {
                QNLogUtils.logAndWrite(TAG, "connectWspDevice-otaUrl 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            if (TextUtils.isEmpty(qnWspConfig.getEncryption())) {
                QNLogUtils.logAndWrite(TAG, "connectWspDevice-encryption 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            // length() counts UTF-16 chars, so a key of 16 characters passes whatever number of
            // bytes it encodes to.
            if (qnWspConfig.getEncryption().length() != 16) {
                QNLogUtils.logAndWrite(TAG, "connectWspDevice-encryption密钥长度错误，长度应该为16");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            wifiInfo = new WSPWiFIInfo();
            wifiInfo.setEncryptionKey(qnWspConfig.getEncryption());
            wifiInfo.setFotaUrl(qnWspConfig.getOtaUrl());
            wifiInfo.setServerUrl(qnWspConfig.getWifiConfig().getServeUrl());
            wifiInfo.setWifiPassword(qnWspConfig.getWifiConfig().getPwd());
            wifiInfo.setWifiName(qnWspConfig.getWifiConfig().getSsid());
            QNLogUtils.logAndWrite(TAG, "connectWspDevice-设置的WiFi信息为：" + wifiInfo);
            scale.setWspWiFIInfo(wifiInfo);
        } else {
            // Without a WiFi config, the scale is given null explicitly, and the wifiInfo field
            // keeps whatever an earlier call stored.
            scale.setWspWiFIInfo(null);
            QNLogUtils.logAndWrite(TAG, "connectWspDevice-配网信息为空");
        }

        // This method starts only the old or the new WSP service; VA devices are connected by
        // connectUserScaleDevice or connectDevice.
        if (qnBleDevice.isOldWspScale()) {
            scale.setSupportIdentifyWeight(qnBleDevice.isSupportUpdateIdentifyWeight());
            scale.setSupportVisitorResistanceAdjust(qnBleDevice.isSupportVisitorResistanceAdjust());
            ScaleWspBleService.start(context, scale, bleUser);
            QNLogUtils.logAndWrite(TAG, "connectWspDevice--开启wsp蓝牙体脂秤连接服务");
        } else if (qnBleDevice.isNewWspScale()) {
            scale.setSupportIdentifyWeight(qnBleDevice.isSupportUpdateIdentifyWeight());
            scale.setSupportVisitorResistanceAdjust(qnBleDevice.isSupportVisitorResistanceAdjust());
            ScaleNewWspService.start(context, scale, bleUser);
            QNLogUtils.logAndWrite(TAG, "connectWspDevice--开启新版wsp蓝牙体脂秤连接服务");
        } else {
            QNLogUtils.logAndWrite(TAG, "connectWspDevice--连接不支持的设备!");
            return;
        }
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        QNLogUtils.log(TAG, "connectWspDevice--蓝牙连接服务开启成功,开始连接");
    }

    /**
     * Connects a type 140 user-management scale from a QNUserScaleConfig. It follows
     * connectWspDevice's checks and user handling but has no coordinate or data URL handling. It
     * can derive a delete list from the registered users and sends the fat-measurement and
     * effect-durable flags. VA devices go to ScaleVAManagerService with a fat grade based on the
     * area type.
     */
    public void connectUserScaleDevice(QNBleDevice device, QNUserScaleConfig config, QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite(TAG, "connectWspDevice--callback==null");
            return;
        }

        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectWspDevice--还未初始化就调用了此方法");
            return;
        }

        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogUtils.logAndWrite(TAG, "connectWspDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (config == null) {
            QNLogUtils.logAndWrite(TAG, "QNWspConfig--config==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (device.getDeviceType() != 140) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice--设备异常，该方法只支持用户管理秤：" + status.getMsg());
            return;
        }

        if (!config.isVisitor() && config.isChange() && config.isRegist()) {
            QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice-isChange属性和isRegist属性，只允许其中一个为true");
            CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(status.getCode(), status.getMsg());
            return;
        }

        if (dataReceiver == null) {
            QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (scaleReceiver == null) {
            QNLogUtils.error(TAG, "connectUserScaleDevice--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // wsp设置了ota升级要求，需要设置ota回调监听
        QNBleOTAConfig otaConfig = config.getOtaConfig();
        // Same OTA rule as connectWspDevice: OTA data requires setQNBleOTAListener to have been
        // called.
        if (otaConfig != null && otaReceiver == null) {
            QNLogUtils.error(TAG, "connectUserScaleDevice--mQNBleOTAEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (!checkBle(callback)) {
            return;
        }
        QNUser curUser = config.getCurUser();
        BleUser bleUser;

        // Same minimal user as in connectWspDevice, for calls that only configure the scale
        // without a user.
        if (curUser == null) {
            bleUser = new BleUser();
            bleUser.setVisitorMode(false);
            bleUser.setNeedSyncUserInfo(false);
            bleUser.setUserIndex(-1);
            bleUser.setUserKey(-1);
            bleUser.setBirthday(new Date());
            curUser = new QNUser();
            curUser.fillFromBleUser(bleUser);
            QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice--未设置用户信息直接进行配网");
        } else {
            bleUser = curUser.toBleUser(curUser, device.isUserScale());
        }
        // Assigned before the unit and algorithm steps, as in the other connect methods.
        currentDevice = device;
        currentUser = curUser;
        if (connectionReceiver != null) {
            connectionReceiver.setDevice(device);
        }
        if (dataReceiver != null) {
            dataReceiver.setDevice(device);
            dataReceiver.setUser(curUser);
        }
        if (scaleReceiver != null) {
            scaleReceiver.setDevice(device);
            scaleReceiver.setUser(curUser);
        }
        if (otaReceiver != null) {
            otaReceiver.setDevice(device);
        }
        QNConfig qnConfig = QNConfigManager.getInstance().getConfig();
        int unit = UnitMapper.toScaleUnit(qnConfig == null ? WEIGHT_UNIT_KG : qnConfig.getUnit());
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(unit);
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);
        BleScale scale = new BleScale();
        int algorithm = AlgorithmMatcher.matchAlgorithm(curUser.getUserShape(), curUser.getUserGoal());
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }
        // 算法为0或10时使用设备默认的算法
        if (algorithm == 0 || algorithm == 10) {
            algorithm = device.getDefaultAlgorithm();
        }
        // 设置的用户算法，优先级最高
        if (curUser.isSelfhoodValid()) {
            algorithm = curUser.getSelfhood();
        }
        QNLogUtils.logAndWrite(TAG, "传入的用户信息 " + curUser);
        QNLogUtils.logAndWrite(TAG, "fmf: " + SdkConfig.fmf);
        scale.setAlgorithm(algorithm);
        scale.setMac(device.getMac());
        scale.setModelId(device.getModeId());
        scale.setSupportBow(device.isSupportBow());
        if ("QardioBase X".equals(device.getBluetoothName())) {
            scale.setQardioScale(true);
        }
        scale.setDelayScreenOff(config.isDelayScreenOff());
        scale.setReadSN(config.isReadSN());
        scale.setSupportWSPReadSN(device.isSupportReadSN());

        if (otaConfig != null) {
            WspOTAInfo wspOTAInfo = new WspOTAInfo();
            wspOTAInfo.setOTAData(otaConfig.getOTAData());
            wspOTAInfo.setOTAVer(otaConfig.getOTAVer());
            scale.setWspOTAInfo(wspOTAInfo);
        }
        scale.setSupportWSPReadDeviceInfo(device.isSupportReadDeviceInfo());
        QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice--秤类型:" + device.getDeviceType());
        scale.setScaleCategory(device.getScaleCategory());
        int bleProtocolAlg = AlgorithmMatcher.toProtocolAlgorithm(bleUser.getAthleteType(), algorithm);
        bleUser.setAlgorithm(bleProtocolAlg);
        QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice--使用算法:" + algorithm + ", 转化后的用户管理秤算法：" + bleUser.getAlgorithm());
        if (device.isSupportEightElectrodes()) {
            scale.setSupportWSPEight(true);
            bleUser.setAlgorithm(7);
        }

        // 只添加要删除的用户
        // 首先将当前已注册的用户添加到数组中
        if (config.getUserlist() != null) {
            // Every slot from 1 to 8 not held by a listed user is queued for deletion. Example:
            // users at indexes 2 and 5 give 1, 3, 4, 6, 7, 8. An empty but non-null list queues
            // all eight slots.
            List<Integer> existIndex = new ArrayList<>();
            for (QNUser user : config.getUserlist()) {
                existIndex.add(user.getIndex());
                QNLogUtils.logAndWrite(TAG, "当前已注册用户坑位" + user.getIndex());
            }

            List<Integer> allIndex = new ArrayList<>();
            Integer[] tempAllIndex = {1, 2, 3, 4, 5, 6, 7, 8};

            for (Integer index : tempAllIndex) {
                if (!existIndex.contains(index)) {
                    allIndex.add(index);
                }
            }

            List<VisitUser> deleteUserList = new ArrayList<>();
            for (Integer index : allIndex) {
                VisitUser user = new VisitUser();
                user.setUserIndex(index);
                deleteUserList.add(user);
                QNLogUtils.logAndWrite(TAG, "当前需删除的用户坑位" + index);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(deleteUserList);
        }

        // A non-empty explicit delete list replaces the derived one, since both are written to the
        // same singleton.
        if (!config.getDeleteUsers().isEmpty()) {
            List<VisitUser> deleteUserList = new ArrayList<>();
            for (Integer index : config.getDeleteUsers()) {
                VisitUser user = new VisitUser();
                user.setUserIndex(index);
                deleteUserList.add(user);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(deleteUserList);
        }

        if (config.getCurUser() != null) {
            if (config.isVisitor()) {
                bleUser.setVisitorMode(true);
                bleUser.setNeedSyncUserInfo(true);
            } else if (config.isRegist()) {
                // Registration sets index -1 and needs a secret from 1 to 9999. The error code
                // here is ERROR_USER_SECRET rather than the WSP variant.
                bleUser.setUserIndex(-1);
                if (config.getCurUser().getSecret() < 1 || config.getCurUser().getSecret() > 9999) {
                    QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice--传入的用户secret错误：" + config.getCurUser().getSecret());
                    CheckStatus status = CheckStatus.ERROR_USER_SECRET;
                    callback.onResult(status.getCode(), status.getMsg());
                    return;
                }
            } else if (!bleUser.isVisitorMode()) {
                // Existing users need a slot from 1 to 8; anything else is reported as
                // ERROR_USER_INDEX.
                if (config.getCurUser().getIndex() < 1 || config.getCurUser().getIndex() > 8) {
                    QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice--QNWspConfig中传入的用户index错误：" + config.getCurUser().getIndex());
                    CheckStatus status = CheckStatus.ERROR_USER_INDEX;
                    callback.onResult(status.getCode(), status.getMsg());
                    return;
                }
                if (config.isChange()) {
                    bleUser.setNeedSyncUserInfo(true);
                }
            }
        }

        if (config.getWifiConfig() != null) {
            if (TextUtils.isEmpty(config.getWifiConfig().getSsid())) {
                QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice-wifi 配置名称为null");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }

            // Here the serve URL itself is required, with no data URL fallback as in
            // connectWspDevice.
            if (TextUtils.isEmpty(config.getWifiConfig().getServeUrl())) {
                QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice-dataUrl 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }

            if (TextUtils.isEmpty(config.getOtaUrl())) {
                QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice-otaUrl 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }

            if (TextUtils.isEmpty(config.getEncryption())) {
                QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice-encryption 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }

            // As in connectWspDevice, the key must be exactly 16 UTF-16 characters.
            if (config.getEncryption().length() != 16) {
                QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice-encryption密钥长度错误，长度应该为16");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            wifiInfo = new WSPWiFIInfo();
            wifiInfo.setEncryptionKey(config.getEncryption());
            wifiInfo.setFotaUrl(config.getOtaUrl());
            wifiInfo.setServerUrl(config.getWifiConfig().getServeUrl());
            wifiInfo.setWifiPassword(config.getWifiConfig().getPwd());
            wifiInfo.setWifiName(config.getWifiConfig().getSsid());
            QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice-设置的WiFi信息为：" + wifiInfo);
            scale.setWspWiFIInfo(wifiInfo);
        } else {
            scale.setWspWiFIInfo(null);
            QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice-配网信息为空");
        }

        if (device.isVaScale()) {
            // VA devices get their flags through VaCustomConfig; other devices get the same two
            // flags through WspCustomConfig below.
            VaCustomConfig vaCustomConfig = new VaCustomConfig();
            vaCustomConfig.setCloseMeasureFat(config.isCloseMeasureFat());
            vaCustomConfig.setEffectDurable(config.isLongTimeValid());
            bleUser.setVaCustomConfig(vaCustomConfig);
            // Fat grade 1 is used only for the Asia area code. Every other code, including unknown
            // ones, gives 2.
            if (config.getQnAreaType() != QNAreaType.AreaTypeAsia.getCode()) {
                //非亚洲地区
                bleUser.setFatGrade(2);
            } else {
                //亚洲地区
                bleUser.setFatGrade(1);
            }
            scale.setSupportVisitorResistanceAdjust(true);
            ScaleVAManagerService.getInstance(context).startConnect(context, scale, bleUser);
            QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice--开启va蓝牙体脂秤连接服务");
        } else {
            // Non-VA devices must be old or new WSP scales for a service to be started.
            WspCustomConfig wspCustomConfig = new WspCustomConfig();
            wspCustomConfig.setCloseMeasureFat(config.isCloseMeasureFat());
            wspCustomConfig.setEffectDurable(config.isLongTimeValid());
            bleUser.setWspCustomConfig(wspCustomConfig);

            if (device.isOldWspScale()) {
                scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                scale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
                ScaleWspBleService.start(context, scale, bleUser);
                QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice--开启wsp蓝牙体脂秤连接服务");
            } else if (device.isNewWspScale()) {
                scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                scale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
                ScaleNewWspService.start(context, scale, bleUser);
                QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice--开启新版wsp蓝牙体脂秤连接服务");
            } else {
                QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice--连接不支持的设备!");
                return;
            }
        }
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        QNLogUtils.log(TAG, "connectUserScaleDevice--蓝牙连接服务开启成功,开始连接");
    }

    /**
     * Disconnects by device object. A null device is rejected; otherwise the device's MAC goes to
     * disconnectMac, which reports the result.
     */
    public void disconnectDevice(@NonNull QNBleDevice qnBleDevice, @NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite(TAG, "disconnectDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            QNLogUtils.logAndWrite(TAG, "disconnectDevice--未初始化就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (qnBleDevice == null) {
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "disconnectDevice--设置断开的设备为Null");
            return;
        }
        String mac = qnBleDevice.getMac();
        disconnectMac(mac, callback);
    }

    /**
     * Disconnects by MAC. disconnectRulerDevice calls this overload too, so rulers are also
     * disconnected through disconnectMac.
     */
    public void disconnectDevice(@NonNull String mac, @NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite(TAG, "disconnectDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "disconnectDevice--还未初始化就调用了此方法");
            return;
        }
        if (TextUtils.isEmpty(mac)) {
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "设置断开的设备mac为Null");
            return;
        }
        disconnectMac(mac, callback);
    }

    /**
     * Attaches a connection-state listener to the existing connectionReceiver, which initSdk or
     * setBleStateListener creates. A null listener is ignored and leaves the old one attached.
     * Without a receiver, the listener is not stored.
     */
    public void setBleConnectionChangeListener(QNBleConnectionChangeListener listener) {
        if (!BleUtils.isSupportBLE(context)) {
            QNLogUtils.logAndWrite(TAG, "setBleConnectionChangeListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (!sdkInitialized) {
            QNLogUtils.logAndWrite(TAG, "setBleConnectionChangeListener--还未初始化就调用了此方法");
            return;
        }
        if (listener == null) {
            QNLogUtils.logAndWrite(TAG, "setBleConnectionChangeListener--listener==null");
            return;
        }
        QNLogUtils.logAndWrite(TAG, "setBleConnectionChangeListener--设置连接状态监听");
        if (connectionReceiver != null) {
            connectionReceiver.setListener(listener);
            // The receiver is also re-pointed at currentDevice, which is null before any connect.
            connectionReceiver.setDevice(currentDevice);
        }
    }

    /**
     * Sets the listener for measurements and scale events; it needs BLE support but not
     * initialization. Null unregisters and drops both receivers, after which the connect methods
     * and buildProtocolHandler fail with ERROR_MISS_DATA_LISTENER.
     */
    public void setDataListener(QNScaleDataListener listener) {
        if (!BleUtils.isSupportBLE(context)) {
            QNLogUtils.logAndWrite(TAG, "setDataListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (listener == null) {
            QNLogUtils.logAndWrite(TAG, "setDataListener--listener==null");
            if (dataReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(dataReceiver);
                dataReceiver = null;
            }
            if (scaleReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(scaleReceiver);
                scaleReceiver = null;
            }
            return;
        }
        QNLogUtils.log(TAG, "setDataListener--设置蓝牙数据监听");
        // Must be set before any connect call. The receivers start with the current device and
        // user and are updated on each connect. Receivers of an earlier listener are unregistered.
        if (dataReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(dataReceiver);
        }
        // Both receivers share the one listener. dataReceiver takes weight, measurement, battery
        // and height-failure broadcasts. scaleReceiver takes user-management and configuration
        // results. Both take connection state.
        dataReceiver = new ScaleDataReceiver(currentDevice, currentUser, listener);
        registerDataReceivers();

        QNLogUtils.log(TAG, "setDataListener--设置秤事件监听");
        if (scaleReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(scaleReceiver);
        }
        scaleReceiver = new ScaleEventReceiver(currentDevice, currentUser, listener);
        registerScaleReceivers();
    }

    /**
     * Sets the kitchen scale listener, which connectBleKitchenDevice requires. The receiver hears
     * kitchen data plus the shared connection-state and error broadcasts, and a null listener
     * unregisters it.
     */
    public void setKitchenDataListener(QNBleKitchenDataListener listener) {
        if (!BleUtils.isSupportBLE(context)) {
            QNLogUtils.logAndWrite(TAG, "setKitchenDataListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (listener == null) {
            QNLogUtils.logAndWrite(TAG, "setKitchenDataListener--listener==null");
            if (kitchenReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(kitchenReceiver);
                kitchenReceiver = null;
            }
            return;
        }
        QNLogUtils.log(TAG, "setKitchenDataListener--设置蓝牙数据监听");
        if (kitchenReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(kitchenReceiver);
        }
        kitchenReceiver = new KitchenDataReceiver(listener);
        IntentFilter filter = new IntentFilter("com.qingniu.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA");
        filter.addAction("com.qingniu.ble.BROADCAST_CONNECTION_STATE");
        filter.addAction("com.qingniu.ble.BROADCAST_ERROR");
        LocalBroadcastManager.getInstance(context).registerReceiver(kitchenReceiver, filter);
    }

    /**
     * Sets the OTA listener, which connectWspDevice and connectUserScaleDevice require whenever
     * their config carries OTA data. The receiver hears the OTA start, upgrading, completed,
     * failed and progress actions plus the shared error broadcast.
     */
    public void setQNBleOTAListener(QNBleOTAListener listener) {
        if (!BleUtils.isSupportBLE(context)) {
            QNLogUtils.logAndWrite(TAG, "setQNBleOTAListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (listener == null) {
            QNLogUtils.logAndWrite(TAG, "setQNBleOTAListener--listener==null");
            if (otaReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(otaReceiver);
                otaReceiver = null;
            }
            return;
        }
        QNLogUtils.log(TAG, "setQNBleOTAListener--设置蓝牙数据监听");
        if (otaReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(otaReceiver);
        }
        otaReceiver = new OtaEventReceiver(listener);
        IntentFilter filter = new IntentFilter("action_ota_start");
        filter.addAction("action_ota_upgrading");
        filter.addAction("action_ota_completed");
        filter.addAction("action_ota_failed");
        filter.addAction("action_ota_progress");
        filter.addAction("com.qingniu.ble.BROADCAST_ERROR");
        LocalBroadcastManager.getInstance(context).registerReceiver(otaReceiver, filter);
    }

    /**
     * Never returns null. Normally it returns the config installed by the constructor, which
     * callers can edit in place. If QNConfigManager holds none, the new QNConfig returned is not
     * installed, so edits to it are not seen by the other methods.
     */
    public QNConfig getConfig() {
        QNConfig config = QNConfigManager.getInstance().getConfig();
        if (config == null) {
            config = new QNConfig();
        }
        return config;
    }

    /**
     * The public unit constant is mapped to the scale library's unit before formatting.
     * convertWeight below returns the converted number instead of text.
     */
    @Deprecated
    public String convertWeightWithTargetUnit(double weight, int unit) {
        return WeightConverter.toWeightString(weight, UnitMapper.toScaleUnit(unit));
    }

    /**
     * Uses the same unit mapping as the formatting method above.
     */
    public double convertWeight(double weight, int unit) {
        return WeightConverter.convert(weight, UnitMapper.toScaleUnit(unit));
    }

    /**
     * Each shorter overload fills in the missing arguments with defaults: athlete type 0, shape
     * and goal NONE, clothes weight 0, index 0, secret 0 and no indicate config. Every overload
     * ends in the full version, which runs all the checks.
     */
    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender,
                            @NonNull Date birthday, @NonNull QNResultCallback callback) {
        return buildUser(userId, height, gender, birthday, 0,
                UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, 0, 0, callback);
    }

    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender,
                            @NonNull Date birthday, int athleteType, @NonNull QNResultCallback callback) {
        return buildUser(userId, height, gender, birthday, athleteType,
                UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, 0, 0, callback);
    }

    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender,
                            @NonNull Date birthday, @NonNull UserShape userShape,
                            @NonNull UserGoal userGoal, @NonNull QNResultCallback callback) {
        return buildUser(userId, height, gender, birthday, 0, userShape, userGoal,
                0, 0, 0, callback);
    }

    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender,
                            @NonNull Date birthday, int athleteType,
                            @NonNull UserShape userShape, @NonNull UserGoal userGoal,
                            @NonNull QNResultCallback callback) {
        return buildUser(userId, height, gender, birthday, athleteType, userShape, userGoal,
                0, 0, 0, callback);
    }

    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender,
                            @NonNull Date birthday, int athleteType,
                            @NonNull UserShape userShape, @NonNull UserGoal userGoal,
                            double clothesWeight, @NonNull QNResultCallback callback) {
        return buildUser(userId, height, gender, birthday, athleteType, userShape, userGoal,
                clothesWeight, 0, 0, callback);
    }

    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender,
                            @NonNull Date birthday, int athleteType,
                            @NonNull UserShape userShape, @NonNull UserGoal userGoal,
                            double clothesWeight, int index, int secret,
                            @NonNull QNResultCallback callback) {
        return buildUser(userId, height, gender, birthday, athleteType, userShape,
                userGoal, clothesWeight, index, secret, null, callback);
    }

    /**
     * Builds a validated QNUser. Checks run in a fixed order and stop at the first failure, which
     * sets lastStatus, reports it and returns null. Because gender is tested before userId, a null
     * userId together with an invalid gender reports ERROR_USER_GENDER.
     */
    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender,
                            @NonNull Date birthday, int athleteType,
                            @NonNull UserShape userShape, @NonNull UserGoal userGoal,
                            double clothesWeight, int index, int secret,
                            QNIndicateConfig indicateConfig, @NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite(TAG, "buildUser--callback==null");
            return null;
        }
        if (!sdkInitialized) {
            QNLogUtils.logAndWrite(TAG, "buildUser--还未初始化SDK就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (userShape == null) {
            QNLogUtils.logAndWrite(TAG, "buildUser--userShape==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (userGoal == null) {
            QNLogUtils.logAndWrite(TAG, "buildUser--userGoal==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (gender == null || !(gender.equals("male") || gender.equals("female"))) {
            QNLogUtils.logAndWrite(TAG, "buildUser--设置gender异常;gender:" + gender);
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (userId == null) {
            QNLogUtils.logAndWrite(TAG, "buildUser--userId==null");
            lastStatus = CheckStatus.ERROR_USER_ID_EMPTY;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (birthday == null) {
            QNLogUtils.logAndWrite(TAG, "buildUser--birthDay==null");
            lastStatus = CheckStatus.ERROR_USER_BIRTHDAY;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // A negative age from DateUtils.getAge is rejected as ERROR_USER_BIRTHDAY; an age of 0
        // passes.
        int age = DateUtils.getAge(birthday);
        if (age < 0) {
            QNLogUtils.logAndWrite(TAG, "buildUser--设置birthDay异常;birthDay:" + DateUtils.format(birthday));
            lastStatus = CheckStatus.ERROR_USER_BIRTHDAY;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // Athlete type accepts only 0 or 1; any other value fails with ERROR_USER_ATHLETE_TYPE.
        if (athleteType != 0 && athleteType != 1) {
            QNLogUtils.logAndWrite(TAG, "buildUser--模式设置参数异常");
            lastStatus = CheckStatus.ERROR_USER_ATHLETE_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // The pair is only validated here. The connect methods choose the algorithm again from the
        // same shape and goal.
        int checkAlgorithm = AlgorithmMatcher.matchAlgorithm(userShape, userGoal);
        if (checkAlgorithm == -1) {
            QNLogUtils.logAndWrite(TAG, "buildUser--算法匹配失败:userShape:"
                    + userShape.getCode() + ";userGoal:" + userGoal.getCode());
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (clothesWeight < 0) {
            QNLogUtils.logAndWrite(TAG, "buildUser--clothesWeight小于0:" + clothesWeight);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // Index and secret only need to be non-negative here. The stricter ranges, index 1 to 8
        // and secret 1 to 9999, are enforced by the user-scale connect methods.
        if (index < 0) {
            QNLogUtils.logAndWrite(TAG, "buildUser--index:" + index);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (secret < 0) {
            QNLogUtils.logAndWrite(TAG, "buildUser--secret:" + secret);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        QNUser user = new QNUser().init(userId, height, gender, birthday, athleteType, userShape,
                userGoal, clothesWeight, index, secret, indicateConfig);
        QNLogUtils.log(TAG, "构建用户:" + user);
        // Success is reported with OK, but lastStatus is not updated.
        CheckStatus status = CheckStatus.OK;
        callback.onResult(status.getCode(), status.getMsg());
        return user;
    }

    /**
     * Turns a raw scan result from the app's own scanning into a QNBleDevice. Failures set
     * lastStatus and report through the callback; success returns the device without calling the
     * callback.
     */
    public QNBleDevice buildDevice(@NonNull BluetoothDevice device, int rssi,
                                   @NonNull byte[] scanRecord, @NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite(TAG, "buildDevice--callback==null");
            return null;
        }
        if (!sdkInitialized) {
            QNLogUtils.logAndWrite(TAG, "buildDevice--还未初始化就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (device == null || scanRecord == null) {
            QNLogUtils.logAndWrite(TAG, "buildDevice--参数为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // A null result from buildFromScan means the advertisement did not yield a device. It is
        // reported as ERROR_ILLEGAL_ARGUMENT.
        QNBleDevice qnBleDevice = new QNBleDevice().buildFromScan(device, rssi, scanRecord);
        if (qnBleDevice == null) {
            QNLogUtils.logAndWrite(TAG, "buildDevice--广播数据异常");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        return qnBleDevice;
    }

    /**
     * 构建设备
     *
     * @param modeId 设备型号
     * @param mac    设备mac地址
     * @return 构建的设备
     */
    public QNBleDevice buildFlutterDevice(String modeId, String mac) {
        // Builds a device from a model id and a MAC without initialization or argument checks.
        // generateScaleData uses the same builder.
        return new QNBleDevice().buildWithModelAndMac(modeId, mac);
    }

    /**
     * Turns raw scan data into a broadcast-scale device by parsing the advertisement into a
     * ScanResult. Only the SDK's own scales that pass BleScanFilter and report type 120 or 121 are
     * built. Other scales report ERROR_DEVICE_TYPE, and data that fails the first test reports
     * ERROR_ILLEGAL_ARGUMENT.
     */
    public QNBleBroadcastDevice buildBroadcastDevice(@NonNull BluetoothDevice device, int rssi,
                                                     @NonNull byte[] scanRecord,
                                                     @NonNull QNResultCallback callback) {
        if (!sdkInitialized) {
            QNLogUtils.logAndWrite(TAG, "buildDevice--还未初始化就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        ScanRecord rec = ScanRecord.parseFromBytes(scanRecord);
        ScanResult result = new ScanResult(device, rec, rssi);
        int scaleType = ScaleBleUtils.checkScaleType(result);
        if (ScaleBleUtils.isQNScale(result) && BleScanFilter.accept(result)) {
            if (scaleType == 121 || scaleType == 120) {
                QNBleBroadcastDevice qnBleBroadcastDevice = new QNBleBroadcastDevice();
                qnBleBroadcastDevice.buildData(context, result);
                lastStatus = CheckStatus.OK;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return qnBleBroadcastDevice;
            } else {
                QNLogUtils.logAndWrite(TAG, "buildBroadcastDevice--不是广播秤");
                lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
        } else {
            QNLogUtils.logAndWrite(TAG, "buildBroadcastDevice--参数异常");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        }
        return null;
    }

    /**
     * Same parsing as buildBroadcastDevice, for kitchen scales. Types 123 and 101 both qualify,
     * and the flag passed to buildData is true only for 101.
     */
    public QNBleKitchenDevice buildKitchenDevice(@NonNull BluetoothDevice device, int rssi,
                                                 @NonNull byte[] scanRecord,
                                                 @NonNull QNResultCallback callback) {
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "buildKitchenDevice--还未初始化就调用了此方法");
            return null;
        }
        ScanRecord rec = ScanRecord.parseFromBytes(scanRecord);
        ScanResult result = new ScanResult(device, rec, rssi);
        int scaleType = ScaleBleUtils.checkScaleType(result);
        if (ScaleBleUtils.isQNScale(result) && BleScanFilter.accept(result)) {
            if (scaleType == 123) {
                QNBleKitchenDevice qnBleKitchenDevice = new QNBleKitchenDevice();
                qnBleKitchenDevice.buildData(result, false);
                lastStatus = CheckStatus.OK;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return qnBleKitchenDevice;
            } else if (scaleType == 101) {
                QNBleKitchenDevice qnBleKitchenDevice = new QNBleKitchenDevice();
                qnBleKitchenDevice.buildData(result, true);
                lastStatus = CheckStatus.OK;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return qnBleKitchenDevice;
            } else {
                QNLogUtils.logAndWrite(TAG, "buildKitchenDevice--不是厨房秤");
                lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
        } else {
            QNLogUtils.logAndWrite(TAG, "buildKitchenDevice--参数异常");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        }
        return null;
    }

    /**
     * Registers a WiFi-capable type 100 device once per MAC. Type 140 and devices without WiFi are
     * rejected. A MAC already in registeredMacs is reported OK without a request. Otherwise
     * WifiRegisterTask is started with appId, MAC and model id, and is given the list and the
     * callback.
     */
    public void registerWiFiBleDevice(@NonNull QNBleDevice device, @NonNull QNResultCallback callback) {
        if (device.getDeviceType() == 140) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectDeviceSetWiFi--设备异常，该方法不支持用户管理秤：" + status.getMsg());
            return;
        }

        if (device.getDeviceType() != 100 || !device.isSupportWifi()) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite(TAG, "registerWiFiBleDevice--设备异常，非双模称：" + status.getMsg());
            return;
        }
        if (registeredMacs.size() > 0 && registeredMacs.contains(device.getMac())) {
            lastStatus = CheckStatus.OK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        try {
            new WifiRegisterTask(this, callback, registeredMacs).execute(new String[]{appId,
                    device.getMac(), device.getModeId()});
        } catch (Exception e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite(TAG, "registerWiFiBleDevice--注册请求异常：" + e.toString());
            lastStatus = CheckStatus.ERROR_REGISTER_DEVICE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        }
    }

    /**
     * Connects a WiFi-capable scale and hands it network settings. Type 140 also needs a server
     * URL that passes checkServerVail. SSID and password must then pass their checks; the config
     * is stored on connectionReceiver and connectDevice does the rest.
     */
    public void connectDeviceSetWiFi(QNBleDevice qnBleDevice, QNUser qnUser,
                                     QNWiFiConfig qnWiFiConfig, QNResultCallback callback) {
        if (qnBleDevice.getDeviceType() == 140 && !qnWiFiConfig.checkServerVail()) {
            CheckStatus status = CheckStatus.ERROR_WIFI_PARAMS;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectDeviceSetWiFi--参数错误，是wsp双模秤，但是wifi信息不对：" +
                    CheckStatus.ERROR_DEVICE_TYPE.getMsg() + "  serveUrl：" + qnWiFiConfig.getServeUrl());
            return;
        }

        if (!qnBleDevice.isSupportWifi()) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectDeviceSetWiFi--设备异常，非双模称：" + status.getMsg());
            return;
        }
        if (qnWiFiConfig.checkPWDVail() && qnWiFiConfig.checkSSIDVail()) {
            // Storing the config before calling connectDevice matters, because its type 140 branch
            // reads it back from connectionReceiver while building the scale.
            connectionReceiver.setWiFiConfig(qnWiFiConfig);
            connectDevice(qnBleDevice, qnUser, callback);
        } else {
            CheckStatus status = CheckStatus.ERROR_WIFI_PARAMS;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectDeviceSetWiFi--参数错误：" + status.getMsg());
        }
    }

    /**
     * Installs an adapter in QNExternalLogManager that forwards each external log line to
     * logListener. A null logListener still installs the adapter, which then drops every line.
     * maxFileSave answers 1 to the log manager.
     */
    public void setLogListener(final QNLogListener logListener) {
        QNExternalLogManager.getInstance().setQnExternalLogListener(new QNExternalLogListener() {
            @Override
            public int maxFileSave() {
                return 1;
            }

            @Override
            public void onExternalLog(String log) {
                if (logListener != null) {
                    logListener.onLog(log);
                }
            }
        });
    }

    /**
     * Prepares the scale and user the way connectDevice does for unit and algorithm. Instead of
     * starting a service, it returns a QNBleProtocolHandler holding them together with the device,
     * the delegate and the context. Unlike connectDevice, a null user is rejected rather than
     * replaced by a default, and connectionReceiver is not updated.
     */
    public QNBleProtocolHandler buildProtocolHandler(QNBleDevice qnBleDevice, QNUser qnUser,
                                                     QNBleProtocolDelegate protocolDelegate,
                                                     @NonNull QNResultCallback callback) {
        QNLogUtils.logAndWrite(TAG, "buildProtocolHandler---------------");
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "buildProtocolHandler------还未初始化就调用了此方法");
            return null;
        }
        if (qnBleDevice == null || TextUtils.isEmpty(qnBleDevice.getMac())) {
            QNLogUtils.logAndWrite(TAG, "buildProtocolHandler--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (qnUser == null) {
            QNLogUtils.logAndWrite(TAG, "buildProtocolHandler--user==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (protocolDelegate == null) {
            QNLogUtils.logAndWrite(TAG, "buildProtocolHandler--delegate==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (dataReceiver == null) {
            QNLogUtils.logAndWrite(TAG, "buildProtocolHandler--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (scaleReceiver == null) {
            QNLogUtils.logAndWrite(TAG, "buildProtocolHandler--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        BleUser bleUser = qnUser.toBleUser(qnUser, qnBleDevice.isUserScale());
        if (bleUser == null) {
            QNLogUtils.logAndWrite(TAG, "buildProtocolHandler--qnUser中的性别设置异常");
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        currentDevice = qnBleDevice;
        currentUser = qnUser;
        if (dataReceiver != null) {
            dataReceiver.setDevice(qnBleDevice);
            dataReceiver.setUser(qnUser);
        }
        if (scaleReceiver != null) {
            scaleReceiver.setDevice(qnBleDevice);
            scaleReceiver.setUser(qnUser);
        }
        QNConfig config = QNConfigManager.getInstance().getConfig();
        int unit = UnitMapper.toScaleUnit(config == null ? WEIGHT_UNIT_KG : config.getUnit());
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(unit);
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);
        BleScale scale = new BleScale();
        int algorithm = AlgorithmMatcher.matchAlgorithm(qnUser.getUserShape(), qnUser.getUserGoal());
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "buildProtocolHandler--匹配算法失败:" + lastStatus.getMsg());
            return null;
        }
        // 算法为0或10时使用设备默认的算法
        if (algorithm == 0 || algorithm == 10) {
            algorithm = qnBleDevice.getDefaultAlgorithm();
        }
        // 设置的用户算法，优先级最高
        if (qnUser.isSelfhoodValid()) {
            algorithm = qnUser.getSelfhood();
        }
        scale.setAlgorithm(algorithm);
        scale.setMac(qnBleDevice.getMac());
        // Categories differ from connectDevice: type 160 gets 126, WiFi support gives 130 and
        // everything else 100, with no broadcast categories.
        if (qnBleDevice.getDeviceType() == 160) {
            scale.setScaleCategory(126);
        } else if (qnBleDevice.isSupportWifi()) {
            scale.setScaleCategory(130);
        } else {
            scale.setScaleCategory(100);
        }
        scale.setModelId(qnBleDevice.getModeId());
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        return new QNBleProtocolHandler(scale, bleUser,
                qnBleDevice, protocolDelegate, context);
    }

    /**
     * Stores the notification title and content. Before initialization, it reports lastStatus as
     * it stands without setting ERROR_NOT_INIT_SDK first.
     */
    public void setNotificationInfo(@NonNull String title, @NonNull String content,
                                    @NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite(TAG, "setNotificationInfo--callback==null");
            return;
        }
        if (!sdkInitialized) {
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "setNotificationInfo--" + lastStatus.getMsg());
            return;
        }
        notificationTitle = title;
        notificationContent = content;
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
    }

    /**
     * Estimates body data from weight alone when the loaded file enables it; otherwise it returns
     * null. The user is converted as for a non-user scale, and the weight and time go into a
     * BleScaleData. The algorithm is 8 for the Asia region code and 1 for any other region.
     */
    public QNScaleData physiqueCalculation(QNUser qnUser, int region, double weight, Date measureTime) {
        if (!SdkConfig.isSupportPhysiqueCalculation()) {
            QNLogUtils.logAndWrite(TAG, "当前配置不支持体质推算");
            return null;
        }
        BleUser bleUser = qnUser.toBleUser(qnUser, false);
        BleScaleData bleScaleData = new BleScaleData();
        bleScaleData.setWeight(weight);
        bleScaleData.setMeasureTime(measureTime);
        int alg = 1;
        if (region == QNAreaType.AreaTypeAsia.getCode()) {
            alg = 8;
        }
        bleScaleData.initWithSecAthlete(alg, bleUser.getHeight(), bleUser.calcAge(), bleUser.getGender(), bleUser.getAthleteType(), BleScaleData.getAdjustProtein());
        return new QNScaleData().convertDataWithPhysiqueCalculation(bleScaleData);
    }

    /**
     * Rebuilds a measurement from stored values and accepts them only if they agree with the
     * packed hmac payload. The payload is unpacked to JSON and compared on weight within 0.5,
     * measure time, model id, heart rate and both resistances. Any mismatch, an hmac that does not
     * unpack, or a JSON error returns null.
     */
    public QNScaleData generateScaleData(@NonNull QNUser qnUser, String modeId,
                                         double weight, int resistance50, int resistance500,
                                         int heartRate, String hmac, Date measureTime) {
        QNScaleStoreData scaleData = new QNScaleStoreData();
        String hData = YLPacker.unpack(hmac);
        if (hData == null) {
            QNLogUtils.logAndWrite(TAG, "hmac 不合法，无法进行解析");
            return null;
        }
        String mac = "";
        int category = 0;
        int userScaleFlag = 0;
        try {
            JSONObject jsonObject = new JSONObject(hData);
            // getString, getDouble, get and getInt throw JSONException when their key is missing,
            // so model_id, weight, measure_time and both resistances are required. heart_rate
            // falls back to 0 through optInt, and mac, category and user_scale_flag are optional.
            String hModelId = jsonObject.getString("model_id");
            double hWeight = jsonObject.getDouble("weight");
            Object hMeasureTime = jsonObject.get("measure_time");
            int hR50 = jsonObject.getInt("resistance_50");
            int hR500 = jsonObject.getInt("resistance_500");
            int hHeartRate = jsonObject.optInt("heart_rate");
            if (jsonObject.has("mac")) {
                mac = jsonObject.getString("mac");
            }
            if (jsonObject.has("category")) {
                category = jsonObject.getInt("category");
            }
            if (jsonObject.has("user_scale_flag")) {
                userScaleFlag = jsonObject.getInt("user_scale_flag");
            }

            // Example: a stored weight of 70.0 passes against a payload of 70.4 but fails against
            // 70.6.
            if (Math.abs(hWeight - weight) > 0.5) {
                QNLogUtils.logAndWrite(TAG, "体重不一致,weight=" + weight + ",hWeight=" + hWeight);
                return null;
            }

            String timeString = "";
            // The payload time may be text or a number, and the expected value is formatted to
            // match. Text is compared against yyyy-MM-dd HH:mm:ss in the default time zone. A
            // number is compared against whole seconds; for example, getTime() of 1234567 ms gives
            // 1234.
            if (hMeasureTime instanceof String) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                timeString = format.format(measureTime);
            } else {
                timeString = String.valueOf(measureTime.getTime() / 1000);
            }
            // String.valueOf turns a numeric payload into its decimal text, so a payload of 1234
            // matches "1234". The comparison ignores case.
            if (!String.valueOf(hMeasureTime).equalsIgnoreCase(timeString)) {
                QNLogUtils.logAndWrite(TAG, "上传时间不一致,measureTime=" + timeString + ",hMeaureTime=" + hMeasureTime);
                return null;
            }
            if (TextUtils.isEmpty(hModelId) || !hModelId.equals(modeId)) {
                QNLogUtils.logAndWrite(TAG, "服务器返回设备型号为空或者与modelId不一致,hModel_id=" + hModelId + "modeId： " + modeId);
                return null;
            }

            if (hHeartRate != heartRate) {
                QNLogUtils.logAndWrite(TAG, "心率不一致,heartRate=" + heartRate + ",hHeartRate=" + hHeartRate);
                return null;
            }

            // Both sides are ints, so a difference below 0.5 can only be 0, and the resistances
            // must match exactly.
            if (Math.abs(resistance50 - hR50) > 0.5
                    || Math.abs(resistance500 - hR500) > 0.5) {
                QNLogUtils.logAndWrite(TAG, "阻抗不一致,resistance=" + resistance50 + ",hResistance_50=" + hR50);
                QNLogUtils.logAndWrite(TAG, "阻抗不一致,secResistance=" + resistance500 + ",hResistance_500=" + hR500);
                return null;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite(TAG, "generateScaleData 加密字符串解析错误:" + e.getMessage());
            return null;
        }
        QNBleDevice bleDevice = new QNBleDevice().buildWithModelAndMac(modeId, mac);
        scaleData.setUser(qnUser);
        scaleData.setWeight(weight);
        // The stored resistances are transformed before use: new r50 = 3*r500 - 1.5*r50 and new
        // r500 = 1.5*r50 - r500, each rounded half up. Example: r50 500 and r500 450 give 600 and
        // 300. With r50 501 they give 598.5 and 301.5, which round to 599 and 302.
        BigDecimal resistance50Big = new BigDecimal(String.valueOf(resistance500 * 3 - resistance50 * 1.5));
        BigDecimal resistance500Big = new BigDecimal(String.valueOf(resistance50 * 1.5 - resistance500));
        // Building the BigDecimal from String.valueOf uses the double's shortest decimal text, so
        // a value such as 598.5 rounds up as written.
        scaleData.setResistance50(resistance50Big.setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
        scaleData.setResistance500(resistance500Big.setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
        scaleData.setHeartRate(heartRate);
        scaleData.setCategory(category);
        scaleData.setMeasureTime(measureTime);
        scaleData.setUserScaleFlag(userScaleFlag);
        scaleData.setBleDevice(bleDevice);
        return scaleData.generateScaleData();
    }

    /**
     * Returns an ordinal of QNBLEState, so reordering that enum changes the numbers callers
     * receive. It checks support, then permission, then the adapter's enabled flag. Any exception
     * while reading the adapter yields Unknown.
     */
    @SuppressLint("MissingPermission")
    public int getCurSystemBleState() {
        if (!BleUtils.isSupportBLE(context)) {
            return QNBLEState.Unsupported.ordinal();
        }
        if (!BleUtils.hasBlePermission(context)) {
            return QNBLEState.Unauthiorized.ordinal();
        }
        try {
            if (BleUtils.getBluetoothAdapter(context).isEnabled()) {
                return QNBLEState.PoweredOn.ordinal();
            } else {
                return QNBLEState.PoweredOff.ordinal();
            }
        } catch (Exception e) {
            return QNBLEState.Unknown.ordinal();
        }
    }

    /**
     * Sets the listener for the phone's Bluetooth on/off state. Unsupported BLE or a missing
     * permission is reported to the listener at once, and nothing is registered. A null listener
     * unregisters the system receiver.
     */
    public void setBleStateListener(QNBleStateListener listener) {
        if (!BleUtils.isSupportBLE(context)) {
            QNLogUtils.logAndWrite(TAG, "setBleStateListener--手机设备不支持蓝牙BLE");
            if (listener != null) {
                listener.onBleSystemState(QNBLEState.Unsupported);
            }
            return;
        }
        if (!BleUtils.hasBlePermission(context)) {
            QNLogUtils.logAndWrite(TAG, "setBleStateListener--手机未打开蓝牙权限");
            if (listener != null) {
                listener.onBleSystemState(QNBLEState.Unauthiorized);
            }
            return;
        }
        if (listener == null) {
            QNLogUtils.logAndWrite(TAG, "setBleStateListener--listener==null");
            if (bluetoothStateReceiver != null) {
                // This receiver was registered on the context, not with LocalBroadcastManager, so
                // it is unregistered through the context as well.
                context.unregisterReceiver(bluetoothStateReceiver);
                bluetoothStateReceiver = null;
            }
            return;
        }
        // A null listener above, or no initSdk yet, leaves no receiver; it is registered again here.
        if (bluetoothStateReceiver == null) {
            registerBaseReceivers();
        }
        bluetoothStateReceiver.setListener(listener);
    }

    /**
     * Connects a kitchen scale through ScaleFoodietManager with category 101. Only the MAC is set,
     * with no user or algorithm. currentDevice is left alone, and disconnectMac recognises the
     * scale through kitchenDevice.
     */
    public void connectBleKitchenDevice(@NonNull QNBleKitchenDevice device, @NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite(TAG, "connectBleKitchenDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogUtils.logAndWrite(TAG, "connectBleKitchenDevice");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectBleKitchenDevice--" + lastStatus.getMsg());
            return;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogUtils.logAndWrite(TAG, "connectBleKitchenDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (kitchenReceiver == null) {
            QNLogUtils.logAndWrite(TAG, "connectBleKitchenDevice--mKitchenEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (!checkBle(callback)) {
            return;
        }
        kitchenDevice = device;
        kitchenReceiver.setDevice(device);
        BleScale scale = new BleScale();
        scale.setMac(device.getMac());
        scale.setScaleCategory(101);
        ScaleFoodietManager.getInstance(context).startConnect(scale);
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        QNLogUtils.logAndWrite(TAG, "connectBleKitchenDevice--蓝牙连接服务开启成功,开始连接");
    }

    /**
     * Hands the kitchen config to the shared KitchenConfigManager.
     */
    public void setBleKitchenDeviceConfig(QNBleKitchenConfig qnBleKitchenConfig) {
        KitchenConfigManager.getInstance().setConfig(qnBleKitchenConfig);
    }

    /**
     * Asks the old WSP service to reset the scale. A false return is reported as
     * ERROR_DEVICE_TYPE.
     */
    public void restoreFactorySettingsCallback(QNResultCallback resultCallback) {
        if (ScaleWspBleService.reset(context)) {
            CheckStatus status = CheckStatus.OK;
            resultCallback.onResult(status.getCode(), status.getMsg());
            return;
        }
        CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
        resultCallback.onResult(status.getCode(), status.getMsg());
    }

    /**
     * Switches the active user on the connected scale, through ScaleVAManagerService only. The
     * algorithm is chosen as in the connect methods, converted with toProtocolAlgorithm, and
     * replaced by 7 for eight-electrode devices. A false result is reported as ERROR_DEVICE_TYPE.
     */
    public void switchUserScaleUser(QNUser user, QNResultCallback qnResultCallback) {
        if (currentDevice == null) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return;
        }

        BleUser bleUser = user.toBleUser(user, currentDevice.isUserScale());
        int algorithm = AlgorithmMatcher.matchAlgorithm(user.getUserShape(), user.getUserGoal());
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }
        // 算法为0或10时使用设备默认的算法
        if (algorithm == 0 || algorithm == 10) {
            algorithm = currentDevice.getDefaultAlgorithm();
        }
        // 设置的用户算法，优先级最高
        if (user.isSelfhoodValid()) {
            algorithm = user.getSelfhood();
        }
        QNLogUtils.logAndWrite(TAG, "切换到用户 " + user);
        QNLogUtils.logAndWrite(TAG, "fmf: " + SdkConfig.fmf);
        QNLogUtils.logAndWrite(TAG, "switchUserScaleUser--秤类型:" + currentDevice.getDeviceType());

        int bleProtocolAlg = AlgorithmMatcher.toProtocolAlgorithm(bleUser.getAthleteType(), algorithm);
        bleUser.setAlgorithm(bleProtocolAlg);
        QNLogUtils.logAndWrite(TAG, "switchUserScaleUser--使用算法:" + algorithm + ", 转化后的用户管理秤算法：" + bleUser.getAlgorithm());
        if (currentDevice.isSupportEightElectrodes()) {
            bleUser.setAlgorithm(7);
        }
        boolean result = ScaleVAManagerService.getInstance(context).switchUser(bleUser);

        if (result) {
            CheckStatus status = CheckStatus.OK;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
        }
    }

    /**
     * Dispatches on the current scale category: 128, 129 and 134 go to the VA manager, 131 to the
     * old WSP service and 132 to the new one. Any other category, or no current device, leaves
     * result false and reports ERROR_DEVICE_TYPE without sending anything.
     */
    public void deleteScaleUsers(List<Integer> deleteUsers, QNResultCallback qnResultCallback) {
        boolean result = false;
        if (currentDevice != null) {
            switch (currentDevice.getScaleCategory()) {
                case 128:
                case 129:
                case 134:
                    result = ScaleVAManagerService.getInstance(context).deleteUser(deleteUsers);
                    break;
                case 131:
                    result = ScaleWspBleService.deleteUser(context, deleteUsers);
                    break;
                case 132:
                    result = ScaleNewWspService.deleteUser(context, deleteUsers);
                    break;
                default:
            }
        }
        if (result) {
            CheckStatus status = CheckStatus.OK;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
        }
    }

    /**
     * Needs both a current user and a current device, then dispatches in the same VA, old WSP, new
     * WSP order as the connect methods. No matching service, or a false return, reports
     * ERROR_DEVICE_TYPE.
     */
    public void updateUserScaleIdentifyWeight(double weight, QNResultCallback qnResultCallback) {
        if (currentUser == null || currentDevice == null) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return;
        }

        boolean result = false;
        if (currentDevice.isVaScale()) {
            result = ScaleVAManagerService.getInstance(context).identifyWeight(weight);
        } else if (currentDevice.isOldWspScale()) {
            result = ScaleWspBleService.identifyWeight(context, weight);
        } else if (currentDevice.isNewWspScale()) {
            result = ScaleNewWspService.identifyWeight(context, weight);
        }

        if (result) {
            CheckStatus status = CheckStatus.OK;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
        }
    }

    /**
     * VA and old WSP scales accept the switch. New WSP scales and any others keep result false and
     * report ERROR_DEVICE_TYPE.
     */
    public void setFatMeasurementSwitch(boolean isCloseMeasureFat, boolean isEffectDurable, QNResultCallback qnResultCallback) {
        if (currentUser == null || currentDevice == null) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return;
        }

        boolean result = false;
        if (currentDevice.isVaScale()) {
            result = ScaleVAManagerService.getInstance(context).setFatMeasurementSwitch(isCloseMeasureFat, isEffectDurable);
        } else if (currentDevice.isOldWspScale()) {
            result = ScaleWspBleService.setFatMeasurementSwitch(context, isCloseMeasureFat, isEffectDurable);
        } else if (currentDevice.isNewWspScale()) {
            // 新版wsp秤不支持此设置
        }

        if (result) {
            CheckStatus status = CheckStatus.OK;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
        }

    }

    /**
     * Passed straight to BleUtils as a process-wide setting; no initialization is needed.
     */
    public void setIgnoreAdvertise(boolean ignoreAdvertise) {
        BleUtils.setIgnoreAdvertise(ignoreAdvertise);
    }

    /**
     * Returns a map from internal model names to model names in the loaded file, plus the key
     * update_time_stamp holding the file's timestamp. Models are added after the timestamp, and a
     * repeated internal model overwrites the earlier entry.
     */
    public Map<String, String> readAuthDeviceInfoList(@NonNull QNResultCallback callback) {
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogUtils.logAndWrite(TAG, "readAuthDeviceInfoList 还未初始化就调用了此方法");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        Map<String, String> deviceInfo = new HashMap<>();
        deviceInfo.put("update_time_stamp", String.valueOf(SdkConfig.updateTimeStamp));
        List<FileData.ModelsBean> models = SdkConfig.models;
        for (int i = 0; i < models.size(); i++) {
            FileData.ModelsBean bean = models.get(i);
            deviceInfo.put(bean.getInternalModel(), bean.getModel());
        }

        CheckStatus status = CheckStatus.OK;
        callback.onResult(status.getCode(), status.getMsg());
        return deviceInfo;
    }

    /**
     * Connects a measuring ruler. setBleRulerListener must have been called first, and there is no
     * initialization or BLE check. The tape user gets an empty user id and the device's MAC, model
     * and Bluetooth name. rulerReceiver keeps the device so disconnectMac can recognise it by MAC.
     */
    public void connectRulerDevice(@NonNull QNBleRulerDevice device,
                                   @NonNull QNResultCallback callback) {
        if (rulerReceiver == null) {
            QNLogUtils.logAndWrite(TAG, "connectRulerDevice--BleRulerListener==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        rulerReceiver.setDevice(device);
        TapeUser tapeUser = new TapeUser();
        tapeUser.setUserId("");
        tapeUser.setMac(device.getMac());
        tapeUser.setInternalModel(device.getModeId());
        tapeUser.setBluetoothName(device.getBluetoothName());
        TapeBleService.start(context, tapeUser);

        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        QNLogUtils.log(TAG, "connectRulerDevice--蓝牙连接服务开启成功,开始连接");
    }

    /**
     * Goes through the MAC overload, where disconnectMac matches the MAC against rulerReceiver's
     * device and stops TapeBleService.
     */
    public void disconnectRulerDevice(@NonNull QNBleRulerDevice device,
                                      @NonNull QNResultCallback callback) {
        disconnectDevice(device.getMac(), callback);
    }

    /**
     * 直接注册蓝牙监听相关的广播
     */
    private void registerBaseReceivers() {
        // Receivers from an earlier call are kept, with their listeners, so none is registered twice.
        // 注册蓝牙连接广播接收者
        if (connectionReceiver == null) {
            // This one receiver hears all the connection broadcasts of the SDK's services: state,
            // error, services discovered, interaction start, device ready and connect timeout.
            connectionReceiver = new ConnectionReceiver();
            IntentFilter conIntentFilter = new IntentFilter();
            conIntentFilter.addAction("com.qingniu.ble.BROADCAST_CONNECTION_STATE");
            conIntentFilter.addAction("com.qingniu.ble.BROADCAST_ERROR");
            conIntentFilter.addAction("com.qingniu.ble.BROADCAST_SERVICES_DISCOVERED");
            conIntentFilter.addAction("com.qingniu.ble.BROADCAST_ON_START_INTERACTING");
            conIntentFilter.addAction("com.qingniu.ble.DEVICE_READY");
            conIntentFilter.addAction("com.qingniu.ble.BROADCAST_CONNECT_OUTTIME");
            LocalBroadcastManager.getInstance(context).registerReceiver(connectionReceiver,
                    conIntentFilter);
        }

        // 注册系统蓝牙状态广播接收者
        if (bluetoothStateReceiver == null) {
            // Bluetooth adapter state changes are system broadcasts, which LocalBroadcastManager
            // does not deliver, so this receiver is registered on the context.
            bluetoothStateReceiver = new BluetoothStateReceiver();
            IntentFilter bleIntentFilter = new IntentFilter();
            bleIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.registerReceiver(bluetoothStateReceiver, bleIntentFilter);
        }
    }

    /**
     * 注册体重事件的回调
     */
    private void registerDataReceivers() {
        // dataReceiver must be assigned before this is called. Connection state appears in both
        // this filter and the scale-event filter, so both receivers see every state change.
        IntentFilter dataFilter = new IntentFilter();
        dataFilter.addAction("com.qingniu.ble.BROADCAST_CONNECTION_STATE");                     // 连接状态
        dataFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT");      // 实时体重数据
        dataFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_DATA");        // 实时数据
        dataFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_STORE_DATA");            // 测量完毕数据
        dataFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_BATTERY_DATA");          // 电池数据
        dataFilter.addAction("com.qingniu.heightscale.ACTION_MEASURE_HEIGHT_FAIL");             //身高秤测量用户错误
        LocalBroadcastManager.getInstance(context).registerReceiver(dataReceiver, dataFilter);
    }

    /**
     * 注册秤交互回调的广播
     */
    private void registerScaleReceivers() {
        // scaleReceiver must be assigned first. The actions cover SN reads; register, delete and
        // visit results for both the WSP and VA flows; sync completion; bow location and SN;
        // reset, identify-weight and config results; and supported-function reports.
        IntentFilter eventFilter = new IntentFilter();
        eventFilter.addAction("com.qingniu.ble.BROADCAST_CONNECTION_STATE");                         // 秤的状态
        eventFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_SN");                        // 读取秤的sn
        eventFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_USER_REGISTER_DATA");        // 秤返回的注册结果
        eventFilter.addAction("com.qingniu.scale.constant.BROADCAST_VA_USER_REGISTER_DATA");         // 秤返回的注册结果
        eventFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_USER_DELETE_DATA");          // 秤返回的删除用户结果
        eventFilter.addAction("com.qingniu.scale.constant.BROADCAST_VA_USER_DELETE_DATA");           // 秤返回的删除用户结果
        eventFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_USER_DEFINED_DELETE_DATA");  // 秤返回的定向删除用户结果
        eventFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_USER_VISIT_DATA");           // 秤返回的切换用户的结果
        eventFilter.addAction("com.qingniu.scale.constant.BROADCAST_VA_USER_VISIT_DATA");            // 秤返回的切换用户的结果
        eventFilter.addAction("com.qingniu.scale.constant.BROADCAST_ON_SYNC_USER_INFO_COMPLETE");    // 同步用户信息完成
        eventFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_WSP_BOW_LOCATION");          // 秤返回的当前经纬度是否打开的信息
        eventFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_WSP_BOW_SN");
        eventFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_WSP_RESET_RESULT");
        eventFilter.addAction("com.qingniu.scale.constant.BROADCAST_UPDATE_IDENTIFY_WEIGHT_RESULT");
        eventFilter.addAction("com.qingniu.scale.constant.BROADCAST_SET_USER_SCALE_CONFIG_RESULT");
        eventFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_DEVICE_SUPPORT_FUNCTION");
        LocalBroadcastManager.getInstance(context).registerReceiver(scaleReceiver,
                eventFilter);
    }

    /**
     * 读取并解析初始化文件
     *
     * @param fileString 文件路径
     * @param readFromFile 是否从本地文件读取的数据
     * @param callback 回调
     */
    private void readInitFile(@NonNull String fileString, boolean readFromFile,
                              QNResultCallback callback) {
        // Reads the file at fileString, strips line feeds and passes the text to decodeFileData.
        // InitTask calls it with readFromFile false for the app's file; the online path calls it
        // with true for the locally stored copy. An invalid or empty file reports
        // ERROR_FIRST_DATA_FILE_URI.
        if (!FileUtils.isFileValid(context, fileString)) {
            QNLogUtils.error(TAG, "initSdk--初始化文件地址错误,firstDataFilePath:" + fileString);
            lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        String fileData = FileUtils.readFile(context, fileString).replaceAll("\\n", "").trim();
        QNLogUtils.log(TAG, "initSdk--初始化文件读取数据:" + fileData + "；isLocal：" + readFromFile);
        if (fileData == null) {
            QNLogUtils.error(TAG, "initSdk--初始化文件地址错误");
            lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // A file holding only line feeds or spaces is empty after stripping and is treated like a
        // bad file location.
        if (fileData.isEmpty()) {
            QNLogUtils.error(TAG, "initSdk--初始化文件读取数据异常,数据为空");
            lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else {
            decodeFileData(fileData, readFromFile, callback);
        }
    }

    /**
     * 解析初始化文件数据并进行校验
     *
     * @param fileContent 文件内容
     * @param readFromFile 是否来自本地文件
     * @param callback 回调
     */
    private void decodeFileData(String fileContent, boolean readFromFile, QNResultCallback callback) {
        // Applies decoded file data. An app-supplied file, or a stored one that is at least as new
        // as the loaded config and has the same appId, is checked and stored, and may trigger an
        // online refresh. Any other stored file is ignored, and the already loaded config is
        // checked instead.
        String decodeData = YLPacker.unpack(fileContent);
        QNLogUtils.companyLog(TAG, "decodeFileData：" + decodeData);
        FileData fileData = FileDataParser.parse(decodeData);
        if (fileData == null) {
            QNLogUtils.logAndWrite(TAG, "decodeFileData--解析出来的数据异常：" + decodeData);
            lastStatus = CheckStatus.ERROR_INIT_FILE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        QNLogUtils.companyLog(TAG, "decodeFileData--fileData：" + fileData);
        boolean needReadOnline = false;

        // Example: a stored file with timestamp 5 while SdkConfig holds 7 fails the test and is
        // ignored; one with 7 or 8 and the same appId is applied. An app-supplied file always
        // enters this branch.
        if (!readFromFile || (SdkConfig.updateTimeStamp <= fileData.getUpdateTimeStamp() &&
                SdkConfig.appId.equals(fileData.getAppId()))) {
            // The appId check ignores case, as in the content overload of initSdk.
            if (!appId.equalsIgnoreCase(fileData.getAppId())) {
                lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }

            if (!TextUtils.isEmpty(fileData.getPackageNameArray()) && !fileData.getPackageNameArray().contains(context.getPackageName())) {
                lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }

            SdkConfig.setFileData(fileData);
            // Only server type 0 with an app-supplied file triggers the refresh. downloadFileData
            // reads its result back with readFromFile true, so the refresh cannot start itself
            // again.
            if (fileData.getServerType() == 0) {
                if (!readFromFile) {
                    needReadOnline = true;
                }
            }
            // packageNames is rebuilt from the comma-separated list without trimming; for example,
            // "a.b,c.d" gives a.b and c.d. checkAppId later requires an exact match with one
            // entry.
            packageNames.clear();
            if (!TextUtils.isEmpty(fileData.getPackageNameArray())) {
                packageNames.addAll(Arrays.asList(fileData.getPackageNameArray().split(",")));
            }

            if (needReadOnline) {
                /*
                 * 联网获取配置文件
                 */
                QNLogUtils.log("decodeFileData--联网检查配置文件合法性");
                // The offline result is reported before the download, so the callback can be
                // called a second time once the online file has been read.
                checkPackageName(callback);
                // 再联网检测配置文件
                downloadFileData(appId, callback);
            } else {
                checkPackageName(callback);
                QNLogUtils.log("decodeFileData--离线检查配置文件合法性");
            }
        } else {
            // 本地文件比已加载的配置旧或appId不一致，直接按已加载的配置校验
            checkPackageName(callback);
        }
    }

    /**
     * 初始化文件相关检查完毕后的处理接口
     *
     * @param callback 回调
     */
    private void checkPackageName(QNResultCallback callback) {
        // Final step of each init path. checkAppId sets lastStatus, and sdkInitialized follows it,
        // becoming true only for OK. Success also resets the scan configuration to ScanConfig's
        // defaults. The callback may be null.
        checkAppId(appId);
        if (lastStatus.equals(CheckStatus.OK)) {
            ScanConfigManager.getInstance().setConfig(ScanConfig.builder().build());
            sdkInitialized = true;
            if (callback != null) {
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
            QNLogUtils.log(TAG, "包名校验成功");
        } else {
            sdkInitialized = false;
            if (callback != null) {
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
            QNLogUtils.log(TAG, "包名校验失败：" + lastStatus.getMsg());
        }
    }

    /**
     * 联网下载最新数据
     *
     * @param appId 接入商AppId
     * @param callback 回调
     */
    private void downloadFileData(String appId, QNResultCallback callback) {
        // Refreshes the configuration online, at most once per 30 minutes per appId; within that
        // window, the locally stored file is read again instead. Server code 50000 fails with
        // ERROR_INVALIDATE_APP_ID. Code 20001, a failed write and any other error fall to the
        // catch, which reads the stored file if there is one and otherwise settles on the config
        // already loaded.
        long saveTime = fileCache.getLong(appId, 0L);
        // Example: a download 10 minutes ago gives 600000 ms, below 1800000 ms, so no request is
        // made. With no saved time, the default of 0 makes the difference large and a request
        // follows.
        if ((System.currentTimeMillis() - saveTime) < 30 * 60 * 1000) {
            String firstData = FileUtils.getLocalFilePath(context);
            readInitFile(firstData, true, callback);
            return;
        }
        try {
            // This is a blocking request. It is reached only from InitTask.doInBackground,
            // through readInitFile with readFromFile false.
            String result = HttpClient.requestFileData(appId);
            String decodeData = YLPacker.unpack(result);
            QNLogUtils.logAndWrite(TAG, "请求结果:", decodeData);
            JSONObject jsonObject = new JSONObject(decodeData);
            // getString throws JSONException when code is missing, and the catch below handles
            // that like any other failure.
            String code = jsonObject.getString("code");
            if (code.equalsIgnoreCase("50000")) {
                lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }
            if (code.equalsIgnoreCase("20001")) {
                String message = "请求服务器数据时，服务器提示频繁";
                QNLogUtils.logAndWrite(TAG, message);
                throw new Exception(message);
            }

            fileCache.putLong(appId, System.currentTimeMillis());

            // The still-packed response is written as is, and readInitFile unpacks it again from
            // the local path with readFromFile true.
            if (FileUtils.writeLocalFile(context, result)) {
                //在线的配置文件存储成功，现在开始读取存储的在线配置文件进行解析
                String firstData = FileUtils.getLocalFilePath(context);
                readInitFile(firstData, true, callback);
                return;
            }

            String message = "写文件到本地时出错";
            QNLogUtils.logAndWrite(TAG, message);
            throw new Exception(message);

        } catch (Exception e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite(TAG, "请求异常" + e.getLocalizedMessage());

            // A previously stored file is used when the request fails. Without one,
            // checkPackageName decides from whatever SdkConfig already holds.
            if (FileUtils.hasLocalFile(context)) {
                String filePath = FileUtils.getLocalFilePath(context);
                readInitFile(filePath, true, callback);
            } else {
                QNLogUtils.log(TAG, "在线模式，请求设备信息没有成功过；initSdk--" + e.toString());
                checkPackageName(callback);
            }
        }
    }

    /**
     * 校验初始化的appId、包名
     *
     * @param initAppId 初始化设置的appId
     */
    private void checkAppId(String initAppId) {
        // Decides lastStatus for the whole initialization. sdkInitialized is cleared first, so
        // only a later OK in checkPackageName sets it again. The appId must equal SdkConfig.appId
        // exactly, case included. Then an empty packageNames accepts any package; otherwise the
        // app's package must equal one entry, else ERROR_PACKAGE_NAME.
        sdkInitialized = false;
        String sdkAppId = SdkConfig.appId;
        if (initAppId != null && initAppId.equals(sdkAppId)) {
            if (packageNames.isEmpty()) {
                lastStatus = CheckStatus.OK;
                return;
            }
            String packageName = context.getPackageName();
            for (String name : packageNames) {
                if (name.equals(packageName)) {
                    lastStatus = CheckStatus.OK;
                    return;
                }
            }
            lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
        } else {
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
        }
    }

    /**
     * 开启增强广播秤模式
     *
     * @param config 配置
     */
    private void startAdvertise(QNConfig config) {
        // Advertising needs API 21 or later; on older releases nothing happens. Only the unit
        // comes from the config, converted with UnitTransform.bleToBroadcast. Both status
        // callbacks are empty, so neither success nor failure is reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            QNLogUtils.logAndWrite(TAG, "发送增强广播");
            QNAdvertiseManager advertiseManager = QNAdvertiseManager
                    .getInstance(new AdvertiseStatusCallback() {
                        @Override
                        public void onStartSuccess() {

                        }

                        @Override
                        public void onStartFailure() {

                        }
                    });
            advertiseManager.advertise(context,
                    "00:00:00:00:00:00",
                    "0000",
                    UnitTransform.bleToBroadcast(config.getUnit()));
        }
    }

    /**
     * 停止广播秤的增强模式
     */
    private void stopAdvertise() {
        // Same API-level guard as startAdvertise; stop is called on the manager that getInstance
        // returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            QNAdvertiseManager advertiseManager = QNAdvertiseManager
                    .getInstance(new AdvertiseStatusCallback() {
                        @Override
                        public void onStartSuccess() {

                        }

                        @Override
                        public void onStartFailure() {

                        }
                    });
            advertiseManager.stop(context);
        }
    }

    /**
     * 检查蓝牙
     *
     * @param callback 回调
     */
    private boolean checkBle(@NonNull QNResultCallback callback) {
        // 手机设备是否支持蓝牙BLE
        if (!BleUtils.isSupportBLE(context)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "checkBle--不支持蓝牙BLE");
            return false;
        }
        // 手机是否开启蓝牙
        if (!BleUtils.isEnable(context)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_CLOSED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "checkBle--没有开启蓝牙");
            return false;
        }
        // Location handling is skipped when the config sets notCheckGPS or isRunOnAndroid12Mode
        // holds. Otherwise a missing location permission fails with ERROR_LOCATION_PERMISSION,
        // while location services being off only logs. Each failure has already called the
        // callback, so callers simply return on false.
        boolean disableShowLocation = false;
        QNConfig config = QNConfigManager.getInstance().getConfig();
        if (config != null) {
            disableShowLocation = config.isNotCheckGPS();
        }
        if (BleUtils.isRunOnAndroid12Mode(context)) {
            disableShowLocation = true;
        }
        if (!disableShowLocation) {
            // 没有定位权限
            if (!BleUtils.hasLocationPermission(context)) {
                lastStatus = CheckStatus.ERROR_LOCATION_PERMISSION;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                QNLogUtils.logAndWrite(TAG, "checkBle--没有定位权限");
                return false;
            }
            // 是否开启定位
            if (!BleUtils.isLocationOpen(context)) {
                QNLogUtils.logAndWrite(TAG, "checkBle--没有开启定位功能，可能导致扫描不到设备");
            }
        }
        return true;
    }

    /**
     * 断开厨房秤、围度尺或当前连接的秤
     *
     * @param mac 蓝牙mac地址
     * @param callback 回调
     */
    private void disconnectMac(String mac, final QNResultCallback callback) {
        // Finds what to stop by MAC, in order: kitchen scale, then ruler, then the current scale.
        // With no current device, it reports OK at once; a MAC other than the current device's
        // reports ERROR_ILLEGAL_ARGUMENT. Otherwise the service matching the current device's type
        // is stopped, and clearing currentDevice and the OK callback follow 200 ms later on the
        // handler.
        if (kitchenDevice != null && mac.equals(kitchenDevice.getMac())) {
            QNLogUtils.logAndWrite(TAG, "disconnectDevice--断开蓝牙厨房秤的连接");
            ScaleFoodietManager.getInstance(context).stopConnect();
        } else if (rulerReceiver != null && rulerReceiver.getDevice() != null
                && mac.equals(rulerReceiver.getDevice().getMac())) {
            QNLogUtils.logAndWrite(TAG, "disconnectDevice--断开围度尺的连接");
            TapeBleService.stop(context);
        } else if (currentDevice == null) {
            QNLogUtils.logAndWrite(TAG, "disconnectDevice--还没有设置连接设备就调用断开连接");
            lastStatus = CheckStatus.OK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        } else if (!mac.equals(currentDevice.getMac())) {
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "disconnectDevice--设置断开的设备不是当前连接的设备");
            return;
        } else if (currentDevice.getDeviceType() == 120 && !currentDevice.getOneToOne()) {
            // Only a type 120 device that is not one-to-one stops here. A one-to-one device
            // reaches the last branch, which stops the broadcast service along with the others.
            ScaleBroadcastService.stop(context);
        } else if (currentDevice.getDeviceType() == 140) {
            if (currentDevice.isVaScale()) {
                ScaleVAManagerService.getInstance(context).stopConnect();
            } else if (currentDevice.isOldWspScale()) {
                ScaleWspBleService.stop(context);
            } else if (currentDevice.isNewWspScale()) {
                ScaleNewWspService.stop(context);
            }
        } else if (currentDevice.getDeviceType() == 160) {
            HeightScaleBleService.stop(context);
        } else {
            // The final branch stops the general, broadcast and kitchen services together,
            // covering any of them the connect methods may have started for these types.
            ScaleBleService.stop(context);
            ScaleBroadcastService.stop(context);
            ScaleFoodietManager.getInstance(context).stopConnect();
        }
        QNLogUtils.logAndWrite(TAG, "disconnectDevice方法调用");
        // 不做秤的回调，直接将当前连接的逻辑置位成null。
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentDevice = null;
                lastStatus = CheckStatus.OK;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
        }, 200);
    }

    /**
     * Runs the file read for the path and URI overloads of initSdk. Being a static nested class,
     * it holds no implicit reference to an outer instance and receives the QNBleApi through its
     * constructor. The Object overrides below cast their arguments and forward to the typed
     * methods.
     */
    private static class InitTask extends InitAsyncTask {

        public InitTask(QNBleApi qnBleApi) {
            super(qnBleApi);
        }

        protected void onPreExecute(QNBleApi qnBleApi) {
        }

        protected Void doInBackground(QNBleApi qnBleApi, String... arg) {
            String path = arg[0];
            // Nothing is read without initCallback, because every outcome of readInitFile is
            // reported through it.
            if (!TextUtils.isEmpty(path) && qnBleApi.initCallback != null) {
                qnBleApi.readInitFile(arg[0], false, qnBleApi.initCallback);
                return null;
            }
            QNLogUtils.logAndWrite("QNAsyncTask", "doInBackground中数据异常:" + path);
            return null;
        }

        protected void onPostExecute(QNBleApi qnBleApi, Void aVoid) {
            // Clearing the callback after the task ends keeps the singleton from holding on to the
            // caller's callback; the next initSdk sets a new one.
            qnBleApi.initCallback = null;
        }

        /**
         * Bridge overrides: InitAsyncTask works in Object terms, and these cast to the typed
         * versions above.
         */
        @Override
        protected void onPostExecute(Object qnBleApi, Object result) {
            onPostExecute((QNBleApi) qnBleApi, (Void) result);
        }

        @Override
        protected Object doInBackground(Object qnBleApi, Object[] args) {
            return doInBackground((QNBleApi) qnBleApi, (String[]) args);
        }

        @Override
        protected void onPreExecute(Object qnBleApi) {
            onPreExecute((QNBleApi) qnBleApi);
        }
    }

    /**
     * Handler that holds its context only weakly. handleMessage does nothing beyond the null
     * check. Runnables posted with postDelayed run through their own callback rather than
     * handleMessage, which is how disconnectMac uses this handler.
     */
    private static class ContextHandler extends Handler {
        private final WeakReference<Context> mContext;

        public ContextHandler(Context context) {
            mContext = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = mContext.get();
            if (context == null) {
                return;
            }
        }
    }

    /**
     * Holds the single instance. The suppression covers the static reference to an object that
     * keeps a Context; that context is an application context.
     */
    @SuppressLint("StaticFieldLeak")
    private static class SingletonHolder {
        private static QNBleApi instance;

        /**
         * The first call creates the instance; later calls leave it in place and their context
         * goes unused.
         */
        private static void create(Context context) {
            if (instance == null) {
                instance = new QNBleApi(context);
            }
        }
    }
}
