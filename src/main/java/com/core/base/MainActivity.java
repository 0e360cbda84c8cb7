/*
 * Launcher list whose rows come from the main_entries string array; a tap starts the screen for
 * that row's index.
 */
package com.core.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.R;
import app.VideoImportActivity;
import app.playlist.activity.PlaylistActivity;

import com.core.base.slideshow.BaseSlideShowActivity;

/**
 * The launcher: one entry for each of the app's screens.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ListView list = (ListView) findViewById(R.id.listview);
        list.setAdapter(ArrayAdapter.createFromResource(this, R.array.main_entries,
                android.R.layout.simple_list_item_1));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows map by index: 0 opens the playlists, 1 video import and 2 the slideshow.
                // Any other index does nothing, so the array's order must match these cases.
                switch (position) {
                    case 0:
                        startActivity(PlaylistActivity.newIntentToShowPlaylists(MainActivity.this));
                        break;
                    case 1:
                        startActivity(VideoImportActivity.newIntent(MainActivity.this));
                        break;
                    case 2:
                        // The slideshow class is resolved through ClassMapper, so an app that maps
                        // BaseSlideShowActivity to a subclass starts that subclass; with no
                        // mapping, the base class starts.
                        startActivity(new Intent(MainActivity.this, ClassMapper.map(BaseSlideShowActivity.class)));
                        break;
                }
            }
        });
    }
}
