package app.listeners;

/** Marks a screen that picks a sticker for the slideshow. */
public interface StickerSelectionListener {
}
