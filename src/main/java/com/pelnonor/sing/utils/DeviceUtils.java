/*
 * Gathers device, app and system facts as plain values: ids, versions, memory, disk, screen, build
 * properties and distribution channel. Most getters catch their own failures and fall back to "",
 * 0 or false instead of throwing. Several read the shared application context from AppCfg, so it
 * must be set before they run. Hidden system properties are read by reflection.
 */
package com.pelnonor.sing.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.meituan.android.walle.WalleChannelReader;

import java.io.File;
import java.lang.reflect.Method;

import org.cocos2dx.javascript.AppCfg;

public class DeviceUtils {

    private static final String TAG = "DeviceUtils";

    /**
     * Reads a system property through the hidden SystemProperties.get(String) by reflection,
     * passing the class as the ignored receiver of the static method. A null or empty value, or
     * any Throwable during lookup, yields defaultValue.
     */
    private static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getDeclaredMethod("get", String.class);
            value = (String) get.invoke(clz, key);
            if (value == null || value.isEmpty()) {
                value = defaultValue;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            value = defaultValue;
        }
        return value;
    }

    /**
     * Multiplies by the display density, so 16 dp at density 2.0 is 32 px.
     */
    public static float dp2px(Context ctx, float dpValue) {
        return dpValue * ctx.getResources().getDisplayMetrics().density;
    }

    /**
     * The id comes from DeviceUuidFactory's shared static cache, which its constructor fills on
     * first use; any exception returns "".
     */
    public static String getAndroidId() {
        String deviceId = "";
        try {
            Context context = AppCfg.getAppContext();
            DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(context);
            deviceId = deviceUuidFactory.getAndroidId();
        } catch (Exception e) {}

        return deviceId;
    }

    /**
     * From API 28 the long code also carries versionCodeMajor in its upper 32 bits; older releases
     * have only the int field. Returns 0 if the package lookup fails.
     */
    public static long getAppVersionCode(Context context) {
        long appVersionCode = 0;
        try {
            PackageInfo packageInfo = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= 28) {
                appVersionCode = packageInfo.getLongVersionCode();
            } else {
                appVersionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }
        return appVersionCode;
    }

    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }
        return versionName;
    }

    /**
     * Converts bytes to whole MiB with two integer divisions, so 3221225472 bytes gives 3072.
     */
    public static long getAvailMem() {
        ActivityManager activityManager = (ActivityManager) AppCfg.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem / 1024 / 1024;
    }

    /**
     * Uses the two-argument get, so an unset property falls back to "unknown". A reflection
     * failure gives "" instead.
     */
    public static String getBoardPlatform() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method m = c.getMethod("get", new Class<?>[]{String.class, String.class});
            return (String)m.invoke(c, new Object[]{"ro.board.platform", "unknown"});
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * Reads the "id" entry from the channel data written into the package, with a fixed fallback
     * id when it is absent.
     */
    public static String getChannelId() {
        String channelId = WalleChannelReader.get(AppCfg.getAppContext(), "id");

        if (channelId == null || channelId.isEmpty()) {
            channelId = "1272";
        }
        return channelId;
    }

    /**
     * Falls back to "defaultchannel" when the package carries no channel.
     */
    public static String getChannelName() {
        String name = WalleChannelReader.getChannel(AppCfg.getAppContext());
        if (name == null || name.isEmpty()) {
            name = "defaultchannel";
        }
        return name;
    }

    public static float getCPUUsage() {
        return 0;
    }

    public static String getDeviceBrand() {
        String brand;
        try {
            brand = Build.BRAND;
        } catch (Exception e) {
            e.printStackTrace();
            brand = "";
        }
        return brand;
    }

    public static String getDeviceId() {
        String deviceId = "";
        try {
            Context context = AppCfg.getAppContext();
            DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(context);
            deviceId = deviceUuidFactory.getDeviceId();
        } catch (Exception e) {}
        return deviceId;
    }

    public static String getDeviceManufacturer() {
        String manufacturer;
        try {
            manufacturer = Build.MANUFACTURER;
        } catch (Exception e) {
            e.printStackTrace();
            manufacturer = "";
        }
        return manufacturer;
    }

    public static String getLocalMacAddress() {
        return "";
    }

    public static String getDeviceUserDefinedName() {
        return "";
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceName(){
        return Build.DEVICE;
    }

    /**
     * The result is a whole number turned into a string; 64000000000 free bytes on API 30 gives
     * "64000". Any exception leaves the result empty.
     */
    public static String getFreeDiskSpaceInMB() {
        String size = "";
        try {
            File externalDir = Environment.getExternalStorageDirectory();
            // below API 28 sizes are reported in MiB, from 28 on in MB
            long unit = Build.VERSION.SDK_INT < 28 ? 1024 : 1000;
            long availableBytes = externalDir.getFreeSpace();
            size += availableBytes / unit / unit;
        } catch (Exception e) {}
        return size;
    }

    /**
     * Yields "" when the property is not set.
     */
    public static String getHarmonyVersion() {
        return getSystemProperty("hw_sc.build.platform.version", "");
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Fills the caller's Point with the default display's size in pixels rather than returning a
     * new object.
     */
    public static void getScreenSize(Context context, Point out) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getSize(out);
    }

    /**
     * Same unit rule and string result as getFreeDiskSpaceInMB, applied to total capacity.
     */
    public static String getTotalDiskSpaceInMB() {
        String size = "";
        try {
            File externalDir = Environment.getExternalStorageDirectory();
            // below API 28 sizes are reported in MiB, from 28 on in MB
            long unit = Build.VERSION.SDK_INT < 28 ? 1024 : 1000;
            long totalBytes = externalDir.getTotalSpace();
            size += totalBytes / unit / unit;
        } catch (Exception e) {}
        return size;
    }

    public static long getTotalMem() {
        ActivityManager activityManager = (ActivityManager) AppCfg.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem / 1024 / 1024;
    }

    /**
     * Each term is rounded down to whole MiB separately, so the difference can be one off the
     * exact value.
     */
    public static long getUsedMem(){
        return getTotalMem() - getAvailMem();
    }

    /**
     * Checks the debuggable flag of the installed package; a missing package manager or a failed
     * lookup gives false.
     */
    public static boolean isDebug() {
        boolean debuggable = false;
        try {
            PackageManager pm = AppCfg.getAppContext().getPackageManager();
            if (pm == null) {
                return false;
            }
            ApplicationInfo ai = pm.getApplicationInfo(AppCfg.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
            debuggable = (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return debuggable;
    }

    /**
     * Reflectively asks a vendor build class for its OS brand. When that class or method is
     * absent, the Throwable is swallowed and the result is false.
     */
    public static boolean isHarmonyOs() {
        boolean harmony = false;
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            harmony = "Harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e){
        }
        return harmony;
    }
}
