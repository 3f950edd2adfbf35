/*
 * Empty abstract parent of WallpaperController, with no members of its own.
 */
package com.zalvelin.hyhuo.wallpaper;

public abstract class WallpaperBase {
}
