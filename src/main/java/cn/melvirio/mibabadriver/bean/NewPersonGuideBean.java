/*
 * Response holder for guide entries, each with id, name, content and time added.
 */
package cn.melvirio.mibabadriver.bean;

import java.io.Serializable;
import java.util.List;

public class NewPersonGuideBean implements Serializable {

    public int code;
    public String message;

    public List<DataBean> data;

    public static class DataBean implements Serializable {
        public String id;
        public String name;
        public String content;
        public String add_time;
    }
}
