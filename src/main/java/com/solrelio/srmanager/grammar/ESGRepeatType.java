/*
 * Repeat setting of a grammar item; RT_One is its only value.
 */
package com.solrelio.srmanager.grammar;

public enum ESGRepeatType {
    RT_One
}
