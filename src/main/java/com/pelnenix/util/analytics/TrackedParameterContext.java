package com.pelnenix.util.analytics;

/**
 * Where in the app a tracked action was started.
 */
public enum TrackedParameterContext {
    ACTION_CONTEXT_POST_OPTIONS_MENU,
    ACTION_CONTEXT_POST_DETAIL_OPTIONS_MENU
}
