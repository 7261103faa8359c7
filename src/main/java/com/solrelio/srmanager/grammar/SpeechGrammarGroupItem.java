/*
 * Grammar item that holds child items in order and is tagged GT_List by default; the parser fills
 * it through the live list getChildItems returns.
 */
package com.solrelio.srmanager.grammar;

import java.util.ArrayList;
import java.util.List;

public class SpeechGrammarGroupItem extends SpeechGrammarItem
{
	private ESGGroupType m_groupType;

	private List<SpeechGrammarItem> m_childItems;
	
	public SpeechGrammarGroupItem()
	{
		super();
		m_groupType = ESGGroupType.GT_List;
		m_childItems = new ArrayList<SpeechGrammarItem>();
	}
	
	public List<SpeechGrammarItem> getChildItems() 
	{
		return m_childItems;
	}

	public ESGGroupType getGroupType() 
	{
		return m_groupType;
	}

	public void setGroupType(ESGGroupType groupType)
	{
		m_groupType = groupType;
	}
}
