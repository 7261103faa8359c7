package com.solrelio.srmanager.grammar;

/**
 * Tag format of a grammar: "semantics/1.0-literals" or "semantics/1.0" (ECMAScript).
 */
public enum ESemanticInterpretType {
    ESI_Literals,
    ESI_EcmaScript
}
