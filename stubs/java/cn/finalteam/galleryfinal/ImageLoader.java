/**
 * Stand-in for GalleryFinal's ImageLoader (how the picker screens load thumbnails), implemented
 * by the app's own loader. The stand-in picker has no screens, so it calls none of its members.
 */
package cn.finalteam.galleryfinal;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
}
