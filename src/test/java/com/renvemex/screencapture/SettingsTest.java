/*
 * Exercises the settings screen against its default SharedPreferences. Each trigger card, its
 * check box and the sound switches write their key at the moment of the click, and the size seek
 * bar saves both its raw progress and a size derived from it. A dialog list chooses the capture
 * sound and saves the index only on its confirm button. The update check runs once for real,
 * offline; the other tests call its pre- and post-execute callbacks by reflection with a chosen
 * store version. The last test animates each progress indicator inside an IndicatorView and
 * compares the drawn frames.
 */
package com.renvemex.screencapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.renvemex.screencapture.TestHost.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.lguipeng.library.animcheckbox.AnimCheckBox;
import com.renvemex.screencapture.activities.Application_Suport_Activity;
import com.renvemex.screencapture.activities.Service_App_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import unnamed.AnimatedIndicator;
import unnamed.ArcSwingIndicator;
import unnamed.DualArcIndicator;
import unnamed.IndicatorView;
import unnamed.SpinningLinesIndicator;
import unnamed.ThreeCirclesIndicator;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The application's default preferences, where the screen keeps every setting the tests read.
     */
    private SharedPreferences prefs;
    private Service_App_Activity settings;

    @Before
    public void openSettings() {
        // Runs before the activity exists, so click sounds and previews it creates get 100 ms of
        // media.
        TestHost.registerSounds();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        settings = Robolectric.buildActivity(Service_App_Activity.class).setup().get();
        // Lets the tasks posted during startup run.
        idle(500);
    }

    @Test
    public void triggerCardsSwitchesAndSizeAreSavedAtOnce() {
        // Nothing is stored before any click, so restoring the controls from preferences does not
        // write defaults back.
        assertTrue("restoring writes nothing back", prefs.getAll().isEmpty());
        AnimCheckBox floatingBox = settings.findViewById(R.id.card_img_b);
        // The box is checked with no stored key, so the floating button defaults to on.
        assertTrue(floatingBox.isChecked());
        // A click on the card, not on the box, flips the box, and the box's change listener writes
        // the key.
        settings.findViewById(R.id.card_photo_b).performClick();
        assertFalse(floatingBox.isChecked());
        assertFalse(prefs.getBoolean("floating_button", true));
        settings.findViewById(R.id.card_photo_b).performClick();
        assertTrue(prefs.getBoolean("floating_button", false));

        // Parallel arrays: the card at index i saves the key at index i. Each key starts off, one
        // click turns it on and a second turns it off again.
        int[] cards = {R.id.card_photo_a, R.id.card_photo_c, R.id.card_photo_d, R.id.card_photo_e, R.id.card_photo_f};
        String[] keys = {"double_tap", "shake", "notification_capture", "flip", "wave"};
        for (int i = 0; i < cards.length; i++) {
            settings.findViewById(cards[i]).performClick();
            assertTrue(keys[i], prefs.getBoolean(keys[i], false));
            settings.findViewById(cards[i]).performClick();
            assertFalse(keys[i], prefs.getBoolean(keys[i], true));
        }
        // After the loop "wave" is off, so a click on its box alone turns it on.
        settings.findViewById(R.id.card_img_f).performClick();
        assertTrue("the box itself toggles", prefs.getBoolean("wave", false));

        // The volume button turns "player_condition" off from its default of on, and the sound
        // switch turns "knock" on.
        settings.findViewById(R.id.volume_img_btn).performClick();
        assertFalse(prefs.getBoolean("player_condition", true));
        settings.findViewById(R.id.sound_off_on).performClick();
        assertTrue(prefs.getBoolean("knock", false));

        SeekBar seekBar = settings.findViewById(R.id.se_progressbars);
        // Progress 40 is stored raw under "seek_prog_text", while "seek_prog" stays absent.
        seekBar.setProgress(40);
        assertEquals(40, prefs.getInt("seek_prog_text", 0));
        assertFalse("below 50 the size keeps its value", prefs.contains("seek_prog"));
        // At 70 the raw value goes to "seek_prog_text" and 112 goes to "seek_prog"; the label
        // shows the progress after a space.
        seekBar.setProgress(70);
        assertEquals(112, prefs.getInt("seek_prog", 0));
        assertEquals(" 70", ((TextView) settings.findViewById(R.id.sekbar_progress_name)).getText().toString());

        settings.findViewById(R.id.card_photo_b).performClick();
        // The player created for the last tick. The next click releases it, which puts it in the
        // END state.
        MediaPlayer tick = ReflectionHelpers.getField(settings, "clickSound");
        settings.findViewById(R.id.card_photo_b).performClick();
        assertEquals("the next tick releases the last", ShadowMediaPlayer.State.END, shadowOf(tick).getState());
    }

    @Test
    public void firstClickOnACardOnAtLaunchTurnsItOff() {
        // Stored before a fresh activity is built, so the box starts checked. The first click then
        // has to read that state and turn it off, not on.
        prefs.edit().putBoolean("shake", true).commit();
        settings = Robolectric.buildActivity(Service_App_Activity.class).setup().get();
        assertTrue(((AnimCheckBox) settings.findViewById(R.id.card_img_c)).isChecked());
        settings.findViewById(R.id.card_photo_c).performClick();
        assertFalse(prefs.getBoolean("shake", true));
        settings.findViewById(R.id.card_photo_c).performClick();
        assertTrue(prefs.getBoolean("shake", false));
    }

    /**
     * The list is measured and laid out by hand at 480 by 800, so that its rows exist as child
     * views before the test reads them.
     */
    private ListView openSoundPicker() {
        settings.findViewById(R.id.volume_select_option).performClick();
        idle(100);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.volume_option);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void soundPickerPlaysEachSoundAndSavesTheChoice() {
        ListView list = openSoundPicker();
        // Three sounds are listed; with no saved choice, row 0 is checked.
        assertEquals(3, list.getChildCount());
        assertEquals("Camera Shutter Click", ((TextView) list.getChildAt(1).findViewById(R.id.screenshort_text)).getText().toString());
        assertTrue(((RadioButton) list.getChildAt(0).findViewById(R.id.screenshort_click_btn)).isChecked());

        ImageView play = list.getChildAt(1).findViewById(R.id.screenshort_img);
        // The sound lasts 100 ms. The icon shows the stop drawable while it plays, and the start
        // drawable again once 200 ms have passed.
        play.performClick();
        assertEquals(R.drawable.stope_btn, shadowOf(play.getDrawable()).getCreatedFromResId());
        idle(200);
        assertEquals(R.drawable.start_btn, shadowOf(play.getDrawable()).getCreatedFromResId());

        // Picks row 2 and confirms; the index is saved and the dialog closes.
        list.getChildAt(2).findViewById(R.id.screenshort_click_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.volume_option_click).performClick();
        assertEquals(2, prefs.getInt("soundSelection", 0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Reopening marks the saved row and unmarks the default one.
        list = openSoundPicker();
        assertTrue(((RadioButton) list.getChildAt(2).findViewById(R.id.screenshort_click_btn)).isChecked());
        assertFalse(((RadioButton) list.getChildAt(0).findViewById(R.id.screenshort_click_btn)).isChecked());

        // A fresh screen confirmed without a pick keeps the saved index 2 instead of writing row
        // 0.
        settings = Robolectric.buildActivity(Service_App_Activity.class).setup().get();
        openSoundPicker();
        ShadowDialog.getLatestDialog().findViewById(R.id.volume_option_click).performClick();
        assertEquals("saving without a pick keeps the sound", 2, prefs.getInt("soundSelection", 0));
    }

    @Test
    public void updateCheckShowsSpinnerThenReportsNoUpdatesOffline() throws Exception {
        // A real check with no network: 250 ms later a progress dialog shows, whose content is a
        // box holding an IndicatorView and a text.
        settings.findViewById(R.id.card_line_c).performClick();
        idle(250);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        ViewGroup box = (ViewGroup) ((ViewGroup) progress.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(box.getChildAt(0) instanceof IndicatorView);
        assertEquals("Checking...", ((TextView) box.getChildAt(1)).getText().toString());
        // The check finishes off the main thread, so this polls: sleep 50 ms, then run the main
        // looper. It repeats up to 200 rounds, about 10 s, until a toast appears.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("No Updates found", ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
    }

    /**
     * Runs the task's callbacks on the test thread with a chosen store version in place of the
     * download. With screenLeft, the activity finishes between the two calls.
     */
    private void versionOnline(String version, boolean screenLeft) {
        // UpdateCheckTask is an inner class, so it is created through the settings instance.
        Service_App_Activity.UpdateCheckTask task = settings.new UpdateCheckTask();
        ReflectionHelpers.callInstanceMethod(task, "onPreExecute");
        if (screenLeft) {
            settings.finish();
        }
        ReflectionHelpers.callInstanceMethod(task, "onPostExecute", ReflectionHelpers.ClassParameter.from(String.class, version));
    }

    @Test
    public void updateCheckComparesTheStoreVersion() {
        // "1.0" matches the installed version that the support screen shows, so only a toast
        // follows.
        versionOnline("1.0", false);
        assertEquals("already in current version", ShadowToast.getTextOfLatestToast());

        // A newer version shows a prompt, and "no" closes it without starting anything.
        versionOnline("2.0", false);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.no_btn_click_card).performClick();
        assertFalse(prompt.isShowing());
        assertNull(shadowOf(settings).getNextStartedActivity());

        versionOnline("2.0", false);
        // "yes" opens the store page through a market URI.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn_click_card).performClick();
        Intent market = shadowOf(settings).getNextStartedActivity();
        assertEquals("market://details?id=com.renvemex.screencapture", market.getDataString());

        // On a finished screen no prompt is shown, so the latest dialog has no yes button.
        versionOnline("2.0", true);
        assertNull("no prompt on a screen that was left", ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn_click_card));
    }

    @Test
    public void infoButtonOpensSupportScreen() {
        settings.findViewById(R.id.info_img_btn).performClick();
        Intent support = shadowOf(settings).getNextStartedActivity();
        assertEquals(Application_Suport_Activity.class.getName(), support.getComponent().getClassName());
        // Builds the support screen from the very intent the info button sent.
        Application_Suport_Activity screen = Robolectric.buildActivity(Application_Suport_Activity.class, support).setup().get();
        View text = screen.findViewById(android.R.id.content);
        // The screen's content has a TextView as its first child, and that text states the
        // version.
        assertTrue(((TextView) ((ViewGroup) text).getChildAt(0)).getText().toString().contains("Version 1.0"));
    }

    /**
     * 100 by 100, to match the bounds the indicator view is laid out to.
     */
    private static Bitmap draw(View view) {
        Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        return frame;
    }

    /**
     * NATIVE graphics mode draws real pixels, which the frame comparisons need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachIndicatorAnimatesAndDrawsInItsHostView() {
        // Frames come on the looper as on a device, not at once inside each frame request.
        ShadowChoreographer.setPaused(true);
        IndicatorView view = new IndicatorView(settings);
        AnimatedIndicator[] indicators = {new ArcSwingIndicator(view, 0), new DualArcIndicator(view, 0),
                new SpinningLinesIndicator(view, 0), new ThreeCirclesIndicator(view, 0)};
        // Laid out to 100 by 100 so that drawing has a size; without this the view would have no
        // width or height.
        view.layout(0, 0, 100, 100);
        for (AnimatedIndicator indicator : indicators) {
            view.setIndicator(indicator);
            // 16 ms lets the first paused frame come through the looper after the indicator is
            // set, and the 330 ms that follow have to change the picture.
            idle(16);
            Bitmap first = draw(view);
            idle(330);
            Bitmap later = draw(view);
            String name = indicator.getClass().getSimpleName();
            // A blank bitmap of the same size is the reference. The first frame must differ from
            // it, and must also differ from the later frame.
            assertFalse(name + " draws", first.sameAs(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
            assertFalse(name + " moves", first.sameAs(later));
        }
    }
}
