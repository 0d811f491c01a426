/*
 * Collects the fixed capabilities of every camera once, during initialization, by opening each
 * camera in turn, reading its parameters and releasing it before opening the next. Each camera
 * gets a Bundle holding its facing, orientation, largest picture and video sizes, megapixels, fps
 * range, zoom, focal length, view angles and supported mode lists. The array of these bundles goes
 * into the data bag, together with the indexes of the first front camera and the first back
 * camera. The gather and fill hooks are empty, so nothing is refreshed after initialization.
 */
package com.milazo.mydroid.common.providers;

import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

public class CameraInfo extends ProviderBase
{
    public static final String KEY_CAMERA_FRONT_INDEX           = "camera_front_index";
    public static final String KEY_CAMERA_BACK_INDEX            = "camera_back_index";
    public static final String KEY_CAMERAS                      = "camera_cameras_array";
    public static final String KEY_CAMERA_FACING                = "camera_facing";
    public static final String KEY_CAMERA_ORIENTATION           = "camera_orientation";
    public static final String KEY_CAMERA_MAX_PIC_WIDTH         = "camera_max_pic_width";
    public static final String KEY_CAMERA_MAX_PIC_HEIGHT        = "camera_max_pic_height";
    public static final String KEY_CAMERA_MAX_MPX               = "camera_max_mpx";
    public static final String KEY_CAMERA_MAX_VID_WIDTH         = "camera_max_vid_width";
    public static final String KEY_CAMERA_MAX_VID_HEIGHT        = "camera_max_vid_height";
    public static final String KEY_CAMERA_FLASH_MODES           = "camera_flash_modes";
    public static final String KEY_CAMERA_MAX_ZOOM              = "camera_max_zoom";
    public static final String KEY_CAMERA_FOCAL_LENGTH          = "camera_focal_length";
    public static final String KEY_CAMERA_MAX_FPS               = "camera_max_fps";
    public static final String KEY_CAMERA_MIN_FPS               = "camera_min_fps";
    public static final String KEY_CAMERA_H_ANGLE               = "camera_h_angle";
    public static final String KEY_CAMERA_V_ANGLE               = "camera_v_angle";
    public static final String KEY_CAMERA_FOCUS_MODES           = "camera_focus_modes";
    public static final String KEY_CAMERA_ANTIBANDING_MODES     = "camera_antibanding_modes";
    public static final String KEY_CAMERA_COLOR_EFFECTS         = "camera_color_effects";
    public static final String KEY_CAMERA_SCENE_MODES           = "camera_scene_modes";
    public static final String KEY_CAMERA_WHITE_BALANCE_MODES   = "camera_white_balance_modes";

    /**
     * These are parallel arrays indexed by camera id, all sized to the camera count at
     * initialization; a parameters slot stays null when opening or querying that camera fails.
     */
    private int mNumberOfCameras;
    private Camera.CameraInfo[] mCameraInfo;
    private Camera.Parameters[] mCameraParameters;
    private Bundle[] mCameras;

    @Override
    protected void initializeInternal()
    {
        mNumberOfCameras = Camera.getNumberOfCameras();
        mCameraInfo = new Camera.CameraInfo[mNumberOfCameras];
        mCameraParameters = new Camera.Parameters[mNumberOfCameras];
        mCameras = new Bundle[mNumberOfCameras];

        // Each index keeps the first camera id with the matching facing. It stays -1 when no
        // camera faces that way, and that -1 is what the data bag then holds.
        int frontIdx = -1;
        int backIdx = -1;
        for (int i = 0; i < mNumberOfCameras; i++)
        {
            mCameraInfo[i] = new Camera.CameraInfo();
            Camera.getCameraInfo(i, mCameraInfo[i]);

            mCameras[i] = new Bundle();
            mCameras[i].putInt(KEY_CAMERA_FACING, mCameraInfo[i].facing);
            mCameras[i].putInt(KEY_CAMERA_ORIENTATION, mCameraInfo[i].orientation);

            if (backIdx == -1
                    && mCameraInfo[i].facing == Camera.CameraInfo.CAMERA_FACING_BACK)
            {
                backIdx = i;
            }
            if (frontIdx == -1
                    && mCameraInfo[i].facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            {
                frontIdx = i;
            }

            mCameraParameters[i] = null;
            Camera c = null;
            try
            {
                // Only one camera is held open at a time. If the open or any query below throws,
                // the stack trace is printed, and this bundle keeps only facing, orientation and
                // whatever keys were put before the failure.
                c = Camera.open(i);
                mCameraParameters[i] = c.getParameters();

                // spec sizes
                Camera.Size maxSize = getMaxSize(mCameraParameters[i].getSupportedPictureSizes());
                // Pixels are divided by 100000 and rounded, then divided by ten, giving megapixels
                // to one decimal: 3264x2448 = 7990272 pixels, 79.9 rounds to 80, stored as 8.0.
                float maxMpx = (Math.round((maxSize.width * maxSize.height) / 100000.0)) / 10.0f;
                mCameras[i].putFloat(KEY_CAMERA_MAX_MPX, maxMpx);
                mCameras[i].putInt(KEY_CAMERA_MAX_PIC_WIDTH, maxSize.width);
                mCameras[i].putInt(KEY_CAMERA_MAX_PIC_HEIGHT, maxSize.height);

                List<Camera.Size> vSizes = mCameraParameters[i].getSupportedVideoSizes();
                // When no video size list is reported (null), the preview sizes are used instead
                // to find the video maximum.
                if(vSizes == null)
                {
                    vSizes = mCameraParameters[i].getSupportedPreviewSizes();
                }
                maxSize = getMaxSize(vSizes);
                mCameras[i].putInt(KEY_CAMERA_MAX_VID_WIDTH, maxSize.width);
                mCameras[i].putInt(KEY_CAMERA_MAX_VID_HEIGHT, maxSize.height);

                // spec fps
                int[] fpsRange = getRange(mCameraParameters[i].getSupportedPreviewFpsRange());
                // Fps values come scaled by 1000 and are divided as floats, so a range of
                // 7500..30000 stores 7.5 and 30.
                mCameras[i].putFloat(KEY_CAMERA_MIN_FPS, fpsRange[0] / 1000f);
                mCameras[i].putFloat(KEY_CAMERA_MAX_FPS, fpsRange[1] / 1000f);

                // spec other caps
                mCameras[i].putString(KEY_CAMERA_FLASH_MODES, joinModes(mCameraParameters[i].getSupportedFlashModes()));
                mCameras[i].putInt(KEY_CAMERA_MAX_ZOOM, mCameraParameters[i].getMaxZoom());
                mCameras[i].putFloat(KEY_CAMERA_FOCAL_LENGTH, mCameraParameters[i].getFocalLength());
                mCameras[i].putFloat(KEY_CAMERA_H_ANGLE, mCameraParameters[i].getHorizontalViewAngle());
                mCameras[i].putFloat(KEY_CAMERA_V_ANGLE, mCameraParameters[i].getVerticalViewAngle());
                mCameras[i].putString(KEY_CAMERA_FOCUS_MODES, TextUtils.join(", ", mCameraParameters[i].getSupportedFocusModes()));
                mCameras[i].putString(KEY_CAMERA_ANTIBANDING_MODES, joinModes(mCameraParameters[i].getSupportedAntibanding()));
                mCameras[i].putString(KEY_CAMERA_COLOR_EFFECTS, joinModes(mCameraParameters[i].getSupportedColorEffects()));
                mCameras[i].putString(KEY_CAMERA_SCENE_MODES, joinModes(mCameraParameters[i].getSupportedSceneModes()));
                mCameras[i].putString(KEY_CAMERA_WHITE_BALANCE_MODES, joinModes(mCameraParameters[i].getSupportedWhiteBalance()));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Release runs whether or not the queries succeeded, freeing the camera before the
                // next one is opened; any exception from it is printed and the loop continues.
                try
                {
                    c.release();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        // The two indexes and the camera array are written together while holding mSyncRoot.
        synchronized (mSyncRoot)
        {
            mDataBag.putInt(KEY_CAMERA_FRONT_INDEX, frontIdx);
            mDataBag.putInt(KEY_CAMERA_BACK_INDEX, backIdx);
            mDataBag.putParcelableArray(KEY_CAMERAS, mCameras);
        }
    }

    @Override
    protected void gatherData()
    {

    }

    @Override
    protected void fillDataBag()
    {

    }

    /**
     * Joins the modes with ", ". A camera without the capability gives a null list, which is
     * stored as an empty string rather than joined.
     */
    private String joinModes(List<String> pModes)
    {
        return pModes == null ? "" : TextUtils.join(", ", pModes);
    }

    /**
     * Returns the size with the largest width*height, scanning from the first entry; ties keep the
     * earlier size because the comparison is strict. The list must not be empty, since get(0) is
     * read first. Example: 640x480, 1920x1080 and 1280x720 return 1920x1080.
     */
    private Camera.Size getMaxSize(List<Camera.Size> pSizes)
    {
        Camera.Size maxSize = pSizes.get(0);
        long maxMpx = maxSize.width * maxSize.height;
        for (Camera.Size sz : pSizes)
        {
            long mpx = sz.width * sz.height;
            if (mpx > maxMpx)
            {
                maxSize = sz;
                maxMpx = mpx;
            }
        }
        return maxSize;
    }
    /**
     * Builds the widest span over all ranges: the lowest minimum and the highest maximum, which
     * may come from different entries, so {15000,15000} and {7500,30000} give {7500,30000}. A new
     * array is returned, leaving the input ranges unchanged. The list must not be empty.
     */
    private int[] getRange(List<int[]> pRanges)
    {
        int[] maxRange = new int[]{pRanges.get(0)[0], pRanges.get(0)[1]};
        for (int[] r : pRanges)
        {
            if (r[0] < maxRange[0])
            {
                maxRange[0] = r[0];
            }
            if (r[1] > maxRange[1])
            {
                maxRange[1] = r[1];
            }
        }
        return maxRange;
    }

}
