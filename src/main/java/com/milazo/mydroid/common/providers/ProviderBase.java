package com.milazo.mydroid.common.providers;

import android.content.Context;
import android.os.Bundle;

public abstract class ProviderBase {
    protected Context mContext;
    protected final Object mSyncRoot = new Object();
    protected final Bundle mDataBag = new Bundle();

    /**
     * Order matters: mContext must be set before initializeInternal(), which may read it. The
     * optional refresh runs on the caller's thread.
     */
    public void initialize(Context pContext, boolean pInitialRefresh) {
        mContext = pContext;
        initializeInternal();
        if (pInitialRefresh)
            refresh();
    }

    protected abstract void initializeInternal();

    /**
     * Returns a shallow copy taken under the lock, so callers can read it while a refresh runs.
     * Nested values such as arrays are still shared.
     */
    public Bundle getData() {
        Bundle bag;
        synchronized (mSyncRoot) {
            bag = new Bundle(mDataBag);
        }
        return bag;
    }

    /**
     * gatherData() runs first because fillDataBag() writes the fields that gatherData() has just
     * updated. The bag is written under the lock that getData() copies it under.
     */
    public void refresh() {
        gatherData();
        synchronized (mSyncRoot) {
            fillDataBag();
        }
    }

    protected abstract void gatherData();

    protected abstract void fillDataBag();
}
