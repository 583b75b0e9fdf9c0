/*
 * Public mutable fields with no defaults, so each stays null until it is set.
 */
package com.ixlerel.dev483454.app692244;

/**
 * Tags read from an audio file.
 */
public class TrackInfo {
    public String artist;
    public String album;
    public String year;
}
