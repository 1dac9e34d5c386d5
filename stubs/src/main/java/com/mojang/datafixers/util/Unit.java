package com.mojang.datafixers.util;

/**
 * Stand-in for DataFixerUpper's Unit: the right side of a bed use that worked.
 */
public enum Unit {
    INSTANCE
}
