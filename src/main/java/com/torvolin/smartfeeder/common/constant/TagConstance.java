/*
 * Integer tags: child indices 0 to 2, and main, from-service and from-activity markers with the
 * values 1, 3 and 4.
 */
package com.torvolin.smartfeeder.common.constant;

public final class TagConstance {
    public static final int TAG_CHILD1 = 0;
    public static final int TAG_CHILD2 = 1;
    public static final int TAG_CHILD3 = 2;

    public static final int TAG_MAIN = 1;
    public static final int TAG_FROM_SERVICE = 3;
    public static final int TAG_FROM_ACTIVITY = 4;
}
