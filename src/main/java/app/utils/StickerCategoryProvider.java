package app.utils;

import java.util.ArrayList;
import java.util.List;

import app.models.StickerCategoryItem;

/** The sticker categories: one asset folder under Sticker/ each. The first is the one shown at start. */
public class StickerCategoryProvider {

    public static List<StickerCategoryItem> getCategories() {
        List<StickerCategoryItem> categories = new ArrayList<>();
        categories.add(new StickerCategoryItem("ABCD", "Sticker/ABCD", true));
        categories.add(new StickerCategoryItem("Hearts", "Sticker/Hearts", false));
        return categories;
    }
}
