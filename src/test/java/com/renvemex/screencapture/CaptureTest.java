/*
 * Drives the screen-capture service under Robolectric. Each test grants capture consent on the
 * application, starts the service with chosen settings and picks out its three overlay windows. It
 * then fires taps, drags, sensor readings or broadcasts and counts captures by the virtual
 * displays created. Settings written after start reach the service only once the test idles past
 * its periodic settings check, which is why most preference writes are followed by idle(250).
 * screenShows draws a frame into the service's reader so that a pending capture completes.
 */
package com.renvemex.screencapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.renvemex.screencapture.TestHost.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.media.ImageReader;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.renvemex.screencapture.activities.Start_Application_Activity;
import com.renvemex.screencapture.views.Display_Imgview_Create;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TestHost.ShadowFrameImageReader.class)
public class CaptureTest {

    private Click_Btn_And_Screenshort_Img app;
    private SharedPreferences prefs;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor proximity;
    private ServiceController<Screenshort_Img_Setting_App> controller;
    private Screenshort_Img_Setting_App service;
    /**
     * These three overlays are set by startService, in the order the service adds them.
     */
    private View touchCatcher;
    private View floating;
    private View preview;

    /**
     * A RESULT_OK code plus a consent intent on the application is what the service builds its
     * projection from. Clearing the static projection keeps one test's capture session from
     * carrying into the next.
     */
    @Before
    public void consentGiven() {
        app = (Click_Btn_And_Screenshort_Img) RuntimeEnvironment.getApplication();
        app.setResultCode(Activity.RESULT_OK);
        app.setIntent(TestHost.consent());
        TestHost.registerSounds();
        TestHost.freshStorage();
        Screenshort_Img_Setting_App.mMediaProjection = null;
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Both sensors must be registered before the service starts, so that shake, flip and wave
        // have something to listen to.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensorManager).addSensor(accelerometer);
        shadowOf(sensorManager).addSensor(proximity);
        // Robolectric's stand-in view animation cannot run on a window's root view.
        ShadowView.setUseRealViewAnimations(true);
    }

    /**
     * The real-animation switch is static, so it is reset after each test to keep it from leaking
     * into other test classes.
     */
    @After
    public void legacyAnimations() {
        ShadowView.setUseRealViewAnimations(false);
    }

    private void startService(String... settingsOn) {
        for (String key : settingsOn) {
            // Committed synchronously before create, so the service sees these settings on its
            // first read.
            prefs.edit().putBoolean(key, true).commit();
        }
        controller = Robolectric.buildService(Screenshort_Img_Setting_App.class).create();
        service = controller.get();
        // Gives the service time to add its overlays and run its first settings check.
        idle(250);
        List<View> overlays = overlays();
        // Relies on the touch catcher, the floating button and the preview being the last three
        // windows added, in that order.
        int last = overlays.size() - 1;
        touchCatcher = overlays.get(last - 2);
        floating = overlays.get(last - 1);
        preview = overlays.get(last);
    }

    private List<View> overlays() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** Each capture makes a virtual display of the screen. */
    private int captures() {
        // The default display is always listed, so a service that has not captured yet gives 0.
        return ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplays().length - 1;
    }

    /** The device's screen: draws one frame into the surface the service gave its virtual display. */
    private void screenShows(int color) {
        ImageReader reader = ReflectionHelpers.getField(service, "imageReader");
        Surface surface = reader.getSurface();
        Canvas canvas = surface.lockHardwareCanvas();
        canvas.drawColor(color);
        surface.unlockCanvasAndPost(canvas);
        // Lets the service handle the new frame on the main looper before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void sense(Sensor sensor, float... values) {
        // Idling 100 ms afterwards lets any capture that the reading triggers run.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build());
        idle(100);
    }

    @Test
    public void floatingButtonTapSavesScreenshotPlaysSoundAndShowsPreview() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Screenshot Capture");
        folder.mkdirs();
        // Ten thousand existing numbered files check that the new capture gets a name past them
        // and that none of them is overwritten.
        for (int i = 0; i < 10000; i++) {
            new File(folder, "Screen_Capture_Img_" + i + ".png").createNewFile();
        }
        startService();
        touch(floating, MotionEvent.ACTION_DOWN, 10, 10);
        touch(floating, MotionEvent.ACTION_UP, 10, 10);
        idle(800);
        screenShows(Color.RED);

        String path = prefs.getString("finalPath", "");
        assertTrue(path, path.matches(".*/Screenshot Capture/Screen_Capture_Img_\\d+\\.png"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        // The 10000 empty files plus the one new capture.
        assertEquals("earlier captures stay", 10001, folder.list().length);
        MediaPlayer sound = ReflectionHelpers.getField(service, "soundPlayer");
        assertEquals(R.raw.screen_shot_sound, shadowOf(sound).getSourceResId());
        assertTrue(sound.isPlaying());
        assertEquals(View.VISIBLE, preview.getVisibility());

        preview.findViewById(R.id.display_img_uplode_app).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString()
                .endsWith("/" + new File(path).getName()));

        // The source "service" matters: for it, the viewer hides its remove button.
        preview.findViewById(R.id.displaty_img_back_screen).performClick();
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(Display_Imgview_Create.class.getName(), viewer.getComponent().getClassName());
        assertEquals(path, viewer.getStringExtra("filepath"));
        assertEquals("service", viewer.getStringExtra("from"));
    }

    /**
     * With player_condition false no MediaPlayer is created. The preview shows after the frame and
     * is hidden again within the next 2000 ms.
     */
    @Test
    public void previewHidesAfterTwoSecondsAndNoSoundWhenPlayerIsOff() {
        prefs.edit().putBoolean("player_condition", false).commit();
        startService();
        touch(floating, MotionEvent.ACTION_DOWN, 10, 10);
        touch(floating, MotionEvent.ACTION_UP, 10, 10);
        idle(800);
        screenShows(Color.BLUE);
        assertNull(ReflectionHelpers.getField(service, "soundPlayer"));
        assertEquals(View.VISIBLE, preview.getVisibility());
        idle(2000);
        assertEquals(View.INVISIBLE, preview.getVisibility());
    }

    /**
     * Example: with a 100 px wide button on a 320 px screen, a move to x=250 sets params.x to
     * 250-50=200, centring the button under the finger. Release snaps it to 320-100=220, the
     * nearer right edge. A release at x=60 snaps it to 0.
     */
    @Test
    public void floatingIconOpensHomeAndDragSnapsToNearestEdge() {
        startService();
        floating.findViewById(R.id.start_application_iv).performClick();
        assertEquals(Start_Application_Activity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        int width = floating.getMeasuredWidth();
        touch(floating, MotionEvent.ACTION_DOWN, 10, 10);
        touch(floating, MotionEvent.ACTION_MOVE, metrics.widthPixels - 70, 200);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) floating.getLayoutParams();
        assertEquals(metrics.widthPixels - 70 - width / 2, params.x);
        touch(floating, MotionEvent.ACTION_UP, metrics.widthPixels - 70, 200);
        idle(150);
        assertEquals(metrics.widthPixels - width, params.x);

        touch(floating, MotionEvent.ACTION_DOWN, 10, 10);
        touch(floating, MotionEvent.ACTION_MOVE, 60, 200);
        touch(floating, MotionEvent.ACTION_UP, 60, 200);
        idle(150);
        assertEquals(0, params.x);
    }

    /**
     * A drop in the bottom centre makes the service stop itself, set the home screen's label to
     * Start and record serviceRunning as false. After destroy the settings check no longer runs,
     * so a later floating_button change leaves the button visible.
     */
    @Test
    public void droppingFloatingButtonInBottomCentreStopsServiceForGood() {
        Start_Application_Activity home = Robolectric.buildActivity(Start_Application_Activity.class).setup().get();
        startService();
        // Lets the service reach the home activity to update its Start/Stop label.
        service.setCallBacks(home);
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        // The button's left edge lands in the middle of the screen, near its bottom.
        int x = metrics.widthPixels / 2 + floating.getMeasuredWidth() / 2;
        touch(floating, MotionEvent.ACTION_DOWN, 10, 10);
        touch(floating, MotionEvent.ACTION_MOVE, x, metrics.heightPixels - 20);
        touch(floating, MotionEvent.ACTION_UP, x, metrics.heightPixels - 20);

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals("Start", Start_Application_Activity.startStopText.getText().toString());
        assertFalse(app.getSharedPreferences("ScreenCapture", Context.MODE_PRIVATE).getBoolean("serviceRunning", true));
        // The system destroys the service that stopped itself.
        controller.destroy();
        assertFalse(overlays().contains(touchCatcher));
        prefs.edit().putBoolean("floating_button", false).commit();
        idle(1000);
        assertEquals(View.VISIBLE, floating.getVisibility());
    }

    /**
     * The touch catcher stays GONE until double_tap is on. After that, one ACTION_OUTSIDE makes no
     * capture and a second one makes exactly one.
     */
    @Test
    public void doubleTapOutsideCapturesOnlyWhileOn() {
        startService();
        assertEquals(View.GONE, touchCatcher.getVisibility());
        prefs.edit().putBoolean("double_tap", true).commit();
        idle(250);
        assertEquals(View.VISIBLE, touchCatcher.getVisibility());
        touch(touchCatcher, MotionEvent.ACTION_OUTSIDE, 0, 0);
        idle(100);
        assertEquals(0, captures());
        touch(touchCatcher, MotionEvent.ACTION_OUTSIDE, 0, 0);
        idle(100);
        assertEquals(1, captures());
    }

    /**
     * z readings alternate between 9.8 at rest and a 45 peak. With shake off nothing happens. With
     * it on, one peak alone does nothing and the second peak captures. Turning shake off
     * unregisters the service as a sensor listener.
     */
    @Test
    public void shakeCapturesOnTheSecondPeakOnly() {
        startService();
        sense(accelerometer, 0, 0, 9.8f);
        sense(accelerometer, 0, 0, 45f);
        sense(accelerometer, 0, 0, 9.8f);
        sense(accelerometer, 0, 0, 45f);
        assertEquals("shake is off", 0, captures());

        prefs.edit().putBoolean("shake", true).commit();
        idle(250);
        sense(accelerometer, 0, 0, 9.8f);
        sense(accelerometer, 0, 0, 45f);
        assertEquals("one peak", 0, captures());
        sense(accelerometer, 0, 0, 9.8f);
        sense(accelerometer, 0, 0, 45f);
        assertEquals("two peaks", 1, captures());

        prefs.edit().putBoolean("shake", false).commit();
        idle(250);
        assertFalse("shake off lets go of the sensor", shadowOf(sensorManager).hasListener(service));
    }

    /**
     * A z of -5 does not count as face down. -9.5 captures, a further -9.6 does not, and only
     * after turning face up (9.8) does -9.5 capture again.
     */
    @Test
    public void flipCapturesOncePerFaceDownTurn() {
        startService("flip");
        sense(accelerometer, 0, 0, -5f);
        assertEquals(0, captures());
        sense(accelerometer, 0, 0, -9.5f);
        sense(accelerometer, 0, 0, -9.6f);
        assertEquals(1, captures());
        sense(accelerometer, 0, 0, 9.8f);
        sense(accelerometer, 0, 0, -9.5f);
        assertEquals(2, captures());
    }

    /**
     * Proximity readings of 5 and -5 make no capture. Readings of 4 and then 0 each capture, so
     * consecutive near readings both fire.
     */
    @Test
    public void waveCapturesOnlyForANearHand() {
        startService("wave");
        sense(proximity, 5f);
        sense(proximity, -5f);
        assertEquals(0, captures());
        sense(proximity, 4f);
        assertEquals(1, captures());
        sense(proximity, 0f);
        assertEquals(2, captures());
    }

    /**
     * With notification_capture off, the foreground notification has no actions. When it is on,
     * the notification gets a "capture" action. A broadcast to that action carrying a forged
     * capture_token is ignored, while the action's own PendingIntent captures. Turning the setting
     * off removes the action, and the old PendingIntent then no longer captures.
     */
    @Test
    public void notificationActionCapturesWithTheServiceTokenOnly() throws Exception {
        startService();
        assertNull(shadowOf(service).getLastForegroundNotification().actions);

        prefs.edit().putBoolean("notification_capture", true).commit();
        idle(250);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("capture", notification.actions[0].title.toString());
        app.sendBroadcast(new Intent("capture").setPackage(app.getPackageName()).putExtra("capture_token", "forged"));
        idle(200);
        assertEquals(0, captures());
        notification.actions[0].actionIntent.send();
        idle(200);
        assertEquals(1, captures());

        prefs.edit().putBoolean("notification_capture", false).commit();
        idle(250);
        assertNull(shadowOf(service).getLastForegroundNotification().actions);
        notification.actions[0].actionIntent.send();
        idle(200);
        assertEquals(1, captures());
    }

    /**
     * A seek_prog of 100 gives a 50 dp icon width. floating_button false makes the button GONE,
     * and destroy removes both the button and the preview windows.
     */
    @Test
    public void pollShowsHidesAndSizesFloatingButton() {
        prefs.edit().putInt("seek_prog", 100).commit();
        startService();
        assertEquals(View.VISIBLE, floating.getVisibility());
        float density = app.getResources().getDisplayMetrics().density;
        assertEquals((int) (50 * density), floating.findViewById(R.id.icone_display_llvbtn).getLayoutParams().width);
        prefs.edit().putBoolean("floating_button", false).commit();
        idle(250);
        assertEquals(View.GONE, floating.getVisibility());
        controller.destroy();
        assertFalse(overlays().contains(floating));
        assertFalse(overlays().contains(preview));
    }
}
