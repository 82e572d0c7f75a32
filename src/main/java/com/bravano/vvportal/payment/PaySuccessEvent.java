/*
 * An empty class whose instances carry nothing beyond their type.
 */
package com.bravano.vvportal.payment;

public class PaySuccessEvent {
}
