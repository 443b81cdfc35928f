/*
 * Shows the screenshots saved in the "Screenshot Capture" folder on external storage as a
 * two-column grid, newest first, with long-press multi-select for deleting or sharing. onCreate
 * first rebuilds the static imagePaths list through getFromSdcard, then builds a
 * PhotoSelectAdapter whose taps either open Display_Imgview_Create at a grid position or toggle
 * selection while an action mode is active. The viewer reads imagePaths at that same index, so the
 * list order and the grid positions must agree. Selection state lives in the adapter;
 * ActionModeCallback turns selected positions back into paths and clears the selection when the
 * mode ends. Deleting from the bar relaunches this activity so the folder is read again.
 */
package com.renvemex.screencapture.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.renvemex.screencapture.AppController;
import com.renvemex.screencapture.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import android.support.v7.view.ActionMode;
import unnamed.PhotoSelectAdapter;
import unnamed.AdManager;

public class Creat_Image_Folder extends AppCompatActivity {

    /**
     * Static so Display_Imgview_Create can look up a path by the grid position it receives; filled
     * only by getFromSdcard, in the same newest-first order as imageFiles.
     */
    public static ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Last listing of the screenshot folder, sorted in place by getFromSdcard; imagePaths mirrors
     * it entry for entry.
     */
    static File[] imageFiles;
    Point screenSize;
    SharedPreferences preferences;
    ImageView placeholderImage;
    TextView emptyText;
    private RecyclerView recyclerView;
    /**
     * Non-null only while the selection bar is shown; item taps check it to choose between
     * toggling selection and opening the viewer, and onDestroyActionMode resets it to null.
     */
    private ActionMode actionMode;
    private Creat_Image_Folder.ActionModeCallback actionModeCallback = new Creat_Image_Folder.ActionModeCallback();
    private PhotoSelectAdapter adapter;
    /**
     * Number of paths collected by the last action-bar click; picks the singular or plural delete
     * prompt.
     */
    private int selectedCount;
    private NetworkInfo activeNetwork;
    private ConnectivityManager connectivityManager;
    /**
     * Reused for every share, so it is emptied before being refilled, or earlier selections would
     * be sent again.
     */
    ArrayList<Uri> shareUris = new ArrayList<>();

    /**
     * Adds a banner to the ad container; the listener hides the container when loading fails and
     * shows it once an ad arrives, so an empty slot takes no space.
     */
    private void loadBannerAd() {
        final RelativeLayout adContainer = findViewById(R.id.ads_type_display_ads);
        AdRequest request = AppController.getInstance().buildAdRequest();
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
        adView.loadAd(request);
        adContainer.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adContainer.setVisibility(View.GONE);
                Log.e("error", errorCode + "");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The folder is read before anything checks imagePaths, because both the placeholder and
     * whether an adapter is built depend on its size.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screenshort_display);
        // Metrics are read so the placeholder can be sized to a third of the screen width, e.g.
        // 360 by 360 px on a 1080 px wide screen.
        DisplayMetrics dm = getResources().getDisplayMetrics();

        getFromSdcard();
        setupToolbar();
        // The banner is requested only when AdManager reports a connection.
        if (AdManager.isInternetOn(this)) {
            loadBannerAd();
        }

        placeholderImage = findViewById(R.id.clean_img_name);
        placeholderImage.getLayoutParams().width = (dm.widthPixels/3);
        placeholderImage.getLayoutParams().height = (dm.widthPixels/3);
        connectivityManager = (ConnectivityManager) this.getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        activeNetwork = connectivityManager.getActiveNetworkInfo();
        // With a network the placeholder is hidden only if there are images; without one it is
        // hidden here, but the empty-list branch below shows it again whenever imagePaths is
        // empty.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            if (imagePaths.size() != 0) {
                placeholderImage.setVisibility(View.GONE);
            }
        } else {
            placeholderImage.setVisibility(View.GONE);
        }
        emptyText = findViewById(R.id.clear_img_display);

        screenSize = new Point();
        screenSize.set(200, 200);
        preferences = getSharedPreferences("rate_dailog_", Context.MODE_PRIVATE);
        recyclerView = findViewById(R.id.show_img_listview);
        // An adapter is built only when there is at least one image; with an empty folder nothing
        // can be long-pressed, so the action mode and toggleItemSelection are never reached.
        if (imagePaths.size() != 0) {
            recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));

            adapter = new PhotoSelectAdapter(new PhotoSelectAdapter.PhotoViewHolder.OnItemClickListener() {
                @Override
                public void onItemClicked(int position) {
                    // While a selection is in progress, a tap grows or shrinks it instead of
                    // opening the image.
                    if (actionMode != null) {
                        toggleItemSelection(position);
                    } else {

                        Intent sendIntent = new Intent(getApplicationContext(), Display_Imgview_Create.class);
                        // The viewer uses "gallery" to read this position from imagePaths.
                        sendIntent.putExtra("position", position);
                        sendIntent.putExtra("from", "gallery");
                        startActivity(sendIntent);
                    }
                }

                @Override
                public boolean onItemLongClicked(int position) {
                    // A long press starts the selection bar only once; later long presses just
                    // toggle their item. The first item toggled here matches the "1 item selected"
                    // subtitle set in onCreateActionMode.
                    if (actionMode == null) {
                        actionMode = startSupportActionMode(actionModeCallback);
                    }
                    toggleItemSelection(position);
                    return true;
                }
            }, this);

            recyclerView.setAdapter(adapter);
        } else {
            placeholderImage.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
        }


    }


    /**
     * Installs the toolbar as the action bar with a custom back indicator; onOptionsItemSelected
     * finishes the activity when that home button is pressed.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.screen_tolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Captured Screenshots");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.priview_btn);
        toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * Both overrides pass straight through to the AppCompat delegate.
     */
    @Override
    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    /**
     * Rebuilds imagePaths from the "Screenshot Capture" folder on external storage. When that
     * path is not a directory, the list is left empty.
     */
    public void getFromSdcard() {
        // Clears the shared list first so a repeat call does not append the same paths twice.
        imagePaths.removeAll(imagePaths);
        File file = new File(Environment.getExternalStorageDirectory(), "Screenshot Capture");

        // When the folder exists, every entry listFiles returns is kept, with no filter on file
        // type.
        if (file.isDirectory()) {
            imageFiles = file.listFiles();
            // newest files first
            Arrays.sort(imageFiles, new Comparator() {
                public int compare(Object o1, Object o2) {

                    // Comparing instead of subtracting the two long times keeps the result from
                    // overflowing an int; e.g. times 2000 and 1000 give -1, so the 2000 file sorts
                    // first. Equal times give 0, and the stable object sort keeps their listing
                    // order.
                    if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                        return -1;
                    } else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                        return +1;
                    } else {
                        return 0;
                    }
                }

            });

            // Absolute paths are stored so the viewer can open each one directly.
            for (File imageFile : imageFiles) {
                imagePaths.add(imageFile.getAbsolutePath());
            }

        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Flips one position in the adapter and updates the bar from the new count: 0 ends the mode,
     * which clears the selection through onDestroyActionMode; 1 or more rewrites the subtitle.
     * notifyDataSetChanged redraws every cell so the highlights match. E.g. deselecting the only
     * selected item gives 0 and closes the bar.
     */
    private void toggleItemSelection(int position) {
        adapter.toggleSelection(position);
        int count = adapter.getSelectedItemCount();

        if (count == 0) {
            actionMode.finish();

            adapter.notifyDataSetChanged();
        } else if (count == 1) {
            actionMode.setSubtitle(String.valueOf(count) + " item selected");
            adapter.notifyDataSetChanged();

        } else {
            actionMode.setSubtitle(String.valueOf(count) + " items selected");
            // invalidate calls onPrepareActionMode, which returns false, so the menu itself stays
            // as inflated.
            actionMode.invalidate();
            adapter.notifyDataSetChanged();

        }
    }


    /**
     * Drives the contextual bar for multi-select; its menu offers delete and share on the selected
     * images.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        private final String tag = Creat_Image_Folder.ActionModeCallback.class.getSimpleName();

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.setTitle("Select Items");
            mode.setSubtitle("1 item selected");
            mode.getMenuInflater().inflate(R.menu.toolbar_menu_option, menu);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, final MenuItem menuItem) {

            int id = menuItem.getItemId();

            // Selected positions are turned into paths up front, so both branches keep working on
            // paths after mode.finish clears the adapter selection.
            final ArrayList<String> selectedPaths = new ArrayList<>();
            for (int i = 0; i < adapter.getSelectedItems().size(); i++) {
                selectedPaths.add(imagePaths.get(adapter.getSelectedItems().get(i)));
            }
            selectedCount = selectedPaths.size();
            if (id == R.id.toolbar_remove) {
                final Dialog dialog = new Dialog(Creat_Image_Folder.this);
                dialog.setContentView(R.layout.remove_alert_img);
                // Not cancelable, so the dialog closes only through yes or no.
                dialog.setCancelable(false);
                TextView dialogText = dialog.findViewById(R.id.alert_dilog_remove_tv);
                // The prompt uses the count, e.g. 3 selected reads "Are you sure you want to
                // delete this 3 images?".
                if (selectedCount != 1) {
                    dialogText.setText(Html.fromHtml("<font color='#000000'> Are you sure you want to delete this </font>" +
                            "</font><font color='#000000'>" + selectedCount + "<font color='#000000'> images? </font>"));
                } else {
                    dialogText.setText(Html.fromHtml("<font color='#000000'>Are you sure you want to delete this image?</font>"));
                }
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.findViewById(R.id.yes_btn_click_card).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        for (int i = 0; i < selectedPaths.size(); i++) {
                            new File(selectedPaths.get(i)).delete();

                            // Each deleted path is sent to the media scanner so media listings
                            // drop it.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(new File(selectedPaths.get(i)))));
                        }
                        // Relaunching with CLEAR_TOP and finishing this instance makes onCreate
                        // read the folder again, so imagePaths and the positions reflect the
                        // deletion.
                        Intent sendIntent = new Intent(getApplicationContext(), Creat_Image_Folder.class);
                        sendIntent.addFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(sendIntent);
                        // The selection bar is ended before this instance closes behind the
                        // relaunched grid.
                        mode.finish();
                        finish();

                    }
                });
                dialog.findViewById(R.id.no_btn_click_card).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
            else if(id == R.id.toolbar_uplode){

                // From API 23, content URIs from the app's FileProvider authority are shared;
                // older versions send plain file URIs.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    shareUris.removeAll(shareUris);
                    for (int i = 0; i < selectedPaths.size(); i++) {
                        shareUris.add(FileProvider.getUriForFile(Creat_Image_Folder.this, "com.renvemex.screencapture.provider", new File(selectedPaths.get(i))));
                    }
                }
                else {
                    shareUris.removeAll(shareUris);
                    for (int i = 0; i < selectedPaths.size(); i++) {
                        shareUris.add(Uri.fromFile(new File(selectedPaths.get(i))));
                    }
                }
                Intent shareIntent = new Intent();
                // ACTION_SEND_MULTIPLE with an EXTRA_STREAM list carries every selected image in
                // one intent.
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris);
                shareIntent.setType("image/*");
                startActivity(Intent.createChooser(shareIntent, "Share images to.."));
                // Share ends selection right after the chooser opens; delete ends it only from the
                // yes button, so answering no keeps the selection.
                mode.finish();
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clears the adapter selection and forgets the mode so the next tap opens the viewer
            // again.
            adapter.clearSelection();
            actionMode = null;
        }
    }
}
