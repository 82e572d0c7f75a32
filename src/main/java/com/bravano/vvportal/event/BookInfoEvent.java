/*
 * Carries the book as an untyped payload, so each receiver has to cast it.
 */
package com.bravano.vvportal.event;

// 教材信息已从服务器取回并保存
public class BookInfoEvent {

    public final Object book;

    public BookInfoEvent(Object book) {
        this.book = book;
    }
}
