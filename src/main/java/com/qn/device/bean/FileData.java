/*
 * Holds the parsed init file: app-level settings plus the list of authorized device models. Values
 * arrive only through setters, with no validation here. ModelsBean describes one authorized model,
 * and QNBleDevice reads its type, category, algorithm and feature flags.
 */
package com.qn.device.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 初始化文件的内容，格式见FileDataParser
 */
public class FileData {
    private String appId;
    private String packageNameArray;
    private long updateTimeStamp;
    private int serverType;
    private boolean physiqueCalculation;
    private int fmf;
    /**
     * Starts as an empty list, so getModels and toString work before any setModels. toString calls
     * models.size(), so models must stay non-null.
     */
    private List<ModelsBean> models = new ArrayList<>();

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * @return 授权包名，逗号分隔
     */
    public String getPackageNameArray() {
        return packageNameArray;
    }

    public void setPackageNameArray(String packageNameArray) {
        this.packageNameArray = packageNameArray;
    }

    public long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    public void setUpdateTimeStamp(long updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }

    public int getServerType() {
        return serverType;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    public boolean isPhysiqueCalculation() {
        return physiqueCalculation;
    }

    public void setPhysiqueCalculation(boolean physiqueCalculation) {
        this.physiqueCalculation = physiqueCalculation;
    }

    public int getFmf() {
        return fmf;
    }

    public void setFmf(int fmf) {
        this.fmf = fmf;
    }

    public List<ModelsBean> getModels() {
        // Returns the stored list itself, not a copy, so changes made by the caller change this
        // object.
        return models;
    }

    public void setModels(List<ModelsBean> models) {
        this.models = models;
    }

    @Override
    public String toString() {
        // Only the model count is printed, and physiqueCalculation and fmf are left out.
        return "FileData{appId='" + appId + "', packageNameArray='" + packageNameArray
                + "', updateTimeStamp=" + updateTimeStamp + ", serverType=" + serverType
                + ", models=" + models.size() + "}";
    }

    /**
     * 一个授权的设备型号
     */
    public static class ModelsBean {
        /**
         * QNBleDevice.getModeId returns this field, not model.
         */
        private String internalModel;
        private String model;
        private int deviceType;
        private int scaleCategory;
        private int defaultAlgorithm;
        /**
         * Feature names as plain strings, for example "wifi" or "one_to_one". The set is null
         * until setFeatures is called.
         */
        private Set<String> features;

        public String getInternalModel() {
            return internalModel;
        }

        public void setInternalModel(String internalModel) {
            this.internalModel = internalModel;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public int getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
        }

        public int getScaleCategory() {
            return scaleCategory;
        }

        public void setScaleCategory(int scaleCategory) {
            this.scaleCategory = scaleCategory;
        }

        public int getDefaultAlgorithm() {
            return defaultAlgorithm;
        }

        public void setDefaultAlgorithm(int defaultAlgorithm) {
            this.defaultAlgorithm = defaultAlgorithm;
        }

        public boolean hasFeature(String feature) {
            // Exact, case-sensitive membership: "wifi" matches only if the set holds exactly
            // "wifi". setFeatures must have been called first, or features.contains throws on
            // null.
            return features.contains(feature);
        }

        public void setFeatures(Set<String> features) {
            this.features = features;
        }
    }
}
