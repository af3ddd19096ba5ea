/*
 * Serializable result of adding a relation: its own id, child and user ids, an amount, and three
 * date fields kept as strings; Response4RelationAdd returns it.
 */
package com.zalvafen.heartlinkworld.bean;

import java.io.Serializable;

/**
 * @description 关联成功返回的结果
 */
public class RelationAddResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;

    public String activeDt;
    public String chgDt;
    public int childId;
    public String inactiveDt;
    public double money;
    public int uid;

    /**
     * Prints the ids and amount before the three dates.
     */
    @Override
    public String toString() {
        return "RelationBean [ id=" + id + ", childId=" + childId
                + ", uid=" + uid + ", money=" + money
                + ", chgDt=" + chgDt + ", inactiveDt=" + inactiveDt
                + ", activeDt=" + activeDt + "]";
    }
}
