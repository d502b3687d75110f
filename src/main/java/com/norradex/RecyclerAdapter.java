/*
 * Holds the recommended themes parsed from the catalogue and shows each as a list item with its
 * name and icon; tapping an item opens that theme's store page. startLoad runs Factory.load, and a
 * successful result fills Factory.PNAME and ACTION, replaces the list, redraws, and passes the
 * downloads text to the activity. A failure asks the activity for a network alert instead. Both
 * callbacks run on the main thread, which is also where the list is bound.
 */
package com.norradex;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Recommended themes from the catalogue, each shown with its icon and name.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.Holder> {
    private final Activity activity;
    /**
     * Empty until the first successful load, so the list shows no items before then.
     */
    private final List<JSONObject> themes = new ArrayList<>();

    public RecyclerAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Loads the catalogue; an activity that is a Factory.AdapterCallBack is told the outcome.
     */
    public void startLoad(final boolean rate) {
        Factory.load(activity, new Factory.Loaded() {
            @Override
            public void done(JSONObject catalogue) throws JSONException {
                // The whole themes array is read before anything changes; a missing or malformed
                // entry throws JSONException here, which Factory reports as failed().
                JSONArray list = catalogue.getJSONArray("themes");
                List<JSONObject> loaded = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    loaded.add(list.getJSONObject(i));
                }
                Factory.PNAME = catalogue.getString("launcher");
                Factory.ACTION = catalogue.getString("action");
                String downloads = catalogue.getString("downloads");
                // The list is replaced only after launcher, action and downloads have all been
                // read, so a catalogue without any of them leaves the old themes on screen.
                themes.clear();
                themes.addAll(loaded);
                notifyDataSetChanged();
                // An activity that does not implement AdapterCallBack still gets the list, but no
                // downloads text and no alerts.
                if (activity instanceof Factory.AdapterCallBack) {
                    ((Factory.AdapterCallBack) activity).update(downloads);
                    // The rate prompt comes only after a successful load, and only when the caller
                    // asked for it.
                    if (rate) {
                        ((Factory.AdapterCallBack) activity).showRateAlert();
                    }
                }
            }

            @Override
            public void failed() {
                if (activity instanceof Factory.AdapterCallBack) {
                    ((Factory.AdapterCallBack) activity).showNetworkAlert();
                }
            }
        });
    }

    /**
     * The number of themes from the last successful load, 0 before one.
     */
    public int getCount() {
        return themes.size();
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_theme, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Each bind sets a new listener, so a reused holder opens the package of the theme it
        // currently shows.
        final JSONObject theme = themes.get(position);
        ((TextView) holder.itemView.findViewById(R.id.name)).setText(theme.optString("name"));
        // Icon paths are relative to catalogue_url. optString gives an empty string for a missing
        // key, so a theme without a name or icon is still bound rather than throwing.
        Picasso.with(activity).load(activity.getString(R.string.catalogue_url) + theme.optString("icon"))
                .into((ImageView) holder.itemView.findViewById(R.id.icon));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Factory.openTheme(activity, theme.optString("package"));
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
