/*
 * Message entry with its title and time kept as plain strings.
 */
package com.welsatro.ccbike.model.bean;

public class Message {
    public String title;
    public String time;
}
