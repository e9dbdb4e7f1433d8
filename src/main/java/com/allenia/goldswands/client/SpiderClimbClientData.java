/*
 * Holds one mutable static flag that SpiderClimbClientEvents reads each client tick.
 */
package com.allenia.goldswands.client;

/**
 * Client-side flag telling whether spider climbing is currently active.
 */
public class SpiderClimbClientData {
    public static boolean active = false;
}
