/*
 * Kind of a speech grammar: local or cloud.
 */
package com.solrelio.srmanager.grammar;

public enum EGrammarType {
    GT_LocalGrammar,
    GT_CloudGrammar
}
