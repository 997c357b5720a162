/*
 * Holds one nullable URI string and carries it through a Parcel, so a saved state bundle can
 * restore the chosen photo; null means no photo has been chosen yet.
 */
package com.pelnenix.bearing.client.socialsharing.views;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The photo chosen for a post, by its content URI; kept across the activity being recreated.
 */
public class SocialPostPhotoFragmentViewModel implements Parcelable {
    /**
     * Null until a photo is set; hasPhoto tests only for null, so an empty string still counts as
     * a photo.
     */
    private String photoUri;

    public SocialPostPhotoFragmentViewModel() {
    }

    public boolean hasPhoto() {
        return photoUri != null;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The single string written here must be the first thing read back in createFromParcel; a
        // null is written and read back as null, so hasPhoto stays false after a restore.
        dest.writeString(photoUri);
    }

    public static final Creator<SocialPostPhotoFragmentViewModel> CREATOR = new Creator<SocialPostPhotoFragmentViewModel>() {
        @Override
        public SocialPostPhotoFragmentViewModel createFromParcel(Parcel source) {
            SocialPostPhotoFragmentViewModel viewModel = new SocialPostPhotoFragmentViewModel();
            viewModel.photoUri = source.readString();
            return viewModel;
        }

        @Override
        public SocialPostPhotoFragmentViewModel[] newArray(int size) {
            return new SocialPostPhotoFragmentViewModel[size];
        }
    };
}
