package com.ixlerel.dev483454.app692244;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class AudioPlayerTest {
    Application app;
    AudioService service;
    Audioplayer_1587552096_0a0a1333ce activity;

    @Before
    public void setUp() {
        try {
            StubServer.start();
        } catch (IllegalStateException e) {
            // The port is fixed: another build on this machine is serving the same stubs.
        }
        app = RuntimeEnvironment.getApplication();
        // The device stand-in: every source prepares at once and lasts 3 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        bind(new Intent(app, AudioCacheService.class), cache.onBind(null));
        bind(new Intent("com.ixlerel.dev483454.app692244.AudioCache.action.START", null, app, AudioCacheService.class), cache.onBind(null));
        service = Robolectric.buildService(AudioService.class).create().get();
        bind(new Intent(AudioService.ACTION_START, null, app, AudioService.class), service.onBind(new Intent()));
    }

    private void bind(Intent intent, android.os.IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
    }

    /** Runs the main looper and hands every started service intent to its service. */
    void run() {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedService();
            if (next == null) {
                return;
            }
            String target = next.getComponent().getClassName();
            if (target.equals(AudioService.class.getName())) {
                service.onStartCommand(next, 0, 1);
            } else if (target.equals(Audioplayer_1587552096_0a0a1333ce_PlaylistManager.class.getName())) {
                Robolectric.buildService(Audioplayer_1587552096_0a0a1333ce_PlaylistManager.class).create().get().onHandleIntent(next);
            } else if (target.equals(SetRingtoneService.class.getName())) {
                Robolectric.buildService(SetRingtoneService.class).create().get().onHandleIntent(next);
            }
        }
    }

    void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            run();
        }
        assertTrue(condition.getAsBoolean());
    }

    Audioplayer_1587552096_0a0a1333ce launch(Intent intent) {
        activity = Robolectric.buildActivity(Audioplayer_1587552096_0a0a1333ce.class, intent).setup().get();
        run();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        return activity;
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        run();
    }

    /** A1 + A3: opened from the start screen, the list shows the four tracks and plays the first. */
    @Test
    public void listShowsTheFourTracksAndAutoplays() {
        launch(new Intent(app, Audioplayer_1587552096_0a0a1333ce.class));
        RecyclerView list = activity.findViewById(R.id.recycler);
        assertEquals(4, list.getAdapter().getItemCount());
        String[] titles = {"Tone A", "Tone B", "Remote Tone", "Live Radio"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        assertEquals(AudioService.PlaybackState.Playing, service.getState());
        assertEquals("Tone A", text(R.id.track_title));
    }
}
