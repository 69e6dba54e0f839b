/*
 * Immutable holder built once by AdLoader.parse and read through getters by the banner and
 * AdAdapter. All fields are final and set only in the constructor; the images list is stored as
 * passed, so later changes to that list are seen through getImages.
 */
package com.caldano.homeadslibrary.model;

import java.util.List;

/**
 * One house ad: the app it promotes (package name), the texts of the banner, the icon URL and
 * the URLs of the images the banner flips through. Texts and the icon URL are never null
 * (AdLoader gives "" for a missing value).
 */
public class AdData {
    private final String title;
    private final String subtitle;
    private final String footer;
    private final String buttonText;
    private final String imageUrl;
    private final String packageName;
    /**
     * Empty, never null, when built by AdLoader; AdAdapter uses its size as the item count.
     */
    private final List<String> images;

    public AdData(String title, String subtitle, String footer, String buttonText, String imageUrl,
                  String packageName, List<String> images) {
        this.title = title;
        this.subtitle = subtitle;
        this.footer = footer;
        this.buttonText = buttonText;
        this.imageUrl = imageUrl;
        this.packageName = packageName;
        this.images = images;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getFooter() {
        return footer;
    }

    public String getButtonText() {
        return buttonText;
    }

    /**
     * URL of the promoted app's icon.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * URLs of the images shown one after the other in the banner.
     */
    public List<String> getImages() {
        return images;
    }
}
