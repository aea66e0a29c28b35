/*
 * Two mutable kitchen settings, which KitchenConfigManager.setConfig copies into the shared scale
 * config. Defaults are unit 0 (g) and no peel.
 */
package com.qn.device.out;

/**
 * 厨房秤的设置
 */
public class QNBleKitchenConfig {
    // 厨房秤单位：0 g，1 ml，2 oz，3 lb:oz
    private int unit;
    // 是否去皮
    private boolean peel;

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public boolean isPeel() {
        return peel;
    }

    public void setPeel(boolean peel) {
        this.peel = peel;
    }
}
