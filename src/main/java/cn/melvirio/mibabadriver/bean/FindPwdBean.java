/*
 * Response holder whose DataBean is empty, so callers learn the result only from code and message.
 */
package cn.melvirio.mibabadriver.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 忘记密码
 */
public class FindPwdBean implements Serializable {

    public int code;
    public String message;
    public List<DataBean> data;

    public static class DataBean implements Serializable {
    }
}
