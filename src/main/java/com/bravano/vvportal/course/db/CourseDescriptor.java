/*
 * Row object with fields only and no constructor, so each field stays 0 or null until assigned.
 * CourseCardRetainFragment uses baseUrl as the download prefix and frontName and backName as
 * template-path keys.
 */
package com.bravano.vvportal.course.db;

/**
 * course_descriptor 行：课文的卡片描述，以 (id, libraryId) 为键
 */
public class CourseDescriptor {
    public int id;
    public int libraryId;
    public String identifier;
    public String companyIdentifier;
    public String version;
    public String baseUrl;
    public String detailPath;
    public String keyPrefix;
    public String frontName;
    public String backName;
}
