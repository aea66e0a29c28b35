/*
 * Fixed result codes paired with Chinese messages. OK is 0, and each error has its own number from
 * 1001 to 1023, so callers can compare on getCode alone.
 */
package com.qn.device.constant;

/**
 * Result codes that QNBleApi reports through QNResultCallback.
 */
public enum CheckStatus {
    /**
     * 0 is the only success code, so a caller can treat any other code as an error.
     */
    OK(0, "成功"),
    ERROR_NOT_INIT_SDK(1001, "未初始化SDK"),
    ERROR_INVALIDATE_APP_ID(1002, "appId不合法"),
    ERROR_ILLEGAL_ARGUMENT(1003, "参数异常"),
    ERROR_BLUETOOTH_UNSUPPORTED(1004, "手机设备不支持蓝牙BLE"),
    ERROR_BLUETOOTH_CLOSED(1005, "手机蓝牙未开启"),
    ERROR_LOCATION_PERMISSION(1006, "没有定位权限"),
    ERROR_MISS_DISCOVERY_LISTENER(1007, "没有设置扫描监听"),
    ERROR_MISS_DATA_LISTENER(1008, "没有设置数据监听"),
    ERROR_USER_GENDER(1009, "用户性别异常"),
    ERROR_USER_SHAPE_GOAL_TYPE(1010, "用户身材和目标不匹配"),
    ERROR_USER_ID_EMPTY(1011, "用户id为空"),
    ERROR_USER_BIRTHDAY(1012, "用户生日异常"),
    ERROR_USER_ATHLETE_TYPE(1013, "用户模式异常"),
    ERROR_USER_INDEX(1014, "用户坑位异常"),
    ERROR_USER_SECRET(1015, "用户密钥异常"),
    ERROR_WSP_USER_INDEX(1016, "wsp用户坑位异常"),
    ERROR_WSP_USER_SECRET(1017, "wsp用户密钥异常"),
    ERROR_DEVICE_TYPE(1018, "设备类型不支持"),
    ERROR_REGISTER_DEVICE(1019, "注册设备失败"),
    ERROR_WIFI_PARAMS(1020, "WiFi参数异常"),
    ERROR_INIT_FILE(1021, "初始化文件异常"),
    ERROR_PACKAGE_NAME(1022, "包名不合法"),
    ERROR_FIRST_DATA_FILE_URI(1023, "初始化文件地址异常");

    /**
     * Codes are unique across the constants, so a new constant needs a number not yet used, such
     * as 1024.
     */
    private final int code;
    private final String msg;

    CheckStatus(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
