/*
 * A broadcast receiver that turns scale event broadcasts into QNScaleDataListener calls for one
 * device, after matching the MAC through ConnectionReceiver.isFor. Several actions share one
 * callback: two SN actions, two register actions, three delete actions and two visit actions.
 * Register callbacks pass the user held in this receiver, not one taken from the intent. The
 * boolean result extra is read once for every accepted broadcast and used by the cases that report
 * success or failure.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qn.device.listener.QNScaleDataListener;

import qn.sdk.core.receiver.ConnectionReceiver;

/**
 * 接收秤的交互事件广播，只回调当前设备(ConnectionReceiver.EXTRA_MAC)的事件。
 * SN带EXTRA_SN，注册和访问结果带EXTRA_USER_INDEX，各操作结果和bow秤定位开关带EXTRA_RESULT
 * (boolean)，支持的功能带EXTRA_FUNCTIONS(int)。连接状态由ScaleDataReceiver回调。
 */
public class ScaleEventReceiver extends BroadcastReceiver {
    public static final String EXTRA_SN = "extra_sn";
    public static final String EXTRA_USER_INDEX = "extra_user_index";
    public static final String EXTRA_RESULT = "extra_result";
    public static final String EXTRA_FUNCTIONS = "extra_functions";

    private QNBleDevice device;
    private QNUser user;
    private final QNScaleDataListener listener;

    public ScaleEventReceiver(QNBleDevice device, QNUser user, QNScaleDataListener listener) {
        this.device = device;
        this.user = user;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null device, or a broadcast for another MAC, ends here with no callback.
        if (device == null || !ConnectionReceiver.isFor(device.getMac(), intent)) {
            return;
        }
        // Read before the switch for every accepted action. A missing extra gives false, so an
        // action that sends no result is treated as a failure by the cases that use it.
        boolean result = intent.getBooleanExtra(EXTRA_RESULT, false);
        switch (intent.getAction()) {
            // Both SN actions report through onGetSN. A missing SN extra passes null.
            case "com.qingniu.scale.constant.BROADCAST_GET_SN":
            case "com.qingniu.scale.constant.BROADCAST_GET_WSP_BOW_SN":
                listener.onGetSN(device, intent.getStringExtra(EXTRA_SN));
                break;
            case "com.qingniu.scale.constant.BROADCAST_GET_USER_REGISTER_DATA":
            case "com.qingniu.scale.constant.BROADCAST_VA_USER_REGISTER_DATA":
                // The user comes from this receiver's field, so call setUser before registering or
                // the callback reports the previous user. A missing index extra gives 0.
                listener.onRegisterUserComplete(device, user, intent.getIntExtra(EXTRA_USER_INDEX, 0));
                break;
            case "com.qingniu.scale.constant.BROADCAST_GET_USER_DELETE_DATA":
            case "com.qingniu.scale.constant.BROADCAST_VA_USER_DELETE_DATA":
            case "com.qingniu.scale.constant.BROADCAST_GET_USER_DEFINED_DELETE_DATA":
                // The standard, variant and user-defined delete actions all reduce to the same
                // result callback.
                listener.onDeleteUsersResult(device, result);
                break;
            case "com.qingniu.scale.constant.BROADCAST_GET_USER_VISIT_DATA":
            case "com.qingniu.scale.constant.BROADCAST_VA_USER_VISIT_DATA":
                // Visit results carry both the result flag and the slot index, and the index
                // defaults to 0.
                listener.onVisitUserResult(device, result, intent.getIntExtra(EXTRA_USER_INDEX, 0));
                break;
            case "com.qingniu.scale.constant.BROADCAST_ON_SYNC_USER_INFO_COMPLETE":
                listener.onSyncUserInfoComplete(device);
                break;
            case "com.qingniu.scale.constant.BROADCAST_GET_WSP_BOW_LOCATION":
                listener.onGetBowLocationStatus(device, result);
                break;
            case "com.qingniu.scale.constant.BROADCAST_GET_WSP_RESET_RESULT":
                listener.onResetResult(device, result);
                break;
            case "com.qingniu.scale.constant.BROADCAST_UPDATE_IDENTIFY_WEIGHT_RESULT":
                listener.onUpdateIdentifyWeightResult(device, result);
                break;
            case "com.qingniu.scale.constant.BROADCAST_SET_USER_SCALE_CONFIG_RESULT":
                listener.onSetUserScaleConfigResult(device, result);
                break;
            case "com.qingniu.scale.constant.BROADCAST_GET_DEVICE_SUPPORT_FUNCTION":
                // The supported functions arrive as one int, which defaults to 0 when the extra is
                // missing.
                listener.onGetSupportFunction(device, intent.getIntExtra(EXTRA_FUNCTIONS, 0));
                break;
            default:
        }
    }

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    public void setUser(QNUser user) {
        this.user = user;
    }
}
