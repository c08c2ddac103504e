/*
 * Runs the 3D view OpenGLES20Complete as a user would, with the GL thread's part done by hand.
 * open sets the figure, builds the activity, lets posted work run, then calls the renderer's
 * create and size callbacks and draws one frame, so drawing state and models exist before a test
 * starts. Touches go to the GL view as raw MotionEvents, and every gesture ends with a frame,
 * because its effect shows only once the renderer has drawn. screenOf projects a model point to
 * pixels with the model's own current matrix, so taps hit known faces whatever the rotation. Tests
 * read the shared ObjectManager, DrawingStateManager and ModelManager singletons directly.
 */
package com.calvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.calvilor.drawers.DrawerManager;
import com.calvilor.drawers.StippleLineDrawer;
import com.calvilor.drawingstates.BaseDrawingState;
import com.calvilor.drawingstates.DrawingStateManager;
import com.calvilor.drawingstates.IntersectionDrawingState;
import com.calvilor.drawingstates.SeparatedDrawingState;
import com.calvilor.geometry.TDModel;
import com.calvilor.objects.ModelManager;
import com.calvilor.objects.ObjectManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.vecmath.Vector3d;

/**
 * The 3D view's jobs, run as the user runs them: clicks on its views, touches on the GL view, and
 * the renderer's callbacks called as the GL thread would.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreeDViewTest {
    /**
     * Set again by each open call; every test calls open before it uses activity or glView.
     */
    private OpenGLES20Complete activity;
    private MyGLSurfaceView glView;

    private void open(int figure) {
        ObjectManager.getInstance().setCurrentObject(figure);
        activity = Robolectric.buildActivity(OpenGLES20Complete.class).setup().get();
        // Lets work posted during setup run before the GL view is used.
        idle();
        glView = (MyGLSurfaceView) activity.findViewById(R.id.glView);
        glView.mRenderer.onSurfaceCreated(null, null);
        // Passes the view's own size, as the GL thread would after layout.
        glView.mRenderer.onSurfaceChanged(null, glView.getWidth(), glView.getHeight());
        frame();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void frame() {
        glView.mRenderer.onDrawFrame(null);
        // Lets main-thread work posted by the frame, such as a toast or a menu change, run before
        // the test checks it.
        idle();
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    private void touch(int action, float x, float y) {
        // The same down time and event time are used for each event; the last argument of obtain
        // is meta state 0.
        long now = SystemClock.uptimeMillis();
        glView.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void tap(float[] at) {
        touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(MotionEvent.ACTION_UP, at[0], at[1]);
        frame();
    }

    private void drag(float dx, float dy) {
        // Every drag starts from the fixed point (160, 200) and moves by dx, dy in one move event.
        touch(MotionEvent.ACTION_DOWN, 160, 200);
        touch(MotionEvent.ACTION_MOVE, 160 + dx, 200 + dy);
        touch(MotionEvent.ACTION_UP, 160 + dx, 200 + dy);
        frame();
    }

    /** Where a point of the model, in its own coordinates, shows on the screen. */
    private float[] screenOf(TDModel model, double x, double y, double z) {
        float[] clip = new float[4];
        Matrix.multiplyMV(clip, 0, model.getModelViewProjectionMatrix(), 0,
                new float[] {(float) x, (float) y, (float) z, 1}, 0);
        // Dividing by w gives coordinates from -1 to 1, which are stretched to pixels with y
        // flipped because screen y grows downward; on a 320 by 480 surface, (0.5, 0.5) lands at
        // (240, 120).
        return new float[] {(clip[0] / clip[3] + 1) / 2 * MyGLRenderer.mWidth,
                MyGLRenderer.mHeight - (clip[1] / clip[3] + 1) / 2 * MyGLRenderer.mHeight};
    }

    private static BaseDrawingState state() {
        return DrawingStateManager.getInstance().getCurrentState();
    }

    private static IntersectionDrawingState intersection() {
        // The cast fails unless the current state is an IntersectionDrawingState, so this helper
        // is only usable before separating or after joining.
        return (IntersectionDrawingState) state();
    }

    private TDModel cube() {
        // The model cached under t4.obj is taken as the cube's, and its matrices give where the
        // renderer shows it.
        return ModelManager.getInstance().getModel("t4.obj");
    }

    /** Turns the cube so that its +x, +y and +z faces show, then taps each once. */
    private void cutCube() {
        drag(-60, 60);
        // In each tap point below, the coordinate set to a is the largest in magnitude, so the
        // point lies on the face the comment names: +x, then +y, then +z.
        double a = 0.57735;
        tap(screenOf(cube(), a, 0.3, 0.1));
        tap(screenOf(cube(), -0.2, a, 0.25));
        tap(screenOf(cube(), 0.15, -0.3, a));
    }

    private Menu menu() {
        return shadowOf(activity).getOptionsMenu();
    }

    @Test
    public void changeFigureFromActionBarList() {
        open(ObjectManager.CUBE);
        BaseDrawingState before = state();
        // Goes through the action bar's navigation listener, just as choosing from the list would.
        activity.getActionBar().setSelectedNavigationItem(ObjectManager.kvadpyram);
        idle();
        assertEquals(ObjectManager.kvadpyram, ObjectManager.getInstance().getIndexCurrentObject());
        // Changing figure installs a new drawing state object instead of reusing the old one.
        assertNotSame(before, state());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void changeFigureFromSideList() {
        open(ObjectManager.CUBE);
        ListView list = (ListView) activity.findViewById(R.id.objList);
        assertTrue(list.getAdapter().getView(ObjectManager.CUBE, null, list).isActivated());
        BaseDrawingState before = state();
        // The view is null, so the listener can only be using the position.
        list.performItemClick(null, ObjectManager.sphere, 0);
        assertEquals(ObjectManager.sphere, ObjectManager.getInstance().getIndexCurrentObject());
        assertTrue(list.getAdapter().getView(ObjectManager.sphere, null, list).isActivated());
        assertFalse(list.getAdapter().getView(ObjectManager.CUBE, null, list).isActivated());
        assertNotSame(before, state());
    }

    @Test
    public void dragRotatesFigure() {
        open(ObjectManager.CUBE);
        float[] before = cube().getModelViewMatrix();
        drag(40, 0);
        float[] after = cube().getModelViewMatrix();
        // a sideways drag turns the figure about the screen's y axis
        assertTrue(Math.abs(after[8] - before[8]) > 0.1);
        // In the column-major layout, index 8 is the x part of the model's z axis and index 5 the
        // y part of its y axis; a turn about y changes the first and keeps the second.
        assertEquals(before[5], after[5], 1e-5);
    }

    @Test
    public void threeTapsCutTheFigure() {
        open(ObjectManager.CUBE);
        cutCube();
        assertTrue(intersection().hasSection());
        // A cut splits the cube into exactly two models.
        assertEquals(2, intersection().getSeparatedModels().size());
        assertTrue(menu().findItem(R.id.menu_split).isVisible());
        assertEquals("Slice", menu().findItem(R.id.menu_split).getTitle().toString());
    }

    @Test
    public void tapsOnOneFaceGiveBadSection() {
        open(ObjectManager.CUBE);
        // Three taps close together near the middle all land on one face, so they define no
        // section; the result is a toast and a hidden split item.
        tap(new float[] {150, 200});
        tap(new float[] {170, 200});
        tap(new float[] {160, 220});
        assertEquals(activity.getString(R.string.bad_section), ShadowToast.getTextOfLatestToast());
        assertFalse(intersection().hasSection());
        assertFalse(menu().findItem(R.id.menu_split).isVisible());
    }

    @Test
    public void sliceModeCutsAlongDrawnLineAndEndsAfterRotation() {
        open(ObjectManager.CUBE);
        // The mode button switches to slice mode after a frame; there two taps across the screen
        // at mid-height, from x 40 to 280, make the cut line.
        activity.findViewById(R.id.modeButton).performClick();
        frame();
        assertTrue(intersection().isSliceMode());
        tap(new float[] {40, MyGLRenderer.mHeight / 2f});
        tap(new float[] {280, MyGLRenderer.mHeight / 2f});
        assertTrue(intersection().hasSection());
        assertTrue(intersection().isSliceMode());
        // A rotation ends slice mode but keeps the section, and the split item is hidden.
        drag(30, 0);
        assertFalse(intersection().isSliceMode());
        assertTrue(intersection().hasSection());
        assertFalse(menu().findItem(R.id.menu_split).isVisible());
    }

    @Test
    public void separateAndJoin() {
        open(ObjectManager.CUBE);
        cutCube();
        IntersectionDrawingState cut = intersection();
        TDModel half = cut.getSeparatedModels().get(0);
        activity.findViewById(R.id.sepButton).performClick();
        // Sixty frames give the separation animation time to finish, leaving the half 0.2 from the
        // origin.
        frames(60);
        assertTrue(state() instanceof SeparatedDrawingState);
        assertEquals(0.2, half.getPosition().length(), 1e-3);
        assertEquals("Join", menu().findItem(R.id.menu_split).getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_split);
        frames(60);
        // Joining returns to the very intersection state that made the cut.
        assertSame(cut, state());
        assertEquals(0, half.getPosition().length(), 1e-6);
        assertEquals("Slice", menu().findItem(R.id.menu_split).getTitle().toString());
    }

    @Test
    public void tappedHalfIsKeptAndCanBeCutAgain() {
        open(ObjectManager.CUBE);
        cutCube();
        TDModel kept = intersection().getSeparatedModels().get(0);
        activity.findViewById(R.id.sepButton).performClick();
        frames(60);
        // getZero is the centre in model coordinates, and screenOf places it using the half's
        // current, offset matrix.
        Vector3d centre = kept.getZero();
        tap(screenOf(kept, centre.x, centre.y, centre.z));
        // Forty frames for the tapped half to move back.
        frames(40);
        assertTrue(state() instanceof IntersectionDrawingState);
        Vector3d position = kept.getPosition();
        position.add(centre);
        // Position plus centre is near zero, so the kept half was moved until its centre sits at
        // the origin.
        assertEquals(0, position.length(), 1e-3);

        activity.findViewById(R.id.modeButton).performClick();
        frame();
        tap(new float[] {40, MyGLRenderer.mHeight / 2f});
        tap(new float[] {280, MyGLRenderer.mHeight / 2f});
        assertTrue(intersection().hasSection());
        assertEquals(2, intersection().getSeparatedModels().size());
    }

    @Test
    public void detailsMenuOpensInfo() {
        open(ObjectManager.CUBE);
        shadowOf(activity).clickMenuItem(R.id.menu_details);
        assertEquals(Info.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private void assertShared(String name, int width, int height) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The stream extra must point at the file the screenshot wrote under external storage.
        assertEquals(Uri.parse("file:///sdcard/" + name), send.getParcelableExtra(Intent.EXTRA_STREAM));
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Bitmap shot = BitmapFactory.decodeFile(file.getPath());
        assertEquals(width, shot.getWidth());
        assertEquals(height, shot.getHeight());
        // Deleted, so a later check decodes the newly written file; the PNG is written twice in
        // this test.
        file.delete();
    }

    @Test
    public void shareWritesPictureAndOpensChooser() {
        open(ObjectManager.CUBE);
        View panel = activity.findViewById(R.id.share_panel);
        assertEquals(View.GONE, panel.getVisibility());
        int[] at = new int[2];
        View share = activity.findViewById(R.id.shareButton);
        share.getLocationOnScreen(at);
        // The share button is exactly as wide as its icon and fits inside the display width.
        assertEquals(((ImageButton) share).getDrawable().getIntrinsicWidth(), share.getWidth());
        assertTrue(at[0] + share.getWidth() <= activity.getResources().getDisplayMetrics().widthPixels);
        share.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        activity.findViewById(R.id.png_format_b).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // The screenshot is taken while drawing, so the picture and the chooser exist only after a
        // frame.
        frame();
        assertShared("tmpSliceScreenShot.png", glView.getWidth(), glView.getHeight());

        activity.findViewById(R.id.shareButton).performClick();
        activity.findViewById(R.id.jpeg_format_b).performClick();
        frame();
        assertShared("tmpSliceScreenShot.jpg", glView.getWidth(), glView.getHeight());

        activity.findViewById(R.id.shareButton).performClick();
        activity.findViewById(R.id.close_share).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        // Sharing from the menu writes a PNG, even though JPEG was chosen on the panel before.
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        frame();
        assertShared("tmpSliceScreenShot.png", glView.getWidth(), glView.getHeight());
    }

    @Test
    public void tutorialShowsOnFirstStartOnly() {
        open(ObjectManager.CUBE);
        // The tutorial is a DialogFragment found by the tag tutorial, and is shown on the first
        // open.
        DialogFragment tutorial = (DialogFragment) activity.getFragmentManager().findFragmentByTag("tutorial");
        assertTrue(tutorial.getDialog().isShowing());
        tutorial.getDialog().findViewById(R.id.close_tut).performClick();
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("tutorial"));

        open(ObjectManager.CUBE);
        assertNull(activity.getFragmentManager().findFragmentByTag("tutorial"));
        // a later launch of the app reads that the tutorial was offered
        RuntimeEnvironment.getApplication().onCreate();
        open(ObjectManager.CUBE);
        assertNull(activity.getFragmentManager().findFragmentByTag("tutorial"));
    }

    @Test
    public void homeReturnsToMainMenu() {
        open(ObjectManager.CUBE);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Robolectric's GLES20 that also notes the colours and line widths that the drawers set. */
    @Implements(GLES20.class)
    public static class RecordingGLES20 extends ShadowGLES20 {
        /**
         * Static lists that fill up on every call; the test clears them just before the frame it
         * checks, which drops the calls made while opening.
         */
        static final List<String> colours = new ArrayList<String>();
        static final List<Float> widths = new ArrayList<Float>();

        @Implementation
        protected static void glUniform4fv(int location, int count, float[] v, int offset) {
            // Records one vec4 from offset, whatever count is.
            colours.add(Arrays.toString(Arrays.copyOfRange(v, offset, offset + 4)));
        }

        @Implementation
        protected static void glLineWidth(float width) {
            widths.add(width);
        }
    }

    @Test
    @Config(shadows = RecordingGLES20.class)
    public void hiddenEdgesDashInTheDrawersColourAndWidth() {
        open(ObjectManager.CUBE);
        StippleLineDrawer dashes = DrawerManager.getInstance().getStippleLineDrawer();
        // Changes the dash drawer's colour and width before the frame, so the recorded calls must
        // carry these values.
        dashes.updateColor(new float[] {0, 1, 0, 0.5f});
        dashes.updateWidth(2);
        RecordingGLES20.colours.clear();
        RecordingGLES20.widths.clear();
        frame();
        assertTrue(RecordingGLES20.colours.contains("[0.0, 1.0, 0.0, 0.5]"));
        assertTrue(RecordingGLES20.widths.contains(2f));
    }

    @Test
    public void framesDrawInBothStates() {
        open(ObjectManager.usechdod);
        assertNotNull(MyGLRenderer.mBackgroundBitmap);
        activity.findViewById(R.id.modeButton).performClick();
        frame();
        tap(new float[] {40, MyGLRenderer.mHeight / 2f + 7});
        tap(new float[] {280, MyGLRenderer.mHeight / 2f + 7});
        assertTrue(intersection().hasSection());
        activity.findViewById(R.id.sepButton).performClick();
        // Five frames are enough for the state to switch, even if the separation animation is
        // still running.
        frames(5);
        assertTrue(state() instanceof SeparatedDrawingState);
    }
}
