/*
 * Shows one photo page built from its arguments: an asset path loaded by Glide, a title and
 * caption, and whether the caption block shows. The arguments bundle stores the caption state.
 * onCreateView reads it and setCaptionVisible updates it, so the state survives the view being
 * destroyed and rebuilt as the pager moves. captionLayout is set only while a view exists, and
 * setCaptionVisible touches the view only then, fading it if asked.
 */
package com.ixlerel.dev483454.app692244;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One gallery page: the photo asset loaded through Glide, with its title and caption over it.
 * Long-pressing the photo opens the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {

    /**
     * Keys into the arguments bundle; SHOW holds the current caption state, not only its starting
     * value.
     */
    private static final String PATH = "path", TITLE = "title", CAPTION = "caption", SHOW = "captionVisible";

    private View captionLayout;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionVisible, AdController adController) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(SHOW, captionVisible);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_page, container, false);
        ImageView photo = view.findViewById(R.id.photo);
        Glide.with(this).load("file:///android_asset/" + args.getString(PATH)).into(photo);
        registerForContextMenu(photo);
        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(TITLE));
        ((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString(CAPTION));
        captionLayout = view.findViewById(R.id.caption_layout);
        // A new view takes the stored state at once, with no fade.
        captionLayout.setVisibility(args.getBoolean(SHOW) ? View.VISIBLE : View.GONE);
        return view;
    }

    /** Shows or hides the title and caption, fading them when animate is set. */
    public void setCaptionVisible(final boolean visible, boolean animate) {
        // Stored first, even with no view, so the next onCreateView applies it.
        getArguments().putBoolean(SHOW, visible);
        if (captionLayout == null) {
            return;
        }
        final View layout = captionLayout;
        // Stops a fade still running, so it does not keep changing alpha against the new state.
        layout.animate().cancel();
        if (animate) {
            layout.setVisibility(View.VISIBLE);
            // A fade starts from the opposite alpha. The view stays VISIBLE during a fade out and
            // is set GONE only when that fade ends.
            layout.setAlpha(visible ? 0f : 1f);
            layout.animate().alpha(visible ? 1f : 0f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    layout.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // Resets alpha in case an earlier fade was stopped part way and left the block
            // translucent.
            layout.setAlpha(1f);
            layout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference makes setCaptionVisible only store the state while no view
        // exists.
        captionLayout = null;
    }
}
