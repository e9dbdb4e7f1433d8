/*
 * Holds a world UUID on the client in one public static field, null until assigned.
 */
package com.allenia.goldswands.block;

import java.util.UUID;

/** Client copy of the world id. */
public class WorldIdentityClientData {
    public static UUID worldId = null;
}
