/*
 * Holds connection and device settings in static fields that the whole process shares, read and
 * overwritten through static accessors. GetSettings rewrites the model, access token and scanner
 * id together from a device type. Setters can then override single fields, and whichever write
 * comes last wins, because every caller sees the same fields.
 */
package com.galvedor.teletalk.biometric;

public class Settings {

    /**
     * These initial values apply until GetSettings or a setter replaces them; baseUrl and
     * deviceImei are changed only through their setters.
     */
    private static String baseUrl = "http://api.example:7701";
    private static String accessToken = "ACCESS_TOKEN_PLACEHOLDER";
    private static String scannerId = "ABETREE";
    private static String appModel = "TELETALK";
    private static String appVersion = "1.1";
    private static String deviceImei = "";

    /**
     * Maps the device type to a token and scanner id: "GP" gives "AUTO_DETECT", "TAZPAD" gives
     * "TAZPAD", and any other string, including the settings list's first entry, falls back to
     * "ABETREE". deviceType must be non-null, since equals is called on it.
     */
    public static void GetSettings(String deviceType, String appVersion){
        appModel = deviceType;
        if(deviceType.equals("GP")){
            accessToken = "GP_ACCESS_TOKEN_PLACEHOLDER";
            scannerId = "AUTO_DETECT";
        }
        else if(deviceType.equals("TAZPAD")){
            accessToken = "ACCESS_TOKEN_PLACEHOLDER";
            scannerId = "TAZPAD";
        }
        else{
            accessToken = "ACCESS_TOKEN_PLACEHOLDER";
            scannerId = "ABETREE";
        }
    }



    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String baseUrl) {
        Settings.baseUrl = baseUrl;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static void setAccessToken(String accessToken) {
        Settings.accessToken = accessToken;
    }

    public static String getScannerId() {
        return scannerId;
    }

    public static void setScannerId(String scannerId) {
        Settings.scannerId = scannerId;
    }

    public static String getAppModel() {
        return appModel;
    }

    public static void setAppModel(String appModel) {
        Settings.appModel = appModel;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static void setAppVersion(String appVersion) {
        Settings.appVersion = appVersion;
    }

    public static String getDeviceImei() {
        return deviceImei;
    }

    public static void setDeviceImei(String deviceImei) {
        Settings.deviceImei = deviceImei;
    }
}
