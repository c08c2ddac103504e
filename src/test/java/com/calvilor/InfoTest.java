/*
 * Checks the figure details screen as the user reaches it: open sets the figure, builds the 3D
 * view, clicks its info button and starts Info with the intent that click produced, so the extras
 * are the real ones. The first test reads the cube's title, description, link, count rows and
 * formula rows, then leaves with the back button. The second uses a figure that has no formulas
 * and leaves through the action bar's home item.
 */
package com.calvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvilor.objects.ObjectManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Info on the current figure, opened from the 3D view.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    private static Info open(int figure) {
        // ObjectManager is a shared singleton, so each test sets the figure itself before the 3D
        // view is built instead of relying on an earlier test.
        ObjectManager.getInstance().setCurrentObject(figure);
        OpenGLES20Complete view = Robolectric.buildActivity(OpenGLES20Complete.class).setup().get();
        view.findViewById(R.id.infoButton).performClick();
        // The intent the info click started; passing it on gives Info exactly the extras the 3D
        // view put in it.
        Intent intent = shadowOf(view).getNextStartedActivity();
        return Robolectric.buildActivity(Info.class, intent).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void showsFigureWithCountsAndFormulas() {
        Info info = open(ObjectManager.CUBE);
        assertEquals("Cube", text(info.getWindow().getDecorView(), R.id.figname));
        TextView name = (TextView) info.findViewById(R.id.name);
        // Index 2 of getCompoundDrawables is the end (right) drawable, so the name row must carry
        // a picture after its text.
        assertNotNull(name.getCompoundDrawables()[2]);
        assertEquals(info.getString(R.string.cube_desc), text(info.getWindow().getDecorView(), R.id.commonInfo));
        TextView wiki = (TextView) info.findViewById(R.id.wikiInfo);
        // The text must be Spanned and hold at least one URL span, or the cast or links[0] fails.
        URLSpan[] links = ((Spanned) wiki.getText()).getSpans(0, wiki.length(), URLSpan.class);
        assertEquals("https://en.wikipedia.org/wiki/Cube", links[0].getURL());
        // LinkMovementMethod is what makes the span react to taps.
        assertTrue(wiki.getMovementMethod() instanceof LinkMovementMethod);

        ViewGroup counts = (ViewGroup) info.findViewById(R.id.commonDate);
        // The cube's count list has three rows, the first giving 8 vertices as visible text.
        assertEquals(3, counts.getChildCount());
        assertEquals("Vertices", text(counts.getChildAt(0), R.id.desc));
        assertEquals("8", text(counts.getChildAt(0), R.id.descvalueText));
        assertEquals(View.VISIBLE, counts.getChildAt(0).findViewById(R.id.descvalueText).getVisibility());

        ViewGroup formulas = (ViewGroup) info.findViewById(R.id.formulasDate);
        assertEquals(View.VISIBLE, info.findViewById(R.id.formulas).getVisibility());
        assertEquals(7, formulas.getChildCount());
        // The seventh formula row shows its value as an image, with the text view gone.
        assertEquals(View.VISIBLE, formulas.getChildAt(6).findViewById(R.id.descvalueImage).getVisibility());
        assertEquals(View.GONE, formulas.getChildAt(6).findViewById(R.id.descvalueText).getVisibility());

        info.findViewById(R.id.backButton).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void hidesFormulasHeaderWithoutFormulasAndHomeGoesTo3DView() {
        Info info = open(ObjectManager.p_prizm);
        assertEquals("Pentagonal prism", text(info.getWindow().getDecorView(), R.id.figname));
        assertEquals(View.GONE, info.findViewById(R.id.formulas).getVisibility());
        // With no formulas, the header is hidden and the list stays empty.
        assertEquals(0, ((ViewGroup) info.findViewById(R.id.formulasDate)).getChildCount());

        // Home starts the 3D view and finishes Info, rather than only closing it.
        shadowOf(info).clickMenuItem(android.R.id.home);
        assertEquals(OpenGLES20Complete.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertTrue(info.isFinishing());
    }
}
