package photo.video.maker.music.slideshow.themes.AdCommon;

import android.app.Application;

/**
 * The application. encryptedConfig is the theme server's base URL, AES/ECB/PKCS5Padding under the UTF-8
 * bytes of secretKey, Base64 without line breaks, as ThemeDataService and VideoActivity decrypt it; it
 * names the server stand-in on this machine (127.0.0.1, its default port).
 */
public class App extends Application {
    public static String secretKey = "SlideshowHostKey";
    public static String encryptedConfig = "z3bM+FUrr2BdYDAJCijFeo7+FOG3pKf7gOiHp+tOWm4=";
}
