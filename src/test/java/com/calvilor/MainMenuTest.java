/*
 * Drives MainMenuActivity in portrait and in tablet landscape, then follows a tap into the 3D view
 * and checks the free build's limits. PAID_APP is a static flag that lives as long as the process,
 * so the After hook puts it back to true, and the free-build test sets it to false before
 * launching. row asks the adapter for a freshly inflated view, so rows are checked whether or not
 * the list has laid them out. assertLimitationShown lets posted work run, checks the newest dialog
 * and dismisses it, which later checks depend on.
 */
package com.calvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvilor.drawingstates.DrawingStateManager;
import com.calvilor.drawingstates.IntersectionDrawingState;
import com.calvilor.objects.ModelManager;
import com.calvilor.objects.ObjectManager;
import com.calvilor.widgets.HorizontalListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main menu in both orientations, opening a figure from it, and the free build's limits.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * In adapter order; the tests treat a row's position as the figure's ObjectManager index, for
     * example position 5 gives index 5.
     */
    private static final String[] NAMES = {"Cube", "Icosahedron", "Truncated dodecahedron",
            "Square pyramid", "Pentagonal prism", "Pentagonal antiprism", "Triakis octahedron",
            "Sphere", "Cylinder", "Cone"};

    @After
    public void paidBuild() {
        MainMenuActivity.PAID_APP = true;
    }

    private static MainMenuActivity launch() {
        return Robolectric.buildActivity(MainMenuActivity.class).setup().get();
    }

    private static View row(AdapterView<?> list, int position) {
        // A null convertView makes the adapter inflate a new row for that position.
        return list.getAdapter().getView(position, null, list);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.namePic)).getText().toString();
    }

    private static void assertLimitationShown() {
        // Runs pending main-looper tasks, so a dialog shown from a posted task exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Free version", shadowOf(dialog).getTitle().toString());
        // Dismissed so that later, getLatestDialog reports not showing until a new limitation
        // dialog appears; the split loop below relies on this.
        dialog.dismiss();
    }

    @Test
    public void portraitListsTenFiguresWithAlternatingPictures() {
        AdapterView<?> list = (AdapterView<?>) launch().findViewById(R.id.list);
        Adapter adapter = list.getAdapter();
        assertEquals(NAMES.length, adapter.getCount());
        for (int i = 0; i < NAMES.length; i++) {
            View row = row(list, i);
            assertEquals(NAMES[i], name(row));
            // Even positions show the right picture and odd ones the left, so row 0 (Cube) uses
            // rightPic and row 1 uses leftPic.
            ImageView shown = (ImageView) row.findViewById(i % 2 == 0 ? R.id.rightPic : R.id.leftPic);
            ImageView hidden = (ImageView) row.findViewById(i % 2 == 0 ? R.id.leftPic : R.id.rightPic);
            assertEquals(View.VISIBLE, shown.getVisibility());
            assertNotNull(shown.getDrawable());
            assertEquals(View.GONE, hidden.getVisibility());
        }
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void landscapeListsTopPictureRowsSideBySideAndOpensTappedFigure() {
        MainMenuActivity menu = launch();
        HorizontalListView list = (HorizontalListView) menu.findViewById(R.id.hlist);
        assertEquals(NAMES.length, list.getAdapter().getCount());
        View row = row(list, 5);
        assertEquals(NAMES[5], name(row));
        assertNotNull(((ImageView) row.findViewById(R.id.topPic)).getDrawable());

        // The click reaches the OnItemClickListener, which makes figure 5 current and starts the
        // 3D view.
        list.performItemClick(row, 5, 0);
        assertEquals(5, ObjectManager.getInstance().getIndexCurrentObject());
        assertEquals(OpenGLES20Complete.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappedRowOpensThatFigureIn3DView() {
        MainMenuActivity menu = launch();
        AdapterView<?> list = (AdapterView<?>) menu.findViewById(R.id.list);
        // triakisoektaedr serves as both row position and figure index; the chosen figure must
        // then name the asset triakisoktaedr.obj.
        list.performItemClick(row(list, ObjectManager.triakisoektaedr), ObjectManager.triakisoektaedr, 0);
        assertEquals("triakisoktaedr.obj", ObjectManager.getInstance().getCurrentObject().getOBJ());

        Intent intent = shadowOf(menu).getNextStartedActivity();
        OpenGLES20Complete view = Robolectric.buildActivity(OpenGLES20Complete.class, intent).setup().get();
        MyGLSurfaceView glView = (MyGLSurfaceView) view.findViewById(R.id.glView);
        // Calls the renderer in the GL thread's order: surface created, surface sized to the view,
        // then one frame.
        glView.mRenderer.onSurfaceCreated(null, null);
        glView.mRenderer.onSurfaceChanged(null, glView.getWidth(), glView.getHeight());
        glView.mRenderer.onDrawFrame(null);
        assertTrue(DrawingStateManager.getInstance().getCurrentState() instanceof IntersectionDrawingState);
        // assertSame requires the renderer's static point and background models to be the very
        // instances cached by ModelManager.
        assertSame(ModelManager.getInstance().getModel("point.obj"), MyGLRenderer.mPointModel);
        assertSame(ModelManager.getInstance().getModel("b.obj"), MyGLRenderer.mBackgroundModel);
        assertEquals(64, MyGLRenderer.mBackgroundBitmap.getWidth());
        assertEquals(ObjectManager.triakisoektaedr, view.getActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void freeBuildShowsSixRowsAndLimits() {
        MainMenuActivity.PAID_APP = false;
        MainMenuActivity menu = launch();
        AdapterView<?> list = (AdapterView<?>) menu.findViewById(R.id.list);
        // The free build lists six rows; the last one is "More figures" instead of a figure.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("More figures", name(row(list, 5)));
        list.performItemClick(row(list, 5), 5, 0);
        assertLimitationShown();

        ObjectManager.getInstance().setCurrentObject(ObjectManager.CUBE);
        OpenGLES20Complete view = Robolectric.buildActivity(OpenGLES20Complete.class).setup().get();
        assertEquals(View.VISIBLE, view.findViewById(R.id.adView).getVisibility());
        // Choosing entry 5 from the action bar shows the limitation dialog and leaves the cube
        // current.
        view.getActionBar().setSelectedNavigationItem(5);
        assertLimitationShown();
        assertEquals(ObjectManager.CUBE, ObjectManager.getInstance().getIndexCurrentObject());

        // The first three splits pass with no dialog; the fourth one shows the limitation.
        for (int i = 0; i < 3; i++) {
            shadowOf(view).clickMenuItem(R.id.menu_split);
            assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        }
        shadowOf(view).clickMenuItem(R.id.menu_split);
        assertLimitationShown();
    }
}
