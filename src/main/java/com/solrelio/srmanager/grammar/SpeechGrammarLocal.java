/*
 * Stores a parsed grammar's rules keyed by numeric rule ID, along with the root rule and semantic
 * interpretation type. The rule-set methods are synchronized on the instance. setRootRule looks
 * the rule up by ID, so a rule must be added before it can become root.
 */
package com.solrelio.srmanager.grammar;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class SpeechGrammarLocal implements ISpeechGrammar 
{
	private String  m_speechGrammarName;
	private SparseArray<SpeechGrammarRule> m_rules;
	private SpeechGrammarRule m_rootRule = null;
	private ESemanticInterpretType m_interpretType = ESemanticInterpretType.ESI_Literals;
	
	public SpeechGrammarLocal(String speechGrammarName)
	{
		if (speechGrammarName == null)
			throw new IllegalArgumentException("speechGrammarName cannot be null");
		
		if (speechGrammarName.isEmpty())
			throw new IllegalArgumentException("speechGrammarName cannot be empty");
		
		m_speechGrammarName = speechGrammarName.trim();
		m_rules = new SparseArray<SpeechGrammarRule>();
	}
	
	/**
	 * Refuses a rule whose ID is already present and returns false, keeping the first one.
	 */
	public synchronized boolean addGrammarRule(SpeechGrammarRule rule)
	{
		int ruleID = rule.getRuleID();
		
		boolean result = false;
		if (m_rules.get(ruleID) == null)
		{
			m_rules.put(ruleID, rule);
			result = true;
		}
		
		return result;
	}
	
	public synchronized SpeechGrammarRule findRuleByID(int ruleId)
	{
		return m_rules.get(ruleId);
	}
	
	public EGrammarType getGrammarType() 
	{
		return EGrammarType.GT_LocalGrammar;
	}
	
	public ESemanticInterpretType getInterpretType() 
	{
		return m_interpretType;
	}
	
	public SpeechGrammarRule getRootRule()
	{
		return m_rootRule;
	}
	
	/**
	 * Returns a new list in ascending ID order, as SparseArray keeps keys sorted; changing the
	 * list leaves the grammar unchanged.
	 */
	public synchronized List<SpeechGrammarRule> getRules()
	{
		int count = m_rules.size();
		List<SpeechGrammarRule> rules = new ArrayList<SpeechGrammarRule>(count);
		
		for (int iRule = 0; iRule < count; ++iRule)
		{
			rules.add(m_rules.valueAt(iRule));
		}
		
		return rules;
	}

	public String getSpeechGrammarName() 
	{
		return m_speechGrammarName;
	}
	
	public synchronized boolean removeGrammarRule(int ruleID)
	{
		boolean result = false;
		if (m_rules.get(ruleID) != null)
		{
			m_rules.delete(ruleID);
			result = true;
		}
		
		return result;
	}
	
	public void setInterpretType(ESemanticInterpretType interpretType) 
	{
		m_interpretType = interpretType;
	}

	/**
	 * An ID with no stored rule sets the root to null.
	 */
	public void setRootRule(int ruleID)
	{
		m_rootRule = findRuleByID(ruleID);
	}
}
