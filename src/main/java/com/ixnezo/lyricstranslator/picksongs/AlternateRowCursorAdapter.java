/*
 * SimpleCursorAdapter that lets the superclass bind the cursor's columns into each row, then
 * paints the row's background from a two-colour cycle chosen by position.
 */
package com.ixnezo.lyricstranslator.picksongs;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

/**
 * SimpleCursorAdapter shading its rows alternately, with the colours of MainFragTab's adapter.
 */
public class AlternateRowCursorAdapter extends SimpleCursorAdapter {

    private int[] colors = new int[] { Color.parseColor("#4D000000"), Color.parseColor("#33000000") };

    public AlternateRowCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        // Flags 0 asks the adapter neither to requery the cursor nor to register a content
        // observer on it.
        super(context, layout, c, from, to, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Set on every call, so a recycled view never keeps its former row's colour; position 0
        // takes the first colour, 1 the second, 2 the first again.
        view.setBackgroundColor(colors[position % colors.length]);
        return view;
    }
}
