/*
 * Flattens an AdConfig into a SparseArray keyed by integers in the 2610xx range, the form the
 * bridge functions accept. Plain values are read once, when the conversion runs. Plugin update
 * config, age group, theme status and init extra are stored as Suppliers, so their getters run
 * each time the receiver calls get(). The custom controller and the mediation config become nested
 * arrays through their own converters.
 */
package com.bytedance.sdk.openadsdk.kk.convert;

import android.util.SparseArray;

import com.bytedance.sdk.openadsdk.AdConfig;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.proxy.adapter.convert.MediationConfigConverter;

import java.util.Map;
import java.util.function.Supplier;

import evrato.ValueSetBuilder;

public class AdConfigConverter {


    public static SparseArray<Object> fromAdConfig(AdConfig adConfig){
        // A null config gives an empty array rather than null, so callers can still look up keys;
        // every lookup then finds nothing.
        if (adConfig == null){
            return new SparseArray<>();
        }
        ValueSetBuilder builder = ValueSetBuilder.create();

        String appId = adConfig.getAppId();
        builder.array.put(261001, appId);
        String appName = adConfig.getAppName();
        builder.array.put(261002, appName);
        boolean paid = adConfig.isPaid();
        builder.putBoolean(261003, paid);
        String keywords = adConfig.getKeywords();
        builder.array.put(261004, keywords);
        String data = adConfig.getData();
        builder.array.put(261005, data);
        int titleBarTheme = adConfig.getTitleBarTheme();
        builder.putInt(261006, titleBarTheme);
        boolean allowShowNotify = adConfig.isAllowShowNotify();
        builder.putBoolean(261007, allowShowNotify);
        boolean debug = adConfig.isDebug();
        builder.putBoolean(261008, debug);
        int[] directDownloadNetworkType = adConfig.getDirectDownloadNetworkType();
        builder.array.put(261009, directDownloadNetworkType);
        boolean supportMultiProcess = adConfig.isSupportMultiProcess();
        builder.putBoolean(261011, supportMultiProcess);
        TTCustomController customController = adConfig.getCustomController();
        // A null controller is passed on as is; CustomControllerConverter then fills in defaults
        // rather than failing.
        SparseArray<Object> controllerArray = CustomControllerConverter.fromCustomController(customController);
        builder.array.put(261012,controllerArray);

        // This anonymous Supplier keeps a reference to adConfig, so a later change to the config
        // is seen by whoever calls get(), not frozen at conversion time.
        Supplier pluginUpdateConfig = new Supplier() {
            @Override
            public Object get() {
                return getPluginUpdateConfig();
            }

            public Integer getPluginUpdateConfig() {
                return adConfig.getPluginUpdateConfig();
            }
        };
        builder.array.put(261013, pluginUpdateConfig);

        Supplier ageGroup = new Supplier() {
            @Override
            public Object get() {
                return getAgeGroup();
            }

            public Integer getAgeGroup() {
                return adConfig.getAgeGroup();
            }
        };
        builder.array.put(261014, ageGroup);

        Supplier themeStatus = new Supplier() {
            @Override
            public Object get() {
                return getThemeStatus();
            }

            public Integer getThemeStatus() {
                return adConfig.getThemeStatus();
            }
        };
        builder.array.put(261015, themeStatus);

        SparseArray<Object> mediationArray = null;
        // Without a mediation config, key 261016 is still written, but with null.
        if (adConfig.getMediationConfig() != null) {
            mediationArray = MediationConfigConverter.fromMediationConfig(adConfig.getMediationConfig());
        }
        builder.array.put(261016,mediationArray);
        builder.putBoolean(261017,adConfig.isUseMediation());

        Supplier initExtra =  new Supplier() {
            @Override
            public Object get() {
                return getInitExtra();
            }
            public Map<String,Object> getInitExtra() {
                return adConfig.getInitExtra();
            }
        };
        builder.array.put(261018,initExtra);

        // The array inside the built value set is returned, so the caller gets the same keys that
        // were put above.
        SparseArray<Object> sparseArray = ((ValueSetBuilder.Built) builder.build()).sparseArray();
        return sparseArray;
    }
}
