/*
 * Extra keys for the shortcode of a detail screen and of a navbar.
 */
package com.pelnenix.bearing.game;

public class IntentArgs {
    public static final String DETAIL_SHORTCODE = "detail_shortcode";
    public static final String NAVBAR_SHORTCODE = "navbar_shortcode";
}
