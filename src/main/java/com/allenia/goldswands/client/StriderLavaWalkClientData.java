/*
 * A static flag that StriderLavaWalkClientEvents checks each client tick to turn lava walking on.
 */
package com.allenia.goldswands.client;

public class StriderLavaWalkClientData {
    public static boolean active = false;
}
