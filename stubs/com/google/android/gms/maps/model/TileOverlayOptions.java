package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' TileOverlayOptions: what a tile overlay is added with.
 */
public final class TileOverlayOptions {
    private TileProvider tileProvider;
    private boolean fadeIn = true;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileOverlayOptions fadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
        return this;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public boolean getFadeIn() {
        return fadeIn;
    }
}
