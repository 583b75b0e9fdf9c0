/*
 * Names the ad placements a screen can pass on; CONTENT is the only one.
 */
package com.ixlerel.dev483454.app692244;

/**
 * Stand-in for the ad service's configuration: the ad service is not rebuilt here, so this only
 * names the placements that the screens pass on.
 */
public class AdConfig {

    public enum Placement {
        CONTENT
    }
}
