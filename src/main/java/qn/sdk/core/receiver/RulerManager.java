/*
 * Forwards the ruler service's local broadcasts to the ruler listener for one current device.
 * register subscribes to both actions. setListener and setDevice must both have been given
 * non-null values before anything is delivered. Events whose MAC does not match the current device
 * are dropped.
 */
package qn.sdk.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qn.device.listener.QNBleRulerListener;
import com.qn.device.out.QNBleRulerDevice;

/**
 * 接收围度尺连接服务的广播，只回调当前围度尺的事件。
 * 两个广播都带ConnectionReceiver.EXTRA_MAC；连接状态带ConnectionReceiver.EXTRA_STATE，
 * 读数带EXTRA_LENGTH(cm, double)。
 */
public class RulerManager extends BroadcastReceiver {
    public static final String ACTION_CONNECT_STATE = "com.qingniu.tape.ACTION_CONNECT_STATE";
    public static final String ACTION_GET_DATA = "com.qingniu.tape.ACTION_GET_DATA";
    public static final String EXTRA_LENGTH = "extra_length";

    private QNBleRulerListener listener;
    private QNBleRulerDevice device;

    /**
     * Registers through LocalBroadcastManager, so only broadcasts sent through the same
     * process-local manager arrive here.
     */
    public void register(Context context) {
        IntentFilter filter = new IntentFilter(ACTION_CONNECT_STATE);
        filter.addAction(ACTION_GET_DATA);
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Replacing the device through setDevice switches which ruler's events get through from
        // then on.
        if (listener == null || device == null || !ConnectionReceiver.isFor(device.getMac(), intent)) {
            return;
        }
        if (ACTION_CONNECT_STATE.equals(intent.getAction())) {
            // A missing state extra is reported as 0.
            listener.onRulerStateChange(device, intent.getIntExtra(ConnectionReceiver.EXTRA_STATE, 0));
        } else if (ACTION_GET_DATA.equals(intent.getAction())) {
            // A missing length is reported as 0 cm.
            listener.onGetRulerData(device, intent.getDoubleExtra(EXTRA_LENGTH, 0));
        }
    }

    public void setListener(QNBleRulerListener listener) {
        this.listener = listener;
    }

    public QNBleRulerDevice getDevice() {
        return device;
    }

    public void setDevice(QNBleRulerDevice device) {
        this.device = device;
    }
}
