/*
 * Turns a list of figure entries (a picture plus a caption) into row views for list widgets.
 * getView picks a side-by-side row when the screen is in portrait or the adapter was built with
 * rev false, and otherwise a row with the picture on top. In the reversed side-by-side row,
 * pictures alternate sides by position. In the non-reversed row the picture is shrunk and the row
 * whose position was last passed to setActivated is shown activated. Every getView call inflates a
 * new row view, and callers work by position because getItem and getItemId return fixed values.
 */
package com.calvilor;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class FigureAdapter extends BaseAdapter {

    List<MainMenuActivity.Figure> mFigs;
    Context mContext;
    /**
     * Positions start at 0, so -1 means no row is marked activated.
     */
    int mLastItem = -1;
    /**
     * True from the two-argument constructor; false selects the fig_row2 layout with shrunk,
     * activatable pictures.
     */
    boolean mRev;

    public FigureAdapter(Context context, List<MainMenuActivity.Figure> figs) {
        mContext = context;
        mFigs = figs;
        mRev = true;
    }

    public FigureAdapter(Context context, List<MainMenuActivity.Figure> figs, boolean rev) {
        this(context, figs);
        mRev = rev;
    }

    @Override
    public int getCount() {
        return mFigs.size();
    }

    /**
     * Only stores the position; rows built by later getView calls in the non-reversed layout pick
     * it up.
     */
    public void setActivated(int lastit) {
        mLastItem = lastit;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        // The check runs on every call, so a configuration change is followed by the next rows
        // built.
        boolean orient = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        View rv;
        if (orient || !mRev) {
            rv = getPortraitView(pos, view, viewGroup);
        } else {
            rv = getLandView(pos, view, viewGroup);
        }
        return rv;
    }

    private View getPortraitView(int pos, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View figview;
        if (!mRev) {
            figview = inflater.inflate(R.layout.fig_row2, null);
        } else {
            figview = inflater.inflate(R.layout.fig_row, null);
        }
        ImageView li = (ImageView) figview.findViewById(R.id.leftPic);
        ImageView ri = (ImageView) figview.findViewById(R.id.rightPic);
        TextView text = (TextView) figview.findViewById(R.id.namePic);

        text.setText(mFigs.get(pos).text);
        // Even positions put the picture on the right and odd positions on the left, e.g. 0 is
        // right and 1 is left; non-reversed rows always use the right picture.
        boolean right = pos % 2 == 0;
        if (!right && mRev) {
            ri.setVisibility(View.GONE);
            li.setVisibility(View.VISIBLE);
            li.setImageDrawable(mFigs.get(pos).pic);
        } else {
            li.setVisibility(View.GONE);
            ri.setVisibility(View.VISIBLE);
            if(!mRev){
                // Shrinks the picture to 60% in both directions without changing its layout size.
                ri.setScaleX(0.6f);
                ri.setScaleY(0.6f);
                if(mLastItem == pos) figview.setActivated(true);

            }
            ri.setImageDrawable(mFigs.get(pos).pic);
        }
        return figview;
    }

    private View getLandView(int pos, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View figview = inflater.inflate(R.layout.fig_row, null);
        ImageView tp = (ImageView) figview.findViewById(R.id.topPic);
        TextView text = (TextView) figview.findViewById(R.id.namePic);

        text.setText(mFigs.get(pos).text);
        tp.setImageDrawable(mFigs.get(pos).pic);
        return figview;
    }

}
