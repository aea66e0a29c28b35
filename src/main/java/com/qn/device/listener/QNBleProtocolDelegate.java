/*
 * Single write hook, which the handler calls with the 0x20 and 0x21 reply frames.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;

/**
 * 由APP自己维护蓝牙连接时，QNBleProtocolHandler通过它把应答帧写给秤
 */
public interface QNBleProtocolDelegate {
    void writeData(QNBleDevice device, byte[] data);
}
