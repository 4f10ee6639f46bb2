/*
 * ArrayAdapter of strings that lets the superclass build or recycle each row view, then paints
 * that view's background from a two-colour cycle chosen by the row's position.
 */
package com.ixnezo.lyricstranslator.picksongs;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * ArrayAdapter shading its rows alternately, with the colours of MainFragTab's adapter.
 */
public class AlternateRowArrayAdapter extends ArrayAdapter<String> {

    private int[] colors = new int[] { Color.parseColor("#4D000000"), Color.parseColor("#33000000") };

    public AlternateRowArrayAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Set on every call, recycled views included, so a reused view never keeps its former
        // row's colour; even positions take the first colour, odd ones the second.
        view.setBackgroundColor(colors[position % colors.length]);
        return view;
    }
}
