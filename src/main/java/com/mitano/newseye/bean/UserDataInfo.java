/*
 * A member's profile as the server sends it, kept as strings. Only openid, nickname, headimgurl
 * and sex have setters. The other fields can only be filled by code that writes private fields
 * directly, such as Gson's reflective parsing.
 */
package com.mitano.newseye.bean;

import java.io.Serializable;

/**
 * A member as the server returns it; type is the member type's name, typeId its id.
 */
public class UserDataInfo implements Serializable {
    /**
     * Kept at 1L because Java serialization checks this value when it reads an object back.
     * Changing it would make instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String openid;
    private String nickname;
    private String headimgurl;
    private String sex;
    private String name;
    private String unit;
    private String mobile;
    private String email;
    /**
     * Holds the member type's display name. typeId holds its id, the same pair that UserType
     * carries.
     */
    private String type;
    private String typeId;
    private String city;
    private String province;
    private String country;

    public String getId() {
        return id;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getType() {
        return type;
    }

    public String getTypeId() {
        return typeId;
    }
}
