/*
 * Strings travel in the arguments, which survive recreation, but captionShown and the cache are
 * plain fields, so onCreate rebuilds them when the system recreates the page. onCreateView binds
 * the photo through the cache and an ImageLoadRequest and applies the caption state. onDestroyView
 * drops the caption view, after which setCaptionVisible only records the state.
 */
package com.alrirel.wallpaper.and.background.girls;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the viewer: the photo, loaded from the assets through the image cache, with its
 * title and caption. Long-pressing the photo opens the viewer's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    private ImageCache imageCache;
    private boolean captionShown;
    private TextView caption;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
            boolean captionShown, ImageCache imageCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString("assetPath", assetPath);
        args.putString("title", title);
        args.putString("caption", caption);
        fragment.setArguments(args);
        // These are not in the arguments, so they are lost when the system recreates the fragment;
        // onCreate covers that case.
        fragment.captionShown = captionShown;
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (imageCache == null) {
            // Restored by the system, with the state that onSaveInstanceState kept, rather than
            // made by newInstance.
            imageCache = ImageCache.getInstance(getActivity());
            // No saved state means captions start hidden.
            captionShown = savedInstanceState != null && savedInstanceState.getBoolean("captionShown");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("captionShown", captionShown);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        Bundle args = getArguments();
        String assetPath = args.getString("assetPath");
        ImageView photo = view.findViewById(R.id.photo);
        // The tag is set before the load so the request's check matches when the decoded image
        // arrives.
        photo.setTag(assetPath);
        BitmapDrawable image = imageCache.loadDrawable(assetPath, new ImageLoadRequest(photo, assetPath));
        if (image != null) {
            photo.setImageDrawable(image);
            // A cache hit queues nothing, so the tag is cleared here just as the request would
            // clear it.
            photo.setTag(null);
        }
        // The activity, not the fragment, is registered, so the activity builds and handles the
        // long-press menu.
        getActivity().registerForContextMenu(photo);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString("title"));
        caption = view.findViewById(R.id.caption);
        caption.setText(args.getString("caption"));
        // forceUpdate applies the state to the new view even though it has not changed, overriding
        // whatever the layout set.
        setCaptionVisible(captionShown, true);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // No view is updated from now on until onCreateView runs again.
        caption = null;
    }

    /**
     * Keeps the state for a view still to be made; a view that is there is updated when the
     * state changes, or always with forceUpdate.
     */
    public void setCaptionVisible(boolean show, boolean forceUpdate) {
        // Example: captions hidden and show true gives changed, so a live view turns visible; a
        // second call with true changes nothing.
        boolean changed = show != captionShown;
        captionShown = show;
        if (caption != null && (changed || forceUpdate)) {
            caption.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
