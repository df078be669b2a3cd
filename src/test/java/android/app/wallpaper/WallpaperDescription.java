// Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 type in its method signatures;
// android-all for SDK 35 lacks it, so the shadow could not load without this empty stand-in.
package android.app.wallpaper;

public final class WallpaperDescription {
}
