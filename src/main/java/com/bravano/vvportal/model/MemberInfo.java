/*
 * Plain holder pairing a member id with a name, both publicly mutable.
 */
package com.bravano.vvportal.model;

/**
 * 用户：主库 member 表的一行
 */
public class MemberInfo {
    public int id;
    public String name;

    public MemberInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
