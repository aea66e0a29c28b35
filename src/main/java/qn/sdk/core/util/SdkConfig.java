/*
 * Holds the settings of the currently loaded init file as static fields shared by the whole
 * process. setFileData replaces them from a parsed FileData. Readers such as the scan filter look
 * models up through findModel. findModel sees an empty list, and so no authorized model, until the
 * first file is loaded.
 */
package qn.sdk.core.util;

import com.qn.device.bean.FileData;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前加载的初始化文件中的配置
 */
public class SdkConfig {
    // 初始化文件中的appId
    public static volatile String appId = "";
    // 初始化文件的更新时间
    public static volatile long updateTimeStamp;
    // 授权的设备型号
    public static volatile List<FileData.ModelsBean> models = new ArrayList<>();
    // 初始化文件中的fmf标识，只用于日志
    public static volatile int fmf;
    // 是否支持体质推算
    private static volatile boolean physiqueCalculation;

    /**
     * Replaces the models list reference instead of editing the list, so a findModel loop already
     * iterating the old list is not disturbed.
     */
    public static void setFileData(FileData fileData) {
        appId = fileData.getAppId();
        updateTimeStamp = fileData.getUpdateTimeStamp();
        models = fileData.getModels();
        fmf = fileData.getFmf();
        physiqueCalculation = fileData.isPhysiqueCalculation();
    }

    public static boolean isSupportPhysiqueCalculation() {
        return physiqueCalculation;
    }

    /**
     * @return 内部型号为modelId的授权型号，没有授权时为null
     */
    public static FileData.ModelsBean findModel(String modelId) {
        // A scan record without a model id is never authorized.
        if (modelId == null) {
            return null;
        }
        // The match ignores case, so "000a" finds "000A"; with duplicate internal models, the
        // first in file order wins.
        for (FileData.ModelsBean model : models) {
            if (modelId.equalsIgnoreCase(model.getInternalModel())) {
                return model;
            }
        }
        return null;
    }
}
