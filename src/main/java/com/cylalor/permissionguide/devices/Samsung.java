/*
 * Offers protect guidance for devices whose home package is the listed launcher, trying config
 * keys 1 to 5 in order and returning the first that resolves. Keys 1 and 2 are tagged "samsung_s8"
 * and keys 3 and 4 are tagged "samsung_j5", all with the same common layout. Key 5 is considered
 * only when the device name appears in the config's S4 model list and a system XML file names a
 * particular security policy. Auto-start and overlay guidance are not offered.
 */
package com.cylalor.permissionguide.devices;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.cylalor.permissionguide.R;
import com.cylalor.permissionguide.utils.PermissionUtils;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.GuideResult;

public class Samsung extends BrandGuide implements VendorGuide {

    public Samsung(Context c) {
        super(c, "Samsung");
    }

    /**
     * Only this one launcher package counts, so any other home app makes the device unsupported.
     */
    @Override
    public boolean isSupportedDevice(Context c) {
        String homePackageName = PermissionUtils.getHomePackageName(c);
        if (homePackageName.equals("com.sec.android.app.launcher")) {
            return true;
        }
        return false;
    }

    @Override
    public GuideResult getAutoStartGuide(Context c) {
        return null;
    }

    /**
     * Every non-null result carries FLAG_ACTIVITY_NEW_TASK. The order matters because a later key
     * is reached only when all earlier ones are missing or cannot be resolved.
     */
    @Override
    public GuideResult getProtectGuide(Context c) {
        GuideResult result = new GuideResult(1, brand);
        //-- samsung s8
        Intent intent = protectIntents.get(1);
        if (isLaunchable(c, intent)) {
            result.index = 1;
            result.layoutId = R.layout.pg_samsung_guide_common;
            result.tag = "samsung_s8";
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            result.intent = intent;
            
            return result;
        }
        Intent intent2 = protectIntents.get(2);
        if (isLaunchable(c, intent2)) {
            result.index = 2;
            result.layoutId = R.layout.pg_samsung_guide_common;
            result.tag = "samsung_s8";
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            result.intent = intent2;
            
            return result;
        }
        //-- samsung j5
        Intent intent3 = protectIntents.get(3);
        if (isLaunchable(c, intent3)) {
            result.index = 3;
            result.layoutId = R.layout.pg_samsung_guide_common;
            result.tag = "samsung_j5";
            intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            result.intent = intent3;
            
            return result;
        }
        Intent intent4 = protectIntents.get(4);
        if (isLaunchable(c, intent4)) {
            result.index = 4;
            result.layoutId = R.layout.pg_samsung_guide_common;
            result.tag = "samsung_j5";
            intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            result.intent = intent4;
            
            return result;
        }
        // isS4Model is evaluated first, so the XML file is parsed only on listed devices.
        if(isS4Model(c) && isChinaNalSecurity()) {
            Intent intent5 = protectIntents.get(5);
            if(isLaunchable(c, intent5)) {
            
                intent5.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The extras name a settings fragment and pass this app's package in a one-entry
                // argument bundle.
                intent5.putExtra(":settings:show_fragment", "SecuritySettings");
                Bundle args = new Bundle(1);
                args.putString("package", c.getPackageName());
                intent5.putExtra(":settings:show_fragment_args", args);
                result.index = 5;
                result.intent = intent5;
                return result;
            }
        }
        return null;
    }
    
    /**
     * Re-reads the config because the "S4" key is not numeric and so never reaches protectIntents.
     * Compares Build.DEVICE with each string in "protect"."S4"."model" using exact, case-sensitive
     * equality. A missing level or a JSON error gives false.
     */
    private boolean isS4Model(Context c) {
        String name = Build.DEVICE;
        
        try {
            JSONObject obj = getConfig(c, "Samsung");
            if(obj != null && obj.has("protect")) {
                JSONObject protectObj = obj.getJSONObject("protect");
                if (protectObj != null && protectObj.has("S4")) {
                    JSONObject s4Obj = protectObj.getJSONObject("S4");
                    if (s4Obj != null && s4Obj.has("model")) {
                        JSONArray models = s4Obj.getJSONArray("model");
                        if(models == null)
                            return false;
                        for (int i = 0; i < models.length(); i++) {
                            if (models.getString(i).equals(name)) {
                                return true;
                            }
                        }
                    }
                }
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Parses /system/csc/others.xml and returns true when the first child of any
     * CscFeature_Common_ConfigLocalSecurityPolicy element has the value "ChinaNalSecurity". A
     * missing file, a parse failure or elements with no child give false, because every exception
     * is caught and logged.
     */
    public static boolean isChinaNalSecurity() {
        boolean result = false;
        try {
            File file = new File("/system/csc/others.xml");
            if (file.exists()) {
                DocumentBuilder builder = DocumentBuilderFactory.newInstance()
                        .newDocumentBuilder();
                Document document = builder.parse(file);
                Element rootElement = document.getDocumentElement();
                NodeList nodeList = rootElement
                        .getElementsByTagName("CscFeature_Common_ConfigLocalSecurityPolicy");
                if(nodeList == null)
                    return result;
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node node = nodeList.item(i);
                    Node childNode = node.getFirstChild();
                    if (childNode != null) {
                        if ("ChinaNalSecurity".equals(childNode.getNodeValue())) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public GuideResult getOverlayGuide(Context c) {
        return null;
    }
}
