/*
 * A broadcast receiver that passes the system Bluetooth adapter state to a QNBleStateListener.
 * Broadcasts are ignored when no listener is set or when the action is not ACTION_STATE_CHANGED.
 * Other states map to Unknown.
 */
package qn.sdk.core.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qn.device.constant.QNBLEState;
import com.qn.device.listener.QNBleStateListener;

/**
 * 接收系统蓝牙开关广播：打开为PoweredOn，关闭为PoweredOff，正在打开或关闭为Unknown
 */
public class BluetoothStateReceiver extends BroadcastReceiver {
    private QNBleStateListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null || !BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        // A missing extra gives BluetoothAdapter.ERROR, which falls to the Unknown branch.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_ON) {
            listener.onBleSystemState(QNBLEState.PoweredOn);
        } else if (state == BluetoothAdapter.STATE_OFF) {
            listener.onBleSystemState(QNBLEState.PoweredOff);
        } else {
            // Covers STATE_TURNING_ON, STATE_TURNING_OFF and ERROR.
            listener.onBleSystemState(QNBLEState.Unknown);
        }
    }

    public void setListener(QNBleStateListener listener) {
        this.listener = listener;
    }
}
