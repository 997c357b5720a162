package com.pelnenix.bearing.game.model;

public class PlayerAction {

    /**
     * What a player can do that the game's rule actions reward.
     */
    public enum TriggerName {
        ACTIVITY_FEED_POST_PHOTO
    }
}
