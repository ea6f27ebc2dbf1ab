package app.glide.fallback;

public interface TileCallback {
    void onTile(Byte lbt, int indexX, int indexY, int e);
}
