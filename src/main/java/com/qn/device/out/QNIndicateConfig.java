/*
 * Carries a single display flag that starts as true, so a new object asks for indicators to be
 * shown.
 */
package com.qn.device.out;

/**
 * 用户在秤上的显示配置
 */
public class QNIndicateConfig {
    // 秤上是否显示指标
    private boolean showIndicator = true;

    public boolean isShowIndicator() {
        return showIndicator;
    }

    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
    }
}
