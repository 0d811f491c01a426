package com.milazo.mydroid.common.providers;

/**
 * Gathers info about RAM.
 */
public class RamInfo extends ProviderBase {
    public static final String KEY_RAM_TOTAL_KB = "ram_total_kb";
    public static final String KEY_RAM_AVAILABLE_KB = "ram_available_kb";
    public static final String KEY_RAM_BUFFERS_KB = "ram_buffers_kb";
    public static final String KEY_RAM_CACHED_KB = "ram_cached_kb";
    public static final String KEY_RAM_PCT_USED = "ram_pct_used";

    private static final String PROC_MEMINFO = "/proc/meminfo";

    /**
     * Each value stays -1 until /proc/meminfo has been parsed successfully.
     */
    private long mRamTotal = -1;
    private long mRamAvailable = -1;
    private long mRamBuffers = -1;
    private long mRamCached = -1;

    @Override
    protected void initializeInternal() {
        //NOP - no data can be gathered at the start
    }

    @Override
    protected void gatherData() {
        getRamInfo();
    }

    @Override
    protected void fillDataBag() {
        mDataBag.putLong(KEY_RAM_TOTAL_KB, mRamTotal);
        mDataBag.putLong(KEY_RAM_AVAILABLE_KB, mRamAvailable);
        mDataBag.putLong(KEY_RAM_BUFFERS_KB, mRamBuffers);
        mDataBag.putLong(KEY_RAM_CACHED_KB, mRamCached);
        // Used percentage counts available, cached and buffers as free. For example, with total
        // 2000000, available 500000, cached 300000 and buffers 100000: 900000 / 2000000 = 45%
        // free, stored as 55.
        mDataBag.putInt(KEY_RAM_PCT_USED, Math.round(100f - ((float) (mRamAvailable + mRamCached + mRamBuffers) / mRamTotal) * 100f));
    }

    private void getRamInfo() {
        String content = Utils.readFile(PROC_MEMINFO, true);
        // Lines are matched by name, since their order differs between kernels: MemTotal,
        // MemFree, Buffers and Cached are taken as total, available, buffers and cached. A value
        // whose line is not read keeps its previous value.
        for (String line : content.split("\\n+")) {
            // Each line looks like "MemTotal:   2000000 kB", so the number is the second-to-last
            // token, just before the unit.
            String[] tokens = line.split("\\s+");
            if (tokens[0].equals("MemTotal:")) {
                mRamTotal = Long.parseLong(tokens[tokens.length - 2]);
            } else if (tokens[0].equals("MemFree:")) {
                mRamAvailable = Long.parseLong(tokens[tokens.length - 2]);
            } else if (tokens[0].equals("Buffers:")) {
                mRamBuffers = Long.parseLong(tokens[tokens.length - 2]);
            } else if (tokens[0].equals("Cached:")) {
                mRamCached = Long.parseLong(tokens[tokens.length - 2]);
            }
        }
    }
}
