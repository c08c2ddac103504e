/*
 * Shows the details of the object currently selected in ObjectManager. onCreate reads that object
 * once into mInfo, then fills the name, the small preview, the descriptive and link text, and
 * finally appends one inflated row per common-data entry and per formula entry. Common rows show a
 * text value, while formula rows show an image resource, and the formula section is hidden when
 * there are none. The back button just finishes, while the action-bar home item returns to
 * OpenGLES20Complete with CLEAR_TOP.
 */
package com.calvilor;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvilor.objects.CommonInfo;
import com.calvilor.objects.ObjectInfo;
import com.calvilor.objects.ObjectManager;

import java.util.List;

public class Info extends Activity {

    private LinearLayout mCommonLayout;
    private LinearLayout mFormulaLayout;

    private LayoutInflater mInflater;

    private ObjectInfo mInfo;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The resource flag decides whether rotation is allowed; if not, portrait is requested
        // before the layout is set.
        if(!this.getResources().getBoolean(R.bool.enable_orientation))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_layout);
        mCommonLayout = (LinearLayout) findViewById(R.id.commonDate);
        mFormulaLayout = (LinearLayout) findViewById(R.id.formulasDate);

        ImageButton backButton = (ImageButton) this.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Info.this.finish();
            }
        });
        // Must be assigned before the update calls below, since each of them reads mInfo.
        mInfo = ObjectManager.getInstance().getCurrentObject();
        mInflater = this.getLayoutInflater();
        updateName();
        updateSmallPreview();
        updateInfo();
        updateCommonData();
        updateFormulaData();

        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayOptions(  ActionBar.DISPLAY_HOME_AS_UP |ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_USE_LOGO);
    }

    private void updateName() {
        TextView view = (TextView) findViewById(R.id.figname);
        view.setText(mInfo.getName());
    }

    private void updateSmallPreview() {
        TextView view = (TextView) findViewById(R.id.name);
        view.setText(mInfo.getName());
        // Puts the preview image at the right of the name; the zeros mean no drawable at left, top
        // or bottom.
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, mInfo.getSmallPreview(), 0);

    }

    private void updateInfo() {
        TextView info = (TextView) findViewById(R.id.commonInfo);
        info.setText(mInfo.getInfo());
        TextView wiki = (TextView) findViewById(R.id.wikiInfo);
        wiki.setText(mInfo.getWiki());
        // Without a LinkMovementMethod, links in the wiki text would show but not respond to taps.
        wiki.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void updateCommonData() {
        List<CommonInfo> infos = mInfo.getCommonData();
        // An empty list adds no rows but leaves the common section visible, unlike the formula
        // section.
        for (int i = 0; i < infos.size(); ++i) {
            String d = infos.get(i).getDesc();
            String v = infos.get(i).getValueS();
            addCommonData(d, v);
        }
    }

    private void updateFormulaData() {
        List<CommonInfo> infos = mInfo.getFormulaData();
        // With no formulas, the whole formulas block is hidden instead of showing an empty
        // heading.
        if (infos.size() == 0) {
            findViewById(R.id.formulas).setVisibility(View.GONE);
        } else {
            for (int i = 0; i < infos.size(); ++i) {
                String d = infos.get(i).getDesc();
                // Here the value is a drawable resource id rather than text, and it is passed to
                // setImageResource.
                int v = infos.get(i).getValueR();
                addFormulaData(d, v);
            }
        }
    }

    private void addCommonData(String desc, String value) {
        // subinfo_layout holds both a text value and an image button, and each add method fills
        // and shows only one of them.
        View v = mInflater.inflate(R.layout.subinfo_layout, null);
        TextView tv = (TextView) v.findViewById(R.id.desc);
        tv.setText(desc);
        tv = (TextView) v.findViewById(R.id.descvalueText);
        tv.setText(value);
        tv.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels, so each row gets a fixed 10-pixel gap above it regardless of
        // screen density.
        params.setMargins(0, 10, 0, 0);
        mCommonLayout.addView(v, params);
    }

    private void addFormulaData(String desc, int value) {
        View v = mInflater.inflate(R.layout.subinfo_layout, null);
        TextView tv = (TextView) v.findViewById(R.id.desc);
        tv.setText(desc);
        ImageButton valueImage = (ImageButton) v.findViewById(R.id.descvalueImage);
        valueImage.setImageResource(value);
        valueImage.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 10, 0, 0);
        mFormulaLayout.addView(v, params);
    }

    @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // app icon in action bar clicked; return to the figure view
                    Intent intent = new Intent(this, OpenGLES20Complete.class);
                    // CLEAR_TOP closes the activities above an existing OpenGLES20Complete in the
                    // task, so it is returned to instead of stacked again.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                break;
            }
            // Returns true for every item, so all menu selections count as handled here.
            return true;
    }

}
