/*
 * Exposes telephony state from the platform's TelephonyManager, fetched once at initialization.
 * There is no separate gathering step. Every refresh calls the manager's getters inside
 * fillDataBag(), under the provider's lock, and stores each result under its key, so a reader's
 * copy never mixes values from two refreshes.
 */
package com.milazo.mydroid.common.providers;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Gathers information about telephony.
 */
public class TelephonyInfo extends ProviderBase {
    public static final String KEY_TELEPHONY_PHONE_TYPE = "telephony_phone_type";
    public static final String KEY_TELEPHONY_DEVICE_ID = "telephony_device_id";
    public static final String KEY_TELEPHONY_LINE1_NUMBER = "telephony_line1_number";
    public static final String KEY_TELEPHONY_NETWORK_TYPE = "telephony_network_type";
    public static final String KEY_TELEPHONY_NETWORK_OPERATOR = "telephony_network_operator";
    public static final String KEY_TELEPHONY_NETWORK_OPERATOR_NAME = "telephony_network_operator_name";
    public static final String KEY_TELEPHONY_NETWORK_COUNTRY_ISO = "telephony_network_country_iso";
    public static final String KEY_TELEPHONY_SIM_OPERATOR = "telephony_sim_operator";
    public static final String KEY_TELEPHONY_SIM_OPERATOR_NAME = "telephony_sim_operator_name";
    public static final String KEY_TELEPHONY_SIM_COUNTRY_ISO = "telephony_sim_country_iso";
    public static final String KEY_TELEPHONY_SIM_SERIAL_NUMBER = "telephony_sim_serial_number";
    public static final String KEY_TELEPHONY_SIM_STATE = "telephony_sim_state";
    public static final String KEY_TELEPHONY_SUBSCRIBER_ID = "telephony_subscriber_id";
    public static final String KEY_TELEPHONY_DEVICE_SW_VERSION = "telephony_device_sw_version";
    public static final String KEY_TELEPHONY_VM_ALPHA_TAG = "telephony_vm_alpha_tag";
    public static final String KEY_TELEPHONY_VM_NUMBER = "telephony_vm_number";
    public static final String KEY_TELEPHONY_DATA_STATE = "telephony_data_state";
    public static final String KEY_TELEPHONY_DATA_ACTIVITY = "telephony_data_activity";
    public static final String KEY_TELEPHONY_CALL_STATE = "telephony_call_state";

    private TelephonyManager mTelephonyManager;

    //TODO: check TelephonyManager.listen(android.telephony.PhoneStateListener, int)

    @Override
    protected void initializeInternal() {
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    protected void gatherData() {
        //NOP
    }

    @Override
    protected void fillDataBag() {
        // Type codes are stored as the manager's raw int constants, such as
        // TelephonyManager.PHONE_TYPE_GSM, and the reader must map them. The same holds for
        // network type, SIM state, data state, data activity and call state.
        mDataBag.putInt(KEY_TELEPHONY_PHONE_TYPE, mTelephonyManager.getPhoneType());
        // This getter needs the READ_PHONE_STATE permission, as do the phone number, SIM serial,
        // subscriber id, software version and voicemail getters. Without it they throw
        // SecurityException, which ends refresh() with the bag only partly updated. Any of them
        // may return null when the value is unavailable, and the key then holds null.
        mDataBag.putString(KEY_TELEPHONY_DEVICE_ID, mTelephonyManager.getDeviceId());
        mDataBag.putString(KEY_TELEPHONY_LINE1_NUMBER, mTelephonyManager.getLine1Number());
        mDataBag.putInt(KEY_TELEPHONY_NETWORK_TYPE, mTelephonyManager.getNetworkType());
        // The registered network's numeric operator code, the country code followed by the network
        // code; it is only meaningful while registered to a network.
        mDataBag.putString(KEY_TELEPHONY_NETWORK_OPERATOR, mTelephonyManager.getNetworkOperator());
        mDataBag.putString(KEY_TELEPHONY_NETWORK_OPERATOR_NAME, mTelephonyManager.getNetworkOperatorName());
        // Lowercase two-letter ISO country code of the registered network.
        mDataBag.putString(KEY_TELEPHONY_NETWORK_COUNTRY_ISO, mTelephonyManager.getNetworkCountryIso());
        // The SIM's equivalents of the network operator fields; they are only meaningful when the
        // SIM state is ready.
        mDataBag.putString(KEY_TELEPHONY_SIM_OPERATOR, mTelephonyManager.getSimOperator());
        mDataBag.putString(KEY_TELEPHONY_SIM_OPERATOR_NAME, mTelephonyManager.getSimOperatorName());
        mDataBag.putString(KEY_TELEPHONY_SIM_COUNTRY_ISO, mTelephonyManager.getSimCountryIso());
        mDataBag.putString(KEY_TELEPHONY_SIM_SERIAL_NUMBER, mTelephonyManager.getSimSerialNumber());
        mDataBag.putInt(KEY_TELEPHONY_SIM_STATE, mTelephonyManager.getSimState());
        mDataBag.putString(KEY_TELEPHONY_SUBSCRIBER_ID, mTelephonyManager.getSubscriberId());
        mDataBag.putString(KEY_TELEPHONY_DEVICE_SW_VERSION, mTelephonyManager.getDeviceSoftwareVersion());
        mDataBag.putString(KEY_TELEPHONY_VM_ALPHA_TAG, mTelephonyManager.getVoiceMailAlphaTag());
        mDataBag.putString(KEY_TELEPHONY_VM_NUMBER, mTelephonyManager.getVoiceMailNumber());
        mDataBag.putInt(KEY_TELEPHONY_DATA_STATE, mTelephonyManager.getDataState());
        mDataBag.putInt(KEY_TELEPHONY_DATA_ACTIVITY, mTelephonyManager.getDataActivity());
        mDataBag.putInt(KEY_TELEPHONY_CALL_STATE, mTelephonyManager.getCallState());
    }
}
