/*
 * A MediaItem with a fixed id and path that PhotoAdapter draws with the camera cell layout instead
 * of a photo cell.
 */
package unnamed;

public class CameraItem extends MediaItem {
    public CameraItem() {
        super(123456789, "/storage/emulated/0/DCIM/Camera");
    }
}
