/*
 * Declares no members; implementing it adds only the Marker type.
 */
package com.fendenia.marionnaudfrance.utils;

public interface Marker {
}
