/*
 * Holds one permission name string under a nested permission class so code can refer to it.
 */
package com.user.dogoingforgoods;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.user.dogoingforgoods.permission.JPUSH_MESSAGE";
    }
}
