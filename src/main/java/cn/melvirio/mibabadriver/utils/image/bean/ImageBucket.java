/*
 * A serializable album record: its name, its image count and its images.
 */
package cn.melvirio.mibabadriver.utils.image.bean;

import java.io.Serializable;
import java.util.List;

public class ImageBucket implements Serializable {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
