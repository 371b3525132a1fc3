package app.utils;

import java.util.ArrayList;

import app.models.SlideItem;
import app.models.ThemeItem;

/**
 * State shared by the screens of one slideshow: the chosen theme, the photos and their crops, the
 * music and the folders. SplashActivity sets the folders at start.
 */
public class AppState {
    public static ThemeItem selectedTheme = new ThemeItem();
    /** Slides in theme order, as the preview and the export use them. */
    public static ArrayList<SlideItem> croppedImages = new ArrayList<>();
    /** Crops made for the adjust screen from the gallery, handed on as galleryImages. */
    public static ArrayList<SlideItem> previewCroppedImages = new ArrayList<>();
    public static ArrayList<SlideItem> galleryImages = new ArrayList<>();
    public static ArrayList<SlideItem> selectedImages = new ArrayList<>();
    /** How many photos the selected theme takes. */
    public static int maxImages;
    public static int selectedCount;
    public static int counter;
    /** A song chosen instead of the theme's own; empty for the theme's song. */
    public static String selectedMusicPath = "";
    public static String trimmedAudioPath = "";
    public static String outputPath = "";
    public static String dataFolderPath;
    public static String videoFolderPath;
    /** Slides are cropped to the 720x1280 frame the preview and the export use. */
    public static int cropWidth = 720;
    public static int cropHeight = 1280;
    /** Theme length in seconds. */
    public static int duration;
    public static String assetNames = "";
    public static ArrayList<String> assetNameList = new ArrayList<>();
    /** Which music tab acted last: the device's songs or the theme music. */
    public static boolean localMusicActive;
    public static boolean themeMusicActive;
}
