/*
 * Shows the RecyclerAdapter items in a three-column vertical grid, starting the load with false
 * before the adapter is attached; leaving goes through the ad SDK's back-press handler.
 */
package com.norradex.cartoonish.wallpaper.launcher.theme;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.startapp.sdk.adsbase.StartAppAd;
import com.norradex.RecyclerAdapter;

public class MoreActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        RecyclerAdapter adapter = new RecyclerAdapter(this);
        adapter.startLoad(false);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Show an Ad
        StartAppAd.onBackPressed(this);
        super.onBackPressed();

    }

    /**
     * The close button reuses the back path, so it triggers the same ad handling before the
     * activity finishes.
     */
    public void onClose(View view) {
        onBackPressed();
    }
}
