package com.galbero.sdkhls.view;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.galbero.sdkhls.BradburyPlayer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The surface the native player draws on: the renderer hands size changes and frames to
 * BradburyPlayer.
 */
public class BradburyGLView extends GLSurfaceView {

    public BradburyGLView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                BradburyPlayer.renderInit(width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                BradburyPlayer.render();
            }
        });
    }
}
