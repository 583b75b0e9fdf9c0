package com.ixlerel.dev483454.app692244;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import stubs.StubServer;

/** Jobs E1-E7: the podcast list, its episode screen, preferences and playlist manager. */
@RunWith(RobolectricTestRunner.class)
public class PodcastTest {
    private static final String P = "com.ixlerel.dev483454.app692244.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final StartedServices services = new StartedServices(Podcast_1587552096_49567cceb0_PlaylistManager.class,
            FileDownloader.class, AudioCacheSaver.class, AudioCacheUpdater.class, AudioCacheLoader.class);
    private AudioService audio;
    private AudioCacheService cache;
    private String base;

    @Before
    public void setUp() {
        base = StubServer.start();
        audio = services.use(Robolectric.buildService(AudioService.class).create());
        cache = services.use(Robolectric.buildService(AudioCacheService.class).create());
        bind(AudioService.class, new Intent(P + "audio.action.START", null, app, AudioService.class), audio);
        bind(AudioCacheService.class, new Intent(P + "AudioCache.action.START", null, app, AudioCacheService.class), cache);
        bind(AudioCacheService.class, new Intent(app, AudioCacheService.class), cache);
        for (int i = 1; i <= 3; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(i)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    @After
    public void tearDown() {
        services.stopAll();
    }

    private void bind(Class<? extends Service> c, Intent intent, Service service) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, c), service.onBind(intent));
    }

    private String url(int episode) {
        return base + "/media/episode" + episode + ".wav";
    }

    private static RecyclerView list(Activity a) {
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycler);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String rowText(Activity a, int row, int id) {
        return ((TextView) list(a).findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    private Podcast_1587552096_49567cceb0 openList() throws Exception {
        final Podcast_1587552096_49567cceb0 a = Robolectric.buildActivity(Podcast_1587552096_49567cceb0.class).setup().get();
        services.await(() -> list(a).getAdapter() != null && list(a).getAdapter().getItemCount() == 3
                && Podcast_1587552096_49567cceb0_PlaylistManager.readStatus(a) == PlaylistStatus.SAVED);
        return a;
    }

    private Podcast_1587552096_49567cceb0_Episode openEpisode(Podcast_1587552096_49567cceb0 a, int row) throws Exception {
        list(a).findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Podcast_1587552096_49567cceb0_Episode.class.getName(), next.getComponent().getClassName());
        Podcast_1587552096_49567cceb0_Episode e = Robolectric.buildActivity(Podcast_1587552096_49567cceb0_Episode.class, next).setup().get();
        services.await(() -> true);
        return e;
    }

    @Test
    public void listExpandsTheFeedSavesItAndLoadsItOnTheNextOpen() throws Exception {
        Podcast_1587552096_49567cceb0 a = openList();
        Playlist expanded = Podcast_1587552096_49567cceb0_PlaylistManager.getCurrentPlaylist();
        assertEquals("Stub Author", expanded.author);
        assertEquals(base + "/media/cover.png", expanded.imageName);
        assertEquals("Copyright 2024 Stub Author", expanded.copyright);
        AudioItem first = expanded.getItem(0);
        assertEquals(url(3), first.uri);
        assertEquals("Episode 3", rowText(a, 0, R.id.title_text));
        assertTrue(first.duration > 0);
        assertEquals(TimeFormatter.formatSeconds(first.duration), rowText(a, 0, R.id.time_total));
        assertNotNull(DateParser.parse(first.pubDate));
        assertTrue(new File(app.getFilesDir(), "Podcast_1587552096_49567cceb0_playlist.json").exists());

        cache.setStatus(url(3), CacheItem.CacheStatus.DOWNLOADED);
        services.await(() -> rowText(a, 0, R.id.status_text).equals(app.getString(R.string.status_downloaded)));

        Podcast_1587552096_49567cceb0 second = Robolectric.buildActivity(Podcast_1587552096_49567cceb0.class).setup().get();
        services.await(() -> list(second).getAdapter() != null && list(second).getAdapter().getItemCount() == 3);
        Playlist loaded = Podcast_1587552096_49567cceb0_PlaylistManager.getCurrentPlaylist();
        assertFalse(loaded == expanded);
        assertEquals(expanded.timestamp, loaded.timestamp);
        assertEquals("Episode 1", loaded.getItem(2).title);
    }

    @Test
    public void tapOpensTheEpisodeWithItsDetailsAndPlayStreamsIt() throws Exception {
        Podcast_1587552096_49567cceb0 a = openList();
        Podcast_1587552096_49567cceb0_Episode e = openEpisode(a, 1);
        assertEquals("Episode 2", text(e, R.id.title_text));
        assertEquals("2 of 3", text(e, R.id.track_text));
        assertEquals("Episode 2: a test tone.", text(e, R.id.description_text));
        assertFalse(text(e, R.id.date_text).isEmpty());

        e.findViewById(R.id.play).performClick();
        services.await(() -> audio.isPlaying());
        assertTrue(audio.isStreaming());
        assertEquals(url(2), audio.getCurrentItem().uri);
        assertEquals(View.VISIBLE, e.findViewById(R.id.pause).getVisibility());
    }
}
