/*
 * Response holder for a list of messages, each with title, subtitle, content, cover image path,
 * time added and a read flag.
 */
package cn.melvirio.mibabadriver.bean;

import java.io.Serializable;
import java.util.List;

public class MessageBean implements Serializable {

    public int code;
    public String message;
    public List<DataBean> data ;


    public static class DataBean implements Serializable{

        public String id;
        public String add_time;
        public String title;
        public String sub_title;
        public String content;
        public String covers_path;
        /**
         * The read flag is a string, so compare it with equals.
         */
        public String is_read;
    }
}
