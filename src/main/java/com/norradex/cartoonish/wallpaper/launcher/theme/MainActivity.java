/*
 * Main screen of a launcher theme. It starts the ad SDK and its splash screen, then shows three
 * bundled preview screenshots in a scaled, centred pager and in a full-screen pager. It also lists
 * items from RecyclerAdapter in a horizontal RecyclerView. The "_theme" shared preferences link
 * the parts: onApplyClick records "applied" and "_apply_time", showRateAlert resets both and
 * counts "_rate_count", and onCreate reads all three to pick the flag passed to startLoad. Pager
 * sizing waits for a one-shot layout listener, because the frame has no height until it has been
 * laid out. update, showNetworkAlert and showRateAlert implement Factory.AdapterCallBack.
 */
package com.norradex.cartoonish.wallpaper.launcher.theme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.startapp.sdk.ads.splash.SplashConfig;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.norradex.Factory;
import com.norradex.RecyclerAdapter;

public class MainActivity extends Activity implements Factory.AdapterCallBack {

    /**
     * Lower bounds for the page transformer: a page one or more positions from the centre is drawn
     * at 70% size and 70% opacity.
     */
    private static final float MIN_SCALE = 0.7f;
    private static final float MIN_ALPHA = 0.7f;
    private RecyclerView recyclerView;
    private ViewPager viewPager;
    private ViewPager viewpagerfull;
    private TextView tvRating, tvDownload;
    private View moreBar, recBar, fullView;
    /**
     * Shared by onCreate, by update for its item count, and by the retry button of
     * showNetworkAlert.
     */
    private RecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK is initialised before showSplash uses it and before the content view is set.
        StartAppSDK.init(this, getString(R.string.app_id), true);

        // savedInstanceState is passed through so the splash can tell a fresh start from a
        // recreation.
        StartAppAd.showSplash(this, savedInstanceState,
                SplashConfig.getDefaultSplashConfig()
                        .setTheme(SplashConfig.Theme.USER_DEFINED)
                        .setCustomScreen(R.layout.custom_screen)
                        .setOrientation(SplashConfig.Orientation.PORTRAIT)
        );

        setContentView(R.layout.activity_main);
        viewPager = findViewById(R.id.viewpager);
        viewpagerfull = findViewById(R.id.viewpagerfull);
        fullView = findViewById(R.id.fullview);
        tvDownload = findViewById(R.id.downloads);
        tvRating = findViewById(R.id.rating);
        moreBar = findViewById(R.id.more_bar);
        recBar = findViewById(R.id.rec_bar);
        // This only registers a listener; the pager is sized and given its adapters after the
        // first layout pass.
        adjustSize();
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new RecyclerAdapter(this);
        recyclerView.setAdapter(adapter);
        // Reads the state that onApplyClick and showRateAlert write.
        final SharedPreferences prefs = getSharedPreferences("_theme", MODE_PRIVATE);
        boolean applied = prefs.getBoolean("applied", false);
        if (applied) {
            long time = prefs.getLong("_apply_time", 0);
            int rateCount = prefs.getInt("_rate_count", 0);
            // 5 * 60 * 1000 is 300000 ms, or five minutes. Example: an apply two minutes ago gives
            // false; an apply ten minutes ago gives true with _rate_count 4 but false with
            // _rate_count 5.
            boolean longEnough = System.currentTimeMillis() - time > 5 * 60 * 1000;
            applied = longEnough && rateCount < 5;
        }
        // The initial figures and the load run only on a fresh start, not when the activity is
        // recreated from saved state.
        if (savedInstanceState == null) {
            tvRating.setText("4.9");
            tvDownload.setText("500+");
            adapter.startLoad(applied);
        }
    }


    /**
     * Refreshes the bars and the download text, and changes the rating text from the initial 4.9
     * to 4.8.
     */
    @Override
    public void update(String downloads) {
        // Both bars are hidden when the adapter has no items and shown otherwise.
        moreBar.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        recBar.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        // Registers another one-shot listener, so the next layout pass resizes the pager and
        // creates new pager adapters.
        adjustSize();
        tvRating.setText("4.8");
        tvDownload.setText(downloads);
    }

    private void adjustSize() {
        final FrameLayout frameLayout = findViewById(R.id.pager_frame);
        frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        // The listener is removed first so the body runs once per adjustSize call
                        // instead of on every layout pass.
                        frameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Example: a frame 1000 px high gives a pager 900 px high and (int)(900 *
                        // 0.59770113) = 537 px wide.
                        int height = (int) (frameLayout.getHeight() * 0.9f);
                        int width = (int) (height * 0.59770113f);
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
                        lp.gravity = Gravity.CENTER;
                        lp.width = width;
                        lp.height = height;
                        viewPager.setLayoutParams(lp);
                        viewPager.setAdapter(new PreviewPager(MainActivity.this));
                        // With three pages, a limit of 3 keeps every page instantiated.
                        viewPager.setOffscreenPageLimit(3);
                        viewpagerfull.setAdapter(new FullPreviewPager(MainActivity.this));
                        viewpagerfull.setOffscreenPageLimit(3);
                        animate();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back closes the full-screen view first; only a second press leaves the activity.
        if (fullView.getVisibility() == View.VISIBLE) {
            closeFull();
        } else {
            super.onBackPressed();
        }
    }

    private void animate() {
        viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float position) {
                // position is the page's offset from the centre, and 0 is the current page.
                // Between -1 and 1, alpha and scale rise linearly from 0.7 to 1. At position -0.5
                // both are 0.7 + 0.3 * 0.5 = 0.85, and at 0 both are 1.
                if (position < -1) {
                    view.setAlpha(MIN_ALPHA);
                    view.setScaleY(MIN_SCALE);
                    view.setScaleX(MIN_SCALE);

                } else if (position <= 0) {
                    view.setAlpha(MIN_ALPHA + (1 - MIN_ALPHA) * (1 - Math.abs(position)));
                    view.setScaleX(MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position)));
                    view.setScaleY(MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position)));

                } else if (position <= 1) {
                    view.setAlpha(MIN_ALPHA + (1 - MIN_ALPHA) * (1 - Math.abs(position)));
                    view.setScaleX(MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position)));
                    view.setScaleY(MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position)));
                } else if (position < 2) {
                    view.setScaleX(MIN_SCALE);
                    view.setScaleY(MIN_SCALE);
                    view.setAlpha(MIN_ALPHA);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        Factory.cancelLoading();
        super.onDestroy();
    }

    private void closeFull() {
        // INVISIBLE rather than GONE keeps the view's space in the layout; onBackPressed checks
        // for VISIBLE to decide whether to close it.
        fullView.setVisibility(View.INVISIBLE);
    }

    private void viewFull() {
        fullView.setVisibility(View.VISIBLE);
    }

    /**
     * Small inline preview pages; tapping any page opens the full-screen pager. Because the class
     * is static, it reaches the activity only through the stored reference.
     */
    private static class PreviewPager extends PagerAdapter {
        private final String[] screens = new String[]{"screen_1.webp",
                "screen_2.webp",
                "screen_3.webp"};
        private final MainActivity context;
        private final LayoutInflater inflater;

        PreviewPager(MainActivity context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return screens.length;
        }

        /**
         * Returns the inflated view itself as the page key, which is why isViewFromObject compares
         * by identity and destroyItem removes the object as a View.
         */
        public Object instantiateItem(ViewGroup collection, int position) {
            final View itemView = inflater.inflate(R.layout.preview, collection, false);
            collection.addView(itemView);
            // position indexes the screens array, and the image is loaded from the app's assets
            // under screen/, so every array entry must match a file there.
            itemView.setTag(position);
            // Load the image
            Picasso.with(context).load("file:///android_asset/screen/" + screens[position]).into((ImageView) itemView.findViewById(R.id.item_preview));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.viewFull();
                }
            });
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Same pages as PreviewPager, but inflated from the full-size layout; tapping a page here
     * closes the full view instead of opening it.
     */
    private static class FullPreviewPager extends PagerAdapter {
        private final String[] screens = new String[]{"screen_1.webp",
                "screen_2.webp",
                "screen_3.webp"};
        private final MainActivity context;
        private final LayoutInflater inflater;

        FullPreviewPager(MainActivity context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return screens.length;
        }

        public Object instantiateItem(ViewGroup collection, int position) {
            final View itemView = inflater.inflate(R.layout.fullpreview, collection, false);
            collection.addView(itemView);
            itemView.setTag(position);
            // Load the image
            Picasso.with(context).load("file:///android_asset/screen/" + screens[position]).into((ImageView) itemView.findViewById(R.id.item_preview));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.closeFull();
                }
            });
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    public void onMoreClick(View view) {
        // Request code 31 is never inspected; onActivityResult only defers to the superclass.
        startActivityForResult(new Intent(this, MoreActivity.class), 31);
    }

    public void onOptionClick(View view) {
        // The menu is anchored to the tapped view. Each handled item returns true, and any other
        // item returns false so the default handling applies.
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenuInflater().inflate(R.menu.menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_rate) {
                    Factory.openTheme(MainActivity.this, getPackageName());
                    return true;
                } else if (item.getItemId() == R.id.action_share) {
                    Factory.share(MainActivity.this);
                    return true;
                } else if (item.getItemId() == R.id.action_uninstall) {
                    Factory.delete(MainActivity.this);
                    return true;
                } else if (item.getItemId() == R.id.action_policy) {
                    Factory.privacyPolicy(MainActivity.this);
                    return true;
                }
                return false;
            }
        });
        popup.show();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onApplyClick(View view) {
        // A null Factory.PNAME leads to the network alert, and a package that is not installed
        // leads to the install alert.
        if (Factory.PNAME != null) {

            if (Factory.isAppInstalled(this, Factory.PNAME)) {
                try {
                    SharedPreferences prefs = getSharedPreferences("_theme", MODE_PRIVATE);
                    // The preferences are written only after startActivity returns, so a failed
                    // start skips them, leaves the stored state unchanged and shows the install
                    // alert instead.
                    startActivity(new Intent(Factory.ACTION).putExtra("package", getPackageName()).setPackage(Factory.PNAME));
                    prefs.edit().putBoolean("applied", true).putLong("_apply_time", System.currentTimeMillis()).apply();
                    finish();
                } catch (Exception e) {
                    showInstallAlert();
                }
            } else {
                showInstallAlert();
            }
        } else {
            showNetworkAlert();
        }
    }

    void showInstallAlert() {
        // The dialog is shown through runOnUiThread, which runs at once on the UI thread and posts
        // the call from any other thread.
        final AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle(R.string.title_no_launcher)
                .setMessage(R.string.msg_no_launcher)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Factory.launcher(MainActivity.this);
                    }
                })
                .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                    // Empty listener: choosing no just dismisses the dialog.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .create();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alert.show();
            }
        });
    }

    @Override
    public void showNetworkAlert() {
        final AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle(R.string.title_no_internet)
                .setMessage(R.string.msg_no_internet)
                .setPositiveButton(R.string.dialog_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry reloads with false, the same flag a fresh start passes when no
                        // recent apply is recorded.
                        adapter.startLoad(false);
                    }
                })
                .setNegativeButton(R.string.dialog_post, null)
                .create();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alert.show();
            }
        });
    }

    @Override
    public void showRateAlert() {
        final SharedPreferences prefs = getSharedPreferences("_theme", MODE_PRIVATE);
        // Clears the flag and restarts the five-minute timer whichever button is chosen, so
        // onCreate passes false again until a later apply.
        prefs.edit().putBoolean("applied", false).putLong("_apply_time", System.currentTimeMillis()).apply();
        final AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle(R.string.title_rate)
                .setMessage(R.string.msg_rate)
                .setPositiveButton(R.string.popup_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Factory.openTheme(MainActivity.this, getPackageName());
                        // The count rises only when the rate button is pressed; after five presses
                        // onCreate never passes true to startLoad.
                        int count = prefs.getInt("_rate_count", 0);
                        prefs.edit().putInt("_rate_count", count + 1).apply();
                    }
                })
                .setNegativeButton(R.string.dialog_no, null)
                .create();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alert.show();
            }
        });
    }

}
