/*
 * Shows the menu of figures and opens the chosen one. onCreate builds the entries with getFigs and
 * shows them in a vertical ListView in portrait or in a HorizontalListView otherwise, both through
 * FigureAdapter in its default reversed mode. A tap stores the tapped position in ObjectManager as
 * the current object and starts OpenGLES20Complete. In the list built when PAID_APP is false, the
 * last entry opens the limitation notice instead. The order of getFigs is therefore the order of
 * the indices given to setCurrentObject.
 */
package com.calvilor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calvilor.objects.ObjectManager;
import com.calvilor.widgets.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class MainMenuActivity extends Activity {
    /**
     * Mutable static flag: it selects which list getFigs builds and whether the last entry is
     * treated as the limitation entry.
     */
    public static boolean PAID_APP = true;

    List<Figure> mFigs = new ArrayList<Figure>();

    /**
     * Builds new entries on each call, loading each drawable and string at once: ten figures when
     * paid, and five figures plus a closing "more" entry otherwise.
     */
    public static List<Figure> getFigs(Context context) {
        List<Figure> figs = new ArrayList<Figure>();
            if(PAID_APP) {
            figs.add(new Figure(context, R.drawable.cube_preview_big, R.string.cube_name));
            figs.add(new Figure(context, R.drawable.ikosaedr_preview_big, R.string.ikosaedr_name));
            figs.add(new Figure(context, R.drawable.usechdod_preview_big, R.string.usechdod_name));
            figs.add(new Figure(context, R.drawable.kvadr_pyramid_preview_big, R.string.kvadpyram_name));
            figs.add(new Figure(context, R.drawable.pyatiug_prizma_preview_big, R.string.p_prizm_name));
            figs.add(new Figure(context, R.drawable.pyatuig_antiprizm_preview_big, R.string.p_antiprizm_name));
            figs.add(new Figure(context, R.drawable.triakosoktaedr_preview_big, R.string.triakisoektaedr_name));
            figs.add(new Figure(context, R.drawable.sphere_preview_big, R.string.sphere_name));
            figs.add(new Figure(context, R.drawable.cyl_preview_big, R.string.cylinder_name));
            figs.add(new Figure(context, R.drawable.cone_preview_big, R.string.cone_name));
        }
        else{
                figs.add(new Figure(context, R.drawable.cube_preview_big, R.string.cube_name));
                figs.add(new Figure(context, R.drawable.ikosaedr_preview_big, R.string.ikosaedr_name));
                figs.add(new Figure(context, R.drawable.kvadr_pyramid_preview_big, R.string.kvadpyram_name));
                figs.add(new Figure(context, R.drawable.pyatiug_prizma_preview_big, R.string.p_prizm_name));
                figs.add(new Figure(context, R.drawable.cyl_preview_big, R.string.cylinder_name));
                figs.add(new Figure(context, R.drawable.more_objects_big, R.string.more_name));
            }
        return figs;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!this.getResources().getBoolean(R.bool.enable_orientation))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);

        // Assigned before the listener is created, because the listener compares positions with
        // mFigs.size().
        mFigs = MainMenuActivity.getFigs(this);

        setContentView(R.layout.main_menu2);
        AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // in the free version the last entry offers the remaining figures
                if(!PAID_APP && position == mFigs.size() - 1 ){
                    OpenGLES20Complete.showLimitation(MainMenuActivity.this);
                }
                else {
                    // The current object is set before the activity starts, because MyGLRenderer
                    // reads it while it is being constructed.
                    Intent intent = new Intent(MainMenuActivity.this, OpenGLES20Complete.class);
                    ObjectManager.getInstance().setCurrentObject(position);
                    startActivity(intent);
                }
            }

        };
        // The layout is expected to provide list in portrait and hlist otherwise; the lookup and
        // cast must match the current orientation.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ListView list = (ListView) findViewById(R.id.list);
            list.setAdapter(new FigureAdapter(this, mFigs));
            list.setOnItemClickListener(clickListener);
        }
        else {
            HorizontalListView list = (HorizontalListView) findViewById(R.id.hlist);
            list.setAdapter(new FigureAdapter(this, mFigs));
            list.setOnItemClickListener(clickListener);
        }
    }

    /**
     * Resolves its picture and caption from resources in the constructor, so FigureAdapter only
     * reads the two public fields.
     */
    public static class Figure {
        public Figure(Context context, int rid, int tid) {
            pic = context.getResources().getDrawable(rid);
            text = context.getResources().getString(tid);
        }

        public Drawable pic;
        public String text;
    }

}
