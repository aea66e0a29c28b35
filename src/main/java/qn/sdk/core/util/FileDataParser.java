/*
 * Builds a FileData from the init file's JSON text. Top-level fields and each model entry are
 * copied one by one into FileData and its ModelsBean list. Required keys are read with get methods
 * and optional ones with opt methods, so a missing optional key yields the opt default rather than
 * an error. Any JSONException, including one from a missing required key, makes the whole result
 * null.
 */
package qn.sdk.core.util;

import com.qn.device.bean.FileData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 解析初始化文件(YLPacker解包之后)的JSON:
 * <pre>
 * {
 *   "app_id": "demo_app",                        必填
 *   "package_name": "com.demo.a,com.demo.b",     授权包名，逗号分隔；为空时不校验包名
 *   "update_time_stamp": 1700000000,
 *   "server_type": 1,                            0 表示初始化时联网更新配置
 *   "physique_calculation": true,                是否支持体质推算
 *   "fmf": 0,
 *   "models": [
 *     {"internal_model": "0001", "model": "CS20A", "device_type": 100, "scale_category": 100,
 *      "default_algorithm": 1, "features": ["wifi"]}
 *   ]
 * }
 * </pre>
 * features可选: one_to_one, new_broadcast, wifi, third_party, eight_electrodes, read_device_info,
 * identify_weight, visitor_resistance_adjust, bow, read_sn。服务器返回的配置多一个code字段。
 */
public class FileDataParser {

    /**
     * @return 解析结果，内容为空、不是JSON或没有app_id时为null
     */
    public static FileData parse(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            FileData fileData = new FileData();
            // getString throws when app_id is absent, and the catch below turns that into null.
            fileData.setAppId(object.getString("app_id"));
            fileData.setPackageNameArray(object.optString("package_name"));
            fileData.setUpdateTimeStamp(object.optLong("update_time_stamp"));
            // A missing server_type reads as 0, the value that asks for an online config update at
            // init.
            fileData.setServerType(object.optInt("server_type"));
            // A missing flag reads as false, so physique calculation stays off unless the file
            // says true.
            fileData.setPhysiqueCalculation(object.optBoolean("physique_calculation"));
            fileData.setFmf(object.optInt("fmf"));
            List<FileData.ModelsBean> models = new ArrayList<>();
            JSONArray array = object.optJSONArray("models");
            // Without a models array the loop never runs and the result holds an empty list, not
            // null.
            for (int i = 0; array != null && i < array.length(); i++) {
                // An entry that is not an object, or that lacks internal_model, fails the whole
                // file rather than just that model.
                JSONObject item = array.getJSONObject(i);
                FileData.ModelsBean model = new FileData.ModelsBean();
                model.setInternalModel(item.getString("internal_model"));
                model.setModel(item.optString("model"));
                model.setDeviceType(item.optInt("device_type"));
                model.setScaleCategory(item.optInt("scale_category"));
                model.setDefaultAlgorithm(item.optInt("default_algorithm"));
                // A set, so a feature listed twice in one model is kept once.
                Set<String> features = new HashSet<>();
                JSONArray featureArray = item.optJSONArray("features");
                for (int j = 0; featureArray != null && j < featureArray.length(); j++) {
                    features.add(featureArray.getString(j));
                }
                model.setFeatures(features);
                models.add(model);
            }
            fileData.setModels(models);
            return fileData;
        } catch (JSONException e) {
            return null;
        }
    }
}
