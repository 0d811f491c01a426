/*
 * Reports metrics for the default display. Initialization obtains the window manager; each gather
 * refreshes the display, its metrics and the current configuration. fillDataBag then copies
 * density, size, dpi, orientation and rotation into the data bag, and also derives the diagonal
 * size in inches and the device's natural orientation. fillDataBag reads the objects that
 * gatherData sets, so a gather must come first.
 */
package com.milazo.mydroid.common.providers;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class DisplayInfo extends ProviderBase {
    public static final String KEY_DISPLAY_SCALED_DENSITY = "display_scaled_density";
    public static final String KEY_DISPLAY_DENSITY = "display_density";
    public static final String KEY_DISPLAY_DENSITY_DPI = "display_density_dpi";
    public static final String KEY_DISPLAY_WIDTH_PIXELS = "display_width_pixels";
    public static final String KEY_DISPLAY_HEIGHT_PIXELS = "display_height_pixels";
    public static final String KEY_DISPLAY_XDPI = "display_xdpi";
    public static final String KEY_DISPLAY_YDPI = "display_ydpi";
    public static final String KEY_DISPLAY_ROTATION = "display_rotation";
    public static final String KEY_DISPLAY_NATURAL_ORIENTATION = "display_netural_orientation";
    public static final String KEY_DISPLAY_ORIENTATION = "display_orientation";
    public static final String KEY_DISPLAY_PHYSICAL_SIZE = "display_physical_size";

    private WindowManager mWindowManager;
    /**
     * This one instance is reused across gathers; each gather overwrites its fields in place.
     */
    private final DisplayMetrics mDisplayMetrics = new DisplayMetrics();
    private Display mDisplay;
    private Configuration mConfiguration;

    @Override
    protected void initializeInternal() {
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    protected void gatherData() {
        mDisplay = mWindowManager.getDefaultDisplay();
        // From API 17 getRealMetrics is used, which reports the full display size; older releases
        // only have getMetrics.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mDisplay.getMetrics(mDisplayMetrics);
        } else {
            mDisplay.getRealMetrics(mDisplayMetrics);
        }
        mConfiguration = mContext.getResources().getConfiguration();
    }

    @Override
    protected void fillDataBag() {
        mDataBag.putFloat(KEY_DISPLAY_DENSITY, mDisplayMetrics.density);
        mDataBag.putInt(KEY_DISPLAY_DENSITY_DPI, mDisplayMetrics.densityDpi);
        mDataBag.putFloat(KEY_DISPLAY_SCALED_DENSITY, mDisplayMetrics.scaledDensity);
        mDataBag.putFloat(KEY_DISPLAY_XDPI, mDisplayMetrics.xdpi);
        mDataBag.putFloat(KEY_DISPLAY_YDPI, mDisplayMetrics.ydpi);
        mDataBag.putInt(KEY_DISPLAY_WIDTH_PIXELS, mDisplayMetrics.widthPixels);
        mDataBag.putInt(KEY_DISPLAY_HEIGHT_PIXELS, mDisplayMetrics.heightPixels);
        mDataBag.putInt(KEY_DISPLAY_ORIENTATION, mConfiguration.orientation);
        mDataBag.putInt(KEY_DISPLAY_ROTATION, mDisplay.getRotation());
        mDataBag.putInt(KEY_DISPLAY_NATURAL_ORIENTATION, getNaturalOrientation(mConfiguration.orientation, mDisplay.getRotation()));

        float diagonalSize = getPhysicalSize(
                mDisplayMetrics.widthPixels,
                mDisplayMetrics.heightPixels,
                mDisplayMetrics.xdpi,
                mDisplayMetrics.ydpi);
        mDataBag.putFloat(KEY_DISPLAY_PHYSICAL_SIZE, diagonalSize);
    }

    /**
     * Converts each side to inches using that axis's own dpi, then returns the diagonal by
     * Pythagoras: 1080x1920 at 401 dpi on both axes gives about 2.69 and 4.79 inches, so a
     * diagonal of about 5.49.
     */
    private float getPhysicalSize(int pWidthPx, int pHeightPx, float pXdpi, float pYdpi) {
        float widthInch = (float) pWidthPx / pXdpi;
        float heightInch = (float) pHeightPx / pYdpi;

        double diagonalSize;
        diagonalSize = Math.pow(widthInch, 2) + Math.pow(heightInch, 2);
        diagonalSize = Math.sqrt(diagonalSize);

        return (float) diagonalSize;
    }

    /**
     * Infers the orientation at rotation 0. If the screen is landscape while unrotated (0 or 180),
     * or portrait while turned 90 or 270, the natural orientation is landscape; every other case,
     * including orientation values that are neither, gives portrait. Example: portrait at
     * ROTATION_90 means the device is landscape at rest.
     */
    private int getNaturalOrientation(int pOrientation, int pRotation) {
        if ((pRotation == Surface.ROTATION_0 || pRotation == Surface.ROTATION_180) && pOrientation == Configuration.ORIENTATION_LANDSCAPE ||
                (pRotation == Surface.ROTATION_90 || pRotation == Surface.ROTATION_270) && pOrientation == Configuration.ORIENTATION_PORTRAIT) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }
}
