/*
 * Response holder for feedback categories, each a name and an int id.
 */
package cn.melvirio.mibabadriver.bean;

import java.io.Serializable;
import java.util.List;

public class FeedBackTypeBean implements Serializable {

    public int code;
    public String message;

    public List<DataBean> data;

    public static class DataBean implements Serializable {
        public String name;
        public int id;
    }
}
