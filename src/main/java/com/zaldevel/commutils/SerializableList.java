/*
 * Wraps a string list so it fits in one Intent extra; ImageLoaderActivity returns its picked paths
 * this way.
 */
package com.zaldevel.commutils;

import java.io.Serializable;
import java.util.List;

public class SerializableList implements Serializable {
    private List<String> list;

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }
}
