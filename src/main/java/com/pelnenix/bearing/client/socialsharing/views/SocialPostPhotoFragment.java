/*
 * Lets the user pick a photo for a post and shows it. A tap asks the hosting activity's permission
 * manager for image read access, then opens the system picker. The chosen URI is stored in a
 * parcelable view model, shown, and handed to the activity as a StateListener. The model survives
 * recreation through the saved state bundle.
 */
package com.pelnenix.bearing.client.socialsharing.views;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelnenix.appOvxkdHuKL4.R;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.bearing.client.util.permissions.ManagedPermissionActivity;

/**
 * Adds a photo to a post; its activity asks the permission and is told of the photo chosen.
 */
public class SocialPostPhotoFragment extends Fragment {
    /**
     * The request code that onActivityResult matches, to know a result comes from this picker.
     */
    private static final int PICK_PHOTO_REQUEST = 7;

    public interface StateListener {
        void onStateChanged(SocialPostPhotoFragmentViewModel fragmentViewModel);
    }

    private SocialPostPhotoFragmentViewModel viewModel = new SocialPostPhotoFragmentViewModel();
    private ImageView photo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.social_post_photo_fragment, container, false);
        photo = (ImageView) rootView.findViewById(R.id.social_post_photo);
        if (savedInstanceState != null) {
            // Restoring replaces the fresh model, and the photo is drawn again because the new
            // view starts without it.
            viewModel = savedInstanceState.getParcelable("viewModel");
            showPhoto();
        }
        rootView.findViewById(R.id.social_post_add_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // API 33 and up use the media-images permission; older versions use the
                // external-storage one.
                String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
                ((ManagedPermissionActivity) getActivity()).getPermissionManager().runWithPermission(permission, new Runnable() {
                    @Override
                    public void run() {
                        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO_REQUEST);
                    }
                });
            }
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on this picker's successful result that carries a URI; the host activity must
        // implement StateListener to receive the new state.
        if (requestCode == PICK_PHOTO_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            viewModel.setPhotoUri(data.getData().toString());
            showPhoto();
            ((StateListener) getActivity()).onStateChanged(viewModel);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("viewModel", viewModel);
    }

    private void showPhoto() {
        // Without a photo, the view keeps the visibility its layout gave it; this method never
        // hides it.
        if (viewModel.hasPhoto()) {
            ImageLoader.loadImage(photo, viewModel.getPhotoUri(), new ImageLoader.Options());
            photo.setVisibility(View.VISIBLE);
        }
    }
}
