/*
 * Mutable holder pairing a title string with an int image value; neither field is checked, and the
 * setters can change both after construction.
 */
package com.galvedor.teletalk.biometric;

public class IconData {
    private String iconTitle;
    private int iconImage;

    public IconData(String iconTitle, int iconImage) {
        this.iconTitle = iconTitle;
        this.iconImage = iconImage;
    }

    public String getIconTitle() {
        return iconTitle;
    }

    public void setIconTitle(String iconTitle) {
        this.iconTitle = iconTitle;
    }

    public int getIconImage() {
        return iconImage;
    }

    public void setIconImage(int iconImage) {
        this.iconImage = iconImage;
    }
}
