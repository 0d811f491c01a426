/*
 * Shows live CPU, RAM, battery, network and Wi-Fi figures for the device. onCreate gets one
 * provider object per area from ProvidersManager, reads the summary format strings, and fills
 * lookup tables that turn platform codes into display text. onCreateView inflates the layout and
 * hands its root to initCache before any view lookup. While the fragment is resumed, a timer calls
 * showDynamicContent on the UI thread every second; that method asks each provider for a fresh
 * Bundle and writes the values into text views, progress bars and the CPU chart. onPause stops the
 * timer.
 */
package com.milazo.mydroid.common.content;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.milazo.mydroid.common.R;
import com.milazo.mydroid.common.providers.BatteryInfo;
import com.milazo.mydroid.common.providers.CpuInfo;
import com.milazo.mydroid.common.providers.NetInfo;
import com.milazo.mydroid.common.providers.ProvidersManager;
import com.milazo.mydroid.common.providers.RamInfo;
import com.milazo.mydroid.common.providers.WifiNetInfo;
import com.milazo.mydroid.common.ui.ChartView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>
 * Displays various infos related to the device's system usage.
 * </p>
 */
public class SysmonFragment extends BaseFragment {

    private MainMenu.MainMenuItem mItem;

    /**
     * Period in milliseconds between refreshes; the first refresh runs as soon as onResume
     * schedules the task.
     */
    private static final long REFRESH_INTERVAL      = 1000L;

    private BatteryInfo        mBatteryInfo;
    private CpuInfo            mCpuInfo;
    private NetInfo            mNetInfo;
    private RamInfo            mRamInfo;
    private WifiNetInfo        mWifiNetInfo;

    private String             mFmtCpuSummary2;
    private String             mFmtCpuSummary;
    private String             mFmtRamSummary2;
    private String             mFmtRamSummary;
    private String             mFmtBatterySummary;

    /**
     * Lookup tables from platform code to display text, filled once in onCreate; SparseArray.get
     * returns null for any code without an entry.
     */
    private final SparseArray<String> mBatteryStatusStrings      = new SparseArray<String>();
    private final SparseArray<String> mConnectorStatusStrings    = new SparseArray<String>();
    private final SparseArray<String> mBatteryHealthStrings      = new SparseArray<String>();
    private final SparseArray<String> mWifiStateStrings          = new SparseArray<String>();
    /**
     * Keyed by the DetailedState ordinal because SparseArray needs int keys, so reads must also
     * use ordinal().
     */
    private final SparseArray<String> mWifiDetailedStateStrings  = new SparseArray<String>();

    /**
     * Replaced on every onResume and cancelled in onPause, because a cancelled Timer refuses to
     * schedule further tasks.
     */
    private Timer               mRefreshTimer;
    private TimerTask           mRefreshTimerTask;

    /**
     * Seven chart slices in the fixed order user, nice, system, IO wait, IRQ, software IRQ, idle;
     * every refresh overwrites all of them.
     */
    private ChartView.DataItem[] mCpuData = new ChartView.DataItem[7];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tables are built before any view exists, since every battery and Wi-Fi refresh reads
        // them.
        initStringMaps();

        mCpuInfo            = ProvidersManager.getCpuInfo();
        mRamInfo            = ProvidersManager.getRamInfo();
        mBatteryInfo        = ProvidersManager.getBatteryInfo();
        mNetInfo            = ProvidersManager.getNetInfo();
        mWifiNetInfo        = ProvidersManager.getWifiNetInfo();

        // Format strings are read once here, so each one-second refresh only has to format.
        mFmtCpuSummary      = getResources().getString(R.string.sysmon_fmt_cpu_summary);
        mFmtCpuSummary2     = getResources().getString(R.string.sysmon_fmt_cpu_summary_2);
        mFmtRamSummary      = getResources().getString(R.string.sysmon_fmt_ram_summary);
        mFmtRamSummary2     = getResources().getString(R.string.sysmon_fmt_ram_summary_2);
        mFmtBatterySummary  = getResources().getString(R.string.sysmon_fmt_battery_summary);

}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sysmon, container, false);
        // The cache must point at this new root before showStaticCpuContent or any refresh looks
        // up views.
        initCache(rootView);

        /*
         * Detect the 'Battery use' activity to deliver intents for accessing
         * the Battery use from current app.
         */
        Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
        // resolveActivity returns null when no installed activity handles the intent; the button
        // then keeps the visibility the layout gives it.
        ResolveInfo info = getActivity().getPackageManager().resolveActivity(intent, 0);
        if (info != null) {
            ImageButton batUseButton = (ImageButton) rootView.findViewById(R.id.battery_sysusage_button);
            batUseButton.setVisibility(View.VISIBLE);
            batUseButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SysmonFragment.this.startActivity(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY));
                }

            });
        }

        /*
         * Detect the 'Apps manager' to deliver intents for accessing the memory
         * use from current app.
         */
        Intent appsManagerIntent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
        // Same check for the application settings screen, which backs the RAM button.
        info = getActivity().getPackageManager().resolveActivity(appsManagerIntent, 0);
        if (info != null) {
            ImageButton usageButton = (ImageButton) rootView.findViewById(R.id.ram_sysusage_button);
            usageButton.setVisibility(View.VISIBLE);
            usageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SysmonFragment.this.startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
                }

            });
        }

        showStaticCpuContent();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A daemon timer thread does not keep the process alive on its own.
        mRefreshTimer = new Timer(true);
        mRefreshTimerTask = new TimerTask() {

            @Override
            public void run() {
                // TimerTask.run executes on the timer's own thread, so the view updates are posted
                // to the UI thread.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        SysmonFragment.this.showDynamicContent();
                    }

                });
            }

        };

        // A delay of 0 shows values immediately and then every REFRESH_INTERVAL ms; at a fixed
        // rate, late runs are caught up instead of shifting later ones.
        mRefreshTimer.scheduleAtFixedRate(mRefreshTimerTask, 0, REFRESH_INTERVAL);
    }

    @Override
    public void onPause() {
        super.onPause();

        // No further runs are scheduled once the timer is cancelled, so views are not touched
        // while the fragment is paused; a run already in progress may still finish.
        mRefreshTimer.cancel();
        mRefreshTimer.purge();
        mRefreshTimerTask.cancel();
    }

    private void showStaticCpuContent() {
        // Asks the CPU provider for data once at view creation; the returned Bundle is not used
        // here.
        mCpuInfo.getData();

        getLayoutInflater(null);

    }

    private void showDynamicContent() {
        // Each panel reads its own provider, so the order only sets which panel updates first.
        showDynamicCpuContent();
        showDynamicRamContent();
        showDynamicBatteryContent();
        showDynamicNetworkContent();
        showDynamicWifiContent();
    }

    private void showDynamicCpuContent() {
        Bundle data = mCpuInfo.getData();
        final float cpuUsage = data.getFloat("cpu_usage_pct");
        final float cpuSystemUsage = data.getFloat("cpu_system_pct");

        // The summary lines format the raw float percentages, while the meters below take them
        // rounded to whole numbers.
        setText(R.id.cpu_summary_1, String.format(mFmtCpuSummary, cpuUsage));
        setText(R.id.cpu_summary_2, String.format(mFmtCpuSummary2, cpuSystemUsage));

        /* Show the CPU Meters */

        ((ProgressBar)getView(R.id.cpu_meter)).setProgress(Math.round(cpuUsage));
        ((ProgressBar)getView(R.id.cpu_system_meter)).setProgress(Math.round(cpuSystemUsage));


        /* Show the CPU Data Chart */
        int pct;

        // Chart values are truncated by the int cast, whereas the meters round: 37.6% shows as 38
        // on the meter but 37 in the chart.
        pct = (int) data.getFloat("cpu_user_pct");
        mCpuData[0] = new ChartView.DataItem(Color.parseColor("#ffa041d0"), pct,
                String.format("%d%% user", pct));
        pct = (int) data.getFloat("cpu_nice_pct");
        mCpuData[1] = new ChartView.DataItem(Color.parseColor("#ff92c500"), pct,
                String.format("%d%% nice", pct));
        pct = (int) data.getFloat("cpu_system_pct");
        mCpuData[2] = new ChartView.DataItem(Color.parseColor("#ffffa713"), pct,
                String.format("%d%% system", pct));
        pct = (int) data.getFloat("cpu_iowait_pct");
        mCpuData[3] = new ChartView.DataItem(Color.parseColor("#ffff4444"), pct,
                String.format("%d%% IO wait", pct));
        pct = (int) data.getFloat("cpu_irq_pct");
        mCpuData[4] = new ChartView.DataItem(Color.parseColor("#ff0099cc"), pct,
                String.format("%d%% IRQ", pct));
        pct = (int) data.getFloat("cpu_soft_irq_pct");
        mCpuData[5] = new ChartView.DataItem(Color.parseColor("#ff6dcaec"), pct,
                String.format("%d%% software IRQ", pct));
        pct = (int) data.getFloat("cpu_idle_pct");
        // Zero alpha makes the idle slice's colour fully transparent.
        mCpuData[6] = new ChartView.DataItem(Color.parseColor("#00000000"), pct,
                String.format("%d%% idle", pct));
        ((ChartView)getView(R.id.sysmon_cpu_chart)).setData(mCpuData);
    }

    private void showDynamicRamContent() {
        Bundle data = mRamInfo.getData();

        setText(R.id.ram_summary_1, String.format(mFmtRamSummary,
                data.getInt("ram_pct_used")));
        // Buffers and cache are counted as available memory. The kB total divided by 1024 in
        // integer math gives MB: 200000 + 10000 + 300000 = 510000 kB shows as 498.
        long availRam = data.getLong("ram_available_kb")
                + data.getLong("ram_buffers_kb") + data.getLong("ram_cached_kb");
        setText(R.id.ram_summary_2, String.format(mFmtRamSummary2, availRam / 1024));

        ((ProgressBar) getView(R.id.ram_meter)).setProgress(data.getInt("ram_pct_used"));

    }

    private void showDynamicBatteryContent() {
        Bundle data = mBatteryInfo.getData();
        setText(R.id.battery_summary_1, String.format(mFmtBatterySummary, data.getInt("battery_pct")));

        // The status code picks the text; a code missing from the table yields null.
        String summary = mBatteryStatusStrings.get(data.getInt("battery_status"));
        // The connector is added only while charging, as the status text followed by the connector
        // text in parentheses.
        if (BatteryManager.BATTERY_STATUS_CHARGING == data.getInt("battery_status")) {
            summary += String.format(" (%s)",
                    mConnectorStatusStrings.get(data.getInt("battery_connector_status")));
        }
        setText(R.id.battery_summary_2, summary);

        ((ProgressBar) getView(R.id.battery_meter)).setProgress(data.getInt("battery_pct"));

        // The provider reports tenths of a degree Celsius, and the float cast keeps the tenth: 315
        // gives 31.5 ℃, and 31.5 × 9 / 5 + 32 = 88.7, printed as 88.700 ℉.
        float celsius = (float) data.getInt("battery_temperature") / 10;
        float fahrenheit = (celsius * 9 / 5) + 32;
        setText(R.id.battery_temperature,
                String.format("%.1f ℃ (%.3f ℉)", celsius,
                        fahrenheit));
        setText(R.id.battery_status, mBatteryStatusStrings.get(data.getInt("battery_status")));
        setText(R.id.battery_voltage, String.format("%d mV", data.getInt("battery_voltage")));
        setText(R.id.battery_technology, data.getString("battery_technology"));
        setText(R.id.battery_health, mBatteryHealthStrings.get(data.getInt("battery_health_status")));
        setText(R.id.battery_scale, Integer.toString(data.getInt("battery_scale")));
        setText(R.id.battery_level, Integer.toString(data.getInt("battery_level")));
        setText(R.id.battery_connector, mConnectorStatusStrings.get(data.getInt("battery_connector_status")));
    }

    private void showDynamicNetworkContent() {
        Bundle data = mNetInfo.getData();
        NetworkInfo activeNetInfo = data.getParcelable("net_active");

        // With no active network the first line gets the no-network text and the other two are
        // blanked, so no values from an earlier refresh remain.
        if (activeNetInfo == null) {
            setText(R.id.net_summary_1, getResources().getString(R.string.sysmon_no_network));
            setText(R.id.net_summary_2, "");
            setText(R.id.net_summary_3, "");
        } else {
            String typeName = activeNetInfo.getTypeName();
            String subtypeName = activeNetInfo.getSubtypeName();
            // A non-empty subtype is appended to the type name in parentheses.
            if ((subtypeName != null) && (!subtypeName.equals(""))) {
                typeName += " (" + subtypeName + ")";
            }
            setText(R.id.net_summary_1, typeName);
            // On Wi-Fi the second line shows the SSID; if the provider supplied no WifiInfo, the
            // line keeps its previous text.
            if (ConnectivityManager.TYPE_WIFI == activeNetInfo.getType()) {
                WifiInfo wifiInfo = data.getParcelable("net_wifi");
                if (wifiInfo != null) {
                    setText(R.id.net_summary_2, wifiInfo.getSSID());
                }
            } else {
                setText(R.id.net_summary_2, activeNetInfo.getExtraInfo());
            }
            // The third line shows the connection state enum's constant name as is.
            setText(R.id.net_summary_3, activeNetInfo.getState().name());
        }
    }

    private void showDynamicWifiContent() {
        Bundle data = mWifiNetInfo.getData();

        WifiInfo wifiInfo = data.getParcelable("wifi_connection");
        // The adapter state is shown whether or not a connection exists.
        int wifiState = data.getInt("wifi_state");

        setText(R.id.wifi_summary_1, mWifiStateStrings.get(wifiState));
        // Without connection info the summary lines are cleared and the details panel is hidden.
        if (null == wifiInfo) {
            setText(R.id.wifi_summary_2, "");
            setText(R.id.wifi_summary_3, "");
            getView(R.id.sysmon_panel_wifi).setVisibility(View.GONE);
        } else {
            setText(R.id.wifi_summary_2, wifiInfo.getSSID());
            // The supplicant state is mapped to a DetailedState. OBTAINING_IPADDR is refined: a
            // nonzero address means the link is already connected, and a null SSID means it is
            // disconnected.
            DetailedState ds = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
            if (DetailedState.OBTAINING_IPADDR == ds) {
                if (wifiInfo.getIpAddress() != 0) {
                    ds = DetailedState.CONNECTED;
                } else if (wifiInfo.getSSID() == null) {
                    ds = DetailedState.DISCONNECTED;
                }
            }
            // The table is read by ordinal, matching how initStringMaps stored it.
            setText(R.id.wifi_summary_3, mWifiDetailedStateStrings.get(ds.ordinal()));

            // The panel is shown again, since an earlier refresh without a connection may have
            // hidden it.
            getView(R.id.sysmon_panel_wifi).setVisibility(View.VISIBLE);
            /* Display connection details */
            String extWifiInfo = wifiInfo.getSSID();
            // Hidden networks get a suffix after the SSID.
            if (wifiInfo.getHiddenSSID()) {
                extWifiInfo += " (hidden)";
            }
            setText(R.id.wifi_ssid, extWifiInfo);
            setText(R.id.wifi_bssid, wifiInfo.getBSSID());
            setText(R.id.wifi_link_speed, String.format("%d %s", wifiInfo.getLinkSpeed(), WifiInfo.LINK_SPEED_UNITS));
            setText(R.id.wifi_mac_address, wifiInfo.getMacAddress());
            // getIpAddress returns the IPv4 address packed into an int; Formatter.formatIpAddress
            // turns it into dotted form.
            setText(R.id.wifi_ip_address, Formatter.formatIpAddress(wifiInfo.getIpAddress()));
            setText(R.id.wifi_rssi, String.format("%d dBm", wifiInfo.getRssi()));
        }
    }

    /**
     * Fills the five code-to-text tables from string resources. It needs getResources, so it runs
     * from onCreate.
     */
    private void initStringMaps() {
        Resources res = getResources();

        mBatteryHealthStrings.put(BatteryManager.BATTERY_HEALTH_DEAD,
                res.getString(R.string.battery_health_dead));
        mBatteryHealthStrings.put(BatteryManager.BATTERY_HEALTH_COLD,
                res.getString(R.string.battery_health_cold));
        mBatteryHealthStrings.put(BatteryManager.BATTERY_HEALTH_GOOD,
                res.getString(R.string.battery_health_good));
        mBatteryHealthStrings.put(BatteryManager.BATTERY_HEALTH_OVERHEAT,
                res.getString(R.string.battery_health_overheat));
        mBatteryHealthStrings.put(BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE,
                res.getString(R.string.battery_health_over_voltage));
        mBatteryHealthStrings.put(BatteryManager.BATTERY_HEALTH_UNKNOWN,
                res.getString(R.string.battery_health_unknown));
        mBatteryHealthStrings.put(BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE,
                res.getString(R.string.battery_health_unspecified_failure));

        mBatteryStatusStrings.put(BatteryManager.BATTERY_STATUS_CHARGING,
                res.getString(R.string.battery_charging));
        mBatteryStatusStrings.put(BatteryManager.BATTERY_STATUS_DISCHARGING,
                res.getString(R.string.battery_discharging));
        mBatteryStatusStrings.put(BatteryManager.BATTERY_STATUS_FULL,
                res.getString(R.string.battery_full));
        mBatteryStatusStrings.put(BatteryManager.BATTERY_STATUS_NOT_CHARGING,
                res.getString(R.string.battery_not_charging));
        mBatteryStatusStrings.put(BatteryManager.BATTERY_STATUS_UNKNOWN,
                res.getString(R.string.battery_unknown));

        mConnectorStatusStrings.put(BatteryManager.BATTERY_PLUGGED_USB,
                res.getString(R.string.battery_connector_usb));
        mConnectorStatusStrings.put(BatteryManager.BATTERY_PLUGGED_AC,
                res.getString(R.string.battery_connector_ac));
        mConnectorStatusStrings.put(BatteryManager.BATTERY_PLUGGED_WIRELESS,
                res.getString(R.string.battery_connector_wireless));

        mWifiStateStrings.put(WifiManager.WIFI_STATE_DISABLED,
                res.getString(R.string.wifi_state_disabled));
        mWifiStateStrings.put(WifiManager.WIFI_STATE_DISABLING,
                res.getString(R.string.wifi_state_disabling));
        mWifiStateStrings.put(WifiManager.WIFI_STATE_ENABLED,
                res.getString(R.string.wifi_state_enabled));
        mWifiStateStrings.put(WifiManager.WIFI_STATE_ENABLING,
                res.getString(R.string.wifi_state_enabling));
        mWifiStateStrings.put(WifiManager.WIFI_STATE_UNKNOWN,
                res.getString(R.string.wifi_state_unknown));

        mWifiDetailedStateStrings.put(DetailedState.AUTHENTICATING.ordinal(),
                res.getString(R.string.wifi_detailed_state_authenticating));
        mWifiDetailedStateStrings.put(DetailedState.BLOCKED.ordinal(),
                res.getString(R.string.wifi_detailed_state_blocked));
        mWifiDetailedStateStrings.put(DetailedState.CONNECTED.ordinal(),
                res.getString(R.string.wifi_detailed_state_connected));
        mWifiDetailedStateStrings.put(DetailedState.CONNECTING.ordinal(),
                res.getString(R.string.wifi_detailed_state_connecting));
        mWifiDetailedStateStrings.put(DetailedState.DISCONNECTED.ordinal(),
                res.getString(R.string.wifi_detailed_state_disconnected));
        mWifiDetailedStateStrings.put(DetailedState.DISCONNECTING.ordinal(),
                res.getString(R.string.wifi_detailed_state_disconnecting));
        mWifiDetailedStateStrings.put(DetailedState.FAILED.ordinal(),
                res.getString(R.string.wifi_detailed_state_failed));
        mWifiDetailedStateStrings.put(DetailedState.IDLE.ordinal(),
                res.getString(R.string.wifi_detailed_state_idle));
        mWifiDetailedStateStrings.put(DetailedState.OBTAINING_IPADDR.ordinal(),
                res.getString(R.string.wifi_detailed_state_obtaining_ipaddr));
        mWifiDetailedStateStrings.put(DetailedState.SCANNING.ordinal(),
                res.getString(R.string.wifi_detailed_state_scanning));
        mWifiDetailedStateStrings.put(DetailedState.SUSPENDED.ordinal(),
                res.getString(R.string.wifi_detailed_state_suspended));
    }

}
