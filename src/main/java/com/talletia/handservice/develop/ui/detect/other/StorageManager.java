/*
 * Measures the data partition plus the removable and non-removable storage volumes, and builds
 * directory paths under an app folder on whichever volume is usable. getDeviceStorage chooses
 * between a reflection-based volume scan for API 13 and up and a fixed pair of directories for
 * older releases. Both feed each path through the StatFs sizing method. The two static helpers
 * build a fresh instance, take its storage snapshot and prefer the external volume over the
 * internal one when forming a path.
 */
package com.talletia.handservice.develop.ui.detect.other;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;

public class StorageManager {

    /**
     * Size snapshot of one volume; total and used are in bytes and stay 0 when the volume was not
     * measured.
     */
    public class DeviceStorageInfo {
        public String path = null;
        public long total = 0;
        public long used = 0;
    }

    /**
     * Groups the data partition with one removable and one non-removable volume. The getters
     * replace missing volume paths with an empty string, which the path helpers read as
     * unavailable.
     */
    public class DeviceStorage {
        public DeviceStorageInfo phoneStorage = new DeviceStorageInfo();
        public DeviceStorageInfo externalStorage = new DeviceStorageInfo();
        public DeviceStorageInfo internalStorage = new DeviceStorageInfo();
    }

    private static final String APP_NAME       = "cx";
    public static final String  MAP_DIR        = "map";
    public static final String  TEST_MAP_DIR   = "testmap";

    private Context             context        = null;

    public StorageManager(Context context) {
        this.context = context;
    }

    public DeviceStorage getDeviceStorage() {
        DeviceStorage deviceStorage = null;
        if (Build.VERSION.SDK_INT >= 13) {
            deviceStorage = getDeviceStorageInfo_13(context);
        } else {
            deviceStorage = getDeviceStorageInfo();
        }
        return deviceStorage;
    }

    /**
     * Volumes are classified one by one: removable and mounted goes to externalStorage,
     * non-removable to internalStorage, and removable but unmounted is ignored. When several
     * volumes fall into one group, the last one listed overwrites the others. Any reflection or
     * sizing failure inside the try is logged, and the remaining fields keep their defaults.
     */
    public DeviceStorage getDeviceStorageInfo_13(Context context) {
        DeviceStorage res = new DeviceStorage();
        res.phoneStorage = getDeviceStorageInfo(Environment.getDataDirectory().getPath());
        try {
            // StorageManager.getVolumeList is hidden, so it is reached by reflection
            Class<?> StorageManagerCls = Class.forName("android.os.storage.StorageManager");
            Object StorageObj = context.getSystemService("storage");
            Method getVolumePaths = StorageManagerCls.getDeclaredMethod("getVolumeList");
            Object[] storagePathList = (Object[]) getVolumePaths.invoke(StorageObj);
            for (int i = 0; i < storagePathList.length; i++) {
                Object storageVolume = storagePathList[i];
                boolean removeble = (Boolean) storageVolume.getClass().getMethod("isRemovable")
                        .invoke(storageVolume);
                String storagePath = (String) storageVolume.getClass().getMethod("getPath")
                        .invoke(storageVolume);
                String state = (String) StorageObj.getClass()
                        .getMethod("getVolumeState", String.class).invoke(StorageObj, storagePath);
                if (removeble && Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)) {
                    res.externalStorage = getDeviceStorageInfo(storagePath);
                } else if (!removeble) { // internal
                    res.internalStorage = getDeviceStorageInfo(storagePath);
                }

            }
        } catch (Exception e) {
            Log.v("SDCARD", "getStoreageInfo exception=" + e.toString());
        }
        // A missing volume ends up with an empty path, which the helpers' length checks treat as
        // unavailable.
        if (res.externalStorage.path == null) {
            res.externalStorage.path = "";
        }
        if (res.internalStorage.path == null) {
            res.internalStorage.path = "";
        }
        return res;
    }

    /**
     * Sizes the filesystem holding path from StatFs block counts, where used counts the blocks not
     * available to the app. Example: 4096-byte blocks with 1000 total and 250 available give total
     * 4,096,000 and used 3,072,000.
     */
    public DeviceStorageInfo getDeviceStorageInfo(String path) {

        DeviceStorageInfo deviceStorageInfo = new DeviceStorageInfo();
        deviceStorageInfo.path = path;
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();
        deviceStorageInfo.total = totalBlocks * blockSize;
        deviceStorageInfo.used = (totalBlocks - availableBlocks) * blockSize;
        if (deviceStorageInfo.path == null) {
            deviceStorageInfo.path = "";
        }

        return deviceStorageInfo;
    }

    /**
     * Pre-API-13 snapshot: only the data directory and the primary external directory are
     * measured, and internal is left empty.
     */
    public DeviceStorage getDeviceStorageInfo() {
        DeviceStorage deviceStorage = new DeviceStorage();
        deviceStorage.phoneStorage = getDeviceStorageInfo(Environment.getDataDirectory().getPath());
        deviceStorage.externalStorage = getDeviceStorageInfo(Environment.getExternalStorageDirectory().getPath());
        deviceStorage.internalStorage.path = "";
        deviceStorage.internalStorage.total = 0;
        deviceStorage.internalStorage.used = 0;
        // An external directory that reports zero size is treated as absent by blanking its path.
        if(deviceStorage.externalStorage.total == 0 && deviceStorage.externalStorage.used == 0){
    		deviceStorage.externalStorage.path = "";           
        }
        return deviceStorage;

    }

    /**
     * Returns <volume>/cx/<subPath>/<filename>, creating the directory if needed, or null. The
     * external volume is tried first. The internal one is tried only when the external attempt
     * produced nothing, for example when the path exists as a plain file or mkdirs fails.
     */
    public static String createMapStoragePath(Context context, String subPath, String filename) {
        String mapStoragePath = null;
        StorageManager storageManager = new StorageManager(context);
        DeviceStorage deviceStorage = storageManager.getDeviceStorage();
        if (deviceStorage == null) {
            Log.i("handservice", "getDeviceStorage fail");
        } else {
            if (deviceStorage.externalStorage != null && deviceStorage.externalStorage.path != null
                    && deviceStorage.externalStorage.path.length() != 0) {
                String pathString = APP_NAME + File.separator + subPath;
                File path = new File(deviceStorage.externalStorage.path, pathString);
                if (path.exists() && path.isDirectory()) {
                    mapStoragePath = path.getPath() + File.separator + filename;
                } else if (!path.exists() && path.mkdirs()) {
                    mapStoragePath = path.getPath() + File.separator + filename;
                }

            }
            if (mapStoragePath == null && deviceStorage.internalStorage != null
                    && deviceStorage.internalStorage.path != null
                    && deviceStorage.internalStorage.path.length() != 0) {
                String pathString = APP_NAME + File.separator + subPath;
                File path = new File(deviceStorage.internalStorage.path, pathString);
                if (path.exists() && path.isDirectory()) {
                    mapStoragePath = path.getPath() + File.separator + filename;
                } else if (!path.exists() && path.mkdirs()) {
                    mapStoragePath = path.getPath() + File.separator + filename;
                }

            }

        }
        return mapStoragePath;

    }

    /**
     * Builds the same <volume>/cx/<subPath> directory string without touching the filesystem, so
     * the directory may not exist; returns null when neither volume has a path.
     */
    public static String getMapStoragePath(Context context, String subPath) {
        String mapStoragePath = null;
        StorageManager storageManager = new StorageManager(context);
        DeviceStorage deviceStorage = storageManager.getDeviceStorage();
        if (deviceStorage == null) {
            Log.i("handservice", "getDeviceStorage fail");
        } else {
            if (deviceStorage.externalStorage != null && deviceStorage.externalStorage.path != null
                    && deviceStorage.externalStorage.path.length() != 0) {
                String pathString = APP_NAME + File.separator + subPath;
                mapStoragePath = deviceStorage.externalStorage.path + File.separator + pathString;
            } else if (deviceStorage.internalStorage != null && deviceStorage.internalStorage.path != null
                    && deviceStorage.internalStorage.path.length() != 0) {
                String pathString = APP_NAME + File.separator + subPath;
                mapStoragePath = deviceStorage.internalStorage.path + File.separator + pathString;
            }
        }
        return mapStoragePath;

    }
}
