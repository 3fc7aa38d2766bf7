/*
 * Holds Bluetooth LE scan settings in an object that can only be made through its nested Builder,
 * which starts from defaults (debug on, scan period 20000, three scan times, no auto-connect or
 * keep-alive) and copies its fields into the config on build. createDefault builds with every
 * default left untouched.
 */
package jp.selronia.blemidi.config;

import androidx.annotation.IntRange;

/**
 * ble config
 */
public class BleConfig {

    // 默认debug模式
    private boolean debugMode;
    // 默认扫描期时间超时单位20s
    private int scanPeriod;
    // 默认不需要自动连接
    private boolean autoConnect;
    // 默认尝试扫描三次设备
    private int scanTimes;
    // 保持连接
    private boolean keepAlive;

    /**
     * Copies each Builder field by value, so later changes to the Builder don't affect configs
     * already built.
     */
    private BleConfig(Builder builder) {
        this.debugMode = builder.debugMode;
        this.scanPeriod = builder.scanPeriod;
        this.autoConnect = builder.autoConnect;
        this.scanTimes = builder.scanTimes;
        this.keepAlive = builder.keepAlive;
    }

    /**
     * 扫描默认参数
     *
     * @return bleConfig
     */
    public static BleConfig createDefault() {
        return new Builder().build();
    }

    public int getScanPeriod() {
        return scanPeriod;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public int getScanTimes() {
        return scanTimes;
    }

    public static final int DEFAULT_SCAN_TIMES = 3;

    /**
     * The Builder's starting scanPeriod; the field comment calls this 20s, so the unit reads as
     * milliseconds.
     */
    public static final int DEFAULT_SCAN_PERIOD = 20000;

    public static class Builder {

        private boolean debugMode = true;
        // 默认扫描期时间超时单位20s
        private int scanPeriod = DEFAULT_SCAN_PERIOD;
        // 默认不需要自动连接
        private boolean autoConnect = false;
        // 默认尝试扫描三次设备
        private int scanTimes = DEFAULT_SCAN_TIMES;
        // 保持连接
        private boolean keepAlive = false;

        public BleConfig build() {

            return new BleConfig(this);
        }

        public Builder setDebugMode(boolean debugMode) {

            this.debugMode = debugMode;
            return this;
        }

        /**
         * 扫描周期
         * @param period must not be negative
         * @return Builder
         */
        public Builder setScanPeriod(@IntRange(from = 0) int period) {

            // Zero passes this check and only negative periods throw, e.g. -1 gives "Period time
            // must > 0, now is -1".
            if (period < 0) {
                throw new IllegalArgumentException("Period time must > 0, now is " + period);
            }
            this.scanPeriod = period;
            return this;
        }
    }
}
