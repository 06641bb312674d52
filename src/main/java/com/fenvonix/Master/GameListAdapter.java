package com.fenvonix.Master;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Lists Thua2.gameTitles while the activity's adapterAttached is true, else the positions of the
 * chosen collection. The positions come from res/raw/endgames, a line each: collection number
 * (1-based), name and FEN, separated by tabs.
 */
final class GameListAdapter extends BaseAdapter {
    final Thua2 activity;
    /** The chosen collection, 0-based. */
    int collection;
    private final ArrayList<String[]> positions = new ArrayList<String[]>();

    GameListAdapter(Thua2 activity, Context context) {
        this.activity = activity;
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.endgames)));
        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String[] fields = line.split("\t");
                if (fields.length == 3) {
                    positions.add(fields);
                }
            }
            reader.close();
        } catch (IOException e) {
            positions.clear();
        }
    }

    /** The fields of the chosen collection's position at that row. */
    private String[] positionAt(int row) {
        for (String[] fields : positions) {
            if (Integer.parseInt(fields[0]) == collection + 1 && row-- == 0) {
                return fields;
            }
        }
        return null;
    }

    /** The FEN of the chosen collection's position at that row. */
    String fenAt(int row) {
        return positionAt(row)[2];
    }

    @Override
    public int getCount() {
        if (activity.adapterAttached) {
            return Thua2.gameTitles.length;
        }
        int count = 0;
        while (positionAt(count) != null) {
            count++;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return activity.adapterAttached ? Thua2.gameTitles[position] : positionAt(position)[1];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(activity)
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        view.setText((String) getItem(position));
        return view;
    }
}
