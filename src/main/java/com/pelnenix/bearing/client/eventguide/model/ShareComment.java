package com.pelnenix.bearing.client.eventguide.model;

import org.json.JSONObject;

public class ShareComment {
    private final JSONObject json;
    private boolean flagIncludesYou;

    public ShareComment(JSONObject json) {
        this.json = json;
        this.flagIncludesYou = json.optBoolean("flag_includes_you");
    }

    public String getContactName() {
        return json.optString("contact_name");
    }

    public String getContactAvatar() {
        return json.optString("contact_avatar");
    }

    public String getContactIdent() {
        return json.optString("contact_ident");
    }

    public String getCreatedAt() {
        return json.optString("created_at", null);
    }

    public String getBody() {
        return json.optString("body");
    }

    public boolean isFlaggable() {
        return json.optBoolean("flaggable", true);
    }

    public boolean getFlagIncludesYou() {
        return flagIncludesYou;
    }

    public void setFlagIncludesYou(boolean flagIncludesYou) {
        this.flagIncludesYou = flagIncludesYou;
    }

    public String getFlagUrl() {
        return json.optString("flag_url");
    }
}
