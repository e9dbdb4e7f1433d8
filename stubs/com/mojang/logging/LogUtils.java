// Stand-in for com.mojang.logging.LogUtils: skeleton; members are added as the project uses them.
package com.mojang.logging;

public class LogUtils {
}
