/*
 * Three display modes for a card; the enum carries no fields or methods.
 */
package com.bravano.vvportal.course;

/**
 * 卡片的展示模式：全部显示、隐藏上半部分、隐藏下半部分
 */
public enum CardDisplayMode {
    SHOW_ALL, HIDE_TOP, HIDE_BOT
}
