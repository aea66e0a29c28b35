/*
 * One eagerly created instance holds a single QNConfig reference. getConfig returns null until
 * setConfig runs, and setConfig replaces the reference without copying it.
 */
package qn.sdk.core.config;

import com.qn.device.out.QNConfig;

/**
 * 持有APP层的QNConfig，getConfig返回的就是同一个对象
 */
public class QNConfigManager {
    private static final QNConfigManager INSTANCE = new QNConfigManager();

    private QNConfig config;

    public static QNConfigManager getInstance() {
        return INSTANCE;
    }

    public QNConfig getConfig() {
        return config;
    }

    public void setConfig(QNConfig config) {
        this.config = config;
    }
}
