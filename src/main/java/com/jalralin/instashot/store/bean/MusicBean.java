package com.jalralin.instashot.store.bean;

/**
 * A bundled music track: its display name, its asset file name and whether it is recommended.
 */
public class MusicBean {
    private String name;
    private String assetName;
    private boolean recommended;

    public String getName() {
        return name;
    }

    /**
     * Setters return this so a bean can be built in one chain; recommended is false unless set.
     */
    public MusicBean setName(String name) {
        this.name = name;
        return this;
    }

    public String getAssetName() {
        return assetName;
    }

    public MusicBean setAssetName(String assetName) {
        this.assetName = assetName;
        return this;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public MusicBean setRecommended(boolean recommended) {
        this.recommended = recommended;
        return this;
    }
}
