/*
 * Runs the capture settings screen. On creation it reads each trigger, sound and volume setting
 * from the default shared preferences and shows them on animated cards, check boxes, switches and
 * a seek bar. From then on every change is written back at once under the same keys. Cards toggle
 * their check boxes, the boxes' listeners persist the new state, and a tick sound plays on taps
 * while the knock preference is on. A dialog lets the user pick and save a capture sound value.
 * The update card runs UpdateCheckTask, which reads the version shown on the app's store page and
 * offers to open the store when it differs from the installed one.
 */
package com.renvemex.screencapture.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lguipeng.library.animcheckbox.AnimCheckBox;
import com.renvemex.screencapture.ProgressDialog;
import com.renvemex.screencapture.R;
import com.renvemex.screencapture.views.SoundSelectionAdapter;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Implements OnSoundSelectedListener; its onSave callback fills selectedSound, which the sound
 * dialog's save button writes out.
 */
public class Service_App_Activity extends AppCompatActivity implements SoundSelectionAdapter.OnSoundSelectedListener {
    /**
     * Default shared preferences of the app; every setting on this screen is read from and written
     * to it, each write through a fresh editor committed asynchronously with apply().
     */
    SharedPreferences preferences;
     SharedPreferences.Editor preferencesEditor;
     SwitchCompat knockSwitch;
    boolean knockEnabled;
    /**
     * Holds at most one tick player: each tap releases the previous one before creating the next,
     * so players don't pile up across taps.
     */
    private MediaPlayer clickSound;
    boolean isPlayerOn;
    SwitchCompat playerSwitch;
    ImageView backButton, infoButton;
    private ProgressDialog progressDialog;

    private String installedVersion;
    /**
     * Values of the six trigger keys as loaded in onCreate; with no stored keys only the floating
     * button starts on.
     */
    boolean floatingButtonEnabled,doubleTapEnabled,notificationCaptureEnabled;
    boolean shakeEnabled,flipEnabled,waveEnabled;
    /**
     * Start as copies of the loaded values and are cleared by the first tap on the matching card;
     * while one is set, a tap on its card unchecks the box instead of toggling it.
     */
    boolean floatingOverride,doubleTapOverride,notificationOverride,shakeOverride,flipOverride,waveOverride;
    /**
     * Mirror of each box's last reported state, written by the box listeners and by onBackPressed;
     * they start false because the boxes are set before those listeners exist.
     */
    private boolean floatingChecked,doubleTapChecked,notificationChecked,shakeChecked,flipChecked,waveChecked;

    CardView floatingCard,doubleTapCard,shakeCard,notificationCard,flipCard,waveCard,updateCard;
    AnimCheckBox floatingBox,doubleTapBox,shakeBox,notificationBox,flipBox,waveBox;
    Animation imageAnimationA,imageAnimationB,imageAnimationC,imageAnimationD,imageAnimationE,imageAnimationF,buttonAnimation;
    SeekBar seekBar;
    private Uri marketUri;
    TextView progressLabel;
    /**
     * Starting progress copied from the seek bar in onCreate; the seek listener reads and writes
     * preferences directly instead of this field.
     */
    int seekValue = 1;
    /**
     * Sound value pending in the open sound dialog: loaded from soundSelection when the dialog
     * opens, replaced by onSave, written by the save button.
     */
    private int selectedSound;

    RelativeLayout volumeOption;
    /**
     * Labels for the three rows of the sound dialog, passed to SoundSelectionAdapter in this
     * order.
     */
    String[] volumeNames = new String[]{"Camera Shot", "Camera Shutter Click", "Camera Click"};


    @Override
    protected void onCreate(Bundle savedStateInstance) {
        super.onCreate(savedStateInstance);

        // Lets the window extend outside the screen bounds, so content can lie under the system
        // bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        setContentView(R.layout.application_servises);

        seekBar = findViewById(R.id.se_progressbars);
        progressLabel = findViewById(R.id.sekbar_progress_name);

        // This work only for android 4.4+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // Hides the navigation bar and lays out the content as if it were absent; the sticky
            // immersive flag lets a swipe show the bars briefly before they hide again.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            // When the system shows the bars again, the reported flags no longer include
            // SYSTEM_UI_FLAG_FULLSCREEN. The listener then reapplies the sticky immersive flags so
            // the navigation bar hides again.
            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                }
            });
        }

        infoButton = findViewById(R.id.info_img_btn);
        backButton = findViewById(R.id.privew_screen_btn);
        floatingCard = findViewById(R.id.card_photo_b);
        doubleTapCard = findViewById(R.id.card_photo_a);
        shakeCard = findViewById(R.id.card_photo_c);
        notificationCard = findViewById(R.id.card_photo_d);
        flipCard = findViewById(R.id.card_photo_e);
        waveCard = findViewById(R.id.card_photo_f);
        updateCard = findViewById(R.id.card_line_c);
        volumeOption = findViewById(R.id.volume_select_option);

        // The back arrow closes the screen without writing anything, since each listener has
        // already stored its setting when it changed.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Service_App_Activity.this.finish();
                System.gc();
            }
        });

        // Each card gets its own instance loaded from the same resource, so every card runs its
        // own copy of the animation state.
        imageAnimationA = AnimationUtils.loadAnimation(this, R.anim.img_animation);
        imageAnimationB = AnimationUtils.loadAnimation(this, R.anim.img_animation);
        imageAnimationC = AnimationUtils.loadAnimation(this, R.anim.img_animation);
        imageAnimationD = AnimationUtils.loadAnimation(this, R.anim.img_animation);
        imageAnimationE = AnimationUtils.loadAnimation(this, R.anim.img_animation);
        imageAnimationF = AnimationUtils.loadAnimation(this, R.anim.img_animation);
        // Shared by every tap on the update card; its listener is replaced on each tap.
        buttonAnimation = AnimationUtils.loadAnimation(this, R.anim.button_animation);

        floatingBox = findViewById(R.id.card_img_b);
        doubleTapBox = findViewById(R.id.card_img_a);
        waveBox = findViewById(R.id.card_img_f);
        playerSwitch = findViewById(R.id.volume_img_btn);
        knockSwitch = findViewById(R.id.sound_off_on);
        notificationBox = findViewById(R.id.card_img_d);
        shakeBox = findViewById(R.id.card_img_c);
        flipBox = findViewById(R.id.card_img_e);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults for absent keys: player sound on, knock off, floating button on, all other
        // triggers off.
        isPlayerOn = preferences.getBoolean("player_condition", true);
        knockEnabled = preferences.getBoolean("knock", false);

        floatingButtonEnabled = preferences.getBoolean("floating_button", true);
        doubleTapEnabled = preferences.getBoolean("double_tap", false);
        notificationCaptureEnabled = preferences.getBoolean("notification_capture", false);

        shakeEnabled = preferences.getBoolean("shake", false);
        flipEnabled = preferences.getBoolean("flip", false);
        waveEnabled = preferences.getBoolean("wave", false);

        floatingCard.startAnimation(imageAnimationA);
        doubleTapCard.startAnimation(imageAnimationB);
        waveCard.startAnimation(imageAnimationC);
        notificationCard.startAnimation(imageAnimationD);
        shakeCard.startAnimation(imageAnimationE);
        flipCard.startAnimation(imageAnimationF);

        floatingOverride = floatingButtonEnabled;
        doubleTapOverride = doubleTapEnabled;
        notificationOverride = notificationCaptureEnabled;
        shakeOverride = shakeEnabled;
        flipOverride = flipEnabled;
        waveOverride = waveEnabled;

        // seebar
        int seekProg = preferences.getInt("seek_prog_text", 60);
        // A missing key gives 60 and a stored 0 is also replaced by 60, so the bar never opens at
        // zero; a stored 1 is kept.
        if (seekProg != 0){
            seekBar.setProgress(seekProg);
        } else {
            seekBar.setProgress(60);
        }
        // Label and seekValue are read back from the bar, so they show the value after the bar has
        // clamped it to its range.
        progressLabel.setText(" "+seekBar.getProgress());
        seekValue = seekBar.getProgress();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                // Progress 0 is raised to 1 for the label and both stored values, so this listener
                // never records 0 under either key.
                if (progress <= 1) {
                    progress = 1;
                }
                // seek_prog is only updated from 50 upwards and then holds progress times 1.6 cut
                // to an int: 60 gives 96, 75 gives 120, 51 gives 81. Below 50 it keeps its last
                // value.
                if (progress < 50) {
                    System.out.println("");
                } else {
                    preferencesEditor = preferences.edit();
                    preferencesEditor.putInt("seek_prog",(int) (progress*1.6)).apply();
                }
                progressLabel.setText(" "+progress);
                // seek_prog_text stores the clamped progress itself; onCreate restores the bar
                // from it.
                preferencesEditor = preferences.edit();
                preferencesEditor.putInt("seek_prog_text",progress).apply();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
            }
        });


        updateCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Tick only when the knock preference is on; the earlier player is released first
                // so just one is held.
                if (isKnockEnabled()) {
                    if (clickSound != null) {
                        clickSound.release();
                    }
                    clickSound = MediaPlayer.create(Service_App_Activity.this, R.raw.clocktick1);
                    clickSound.start();
                }
                updateCard.startAnimation(buttonAnimation);
                // The listener is installed on the shared animation on every tap, replacing the
                // previous one, so the check starts only after the press animation has finished.
                buttonAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // A new task each time, since an AsyncTask instance can be executed only
                        // once.
                        new UpdateCheckTask().execute();
                    }
                });
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View view) {
                if (isKnockEnabled()) {
                    if (clickSound != null) {
                        clickSound.release();
                    }
                    clickSound = MediaPlayer.create(Service_App_Activity.this, R.raw.clocktick1);
                    clickSound.start();
                }
                // Opens the support screen on top of this one, which stays on the back stack.
                Service_App_Activity.this.startActivity(new Intent(Service_App_Activity.this, Application_Suport_Activity.class));
            }
        });
        // Opens the sound picker; the dialog and its adapter are built fresh on every tap.
        volumeOption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (isKnockEnabled()) {
                    if (clickSound != null) {
                        clickSound.release();
                    }
                    clickSound = MediaPlayer.create(Service_App_Activity.this, R.raw.clocktick1);
                    clickSound.start();
                }
                // Save keeps the stored sound until another one is picked in this dialog.
                selectedSound = preferences.getInt("soundSelection", 0);
                final Dialog dialog = new Dialog(Service_App_Activity.this);
                Window window = dialog.getWindow();
                // The transparent window background lets the inflated layout's own shape show
                // through.
                window.setBackgroundDrawableResource(android.R.color.transparent);
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.capture_volume_img, null);
                dialog.setContentView(dialogView);
                window.getAttributes().windowAnimations = R.style.DialogTheme;

                ListView listView = dialog.findViewById(R.id.volume_option);
                Button saveButton = dialog.findViewById(R.id.volume_option_click);
                // The adapter gets this activity as context and the three labels to show as rows.
                SoundSelectionAdapter adapter = new SoundSelectionAdapter(Service_App_Activity.this, R.layout.volume_dilog_display, volumeNames);
                listView.setAdapter(adapter);
                // A row tap only closes the dialog; soundSelection is written only by the save
                // button.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                        dialog.dismiss();

                    }
                });
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isKnockEnabled()) {
                            if (clickSound != null) {
                                clickSound.release();
                            }
                            clickSound = MediaPlayer.create(Service_App_Activity.this, R.raw.clocktick1);
                            clickSound.start();
                        }
                        // Saves the last value reported to onSave, or the stored one if nothing
                        // was picked in this dialog.
                        preferencesEditor = preferences.edit();
                        preferencesEditor.putInt("soundSelection",selectedSound);
                        preferencesEditor.apply();
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        // Initial states are pushed into the views here, before any change listener is attached
        // further down, so this sync neither plays the tick nor rewrites preferences, and the
        // ...Checked fields stay false.
        if (floatingButtonEnabled) {

            floatingBox.setChecked(true);
        } else {
            floatingBox.setChecked(false);
        }
        if (doubleTapEnabled) {
            doubleTapBox.setChecked(true);
        } else {
            doubleTapBox.setChecked(false);
        }

        if (notificationCaptureEnabled) {
            notificationBox.setChecked(true);
        } else {
            notificationBox.setChecked(false);
        }
        if (shakeEnabled) {
            shakeBox.setChecked(true);
        } else {
            shakeBox.setChecked(false);
        }
        if (flipEnabled) {
            flipBox.setChecked(true);
        } else {
            flipBox.setChecked(false);
        }
        if (waveEnabled) {
            waveBox.setChecked(true);
        } else {
            waveBox.setChecked(false);
        }
        if (isPlayerOn) {
            playerSwitch.setChecked(true);
        } else {
            playerSwitch.setChecked(false);
        }

        if (knockEnabled) {
            knockSwitch.setChecked(true);
        } else {
            knockSwitch.setChecked(false);
        }
        // Example with floating_button stored true: the box starts checked while floatingChecked
        // is still false and floatingOverride is true. The first tap takes the override branch,
        // unchecks the box and clears the flag; later taps toggle by floatingChecked, which the
        // box listener keeps up to date. Without the flag, that first tap would read
        // floatingChecked as false and check an already checked box.
        floatingCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (floatingOverride) {
                    floatingBox.setChecked(false);
                    floatingOverride = false;
                } else {
                    if (floatingChecked) {
                        floatingBox.setChecked(false);
                    } else {
                        floatingBox.setChecked(true);
                    }
                }
            }
        });
        // Same override-then-toggle scheme as the floating card, using doubleTapOverride and
        // doubleTapChecked.
        doubleTapCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (doubleTapOverride) {
                    doubleTapBox.setChecked(false);
                    doubleTapOverride = false;
                } else {
                    if (doubleTapChecked) {
                        doubleTapBox.setChecked(false);
                    } else {
                        doubleTapBox.setChecked(true);
                    }
                }

            }
        });
        // Same scheme as the floating card, using shakeOverride and shakeChecked.
        shakeCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (shakeOverride) {
                    shakeBox.setChecked(false);
                    shakeOverride = false;
                } else {
                    if (shakeChecked) {
                        shakeBox.setChecked(false);
                    } else {
                        shakeBox.setChecked(true);
                    }
                }

            }
        });
        // Same scheme as the floating card, using notificationOverride and notificationChecked.
        notificationCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (notificationOverride) {
                    notificationBox.setChecked(false);
                    notificationOverride = false;
                } else {
                    if (notificationChecked) {
                        notificationBox.setChecked(false);
                    } else {
                        notificationBox.setChecked(true);
                    }
                }
            }
        });
        // Same scheme as the floating card, using flipOverride and flipChecked.
        flipCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (flipOverride) {
                    flipBox.setChecked(false);
                    flipOverride = false;
                } else {
                    if (flipChecked) {
                        flipBox.setChecked(false);
                    } else {
                        flipBox.setChecked(true);
                    }
                }
            }
        });
        // Same scheme as the floating card, using waveOverride and waveChecked.
        waveCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (waveOverride) {
                    waveBox.setChecked(false);
                    waveOverride = false;
                } else {
                    if (waveChecked) {
                        waveBox.setChecked(false);
                    } else {
                        waveBox.setChecked(true);
                    }
                }
            }
        });

        // On each reported change, records the new state for the card listener, ticks if knock is
        // on and saves floating_button at once.
        floatingBox.setOnCheckedChangeListener(new AnimCheckBox.OnCheckedChangeListener() {
            @Override
            public void onChange(AnimCheckBox checkBox, boolean newStatus) {
                floatingChecked = newStatus;
                if (isKnockEnabled()) {
                    if (clickSound != null) {
                        clickSound.release();
                    }
                    clickSound = MediaPlayer.create(Service_App_Activity.this, R.raw.clocktick1);
                    clickSound.start();
                }
                preferencesEditor = preferences.edit();
                preferencesEditor.putBoolean("floating_button", newStatus).apply();

            }
        });

        // Same pattern as the floating box, saving notification_capture.
        notificationBox.setOnCheckedChangeListener(new AnimCheckBox.OnCheckedChangeListener() {
            @Override
            public void onChange(AnimCheckBox checkBox, boolean newStatus) {
                notificationChecked = newStatus;
                if (isKnockEnabled()) {
                    if (clickSound != null) {
                        clickSound.release();
                    }
                    clickSound = MediaPlayer.create(Service_App_Activity.this, R.raw.clocktick1);
                    clickSound.start();
                }
                preferencesEditor = preferences.edit();
                preferencesEditor.putBoolean("notification_capture", newStatus).apply();

            }
        });
        // Same pattern as the floating box, saving double_tap.
        doubleTapBox.setOnCheckedChangeListener(new AnimCheckBox.OnCheckedChangeListener() {
            @Override
            public void onChange(AnimCheckBox checkBox, boolean newStatus) {
                doubleTapChecked = newStatus;
                if (isKnockEnabled()) {
                    if (clickSound != null) {
                        clickSound.release();
                    }
                    clickSound = MediaPlayer.create(Service_App_Activity.this, R.raw.clocktick1);
                    clickSound.start();
                }
                preferencesEditor = preferences.edit();
                preferencesEditor.putBoolean("double_tap", newStatus).apply();
            }
        });
        // Same pattern as the floating box, saving shake.
        shakeBox.setOnCheckedChangeListener(new AnimCheckBox.OnCheckedChangeListener() {
            @Override
            public void onChange(AnimCheckBox checkBox, boolean newStatus) {
                shakeChecked = newStatus;
                if (isKnockEnabled()) {
                    if (clickSound != null) {
                        clickSound.release();
                    }
                    clickSound = MediaPlayer.create(Service_App_Activity.this, R.raw.clocktick1);
                    clickSound.start();
                }
                preferencesEditor = preferences.edit();
                preferencesEditor.putBoolean("shake", newStatus).apply();
            }
        });
        // Same pattern as the floating box, saving flip.
        flipBox.setOnCheckedChangeListener(new AnimCheckBox.OnCheckedChangeListener() {
            @Override
            public void onChange(AnimCheckBox checkBox, boolean newStatus) {
                flipChecked = newStatus;
                if (isKnockEnabled()) {
                    if (clickSound != null) {
                        clickSound.release();
                    }
                    clickSound = MediaPlayer.create(Service_App_Activity.this, R.raw.clocktick1);
                    clickSound.start();
                }
                preferencesEditor = preferences.edit();
                preferencesEditor.putBoolean("flip", newStatus).apply();
            }
        });
        // Same pattern as the floating box, saving wave.
        waveBox.setOnCheckedChangeListener(new AnimCheckBox.OnCheckedChangeListener() {
            @Override
            public void onChange(AnimCheckBox checkBox, boolean newStatus) {
                waveChecked = newStatus;
                if (isKnockEnabled()) {
                    if (clickSound != null) {
                        clickSound.release();
                    }
                    clickSound = MediaPlayer.create(Service_App_Activity.this, R.raw.clocktick1);
                    clickSound.start();
                }
                preferencesEditor = preferences.edit();
                preferencesEditor.putBoolean("wave", newStatus).apply();
            }
        });

        // Saves player_condition; the switch was set from that key earlier, before this listener
        // existed, so loading it did not trigger a write.
        playerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
                if (isKnockEnabled()) {
                    if (clickSound != null) {
                        clickSound.release();
                    }
                    clickSound = MediaPlayer.create(Service_App_Activity.this, R.raw.clocktick1);
                    clickSound.start();
                }
                preferencesEditor = preferences.edit();
                preferencesEditor.putBoolean("player_condition", isOn).apply();
            }
        });
        // isKnockEnabled still reads the old stored value here because the new one is written
        // after it: turning the switch off plays the tick, turning it on does not.
        knockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
                if (isKnockEnabled()) {
                    if (clickSound != null) {
                        clickSound.release();
                    }
                    clickSound = MediaPlayer.create(Service_App_Activity.this, R.raw.clocktick1);
                    clickSound.start();
                }
                preferencesEditor = preferences.edit();
                preferencesEditor.putBoolean("knock", isOn).apply();
            }
        });
    }
    /**
     * Reads the stored knock flag on each call rather than the knockEnabled field loaded in
     * onCreate, so a change from knockSwitch takes effect on the very next tap.
     */
    private boolean isKnockEnabled() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getBoolean("knock", false);
    }

    /**
     * Back records the current box states in the ...Checked fields and closes the screen; all
     * settings were already stored by the listeners.
     */
    @Override
    public void onBackPressed() {

        System.out.println("floa" + floatingBox.isChecked());
        floatingChecked = floatingBox.isChecked();
        doubleTapChecked = doubleTapEnabled;
        notificationChecked = notificationCaptureEnabled;
        shakeChecked = shakeEnabled;
        flipChecked = flipEnabled;
        waveChecked = waveEnabled;

        Service_App_Activity.this.finish();
        System.gc();
    }
    /**
     * Checks for a newer release. onPreExecute, on the main thread, shows a spinner and reads the
     * installed version name. doInBackground fetches and parses the store page off the main
     * thread, and onPostExecute hides the spinner and shows the result.
     */
    public class UpdateCheckTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.create(Service_App_Activity.this)
                    .setStyle(ProgressDialog.ProgressStyle.SPIN_DETERMINATE)
                    .setLabel("Checking...")
                    .setDimAmount(0.5f);
            progressDialog.show();
            try {
                // versionName from the manifest; if the lookup fails, installedVersion keeps its
                // earlier value, which is null before the first successful lookup.
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                installedVersion = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns the text found next to the "Current Version" label, or null when the page can't
         * be fetched or has no such label.
         */
        protected String doInBackground(Void... params) {
            String newVersion = null;
            try {
                // Requests the English page, the language of the label searched below, waiting up
                // to 30000 ms; the desktop browser user agent and the referrer are sent as request
                // headers.
                Document document = Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();
                if (document != null) {
                    // Each element whose own text contains the label is visited, and the text of
                    // each of its siblings is assigned in turn, so the result is the text of the
                    // last sibling of the last match.
                    for (Element ele : document.getElementsContainingOwnText("Current Version")) {
                        if (ele.siblingElements() != null) {
                            for (Element versions : ele.siblingElements()) {
                                newVersion = versions.text();
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return newVersion;
        }

        /**
         * Runs on the main thread with the value doInBackground returned.
         */
        protected void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);
            // A screen that was left meanwhile shows nothing more.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            // The spinner from onPreExecute is dismissed before either outcome is shown.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                // Null or empty means no version was read, shown as "No Updates found". Otherwise
                // the strings are compared whole: "1.2" against "1.2" gives the toast, while any
                // difference, higher or lower, opens the update dialog.
                if (onlineVersion != null && !onlineVersion.isEmpty()) {
                    if (installedVersion.equals(onlineVersion)) {
                       Toast.makeText(Service_App_Activity.this, "already in current version", Toast.LENGTH_SHORT).show();
                    } else {

                        final Dialog alertDialog = new Dialog(Service_App_Activity.this);
                        alertDialog.setContentView(R.layout.update_app_alert_img);
                        // Neither back nor a tap outside closes the dialog, so one of its two
                        // cards has to be tapped.
                        alertDialog.setCancelable(false);
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        alertDialog.getWindow().setGravity(Gravity.CENTER);

                        View cancelCardView = alertDialog.findViewById(R.id.no_btn_click_card);
                        View yesCardView = alertDialog.findViewById(R.id.yes_btn_click_card);
                        yesCardView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                try {
                                    // The market scheme is handed to whatever app handles it; if
                                    // none does, startActivity throws and the catch keeps the
                                    // screen running.
                                    marketUri = Uri.parse("market://details?id=" + getPackageName());
                                    Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
                                    startActivity(marketIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        cancelCardView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                } else {
                   Toast.makeText(Service_App_Activity.this, "No Updates found", Toast.LENGTH_SHORT).show();
                }

            } catch (NumberFormatException ner) {
                ner.printStackTrace();
            }
        }
    }

    /**
     * Keeps the reported value as the pending choice and ignores the button; nothing is stored
     * until the dialog's save button is pressed.
     */
    @Override
    public void onSave(int soundValue, RadioButton button) {
        selectedSound = soundValue;
    }
}
