/*
 * Packs the privacy answers of a TTCustomController into a SparseArray keyed in the 2621xx range.
 * Nearly every entry is a Supplier that asks the controller again each time get() is called, so
 * later changes on the controller's side are seen. A null controller is allowed: permission
 * entries then answer true, string and map entries null, the location null, and key 262121 true.
 * Only the mediation privacy config is converted at once, into a nested array.
 */
package com.bytedance.sdk.openadsdk.kk.convert;

import android.util.SparseArray;

import com.bytedance.sdk.openadsdk.LocationProvider;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.proxy.adapter.convert.MediationPrivacyConverter;

import java.util.Map;
import java.util.function.Supplier;

import evrato.ValueSetBuilder;

public class CustomControllerConverter {


    public static final SparseArray<Object> fromCustomController(TTCustomController customController){
        // There is no early return for a null controller, so the result always holds the full set
        // of Suppliers.
        ValueSetBuilder builder = ValueSetBuilder.create();
        // 是否允许 SDK 主动使用地理位置信息
        Supplier locationPermisson = new Supplier() {
            @Override
            public Object get() {
                return isLocationAllowed();
            }

            public Boolean isLocationAllowed() {
                // True is the answer when there is no controller; otherwise the controller
                // decides.
                return customController == null ? true : customController.isCanUseLocation();
            }
        };
        builder.array.put(262101, locationPermisson);

        Supplier ttLocation = new Supplier() {
            @Override
            public Object get() {
                return getLocation();
            }

            // The location is rebuilt on every get() call, and it is null when there is no
            // controller or no provider.
            public SparseArray<Object> getLocation() {
                LocationProvider locaionProvider = customController == null ? null :customController.getTTLocation();
                SparseArray<Object> sparseArray = LocationProviderAdapter.fromLocationProvider(locaionProvider);
                return sparseArray;
            }
        };
        builder.array.put(262102, ttLocation);
        Supplier alistPermission = new Supplier() {
            @Override
            public Object get() {
                return isAlistAllowed();
            }
            public Boolean isAlistAllowed() {
                // Like the other permission entries, this answers true without a controller.
                return customController == null ? true : customController.alist();
            }
        };
        builder.array.put(262103, alistPermission);

        // 是否允许 SDK 主动使用手机硬件参数
        Supplier phoneStatePermission = new Supplier() {
            @Override
            public Object get() {
                return isPhoneStateAllowed();
            }

            public Boolean isPhoneStateAllowed() {
                return customController == null ? true : customController.isCanUsePhoneState();
            }
        };
        builder.array.put(262104, phoneStatePermission);
        // 是否开放 imei
        Supplier devImei = new Supplier() {
            @Override
            public Object get() {
                return getImei();
            }

            public String getImei() {
                // Device identifiers come back as null without a controller, never as a default
                // value.
                return customController == null ? null :customController.getDevImei();
            }
        };
        builder.array.put(262105, devImei);

        // 是否允许SDK主动使用WiFi状态
        Supplier wifiStatePermission = new Supplier() {
            @Override
            public Object get() {
                return isWifiStateAllowed();
            }

            public Boolean isWifiStateAllowed() {
                return customController == null ? true : customController.isCanUseWifiState();
            }
        };
        builder.array.put(262106, wifiStatePermission);
        // 是否开放 mac
        Supplier macAddress = new Supplier() {
            @Override
            public Object get() {
                return getMacAddress();
            }

            public String getMacAddress() {
                return customController == null ? null :customController.getMacAddress();
            }
        };
        builder.array.put(262107, macAddress);
        // 是否允许SDK主动使用WRITE_EXTERNAL_STORAGE
        Supplier writeExternalPermission = new Supplier() {
            @Override
            public Object get() {
                return isWriteExternalAllowed();
            }

            public Boolean isWriteExternalAllowed() {
                return customController == null ? true : customController.isCanUseWriteExternal();
            }
        };
        // 是否允许SDK主动使用WRITE_EXTERNAL_STORAGE
        builder.array.put(262108, writeExternalPermission);

        Supplier devOaid = new Supplier() {
            @Override
            public Object get() {
                return getOaid();
            }

            public String getOaid() {
                return customController == null ? null :customController.getDevOaid();
            }
        };
        builder.array.put(262109, devOaid);

        Supplier androidIdPermission = new Supplier() {
            @Override
            public Object get() {
                return isAndroidIdAllowed();
            }

            public Boolean isAndroidIdAllowed() {
                return customController == null ? true : customController.isCanUseAndroidId();
            }
        };
        builder.array.put(262110, androidIdPermission);

        // Unlike the Supplier entries, this is a snapshot taken at conversion time, and it stays
        // null when either the controller or its mediation privacy config is missing.
        SparseArray<Object> privacyArray = null;
        if (customController != null && customController.getMediationPrivacyConfig() != null) {
            privacyArray = MediationPrivacyConverter.fromPrivacyConfig(customController.getMediationPrivacyConfig());
        }
        builder.array.put(262113,privacyArray);

        Supplier androidId = new Supplier() {
            @Override
            public Object get() {
                return getAndroidId();
            }

            public String getAndroidId() {
                return customController == null ? null :customController.getAndroidId();
            }
        };
        // Entries are put out of numeric order (262112 after 262113); only the keys matter to the
        // reader.
        builder.array.put(262112, androidId);

        Supplier recordAudioPermission = new Supplier() {
            @Override
            public Object get() {
                return isRecordAudioAllowed();
            }

            public Boolean isRecordAudioAllowed() {
                return customController == null ? true : customController.isCanUsePermissionRecordAudio();
            }

        };
        builder.array.put(262111, recordAudioPermission);

        Supplier userPrivacyConfig = new Supplier() {
            @Override
            public Object get() {
                return getUserPrivacy();
            }

            public Map getUserPrivacy() {
                // The privacy map is passed on as the controller returns it, with null when there
                // is no controller.
                return customController == null ? null :customController.userPrivacyConfig();
            }

        };
        builder.array.put(262119, userPrivacyConfig);

        Supplier messagePermission = new Supplier() {
            @Override
            public Object get() {
                return isMessageAllowed();
            }

            public Boolean isMessageAllowed() {
                return customController == null ? true : customController.isCanUseMessage();
            }
        };
        builder.array.put(262120, messagePermission);

        Supplier defaultController = new Supplier() {
            @Override
            public Object get() {
                return isDefaultController();
            }

            // True only when no controller was given, so the receiver can tell the built-in true
            // defaults apart from true answers given by a real controller.
            public Boolean isDefaultController() {
                return customController == null;
            }
        };
        builder.array.put(262121, defaultController);
        SparseArray<Object> sparseArray = ((ValueSetBuilder.Built) builder.build()).sparseArray();
        return sparseArray;
    }
}
