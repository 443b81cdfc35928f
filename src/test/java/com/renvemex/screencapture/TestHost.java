package com.renvemex.screencapture;

import android.media.projection.IMediaProjection;
import android.app.AppCompatCallbacks;
import android.content.Intent;
import android.media.Image;
import android.media.ImageReader;
import android.os.Binder;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNativeImageReader;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Plays the host's part in tests: the system's screen-capture consent and the media the raw sounds
 * are.
 */
final class TestHost {

    private TestHost() {
    }

    /** The consent result as the system hands it over: its data carries a media projection. */
    static Intent consent() {
        // The system turns off the changes an app targeting SDK 28 predates, among them
        // MediaProjection's required callback.
        AppCompatCallbacks.install(new long[]{269849258L}, new long[0]);
        final Binder binder = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (method.getName().equals("asBinder")) {
                        return binder;
                    }
                    if (type == boolean.class) {
                        return false;
                    }
                    if (type == int.class) {
                        return 0;
                    }
                    return type == long.class ? (Object) 0L : null;
                });
        binder.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent().putExtras(extras);
    }

    /**
     * Robolectric's native ImageReader hands out an image on every acquire, so acquireLatestImage,
     * which acquires until none is left, never returns. This reader acquires the one frame drawn.
     */
    @Implements(value = ImageReader.class, minSdk = 28, isInAndroidSdk = false, callNativeMethodsByDefault = true)
    public static class ShadowFrameImageReader extends ShadowNativeImageReader {
        @RealObject
        private ImageReader reader;

        @Implementation
        protected Image acquireLatestImage() {
            return reader.acquireNextImage();
        }
    }

    /**
     * Each test has its own external storage, while FileProvider keeps the roots it resolved for
     * the whole JVM: forget them.
     */
    static void freshStorage() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Runs the main looper's tasks that fall due within the next millis. */
    static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Registers every sound as 100 ms of media, so that MediaPlayer.create plays it. */
    static void registerSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }
}
