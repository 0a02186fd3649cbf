/*
 * Builds a viewer page from the arguments newInstance stores. onCreateView loads the asset photo
 * through Glide, fills in title and caption and applies the stored caption visibility. applyState
 * records a new visibility in the arguments, so a view created later starts in that state, changes
 * the live views if there are any, and may reload the content banner. onDestroyView drops the view
 * references, so applyState on a page without a view only updates the stored state.
 */
package com.mivorio.dev898163.app1027278;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One page of the viewer: the photo with its title and caption, which show while captions are
 * visible. A long press on the photo opens the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

    /**
     * Kept on the instance and not in the arguments, so a fragment the system recreates from its
     * arguments has it null, and applyState then loads no banner.
     */
    private ViewerSettings adHelper;
    private TextView titleView;
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String path, String title, String caption,
                                                  boolean captionsVisible, ViewerSettings adHelper) {
        final PhotoViewerFragment fragment = new PhotoViewerFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        fragment.adHelper = adHelper;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View page = inflater.inflate(R.layout.photo_page, container, false);
        final ImageView photo = (ImageView) page.findViewById(R.id.photo);
        titleView = (TextView) page.findViewById(R.id.title);
        captionView = (TextView) page.findViewById(R.id.caption);

        final Bundle args = getArguments();
        Glide.with(this).load("file:///android_asset/" + args.getString(ARG_PATH)).into(photo);
        titleView.setText(args.getString(ARG_TITLE));
        captionView.setText(args.getString(ARG_CAPTION));
        registerForContextMenu(photo);
        // False keeps the banner from being reloaded each time a page view is created.
        applyState(args.getBoolean(ARG_CAPTIONS_VISIBLE), false);
        return page;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        titleView = null;
        captionView = null;
    }

    /**
     * Shows or hides the title and caption; the state is kept for a view created later. With
     * updateAds the activity's banner is loaded again.
     */
    public void applyState(boolean captionsVisible, boolean updateAds) {
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        if (titleView != null) {
            final int visibility = captionsVisible ? View.VISIBLE : View.GONE;
            titleView.setVisibility(visibility);
            captionView.setVisibility(visibility);
        }
        if (updateAds && adHelper != null && getActivity() != null) {
            AdBannerLoader.loadBanner(getActivity(),
                    (LinearLayout) getActivity().findViewById(R.id.contentAdLayout), AdConfig.Slot.CONTENT);
        }
    }
}
