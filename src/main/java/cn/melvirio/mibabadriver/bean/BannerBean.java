/*
 * Response holder for banner images: each DataBean gives the original and thumbnail paths, a
 * remark and the time it was added.
 */
package cn.melvirio.mibabadriver.bean;

import java.io.Serializable;
import java.util.List;

public class BannerBean implements Serializable {

    public int code;
    public String message;

    public List<DataBean> data;

    public static class DataBean implements Serializable {
        public String id;
        public String add_time;
        public String original_path;
        public String thumb_path;
        public String remark;
    }
}
