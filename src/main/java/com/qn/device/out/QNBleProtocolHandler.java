/*
 * Each handler is bound at construction to one scale, user, device, delegate and context, all
 * final. onGetBleData dispatches on the unsigned first byte and checks a frame's length before
 * reading its fields. Parsed values become local broadcasts tagged with the device MAC through
 * intent and send, while replies go straight to the delegate. No state is kept between frames, so
 * each frame is handled on its own.
 */
package com.qn.device.out;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.qnble.utils.QNLogUtils;
import com.qingniu.scale.config.ScaleConfigManager;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleScaleData;
import com.qingniu.scale.model.BleUser;
import com.qn.device.listener.QNBleProtocolDelegate;

import java.util.Date;

import qn.sdk.core.receiver.ConnectionReceiver;

/**
 * APP自己维护蓝牙连接时使用：APP把秤发来的每一帧交给onGetBleData，解析出的数据像连接服务一样
 * 以本地广播交给QNScaleDataListener，需要应答的帧通过QNBleProtocolDelegate写回秤。
 * <p>
 * 帧格式(替代格式，不是厂商协议)：第0字节为命令，其后为数据，多字节数值为大端。
 * <pre>
 * 秤 -> APP
 * 0x01 请求用户信息      无数据；应答0x20
 * 0x10 实时体重          u16 体重(0.01kg)
 * 0x11 测量完成          u16 体重(0.01kg)，u16 50kHz阻抗，u16 500kHz阻抗，u8 心率；应答0x21
 * 0x12 电量              u8 电量百分比
 * APP -> 秤
 * 0x20 用户信息          u8 秤单位，u8 性别(1男0女)，u8 年龄，u8 身高(cm)，u8 算法
 * 0x21 测量完成确认      无数据
 * </pre>
 */
public class QNBleProtocolHandler {
    private static final String TAG = "QNBleProtocolHandler";

    private final BleScale scale;
    private final BleUser user;
    private final QNBleDevice device;
    private final QNBleProtocolDelegate delegate;
    private final Context context;

    public QNBleProtocolHandler(BleScale scale, BleUser user, QNBleDevice device,
                                QNBleProtocolDelegate delegate, Context context) {
        this.scale = scale;
        this.user = user;
        this.device = device;
        this.delegate = delegate;
        this.context = context;
    }

    /**
     * 解析秤发来的一帧；不认识或长度不够的帧只记录日志
     */
    public void onGetBleData(byte[] frame) {
        // An empty frame maps to -1, which matches no command and ends in the log branch. The mask
        // keeps bytes above 0x7F positive, so 0x90 is 144, not -112.
        int command = frame.length == 0 ? -1 : frame[0] & 0xFF;
        // The request carries no data, so no length check is needed. The unit is read from
        // ScaleConfigManager at reply time. Each reply field is cast to one byte, so only its low
        // 8 bits are sent; a height of 300 goes out as 44.
        if (command == 0x01) {
            delegate.writeData(device, new byte[]{0x20,
                    (byte) ScaleConfigManager.getInstance().getScaleConfig().getScaleUnit(),
                    (byte) user.getGender(), (byte) user.calcAge(), (byte) user.getHeight(),
                    (byte) scale.getAlgorithm()});
        } else if (command == 0x10 && frame.length >= 3) {
            // Needs the command byte plus 2; the bytes 0x16 0xD0 give 5840, sent as 58.4 kg.
            Intent intent = intent("com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT");
            intent.putExtra(ScaleDataReceiver.EXTRA_WEIGHT, u16(frame, 1) / 100.0);
            send(intent);
        } else if (command == 0x11 && frame.length >= 8) {
            // Needs 8 bytes: the command, three u16 values at offsets 1, 3 and 5, and the heart
            // rate at offset 7.
            BleScaleData data = new BleScaleData();
            data.setWeight(u16(frame, 1) / 100.0);
            data.setResistance50(u16(frame, 3));
            data.setResistance500(u16(frame, 5));
            data.setHeartRate(frame[7] & 0xFF);
            data.setMeasureTime(new Date());
            Intent intent = intent("com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_DATA");
            intent.putExtra(ScaleDataReceiver.EXTRA_SCALE_DATA, data);
            send(intent);
            // The acknowledgement is written only after the measurement broadcast has been sent.
            delegate.writeData(device, new byte[]{0x21});
        } else if (command == 0x12 && frame.length >= 2) {
            Intent intent = intent("com.qingniu.scale.constant.BROADCAST_GET_BATTERY_DATA");
            // The battery byte is read unsigned, giving 0 to 255.
            intent.putExtra(ScaleDataReceiver.EXTRA_ELECTRIC, frame[1] & 0xFF);
            send(intent);
        } else {
            // Reached for unknown commands and for known commands whose frame is too short; the
            // command is logged, or -1 for an empty frame.
            QNLogUtils.log(TAG, "onGetBleData--无法解析的数据帧，命令:" + command);
        }
    }

    private Intent intent(String action) {
        // Every broadcast carries the device MAC, so receivers that match on EXTRA_MAC accept it.
        return new Intent(action).putExtra(ConnectionReceiver.EXTRA_MAC, device.getMac());
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Big-endian: the high byte comes first, and masking each byte prevents sign extension, so
     * {0xFF, 0x01} gives 65281. The caller's length check guarantees that offset + 1 is inside the
     * frame.
     */
    private static int u16(byte[] frame, int offset) {
        return ((frame[offset] & 0xFF) << 8) | (frame[offset + 1] & 0xFF);
    }
}
