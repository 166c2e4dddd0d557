/*
 * Holds a set of SDK settings as public, mutable fields and exposes them through getters. The one
 * conversion is getAppEnv, which maps the local CloudEnv choice onto the library's CloudAppEnv.
 * The constructor is private, so instances come only from the nested Builder: callers chain its
 * setters, then call create, which copies each builder field onto a new SdkConfig. The Builder's
 * defaults, not the field initializers here, decide a new config's starting values. Values are
 * copied once at create, so later builder changes do not reach an existing config, but direct
 * assignments to a config's public fields do show through its getters.
 */
package com.sq.sdk.cloudgame;

import android.util.Log;

import com.zallevan.client.api.CloudAppEnv;

public final class SdkConfig {
    public CloudEnv appEnv;
    public boolean isSupport265;
    public boolean isEnableLog;
    public String liveRoomId;
    public String businessChannelCode;
    public ISdkInitListener sdkInitListener;
    public boolean isSupportLiveIm;
    public SPlatform.PlatformType platform;
    public boolean enableStretch;
    /**
     * create replaces the initializers on encoderType, usePoolAPI, useClientTokenAPI and
     * multiplexing with the Builder's values, which are the same by default (1, true, true and
     * false).
     */
    public int encoderType = 1;
    public boolean usePoolAPI = true;
    public boolean useClientTokenAPI = true;
    public boolean multiplexing = false;
    public boolean permissionCheck;
    public RenderView renderView;
    /**
     * Filled from the Builder's mtu field, so it stays 0 unless setMtu was called.
     */
    public int mtuUdp;

    public int getEncoderType() {
        return encoderType;
    }


    public CloudType cloudType;
    public int clearCacheErrTimes;
    //用于上报平台需要的账号信息
    public BusinessInfo businessInfo;
    /**
     * Like screenshotInterval below, create overwrites this initializer; the Builder also defaults
     * to false and 60.
     */
    public boolean isCustomizeActivity = false;
    public int screenshotInterval = 60;

    public boolean enableSpeedshieldCollect;

    public String shortcutTargetClassName;

    public boolean isEnableStretch() {
        // Writes a debug log line on every call, so frequent reads of this flag add one line each
        // time.
        Log.d("SdkConfig", "isEnableStretch " + enableStretch);
        return enableStretch;
    }

    /**
     * The no-argument Builder leaves appEnv null unless setAppEnv is called; a null appEnv gives
     * the fallback below.
     */
    public CloudAppEnv getAppEnv() {
        // Copies the field into env because the local variable declared next reuses the name
        // appEnv and hides the field for the rest of the method.
        CloudEnv env = appEnv;
        // This fallback is reached only by a null appEnv or a constant not listed below. All three
        // current constants are mapped explicitly.
        CloudAppEnv appEnv = CloudAppEnv.LOCAL;
        if (env == null) {
            return appEnv;
        }
        // NEWTEST maps to LOCAL, YYX to PRO and SQC to PRO_CLUSTER; for example, a config built
        // with new Builder(CloudEnv.SQC) returns CloudAppEnv.PRO_CLUSTER.
        switch (env) {
            case SQC:
                appEnv = CloudAppEnv.PRO_CLUSTER;
                break;
            case NEWTEST:
                appEnv = CloudAppEnv.LOCAL;
                break;
            case YYX:
                appEnv = CloudAppEnv.PRO;
                break;
        }
        return appEnv;
    }

    public boolean isSupportLiveIm() {
        return isSupportLiveIm;
    }

    public ISdkInitListener getSdkInitListener() {
        return sdkInitListener;
    }

    public String getLiveRoomId() {
        return liveRoomId;
    }

    public boolean isSupport265() {
        return isSupport265;
    }

    public boolean isEnableLog() {
        return isEnableLog;
    }

    public String getBusinessChannelCode() {
        return businessChannelCode;
    }

    public boolean isUsePoolAPI() {
        return usePoolAPI;
    }

    public boolean isUseClientTokenAPI() {
        return useClientTokenAPI;
    }

    public boolean isMultiplexing() {
        return multiplexing;
    }

    public String getShortcutTargetClassName() {
        return shortcutTargetClassName;
    }

    public boolean isPermissionCheck() {
        return permissionCheck;
    }

    public int getClearCacheErrTimes() {
        return clearCacheErrTimes;
    }

    public CloudType getCloudType() {
        return cloudType;
    }

    public RenderView getRenderView() {
        return renderView;
    }

    public int getMtuUdp() {
        return mtuUdp;
    }

    public enum RenderView {
        TEXTUREVIEW,
        SURFACEVIEW
    }

    /**
     * Each constant carries a lowercase string readable through getValue; getAppEnv does not use
     * that string and switches on the constant itself.
     */
    public enum CloudEnv {
        NEWTEST("local"),
        YYX("pro"),
        SQC("pro_cluster");

        public String value;

        CloudEnv(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Sets only three values; Builder.create assigns every other field right after construction,
     * and being private makes create the only way to build a config.
     */
    private SdkConfig(CloudEnv env, boolean isEnableLog, boolean isSupport265) {
        this.appEnv = env;
        this.isEnableLog = isEnableLog;
        this.isSupport265 = isSupport265;
    }


    /**
     * Replaces the businessInfo reference on an existing config, so it can be set or changed after
     * create as well as through the Builder.
     */
    public void setBusinessInfo(BusinessInfo businessInfo) {
        this.businessInfo = businessInfo;
    }

    public BusinessInfo getBusinessInfo() {
        return businessInfo;
    }

    /**
     * 是否是自定义Activity
     */
    public boolean isCustomizeActivity() {
        return isCustomizeActivity;
    }

    public SPlatform.PlatformType getPlatform() {
        return platform;
    }

    public int getScreenshotInterval() {
        return screenshotInterval;
    }

    public boolean isEnableSpeedshieldCollect() {
        return enableSpeedshieldCollect;
    }

    /**
     * Collects settings in public fields with setters that return this for chaining, and a
     * repeated setter call keeps the last value. A created config starts from these defaults:
     * isSupport265 true, cloudType CLOUD_TYPE_PHONE, clearCacheErrTimes 3, screenshotInterval 60,
     * evncType 1, usePoolApi and useClientTokenAPI true, and every other field false, 0 or null.
     */
    public static final class Builder {
        public CloudEnv appEnv;
        /**
         * Defaults to true here, while the SdkConfig field has no initializer, so a config from
         * the Builder reports isSupport265 true unless setSupportH265(false) is called.
         */
        public boolean isSupport265 = true;
        public boolean isEnableLog;
        public String liveRoomId;
        public String businessChannelCode;
        public ISdkInitListener sdkInitListener;
        public boolean isSupportLiveIm;
        public boolean usePoolApi = true;
        public boolean multiplexing = false;
        public boolean useClientTokenAPI = true;
        public boolean permissionCheck;
        public SPlatform.PlatformType platform;
        public boolean enableStretch;
        /**
         * create copies this into SdkConfig.encoderType; it is set through setEncoderType.
         */
        public int evncType = 1;
        public CloudType cloudType = CloudType.CLOUD_TYPE_PHONE;
        /**
         * Accepts any int without a range check, and create copies it as is, including 0 or
         * negative values.
         */
        public int clearCacheErrTimes = 3;
        public RenderView renderView;
        /**
         * create copies this into SdkConfig.mtuUdp with no validation; 0 means setMtu was never
         * called.
         */
        public int mtu;
        public boolean isCustomizeActivity = false;
        public BusinessInfo businessInfo;
        //截图上报的时间间隔，默认60
        public int screenshotInterval = 60;

        public String shortcutTargetClassName;

        public boolean enableSpeedshieldCollect;

        public Builder setMtu(int mtu) {
            this.mtu = mtu;
            return this;
        }

        public Builder setEnableSpeedshieldCollect(boolean enableSpeedshieldCollect) {
            this.enableSpeedshieldCollect = enableSpeedshieldCollect;
            return this;
        }

        public Builder setShortcutTargetClassName(String shortcutTargetClassName) {
            this.shortcutTargetClassName = shortcutTargetClassName;
            return this;
        }

        public Builder() {
        }

        public Builder(CloudEnv env) {
            this.appEnv = env;
        }

        public Builder setAppEnv(CloudEnv env) {
            this.appEnv = env;
            return this;
        }

        public Builder setSupportH265(boolean supportH265) {
            isSupport265 = supportH265;
            return this;
        }

        public Builder setEnableLog(boolean enableLog) {
            isEnableLog = enableLog;
            return this;
        }

        public Builder setBusinessChannelCode(String businessChannelCode) {
            this.businessChannelCode = businessChannelCode;
            return this;
        }

        public Builder setSdkInitListener(ISdkInitListener listener) {
            this.sdkInitListener = listener;
            return this;
        }

        public Builder setLiveRoomId(String liveRoomId) {
            this.liveRoomId = liveRoomId;
            return this;
        }

        public Builder setSupportLiveIm(boolean supportLiveIm) {
            isSupportLiveIm = supportLiveIm;
            return this;
        }

        /**
         * The parameter name differs from the field; this writes the builder's usePoolApi, which
         * create copies into SdkConfig.usePoolAPI.
         */
        public Builder setPoolApi(boolean usePoolAPI) {
            usePoolApi = usePoolAPI;
            return this;
        }

        public Builder setClientTokenAPI(boolean useClientTokenAPI) {
            this.useClientTokenAPI = useClientTokenAPI;
            return this;
        }

        public Builder setPlatform(SPlatform.PlatformType platform) {
            this.platform = platform;
            return this;
        }

        public Builder setPermissionCheck(boolean permissionCheck) {
            this.permissionCheck = permissionCheck;
            return this;
        }

        public Builder enableStretch(boolean enableStretch) {
            this.enableStretch = enableStretch;
            return this;
        }

        /**
         * Takes any int unchecked; the value reaches SdkConfig.encoderType through create and
         * replaces the default of 1.
         */
        public Builder setEncoderType(int type) {
            this.evncType = type;
            return this;
        }

        public Builder setCloudType(CloudType cloudType) {
            this.cloudType = cloudType;
            return this;
        }

        public Builder setClearCacheErrTimes(int clearCacheErrTimes) {
            this.clearCacheErrTimes = clearCacheErrTimes;
            return this;
        }

        /**
         * The value still reaches SdkConfig.multiplexing through create and can be read with
         * isMultiplexing.
         */
        @Deprecated
        public Builder setMultiplexing(boolean multiplexing) {
            this.multiplexing = multiplexing;
            return this;
        }

        public Builder setRenderView(RenderView renderView) {
            this.renderView = renderView;
            return this;
        }

        /**
         * 设置自定义Activity
         */
        public Builder setCustomizeActivity(boolean isCustomizeActivity) {
            this.isCustomizeActivity = isCustomizeActivity;
            return this;
        }

        /**
         * 设置业务信息
         */
        public Builder setBusinessInfo(BusinessInfo businessInfo) {
            this.businessInfo = businessInfo;
            return this;
        }

        /**
         * 设置截图时间间隔
         */
        public Builder setScreenshotInterval(int screenshotInterval) {
            // Accepts any int; both this builder and SdkConfig start at 60.
            this.screenshotInterval = screenshotInterval;
            return this;
        }

        /**
         * Passes appEnv, isEnableLog and isSupport265 to the private constructor, then assigns
         * every remaining builder field. A new field added to the Builder must also be copied
         * here, or the config keeps its own initializer value. Object references such as
         * sdkInitListener and businessInfo are shared rather than copied, and the same builder can
         * produce several configs.
         */
        public SdkConfig create() {
            SdkConfig conf = new SdkConfig(appEnv, isEnableLog, isSupport265);
            conf.isSupportLiveIm = isSupportLiveIm;
            conf.sdkInitListener = sdkInitListener;
            conf.liveRoomId = liveRoomId;
            conf.usePoolAPI = usePoolApi;
            conf.useClientTokenAPI = useClientTokenAPI;
            conf.multiplexing = multiplexing;
            conf.enableStretch = enableStretch;
            conf.encoderType = evncType;
            conf.permissionCheck = permissionCheck;
            conf.businessChannelCode = businessChannelCode;
            conf.clearCacheErrTimes = clearCacheErrTimes;
            conf.cloudType = cloudType;
            conf.businessInfo = businessInfo;
            conf.isCustomizeActivity = isCustomizeActivity;
            conf.platform = platform;
            conf.screenshotInterval = screenshotInterval;
            conf.shortcutTargetClassName = shortcutTargetClassName;
            conf.enableSpeedshieldCollect = enableSpeedshieldCollect;
            // The builder's mtu lands in mtuUdp; evncType and usePoolApi are the only other fields
            // whose names change on the way across.
            conf.mtuUdp = mtu;
            conf.renderView = renderView;
            return conf;
        }

    }
}
