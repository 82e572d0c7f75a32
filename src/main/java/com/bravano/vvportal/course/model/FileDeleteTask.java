/*
 * Declares a class with no members beyond the implicit default constructor.
 */
package com.bravano.vvportal.course.model;

public class FileDeleteTask {
}
