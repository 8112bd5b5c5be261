package com.brasavan.network;

/**
 * Resource ids used by the SDK.
 */
public final class ResourceIds {
    public static final class Raw {
        public static final int vuscreen_ormlite_config = 2131492864;
    }
}
