package com.welsatro.ccbike.model.bean;

/**
 * Declares no fields or methods.
 */
public class Message {
}
