/*
 * Shows one screenshot full-size with share and delete buttons, opened either from the grid with a
 * position into Creat_Image_Folder.imagePaths ("from" set to "gallery") or with a direct path in
 * the "filepath" extra. onCreate resolves filePath from whichever extra applies, loads it with
 * Glide and wires the buttons. Delete may pass through an interstitial ad: if one has loaded it is
 * shown and confirmDelete runs when it is dismissed, otherwise confirmDelete runs at once. The
 * confirmation then deletes the gallery file and relaunches the grid, or for a direct path removes
 * its MediaStore entry and closes.
 */
package com.renvemex.screencapture.views;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.renvemex.screencapture.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

import com.bumptech.glide.Glide;
import unnamed.AdManager;

public class Display_Imgview_Create extends AppCompatActivity {

    ImageView displayImage;
    DisplayMetrics displayMetrics;
    /**
     * In the gallery case holds the "category" extra, sent back to the grid after a delete;
     * otherwise it holds the passed file path.
     */
    String category;
    /**
     * Index into Creat_Image_Folder.imagePaths, set and used only when source is "gallery".
     */
    int position;
    int screenWidth, screenHeight;

    private LinearLayout uploadButton;
    private LinearLayout removeButton;
    private String filePath;
    private InterstitialAd interstitialAd;
    /**
     * Value of the "from" extra; decides where filePath comes from and which deletion path
     * confirmDelete takes.
     */
    private String source;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.img_remove_and_share);
        // The interstitial is created only with a connection; otherwise interstitialAd stays null
        // and the delete button goes straight to confirmDelete.
        if(AdManager.isInternetOn(this)){
            interstitialAd = new InterstitialAd(this, "IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID");
            interstitialAd.setAdListener(new InterstitialAdListener() {

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Dismissing the ad continues to the confirmation dialog, so the ad sits
                    // between tapping delete and confirming.
                    confirmDelete();
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }
            });
            interstitialAd.loadAd();
        }

        setupToolbar();
        displayImage = findViewById(R.id.card_display_bg_img);
        uploadButton = findViewById(R.id.ll_uplode_img_display);
        removeButton = findViewById(R.id.ll_remove_btn);
        displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        Intent intent = getIntent();
        // The intent must carry a "from" extra; its value selects the branch below.
        source = intent.getExtras().getString("from");
        if (source.equals("gallery")) {
            position = intent.getExtras().getInt("position");
            category = intent.getExtras().getString("category");
            // Relies on imagePaths still holding the list the grid was built from, since position
            // indexes into it.
            filePath = Creat_Image_Folder.imagePaths.get(position);
            Glide.with(this)
                    .load(new File(filePath))
                    .into(displayImage);


        } else {
            // Images opened by direct path get no delete button in this screen.
            removeButton.setVisibility(View.GONE);
            category = intent.getExtras().getString("filepath");
            filePath = category;
            Glide.with(this)
                    .load(new File(filePath))
                    .into(displayImage);
        }

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share("image/*");
            }
        });

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The interstitial is shown only once it has loaded; if it is absent or not ready,
                // the confirmation opens immediately.
                if(interstitialAd != null && interstitialAd.isAdLoaded()){
                    interstitialAd.show();
                }else {
                    confirmDelete();
                }
            }
        });
    }

    /**
     * Shows a cancelable yes/no dialog; yes runs the deletion for the current source, no only
     * closes the dialog.
     */
    public void confirmDelete() {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.remove_alert_img);
        dialog.setCancelable(true);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.findViewById(R.id.yes_btn_click_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Gallery deletion happens only if the file still exists. It then drops the same
                // position from imagePaths and restarts the grid with CLEAR_TOP so the grid
                // rescans the folder.
                if (source.equals("gallery")) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                        Creat_Image_Folder.imagePaths.remove(position);
                        Intent intent = new Intent(Display_Imgview_Create.this, Creat_Image_Folder.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("category", category);
                        startActivity(intent);
                        Display_Imgview_Create.this.finish();
                    }
                } else {
                    deleteFileFromMediaStore(getContentResolver(), new File(filePath));
                    // Zero animation resources close the viewer without a transition.
                    overridePendingTransition(0, 0);
                    Display_Imgview_Create.this.finish();
                }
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


    /**
     * Shares the single image with ACTION_SEND and the given MIME type. Above API 22 the file is
     * wrapped in a content URI from the "<package>.provider" authority; on 22 and below a file URI
     * is used.
     */
    public void share(String imageType) {
        File file = new File(filePath);
        //using fileprovider method
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(imageType);


        Uri uri;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
        } else {
            uri = Uri.fromFile(file);
        }

        // Read and write access on the URI is granted to every activity that can handle the
        // intent, so whichever target is picked in the chooser can open a content URI.
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri); //pass uri here
        startActivity(Intent.createChooser(intent, "Share to"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            System.gc();

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes MediaStore rows whose DATA column equals the file's path. The canonical path is
     * tried first, with the absolute path used if resolving fails; if no row matched and the
     * absolute path differs, e.g. through a symbolic link, the delete is retried with the absolute
     * path.
     */
    public static void deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    /**
     * Same toolbar setup as the grid, with its own title and back indicator; the home button
     * finishes the activity.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.screen_tolbar_heder);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Image Viewer");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.priview_btn);
        toolbar.setTitleTextColor(Color.WHITE);
    }

    @Override
    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    /**
     * Back simply finishes the viewer.
     */
    @Override
    public void onBackPressed() {
        finish();
        System.gc();
    }
}
