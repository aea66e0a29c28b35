package com.qn.device.out;

import com.qingniu.scale.config.ScaleConfigManager;
import com.qingniu.scale.model.BleScaleConfig;

/**
 * 持有厨房秤的设置，并交给厨房秤连接(通过ScaleConfigManager)使用
 */
public class KitchenConfigManager {
    private static final KitchenConfigManager INSTANCE = new KitchenConfigManager();

    private QNBleKitchenConfig config;

    public static KitchenConfigManager getInstance() {
        return INSTANCE;
    }

    public void setConfig(QNBleKitchenConfig config) {
        this.config = config;
        if (config != null) {
            BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
            scaleConfig.setKitchenUnit(config.getUnit());
            scaleConfig.setKitchenPeel(config.isPeel());
            ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);
        }
    }
}
