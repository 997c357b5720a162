package com.pelnenix.bearing.game;

/**
 * Shortcodes of the app's sections.
 */
public class Shortcode {
    private static final String GAME = "game";

    public static String getGame() {
        return GAME;
    }
}
