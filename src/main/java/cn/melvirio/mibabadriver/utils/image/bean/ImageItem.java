/*
 * A serializable record for one image: an id, thumbnail and full paths, and a selection flag that
 * starts false.
 */
package cn.melvirio.mibabadriver.utils.image.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String imageId;
    public String thumbnailPath;
    public String imagePath;
    public boolean isSelected = false;
}
