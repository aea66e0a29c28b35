/*
 * Eagerly created singleton that stores a kitchen config's unit and peel flag in the shared config
 * held by ScaleConfigManager. Because it keeps no state of its own, every caller of getInstance
 * works on the same shared config.
 */
package com.qn.device.out;

import com.qingniu.scale.config.ScaleConfigManager;
import com.qingniu.scale.model.BleScaleConfig;

/**
 * 把厨房秤的设置交给厨房秤连接(通过ScaleConfigManager)，连接时由连接读取
 */
public class KitchenConfigManager {
    private static final KitchenConfigManager INSTANCE = new KitchenConfigManager();

    public static KitchenConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * Read-modify-write: the current config is fetched, only the two kitchen fields change, and it
     * is stored back, so other scale settings keep their values. A null config is ignored.
     */
    public void setConfig(QNBleKitchenConfig config) {
        if (config != null) {
            BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
            scaleConfig.setKitchenUnit(config.getUnit());
            scaleConfig.setKitchenPeel(config.isPeel());
            ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);
        }
    }
}
