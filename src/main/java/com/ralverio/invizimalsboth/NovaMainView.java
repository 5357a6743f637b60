/*
 * Hosts the game's OpenGL ES 2 surface and forwards work to the native engine through NovaLib. The
 * GL thread calls the nested Renderer, which sends each surface size to NovaLib.initGraphics and
 * each frame to NovaLib.step. Touches arrive on the view and go to NovaLib once per pointer. The
 * renderer's static fields keep the first surface size for code elsewhere to read.
 */
package com.ralverio.invizimalsboth;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's GL view: its renderer drives the native engine, and each touch pointer goes to it.
 */
public class NovaMainView extends GLSurfaceView
{
    public NovaMainView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // GLSurfaceView requires the client version to be set before setRenderer, which starts the
        // GL thread.
        setEGLContextClientVersion(2);
        setRenderer(new Renderer());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Every pointer is sent with the same masked action. For example, ACTION_MOVE with two
        // pointers gives two calls with indexes 0 and 1.
        for (int i = 0; i < event.getPointerCount(); i++)
        {
            NovaLib.onTouchEvent(event.getActionMasked(), i, event.getX(i), event.getY(i));
        }
        // Returning true claims the whole gesture, so the later move and up events keep coming to
        // this view.
        return true;
    }

    public static class Renderer implements GLSurfaceView.Renderer
    {
        /**
         * The first surface size, which the screenshot's pixels have.
         */
        public static int initial_width = 0;
        public static int initial_height = 0;

        public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
        }

        public void onSurfaceChanged(GL10 gl, int width, int height)
        {
            // Zero means not yet set, so only the first size is kept. For example, 800x480
            // followed by 480x800 leaves 800x480 stored.
            if (initial_width == 0)
            {
                initial_width = width;
                initial_height = height;
            }
            // Runs on every size change, including the first, so the engine always has the current
            // size.
            NovaLib.initGraphics(width, height);
        }

        public void onDrawFrame(GL10 gl)
        {
            NovaLib.step();
        }
    }
}
