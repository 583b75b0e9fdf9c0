package com.ixlerel.dev483454.app692244;

/** Resource ids that views outside the generated R look up by name. */
public final class ResourceIds {

    public static final class Styleable {
        /** Index 0 is the insetForeground drawable. */
        public static final int[] ScrimInsetsFrameLayout = R.styleable.ScrimInsetsFrameLayout;
    }
}
