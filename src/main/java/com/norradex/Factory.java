/*
 * Fetches the theme catalogue as JSON on a background thread and hands it to a Loaded callback on
 * the main thread, and builds the intents for store pages, sharing, uninstalling and the privacy
 * policy. load and cancelLoading share the static generation counter: each load records it when it
 * starts and drops its result if the counter has moved since. PNAME and ACTION are static fields
 * that a successful load's caller fills in, and launcher opens the store page of whatever PNAME
 * holds.
 */
package com.norradex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * Launcher details from the catalogue, its loading, and the store, share and uninstall actions.
 */
public class Factory {

    /**
     * Launcher package from the catalogue's "launcher" entry, set by RecyclerAdapter after a good
     * load.
     */
    public static String PNAME;
    public static String ACTION;
    // Loads started before the last cancelLoading() deliver nothing.
    private static int generation;

    public interface AdapterCallBack {
        void update(String downloads);

        void showNetworkAlert();

        void showRateAlert();
    }

    /**
     * Called on the main thread, once per load that was not cancelled: done with the parsed
     * catalogue, or failed.
     */
    interface Loaded {
        void done(JSONObject catalogue) throws JSONException;

        void failed();
    }

    /**
     * Fetches this theme's catalogue in the background and hands it to loaded on the main thread.
     */
    static void load(final Activity activity, final Loaded loaded) {
        // Captured before the thread starts: if cancelLoading() moves generation from 3 to 4
        // meanwhile, the check below sees 3 != 4 and drops the result.
        final int started = generation;
        // The catalogue_url resource, then this app's package name, then ".json".
        final String url = activity.getString(R.string.catalogue_url) + activity.getPackageName() + ".json";
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject catalogue = null;
                try (InputStream in = new URL(url).openStream()) {
                    // The "\A" delimiter makes next() return the whole body as one token; an empty
                    // body throws, and the catch treats it like any other failure.
                    catalogue = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                } catch (Exception e) {
                }
                // Any failure (bad URL, I/O error, malformed JSON) leaves this null, which the
                // main-thread step reports as failed().
                final JSONObject result = catalogue;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (started != generation) {
                            return;
                        }
                        if (result == null) {
                            loaded.failed();
                            return;
                        }
                        // A catalogue lacking a key that done() reads throws JSONException, which
                        // is reported as failed(), so each delivered load ends in exactly one
                        // callback.
                        try {
                            loaded.done(result);
                        } catch (JSONException e) {
                            loaded.failed();
                        }
                    }
                });
            }
        }).start();
    }

    public static void cancelLoading() {
        // The download keeps running; only the delivery of its result is suppressed.
        generation++;
    }

    public static void openTheme(Activity activity, String packageName) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    public static void launcher(Activity activity) {
        openTheme(activity, PNAME);
    }

    public static void share(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
    }

    public static void delete(Activity activity) {
        // ACTION_DELETE with a package: URI asks the system to uninstall this app itself.
        activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + activity.getPackageName())));
    }

    public static void privacyPolicy(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.privacy_policy))));
    }

    /**
     * True exactly when the package manager knows the package; flag 0 requests no extra details.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
