/*
 * A small stand-in for the RongCloud IM kit 2.x (io.rong.imkit, io.rong.imlib, io.rong.message),
 * written for this project; it is not the library. There is no IM server: messages live in this
 * process only.
 */
package io.rong.imkit.model;

/**
 * A row of a conversation list. This stand-in has no conversation list, so none is ever made.
 */
public class UIConversation {
}
