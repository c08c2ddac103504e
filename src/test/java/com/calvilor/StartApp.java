/*
 * Walks through a launch without a device. It starts the main menu with the package's launch
 * intent and prints each row's name. It then taps the row given by the row property and builds the
 * 3D view from the intent that tap started. It calls the renderer's create and size callbacks and
 * then draws three frames. Last, it prints the figure shown, its asset and the action bar entry
 * selected for it.
 */
package com.calvilor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.calvilor.objects.ObjectManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, not a test: Robolectric stands for the phone, and this does the GL thread's
 * part by calling the renderer's callbacks. Run it with
 * mvn -q test -Dtest=StartApp -Drow=N (N the main menu row to open, 0 by default).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // The package manager's launch intent, so the menu starts with the same intent a launcher
        // would send.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.calvilor");
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, launch).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.list);
        System.out.println("Main menu:");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.namePic);
            System.out.println("  " + i + ": " + name.getText());
        }

        // Integer.getInteger gives 0 when the property is absent or is not a number.
        int row = Integer.getInteger("row", 0);
        // The row number is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent next = shadowOf(menu).getNextStartedActivity();
        OpenGLES20Complete view = Robolectric.buildActivity(OpenGLES20Complete.class, next).setup().get();
        // Runs work posted during setup before the GL view is read.
        shadowOf(Looper.getMainLooper()).idle();

        MyGLSurfaceView glView = (MyGLSurfaceView) view.findViewById(R.id.glView);
        glView.mRenderer.onSurfaceCreated(null, null);
        glView.mRenderer.onSurfaceChanged(null, glView.getWidth(), glView.getHeight());
        // Three frames, so work queued by the first frames has run before the result is printed.
        for (int frame = 0; frame < 3; frame++) {
            glView.mRenderer.onDrawFrame(null);
        }
        String[] entries = view.getResources().getStringArray(R.array.action_obj_list);
        System.out.println("3D view (" + glView.getWidth() + "x" + glView.getHeight() + ") shows: "
                + ObjectManager.getInstance().getCurrentObject().getName()
                + " (" + ObjectManager.getInstance().getCurrentObject().getOBJ() + ")");
        // The navigation index is used directly as an index into action_obj_list, so that array
        // must list figures in the same order.
        System.out.println("Action bar entry: "
                + entries[view.getActionBar().getSelectedNavigationIndex()]);
    }
}
