/*
 * Registers a dual-mode scale with the server on a background step and reports the outcome through
 * QNResultCallback. doInBackground saves the MAC in a field and calls HttpClient.registerDevice.
 * onPostExecute then records the result in the shared static QNBleApi.lastStatus and passes that
 * status's code and message to the callback. On success the MAC is added to the caller's list.
 */
package com.qn.device.out;

import com.qingniu.qnble.utils.QNLogUtils;
import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNResultCallback;

import java.util.List;

import qn.sdk.core.util.HttpClient;
import qn.sdk.core.util.InitAsyncTask;

/**
 * 向服务器注册双模秤，参数依次为appId、mac、型号。注册成功的mac加入传入的列表，结果在主线程回调。
 */
public class WifiRegisterTask extends InitAsyncTask {
    private static final String TAG = "WifiRegisterTask";

    private final QNResultCallback callback;
    private final List<String> registeredMacs;
    private String mac;

    public WifiRegisterTask(QNBleApi qnBleApi, QNResultCallback callback, List<String> registeredMacs) {
        super(qnBleApi);
        this.callback = callback;
        this.registeredMacs = registeredMacs;
    }

    @Override
    protected void onPreExecute(Object qnBleApi) {
    }

    @Override
    protected Object doInBackground(Object qnBleApi, Object[] params) {
        // The MAC is saved in a field because onPostExecute receives only the result, and it needs
        // the MAC for the list and the log.
        mac = (String) params[1];
        try {
            // params must hold the appId, the MAC and the model at positions 0, 1 and 2. Fewer
            // entries throw before the try can catch anything, because params[1] is read first.
            return HttpClient.registerDevice((String) params[0], mac, (String) params[2]);
        } catch (Exception e) {
            QNLogUtils.logAndWrite(TAG, "注册请求异常：" + e);
            // Any exception becomes false, so onPostExecute takes the failure path instead of
            // passing the error on.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Object qnBleApi, Object result) {
        // Only Boolean.TRUE counts as success. A null result, or one that is not a Boolean, takes
        // the error branch.
        if (Boolean.TRUE.equals(result)) {
            registeredMacs.add(mac);
            // lastStatus is static and shared, and the callback below reads it right after this
            // line, so the reported code matches this task.
            QNBleApi.lastStatus = CheckStatus.OK;
        } else {
            QNLogUtils.logAndWrite(TAG, "设备注册失败：" + mac);
            QNBleApi.lastStatus = CheckStatus.ERROR_REGISTER_DEVICE;
        }
        callback.onResult(QNBleApi.lastStatus.getCode(), QNBleApi.lastStatus.getMsg());
    }
}
