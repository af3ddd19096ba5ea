/*
 * Serializable pairing of the current user's avatar and name with one child's id, avatar, name,
 * school and address; ProgramDetailBean keeps a list of these in relationList.
 */
package com.zalvafen.heartlinkworld.bean;

import java.io.Serializable;

/**
 * @description 关联红心宝贝bean
 */
public class RelationBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public int childId;//孩子的id
    public String userHeadImage;//自己头像URL
    public String userName;//用户昵称
    public String childHeadImage;//孩子头像URL
    public String childName;//孩子昵称
    public String schoolName;//孩子的学校
    public String address;//孩子的家庭住址


    /**
     * Prints every field; null strings appear as the word null.
     */
    @Override
    public String toString() {
        return "RelationBean [ childId=" + childId
                + ", userHeadImage=" + userHeadImage + ", userName=" + userName
                + ", childHeadImage=" + childHeadImage + ", childName=" + childName
                + ", schoolName=" + schoolName + ", address=" + address + "]";
    }
}
