/*
 * Holds the post composer's state for data binding and turns it into the JSON post that
 * SocialSharingHandler.share sends. Setters that change what is shown call notifyChange, so every
 * bound field is read again.
 */
package com.pelnenix.bearing.client.socialsharing.views;

import android.databinding.BaseObservable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The composer's state: the text, what the post is shared from and the photo fragment's state.
 * The binding shows the characters remaining from it.
 */
public class SocialPostActivityViewModel extends BaseObservable {
    private final String charactersRemainingText;
    private final int charLimit;
    private String text = "";
    private String entityTableName;
    private String entityOid;
    private SocialPostPhotoFragmentViewModel fragmentViewModel = new SocialPostPhotoFragmentViewModel();

    public SocialPostActivityViewModel(String charactersRemainingText, int charLimit) {
        this.charactersRemainingText = charactersRemainingText;
        this.charLimit = charLimit;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Null becomes empty, so getCharactersRemaining can always take its length.
        this.text = text == null ? "" : text;
        notifyChange();
    }

    public String getCharactersRemaining() {
        // Can go negative: with a limit of 140 and 150 characters typed, the format receives -10.
        return String.format(charactersRemainingText, charLimit - text.length());
    }

    public void setEntityTableName(String entityTableName) {
        this.entityTableName = entityTableName;
    }

    public void setEntityOid(String entityOid) {
        this.entityOid = entityOid;
    }

    public SocialPostPhotoFragmentViewModel getFragmentViewModel() {
        return fragmentViewModel;
    }

    public void setFragmentViewModel(SocialPostPhotoFragmentViewModel fragmentViewModel) {
        this.fragmentViewModel = fragmentViewModel;
        notifyChange();
    }

    public JSONObject getSharedItem() {
        JSONObject item = new JSONObject();
        try {
            item.put("content", text);
            // putOpt leaves a key out when its value is null, so a post not shared from an item
            // has neither entity key.
            item.putOpt("entity_table_name", entityTableName);
            item.putOpt("entity_oid", entityOid);
            if (fragmentViewModel.hasPhoto()) {
                // Only the photo's URI goes here; share later reads it and sends the photo itself
                // as base64.
                item.put("photo_uri", fragmentViewModel.getPhotoUri());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return item;
    }
}
