/*
 * Reads the GL renderer, vendor, version and extension strings once a GL surface exists, which is
 * why the usual refresh hooks do nothing here. initGl must be given a view hierarchy. The renderer
 * of the GLSurfaceView it adds writes the four strings into the shared bag on the GL rendering
 * thread, then runs the optional callback. Until then, getData() returns a bag without these keys.
 */
package com.milazo.mydroid.common.providers;

import android.annotation.SuppressLint;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Gathers information about GPU.
 */
public class GpuInfo extends ProviderBase {
    public static final String KEY_GPU_GL_RENDERER = "gpu_gl_renderer";
    public static final String KEY_GPU_GL_VENDOR = "gpu_gl_vendor";
    public static final String KEY_GPU_GL_VERSION = "gpu_gl_version";
    public static final String KEY_GPU_GL_EXTENSIONS = "gpu_gl_extensions";

    @Override
    protected void initializeInternal() {
        //NOP
    }

    @Override
    protected void gatherData() {
        //NOP - filled in when the GL surface is created
    }

    @Override
    protected void fillDataBag() {
        //NOP - filled in when the GL surface is created
    }

    @SuppressLint("DrawAllocation")
    public void initGl(ViewGroup pRoot, final Runnable pOnDataUpdated) {
        GLSurfaceView view = new GLSurfaceView(mContext);
        // Asks for 8 bits per RGBA channel, a 16-bit depth buffer and no stencil buffer.
        view.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        view.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 pGl, EGLConfig pConfig) {
                // Takes the same lock that getData() copies under, so a reader never sees only
                // some of the four strings; the callback also runs while the lock is held.
                synchronized (mSyncRoot) {
                    mDataBag.putString(KEY_GPU_GL_RENDERER, pGl.glGetString(GL10.GL_RENDERER));
                    mDataBag.putString(KEY_GPU_GL_VENDOR, pGl.glGetString(GL10.GL_VENDOR));
                    mDataBag.putString(KEY_GPU_GL_VERSION, pGl.glGetString(GL10.GL_VERSION));
                    mDataBag.putString(KEY_GPU_GL_EXTENSIONS, pGl.glGetString(GL10.GL_EXTENSIONS));

                    if (pOnDataUpdated != null) {
                        pOnDataUpdated.run();
                    }
                }
            }

            @Override
            public void onSurfaceChanged(GL10 pGl, int pWidth, int pHeight) {
                //NOP
            }

            @Override
            public void onDrawFrame(GL10 pGl) {
                //NOP
            }
        });
        pRoot.addView(view);
    }
}
