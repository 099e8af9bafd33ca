/*
 * Response holder carrying a message count as the int in its single-field DataBean.
 */
package cn.melvirio.mibabadriver.bean;

import java.io.Serializable;
import java.util.List;

public class MessageCountBean implements Serializable {

    public int code;
    public String message;

    public List<DataBean> data;

    public static class DataBean implements Serializable {
        public int count;
    }
}
