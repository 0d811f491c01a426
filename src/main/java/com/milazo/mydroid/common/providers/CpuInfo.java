/*
 * Reports CPU details read from /proc and sysfs text files through Utils.readFile. Initialization
 * reads fixed facts once: the core count, each core's maximum frequency, the cpuinfo name,
 * hardware, features and serial, and cpu0's available frequency steps. Each gather samples the
 * aggregate line of /proc/stat, turns the change since the previous sample into percentages, and
 * refreshes each core's current frequency. fillDataBag then copies those percentages and the
 * per-core bundles into the data bag. The utilization fields carry state from one gather to the
 * next, so the results depend on the calls happening in sequence.
 */
package com.milazo.mydroid.common.providers;

import android.os.Bundle;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class CpuInfo extends ProviderBase {
    public static final String KEY_CPU_NUM_CORES = "cpu_num_cores";
    public static final String KEY_CPU_DISPLAY_NAME = "cpu_display_name";
    public static final String KEY_CPU_HARDWARE = "cpu_hardware";
    public static final String KEY_CPU_FEATURES = "cpu_features";
    public static final String KEY_CPU_SERIAL = "cpu_serial";
    public static final String KEY_CPU_FREQ_STEPS = "cpu_freq_steps";
    public static final String KEY_CPU_FREQ_ARR = "cpu_freq_arr";
    public static final String KEY_CPU_USAGE_PCT = "cpu_usage_pct";
    public static final String KEY_CPU_USER_PCT = "cpu_user_pct";
    public static final String KEY_CPU_NICE_PCT = "cpu_nice_pct";
    public static final String KEY_CPU_SYSTEM_PCT = "cpu_system_pct";
    public static final String KEY_CPU_IOWAIT_PCT = "cpu_iowait_pct";
    public static final String KEY_CPU_IRQ_PCT = "cpu_irq_pct";
    public static final String KEY_CPU_IDLE_PCT = "cpu_idle_pct";
    public static final String KEY_CPU_SOFTIRQ_PCT = "cpu_soft_irq_pct";

    public static final String KEY_CPU_FREQ = "cpu_freq";
    public static final String KEY_CPU_MAX_FREQ = "cpu_max_freq";

    private static final String SYS_CPU_DIR = "/sys/devices/system/cpu";
    private static final String SYS_FREQ_STEPS = "/cpu0/cpufreq/scaling_available_frequencies";
    private static final String FMT_SYS_CPU_CUR_FREQ = "%s/cpu%d/cpufreq/scaling_cur_freq";
    private static final String FMT_SYS_CPU_MAX_FREQ = "%s/cpu%d/cpufreq/cpuinfo_max_freq";
    private static final String PROC_CPUINFO = "/proc/cpuinfo";
    private static final String PROC_STAT = "/proc/stat";

    private String mCpuDisplayName;
    private String mCpuHardware;
    private String mCpuFeatures;
    private String mCpuSerial;
    private int[] mCpuFreqSteps;
    /**
     * These hold the counters from the previous /proc/stat sample; -1 in mLastCpuTotal means no
     * sample has been taken yet.
     */
    private long mLastCpuTotal = -1;
    private long mLastCpuUseTotal = -1;
    private long mLastCpuUser = -1;
    private long mLastCpuNice = -1;
    private long mLastCpuSystem = -1;
    private long mLastCpuIdle = -1;
    private long mLastCpuIowait = -1;
    private long mLastCpuIrq = -1;
    private long mLastCpuSoftirq = -1;
    /**
     * These percentages come from the latest pair of samples and stay 0 until the second gather.
     */
    private float mCpuUsagePct = 0;
    private float mCpuUserPct = 0;
    private float mCpuNicePct = 0;
    private float mCpuSystemPct = 0;
    private float mCpuIdlePct = 0;
    private float mCpuIowaitPct = 0;
    private float mCpuIrqPct = 0;
    private float mCpuSoftirqPct = 0;

    /**
     * Holds one Bundle per core, with its maximum frequency set once and its current frequency
     * overwritten on each gather; these same bundle objects are what fillDataBag places in the
     * data bag.
     */
    private Bundle[] mCpuFrequencies;

    @Override
    protected void initializeInternal() {
        // The bundles are sized by this count, so gatherData later reads frequencies only for the
        // cores counted here.
        int numCores = getNumCores();
        mCpuFrequencies = new Bundle[numCores];
        for (int i = 0; i < numCores; i++) {
            mCpuFrequencies[i] = new Bundle();
            mCpuFrequencies[i].putInt(KEY_CPU_MAX_FREQ, getMaxFrequency(i));
        }

        getCpuInfo();
        getCpuFrequencySteps();

        synchronized (mSyncRoot) {
            mDataBag.putInt(KEY_CPU_NUM_CORES, numCores);
            mDataBag.putString(KEY_CPU_DISPLAY_NAME, mCpuDisplayName);
            mDataBag.putString(KEY_CPU_HARDWARE, mCpuHardware);
            mDataBag.putString(KEY_CPU_FEATURES, mCpuFeatures);
            mDataBag.putString(KEY_CPU_SERIAL, mCpuSerial);
            mDataBag.putIntArray(KEY_CPU_FREQ_STEPS, mCpuFreqSteps);
        }
    }

    @Override
    protected void gatherData() {
        statCpuUtilization();

        for (int i = 0; i < mCpuFrequencies.length; i++) {
            mCpuFrequencies[i].putInt(KEY_CPU_FREQ, getCurFrequency(i));
        }
    }

    @Override
    protected void fillDataBag() {
        mDataBag.putFloat(KEY_CPU_USAGE_PCT, mCpuUsagePct);
        mDataBag.putFloat(KEY_CPU_USER_PCT, mCpuUserPct);
        mDataBag.putFloat(KEY_CPU_NICE_PCT, mCpuNicePct);
        mDataBag.putFloat(KEY_CPU_SYSTEM_PCT, mCpuSystemPct);
        mDataBag.putFloat(KEY_CPU_IDLE_PCT, mCpuIdlePct);
        mDataBag.putFloat(KEY_CPU_IOWAIT_PCT, mCpuIowaitPct);
        mDataBag.putFloat(KEY_CPU_IRQ_PCT, mCpuIrqPct);
        mDataBag.putFloat(KEY_CPU_SOFTIRQ_PCT, mCpuSoftirqPct);

        mDataBag.putParcelableArray(KEY_CPU_FREQ_ARR, mCpuFrequencies);
    }

    /**
     * These are token positions on the first /proc/stat line, where token 0 is the cpu label and
     * the rest are cumulative time counters.
     */
    private static final int IDX_CPU_USER = 1;
    private static final int IDX_CPU_NICE = 2;
    private static final int IDX_CPU_SYSTEM = 3;
    private static final int IDX_CPU_IDLE = 4;
    private static final int IDX_CPU_IOWAIT = 5;
    private static final int IDX_CPU_IRQ = 6;
    private static final int IDX_CPU_SOFTIRQ = 7;
    private void statCpuUtilization() {
        String stat = Utils.readFile(PROC_STAT, true);
        String[] lines = stat.split("\\n+");
        if (lines.length >= 1) {
            String[] tokens = lines[0].split("\\s+");
            long user = Long.parseLong(tokens[IDX_CPU_USER]);
            long nice = Long.parseLong(tokens[IDX_CPU_NICE]);
            long system = Long.parseLong(tokens[IDX_CPU_SYSTEM]);
            long idle = Long.parseLong(tokens[IDX_CPU_IDLE]);
            long iowait = Long.parseLong(tokens[IDX_CPU_IOWAIT]);
            long irq = Long.parseLong(tokens[IDX_CPU_IRQ]);
            long softirq = Long.parseLong(tokens[IDX_CPU_SOFTIRQ]);
            // Busy time is every counted field except idle; the total adds idle back.
            long cpuUseTotal = user + nice + system + iowait + irq + softirq;
            long cpuTotal = cpuUseTotal + idle;

            // The first sample only seeds the last values, since percentages need a difference. If
            // the total goes from 1000 to 1200 and idle rises by 150, idle is 75 percent and usage
            // is (200-150)/200 = 25 percent.
            if (-1 != mLastCpuTotal) {
                float diffTotal = (float) (cpuTotal - mLastCpuTotal);
                mCpuUserPct = 100f * ((float) (user - mLastCpuUser) / diffTotal);
                mCpuNicePct = 100f * ((float) (nice - mLastCpuNice) / diffTotal);
                mCpuSystemPct = 100f * ((float) (system - mLastCpuSystem) / diffTotal);
                mCpuIdlePct = 100f * ((float) (idle - mLastCpuIdle) / diffTotal);
                mCpuIowaitPct = 100f * ((float) (iowait - mLastCpuIowait) / diffTotal);
                mCpuIrqPct = 100f * ((float) (irq - mLastCpuIrq) / diffTotal);
                mCpuSoftirqPct = 100f * ((float) (softirq - mLastCpuSoftirq) / diffTotal);
                // cpu utilization
                mCpuUsagePct = 100f * ((float) (cpuUseTotal - mLastCpuUseTotal) / diffTotal);
            }

            // These are stored after the percentages are computed, so the next call measures
            // against this sample.
            mLastCpuTotal = cpuTotal;
            mLastCpuUseTotal = cpuUseTotal;
            mLastCpuUser = user;
            mLastCpuNice = nice;
            mLastCpuSystem = system;
            mLastCpuIdle = idle;
            mLastCpuIowait = iowait;
            mLastCpuIrq = irq;
            mLastCpuSoftirq = softirq;
        }
    }

    private int getNumCores() {
        try {
            File dir = new File(SYS_CPU_DIR);
            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // Matches the names cpu0 through cpu9 exactly, which excludes other entries in
                    // the directory such as cpufreq.
                    return Pattern.matches("cpu[0-9]", pathname.getName());
                }
            });
            return files.length;
        } catch (Exception ex) {
            // Any exception, including a null array from listFiles when the directory cannot be
            // read, falls back to one core.
            return 1;
        }
    }

    private int getMaxFrequency(int pCoreId) {
        String pathMaxFreq = String.format(FMT_SYS_CPU_MAX_FREQ, SYS_CPU_DIR, pCoreId);
        String[] tokens = Utils.readFile(pathMaxFreq, true).split("\\n+");
        // An empty first line gives 0; any other first line is parsed as the frequency value as
        // read.
        return tokens[0].equals("") ? 0 : Integer.parseInt(tokens[0]);
    }

    private int getCurFrequency(int pCoreId) {
        String pathFreq = String.format(FMT_SYS_CPU_CUR_FREQ, SYS_CPU_DIR, pCoreId);
        String[] tokens = Utils.readFile(pathFreq, false).split("\\n+");
        // Uses the same parsing as the maximum, but runs on every gather to get the core's current
        // frequency.
        return tokens[0].equals("") ? 0 : Integer.parseInt(tokens[0]);
    }

    private void getCpuInfo() {
        String[] lines = Utils.readFile(PROC_CPUINFO, true).split("\\n+");

        // The display name is the text after the last colon of the first line.
        String[] tokens = lines[0].split(":");
        mCpuDisplayName = tokens[tokens.length - 1].trim();

        // Each line is split on ':' and the part after the last colon becomes the value. A later
        // line with the same field overwrites an earlier one, and a field that never appears
        // leaves its member null, which is then stored as null.
        for (int i = 0; i < lines.length; i++) {
            tokens = lines[i].split(":");
            if (tokens.length < 1) {
                continue;
            }

            String field = tokens[0].trim();

            if (field.equals("Features")) {
                mCpuFeatures = tokens[tokens.length - 1].trim();
            } else if (field.equals("Hardware")) {
                mCpuHardware = tokens[tokens.length - 1].trim();
            } else if (field.equals("Serial")) {
                mCpuSerial = tokens[tokens.length - 1].trim();
            }
        }
    }

    private void getCpuFrequencySteps() {
        String pathFreq = SYS_CPU_DIR + SYS_FREQ_STEPS;
        // Only cpu0's list is read. Splitting on whitespace can yield an empty leading token,
        // which fails to parse and is skipped along with any other non-number, so "300000
        // 600000\n" gives {300000, 600000}.
        String[] tokens = Utils.readFile(pathFreq, true).split("\\s+");
        ArrayList<Integer> freqSteps = new ArrayList<>();
        for (String s : tokens) {
            try {
                int freq = Integer.parseInt(s);
                freqSteps.add(freq);
            } catch (Exception ex) {
                // skip tokens that are not numbers
            }
        }

        // The steps are copied into a primitive array so they can be stored with putIntArray;
        // input with no numeric tokens gives an empty array.
        mCpuFreqSteps = new int[freqSteps.size()];
        int i = 0;
        for (Integer step : freqSteps) {
            mCpuFreqSteps[i++] = step;
        }
    }
}
