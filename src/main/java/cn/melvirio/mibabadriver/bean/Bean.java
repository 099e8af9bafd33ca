package cn.melvirio.mibabadriver.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Generic response holder whose DataBean has no fields, so only code and message carry a result.
 */
public class Bean implements Serializable {

    public String message;
    public int code;
    public List<DataBean> data;

    public static class DataBean implements Serializable {


    }
}
