package com.solrelio.srmanager.grammar;

/**
 * How the children of a group item combine: all in sequence (item) or one of them (one-of).
 */
public enum ESGGroupType {
    GT_List,
    GT_OneOf
}
