/*
 * Gson target for the channel endpoints; the key tilte must match the JSON exactly.
 */
package com.fx5531.http.bean;

import java.util.List;

/**
 * 频道列表：标题和地址按下标一一对应。
 */
public class ChannelPojo {
    private List<String> tilte;
    private List<String> url;

    public List<String> getTilte() {
        return tilte;
    }

    public List<String> getUrl() {
        return url;
    }
}
