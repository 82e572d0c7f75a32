/*
 * Three public fields that StudyRecordLoader fills from one book row.
 */
package com.bravano.vvportal.entity;

/**
 * 学习统计所需的课本信息
 */
public class StudyRecord {
    public int bookId;
    public int companyId;
    public String bookIdentifier;
}
