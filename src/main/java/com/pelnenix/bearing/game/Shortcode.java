/*
 * Supplies the game's fixed shortcode string.
 */
package com.pelnenix.bearing.game;

public class Shortcode {
    private static final String GAME = "game";

    public static String getGame() {
        return GAME;
    }
}
