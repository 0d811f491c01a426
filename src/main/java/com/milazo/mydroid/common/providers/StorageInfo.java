/*
 * Reports block sizes and counts for the internal data partition and for an external storage
 * mount, plus the platform's external storage flags. The internal path and its StatFs are fixed at
 * construction, while the external path and its StatFs are chosen once in initializeInternal. Each
 * refresh re-stats both in gatherData and copies the counts into the bag. The external counts
 * appear only if the external StatFs could be built.
 */
package com.milazo.mydroid.common.providers;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

/**
 * Gathers information about internal and external storage.
 */
public class StorageInfo extends ProviderBase {
    public static final String KEY_STORAGE_EXTERNAL_IS_EMULATED = "storage_external_is_emulated";
    public static final String KEY_STORAGE_EXTERNAL_IS_REMOVABLE = "storage_external_is_removable";
    public static final String KEY_STORAGE_EXTERNAL_STATE = "storage_external_state";
    public static final String KEY_STORAGE_EXTERNAL_DETECTED = "storage_external_detected";
    public static final String KEY_STORAGE_EXTERNAL_BLOCK_SIZE = "storage_external_block_size";
    public static final String KEY_STORAGE_EXTERNAL_BLOCKS_AVAILABLE = "storage_external_blocks_available";
    public static final String KEY_STORAGE_EXTERNAL_BLOCKS_FREE = "storage_external_blocks_free";
    public static final String KEY_STORAGE_EXTERNAL_BLOCKS_TOTAL = "storage_external_blocks_total";
    public static final String KEY_STORAGE_INTERNAL_BLOCK_SIZE = "storage_internal_block_size";
    public static final String KEY_STORAGE_INTERNAL_BLOCKS_AVAILABLE = "storage_internal_blocks_available";
    public static final String KEY_STORAGE_INTERNAL_BLOCKS_FREE = "storage_internal_blocks_free";
    public static final String KEY_STORAGE_INTERNAL_BLOCKS_TOTAL = "storage_internal_blocks_total";
    public static final String KEY_STORAGE_MOUNTS = "storage_mounts";

    public static final String KEY_STORAGE_MOUNT_PATH = "storage_mount_path";

    private static final String PROC_MOUNTS = "/proc/mounts";

    private final String mInternalStoragePath;
    private String mExternalStoragePath;

    private final StatFs mStatFsInternal;
    private StatFs mStatFsExternal = null;

    public StorageInfo() {
        // The platform's user data directory stands for internal storage.
        mInternalStoragePath = Environment.getDataDirectory().getAbsolutePath();
        mStatFsInternal = new StatFs(mInternalStoragePath);
    }

    @Override
    protected void initializeInternal() {
        mExternalStoragePath = getExternalStoragePath(Utils.readFile(PROC_MOUNTS, true));
        // If the path cannot be stat'ed the constructor throws, mStatFsExternal stays null and the
        // external block keys are never written.
        try {
            mStatFsExternal = new StatFs(mExternalStoragePath);
        }
        catch (Exception pEx) { //IllegalArgumentException
            Log.e(getClass().getName(), pEx.toString());
        }
    }

    @Override
    protected void gatherData() {
        // restat re-reads the file system figures into the same object, so the getters in
        // fillDataBag() return current values.
        mStatFsInternal.restat(mInternalStoragePath);
        if (mExternalStoragePath != null) {
            try {
                mStatFsExternal.restat(mExternalStoragePath);
            }
            catch (Exception pEx) { //IllegalArgumentException
                Log.e(getClass().getName(), pEx.toString());
            }
        }
    }

    @Override
    protected void fillDataBag() {
        mDataBag.putBoolean(KEY_STORAGE_EXTERNAL_IS_EMULATED, Environment.isExternalStorageEmulated());
        mDataBag.putBoolean(KEY_STORAGE_EXTERNAL_IS_REMOVABLE, Environment.isExternalStorageRemovable());
        mDataBag.putString(KEY_STORAGE_EXTERNAL_STATE, Environment.getExternalStorageState());
        // Counts are in blocks: with a block size of 4096 and 1000 available blocks, 4,096,000
        // bytes are available.
        mDataBag.putInt(KEY_STORAGE_INTERNAL_BLOCK_SIZE, mStatFsInternal.getBlockSize());
        mDataBag.putInt(KEY_STORAGE_INTERNAL_BLOCKS_AVAILABLE, mStatFsInternal.getAvailableBlocks());
        mDataBag.putInt(KEY_STORAGE_INTERNAL_BLOCKS_FREE, mStatFsInternal.getFreeBlocks());
        mDataBag.putInt(KEY_STORAGE_INTERNAL_BLOCKS_TOTAL, mStatFsInternal.getBlockCount());

        // True only when an external StatFs exists and primary external storage is not emulated.
        // So a vfat mount found on an emulated device still reads as not detected, although its
        // counts are written below.
        mDataBag.putBoolean(KEY_STORAGE_EXTERNAL_DETECTED, mStatFsExternal != null && !Environment.isExternalStorageEmulated());
        if (mStatFsExternal != null) {
            mDataBag.putInt(KEY_STORAGE_EXTERNAL_BLOCK_SIZE, mStatFsExternal.getBlockSize());
            mDataBag.putInt(KEY_STORAGE_EXTERNAL_BLOCKS_AVAILABLE, mStatFsExternal.getAvailableBlocks());
            mDataBag.putInt(KEY_STORAGE_EXTERNAL_BLOCKS_FREE, mStatFsExternal.getFreeBlocks());
            mDataBag.putInt(KEY_STORAGE_EXTERNAL_BLOCKS_TOTAL, mStatFsExternal.getBlockCount());
        }
    }

    private static String getExternalStoragePath(String pMountsContent) {
        // When primary external storage is emulated, the path comes from the first /proc/mounts
        // line that has more than three fields and whose third field is vfat; its second field is
        // used, so "/dev/x /mnt/card vfat rw 0 0" yields "/mnt/card". Otherwise, or with no such
        // line, the platform's external storage directory is used.
        if (Environment.isExternalStorageEmulated()) {
            String[] mntLines = pMountsContent.split("\\n+");
            for (int lineIdx = 0; lineIdx < mntLines.length; lineIdx++) {
                String[] tokens = mntLines[lineIdx].split("\\s+");
                if (tokens.length > 3 && tokens[2].equals("vfat"))
                    return tokens[1];
            }
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
