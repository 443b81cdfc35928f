/*
 * Drives the app's launcher screen under Robolectric and plays the system's part by hand: each
 * test starts the activity from the manifest's launch intent, clicks its buttons, and answers the
 * activities it starts for a result (overlay settings, capture consent) with receiveResult. The
 * state the tests check is spread over several places: the "ScreenCapture" preferences flag, the
 * label of the start/stop button, the service's private callbacks field, and the shadow
 * application's queues of started, stopped and unbound services. The app posts its steps with
 * delays, which the tests pass with idle, so several assertions depend on exact waits. Each
 * getNext... call takes one entry off its queue, so the order of those reads matters.
 */
package com.renvemex.screencapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.renvemex.screencapture.TestHost.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvemex.screencapture.activities.Service_App_Activity;
import com.renvemex.screencapture.activities.Start_Application_Activity;
import com.renvemex.screencapture.views.Creat_Image_Folder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * The application cast to the app's own class; its getResultCode and getIntent show what the
     * consent handler stored.
     */
    private Click_Btn_And_Screenshort_Img app;
    /**
     * Kept so tests can recreate, pause, resume or destroy the same activity after setup.
     */
    private ActivityController<Start_Application_Activity> controller;
    /**
     * The live home activity; it is replaced when the controller recreates it.
     */
    private Start_Application_Activity home;

    /**
     * Runs before each test. It leaves the runtime permission request already taken off the queue,
     * so the next started-for-result activity a test reads is one its own clicks caused.
     */
    @Before
    public void launchFromManifest() throws Exception {
        app = (Click_Btn_And_Screenshort_Img) RuntimeEnvironment.getApplication();
        // Must come before the activity is built, so that sounds the screen creates get media info
        // to load.
        TestHost.registerSounds();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Resolves the launcher class that the manifest names. The assertion below checks that it
        // is the home activity, so the manifest's launcher entry is covered too.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // Built with the launch intent, so the activity sees the same intent a launcher sends.
        controller = Robolectric.buildActivity(Start_Application_Activity.class, launch);
        assertSame(Start_Application_Activity.class, launcher);
        // setup takes the activity through create, start and resume, and makes it visible.
        home = controller.setup().get();
        // Lets the tasks the activity posts in its first second run, among them the permission
        // request checked next.
        idle(1000);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(home).getNextStartedActivityForResult().intent.getAction());
    }

    /** The system's binding: the service as the app creates it, handed to bindService. */
    private Screenshort_Img_Setting_App serviceToBind() {
        // Cleared first, so the later assertSame on getIntent passes only if the consent handler
        // stores the consent intent itself.
        app.setIntent(null);
        Screenshort_Img_Setting_App service = Robolectric.buildService(Screenshort_Img_Setting_App.class).create().get();
        // Maps the service component to this instance's binder. The app's bindService then
        // connects to this very object, and tests can read its fields by reflection.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, Screenshort_Img_Setting_App.class), service.onBind(null));
        return service;
    }

    /**
     * The tests expect this label to read "Start" when capture is idle and "Stop" while the
     * service runs.
     */
    private String buttonText() {
        return ((TextView) home.findViewById(R.id.on_name_screenshort)).getText().toString();
    }

    /**
     * Reads the flag the app keeps in its "ScreenCapture" preferences; an absent key counts as not
     * running.
     */
    private boolean serviceRunning() {
        return app.getSharedPreferences("ScreenCapture", Context.MODE_PRIVATE).getBoolean("serviceRunning", false);
    }

    /**
     * Walks the view tree depth first in child order and skips any view that is not VISIBLE,
     * together with all its children. It adds the text of each non-empty TextView on its own line.
     * That order is what lets the launcher test look for "Gallery" directly followed by
     * "Settings".
     */
    private static void printTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Also the README's way to see the app: prints the home screen's texts and draws it to a PNG. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void launcherOpensHomeScreen() throws Exception {
        assertEquals("Start", buttonText());
        assertNotNull(home.getSupportActionBar());
        assertNotNull(home.findViewById(R.id.navigation_open));
        TextView appName = home.findViewById(R.id.app_name_tv);
        // A typeface other than the default on the app name shows that a custom font was set.
        assertNotEquals(Typeface.DEFAULT, appName.getTypeface());
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.relative_ads_list_type)).getChildCount());

        View root = home.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        printTexts(root, texts);
        System.out.print("Home screen texts:\n" + texts);
        assertTrue(texts.toString().contains("Gallery\nSettings"));
        // Needs the decor view laid out by setup, because a width or height of zero makes
        // createBitmap throw; NATIVE graphics mode makes draw produce real pixels.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative, so it resolves against the working directory; if the target folder
        // is missing, FileOutputStream throws.
        File png = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen drawn to " + png.getAbsolutePath());
    }

    @Test
    public void startAsksOverlayPermissionThenConsentThenStartsAndBindsService() {
        // With overlay permission reported missing, the start click has to send the user to the
        // overlay settings first.
        ShadowSettings.setCanDrawOverlays(false);
        Screenshort_Img_Setting_App service = serviceToBind();
        ComponentName serviceName = new ComponentName(app, Screenshort_Img_Setting_App.class);

        home.findViewById(R.id.img_btn_start_stop).performClick();
        idle(300);
        ShadowActivity.IntentForResult overlay = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        // Granted before the result comes back, so the app finds the permission when it checks
        // again.
        ShadowSettings.setCanDrawOverlays(true);
        // The screen is rotated while the user is in the overlay settings.
        home = controller.recreate().get();
        // Takes off the queue what the recreated activity started during its creation, such as the
        // permission request seen in setup.
        shadowOf(home).getNextStartedActivityForResult();
        // The result is delivered as cancelled, and to the new instance. The consent prompt still
        // follows, so the app goes by the permission it finds, not by the result code.
        shadowOf(home).receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        // Traces the timing: 900 ms after the result nothing has started, and after another 100 ms
        // the prompt is there. So the prompt is posted with a delay between those two marks.
        idle(900);
        assertTrue(shadowOf(home).getNextStartedActivityForResult() == null);
        idle(100);
        ShadowActivity.IntentForResult prompt = shadowOf(home).getNextStartedActivityForResult();
        // Request code 100 is the one the consent result has to come back under.
        assertEquals(100, prompt.requestCode);

        Intent consent = TestHost.consent();
        // The consent carries a media projection binder built by TestHost.consent.
        shadowOf(home).receiveResult(prompt.intent, Activity.RESULT_OK, consent);
        idle(100);
        assertEquals(Activity.RESULT_OK, app.getResultCode());
        // The application keeps the same Intent object, not a copy.
        assertSame(consent, app.getIntent());
        assertEquals(serviceName, shadowOf(app).getNextStartedService().getComponent());
        // Binding handed the activity to the service as its callbacks.
        assertSame(home, ReflectionHelpers.getField(service, "callbacks"));
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals("Stop", buttonText());
        assertTrue(serviceRunning());

        // Destroying the activity clears the service's callbacks and unbinds exactly one
        // connection, so no binding outlives the screen.
        controller.pause().stop().destroy();
        assertNull(ReflectionHelpers.getField(service, "callbacks"));
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void refusedConsentLeavesStart() {
        // Overlay permission is present, so the click goes straight to the consent prompt.
        ShadowSettings.setCanDrawOverlays(true);
        home.findViewById(R.id.img_btn_start_stop).performClick();
        idle(300);
        ShadowActivity.IntentForResult prompt = shadowOf(home).getNextStartedActivityForResult();
        // Cancelled with null data, as the system answers a refusal; the app has to cope with the
        // null intent.
        shadowOf(home).receiveResult(prompt.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Start", buttonText());
        assertFalse(serviceRunning());
        assertTrue(shadowOf(app).getNextStartedService() == null);
    }

    @Test
    public void stopUnbindsAndStopsTheRunningService() {
        ShadowSettings.setCanDrawOverlays(true);
        serviceToBind();
        home.findViewById(R.id.img_btn_start_stop).performClick();
        idle(300);
        ShadowActivity.IntentForResult prompt = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(prompt.intent, Activity.RESULT_OK, TestHost.consent());
        idle(100);
        // ActivityManager is made to report the service as running. The pause and resume below
        // then check that the label stays "Stop" across them.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, Screenshort_Img_Setting_App.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        controller.pause().resume();
        assertEquals("Stop", buttonText());

        // A second click while the service runs stops it.
        home.findViewById(R.id.img_btn_start_stop).performClick();
        idle(300);
        assertEquals(running.service, shadowOf(app).getNextStoppedService().getComponent());
        // Stopping also unbinds, exactly once.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertEquals("Start", buttonText());
        assertFalse(serviceRunning());
    }

    @Test
    public void homeButtonsOpenSettingsAndGallery() {
        home.findViewById(R.id.servises_img_btna).performClick();
        idle(300);
        assertEquals(Service_App_Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.adting_img_btn_display).performClick();
        idle(300);
        assertEquals(Creat_Image_Folder.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens the drawer and fires a menu item as a tap would. It checks that the drawer closed
     * itself and returns the activity the item started; each call takes one entry off the
     * application's started-activity queue.
     */
    private Intent pickFromDrawer(int itemId) {
        DrawerLayout drawer = home.findViewById(R.id.navigation_open);
        drawer.openDrawer(Gravity.START);
        // 500 ms lets the opening animation finish, so the drawer is open when the item is picked.
        idle(500);
        NavigationView navigation = home.findViewById(R.id.navigation_screen);
        navigation.getMenu().performIdentifierAction(itemId, 0);
        idle(500);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void drawerMenuOpensEachTarget() {
        assertEquals(Service_App_Activity.class.getName(), pickFromDrawer(R.id.navigation_servises).getComponent().getClassName());
        assertEquals(Creat_Image_Folder.class.getName(), pickFromDrawer(R.id.navigation_adting).getComponent().getClassName());
        Intent rate = pickFromDrawer(R.id.navigation_star);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.renvemex.screencapture", rate.getDataString());
        Intent share = pickFromDrawer(R.id.navigation_uplode);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.renvemex.screencapture"));
        // The close item sends the user to the home screen rather than only finishing.
        Intent close = pickFromDrawer(R.id.navigation_close);
        assertTrue(close.hasCategory(Intent.CATEGORY_HOME));
    }
}
