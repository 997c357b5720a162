package com.pelnenix.util.analytics;

/**
 * Names of tracked parameters; their toString() is the intent extra key that carries them.
 */
public enum TrackedParameterType {
    ACTION_CONTEXT
}
