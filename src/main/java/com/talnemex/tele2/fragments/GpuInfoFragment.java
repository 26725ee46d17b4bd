/*
 * Reads the GPU renderer name by creating an OpenGL surface, stores it in preferences and notifies
 * the host activity. The renderer's onSurfaceCreated runs on the GL thread, queries GL_RENDERER
 * and passes the name to showOption. showOption records it at most once per fragment instance and,
 * if the activity implements GpuInfoListener, posts onGpuInfoReady to the UI thread.
 */
package com.talnemex.tele2.fragments;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnemex.tele2.R;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.BradburyLogger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GpuInfoFragment extends BaseFragment {
    /**
     * Set on the first report so later surface creations do not store or report the name again.
     */
    private boolean rendererInfoShown;
    private final GLSurfaceView.Renderer renderer = new GLSurfaceView.Renderer() {

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // The surface is cleared to opaque black; it exists only to obtain a GL context.
            gl.glClearColor(0, 0, 0, 1);
            final String glRenderer = gl.glGetString(GL10.GL_RENDERER);
            showOption(glRenderer);
            BradburyLogger.logDebug("Renderer", glRenderer);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            //nothing
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        }
    };

    @NonNull
    public static GpuInfoFragment newInstance() {
        return new GpuInfoFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gpu_renderer_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GLSurfaceView view1 = (GLSurfaceView) view.findViewById(R.id.gl_surface_view);
        view1.setRenderer(renderer);
        // The surface is redrawn only on creation or an explicit render request, so it does almost
        // no work after the first frame.
        view1.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }


    /**
     * Synchronized together with the flag so that only the first name reported from the GL thread
     * is stored and announced.
     */
    private synchronized void showOption(@Nullable String renderName) {
        if (!rendererInfoShown) {
            rendererInfoShown = true;
            final Activity activity = getActivity();
            AppPreferences.setRenderName(activity, renderName);
            if (activity instanceof GpuInfoListener) {
                // Posted to the UI thread because this method runs on the GL thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((GpuInfoListener) activity).onGpuInfoReady();
                    }
                });

            }

        }
    }


    public interface GpuInfoListener {
        void onGpuInfoReady();
    }

}
