/*
 * Tests that NovaMainView's renderer passes surface sizes and frames to the engine, keeping only
 * the first size, and that a touch is sent once for each pointer with its index and coordinates.
 */
package com.ralverio.invizimalsboth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NovaMainViewTest
{
    @Test
    public void rendererDrivesTheEngine()
    {
        // The stored first size is static and keeps the first value it gets, so it is cleared
        // before this test.
        NovaMainView.Renderer.initial_width = 0;
        NovaMainView.Renderer renderer = new NovaMainView.Renderer();
        renderer.onSurfaceChanged(null, 800, 480);
        // Rotating sends the new size to the engine but leaves the stored first size at 800x480.
        renderer.onSurfaceChanged(null, 480, 800);
        renderer.onDrawFrame(null);

        assertEquals(800, NovaMainView.Renderer.initial_width);
        assertEquals(480, NovaMainView.Renderer.initial_height);
        assertTrue(Engine.received("initGraphics(800, 480)"));
        assertTrue(Engine.received("initGraphics(480, 800)"));
        assertTrue(Engine.received("step()"));
    }

    @Test
    public void eachTouchPointerReachesTheEngine()
    {
        // The activity creates the main view that the touch is dispatched to.
        Robolectric.buildActivity(NovaActivity.class).setup();
        MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++)
        {
            pointers[i].id = i;
            coords[i].x = 10 + 20 * i;
            coords[i].y = 20 + 20 * i;
        }
        // A two-pointer ACTION_MOVE event with pointer ids 0 and 1 at (10,20) and (30,40).
        NovaActivity.main_view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));

        // Action code 2 is ACTION_MOVE, sent with each pointer index and its coordinates.
        assertTrue(Engine.received("onTouchEvent(2, 0, 10.0, 20.0)"));
        assertTrue(Engine.received("onTouchEvent(2, 1, 30.0, 40.0)"));
    }
}
