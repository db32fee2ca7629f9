package com.galnevio.quitstart.view;

import android.graphics.Bitmap;

/**
 * One game of the game grid: its picture, the folder name of its page under assets/games, and its
 * display name. Picture and name may be null.
 */
public class ImageItem {

    private Bitmap image;
    private String url;
    private String name;

    public ImageItem(Bitmap image, String url, String name) {
        this.image = image;
        this.url = url;
        this.name = name;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
