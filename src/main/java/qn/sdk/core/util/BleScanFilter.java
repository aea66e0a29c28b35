/*
 * Decides whether a scanned device's model id is among the authorized models held in SdkConfig; an
 * unknown or null id is refused.
 */
package qn.sdk.core.util;

import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.utils.ScaleBleUtils;

/**
 * 只放行初始化文件中授权的设备型号
 */
public class BleScanFilter {

    public static boolean accept(ScanResult result) {
        return SdkConfig.findModel(ScaleBleUtils.getModelId(result)) != null;
    }
}
