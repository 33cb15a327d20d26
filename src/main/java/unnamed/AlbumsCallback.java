/*
 * Receives the albums a loader built, or null when no cursor arrived.
 */
package unnamed;

import java.util.ArrayList;

public interface AlbumsCallback {
    void onAlbumsLoaded(ArrayList<Album> albums);
}
