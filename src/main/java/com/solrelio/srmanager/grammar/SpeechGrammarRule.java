/*
 * A named rule of a local grammar: a numeric ID, the name the grammar text uses for it, its top
 * item and a public flag. It round-trips through an Android Parcel, nesting its item through the
 * item's own parceling.
 */
package com.solrelio.srmanager.grammar;

import android.os.Parcel;
import android.os.Parcelable;

public class SpeechGrammarRule implements Parcelable
{
	private int  m_ruleID;
	private String m_ruleName;
	private SpeechGrammarItem m_item;
	private boolean m_isPublic;
	
	/**
	 * -1 and null mark a rule with no ID, name or item yet; rules start non-public.
	 */
	public SpeechGrammarRule()
	{
		m_ruleID = -1;
		m_ruleName = null;
		m_item = null;
		m_isPublic = false;
	}
	
	public boolean IsPublic()
	{
		return m_isPublic;
	}
	
	public SpeechGrammarItem getItem()
	{
		return m_item;
	}
	
	public int getRuleID()
	{
		return m_ruleID;
	}
	
	public String getRuleName()
	{
		return m_ruleName;
	}

	public void setIsPublic(boolean isPublic)
	{
		m_isPublic = isPublic;
	}

	public void setItem(SpeechGrammarItem item)
	{
		m_item = item;
	}

	public void setRuleID(int ruleID)
	{
		m_ruleID = ruleID;
	}
	public void setRuleName(String ruleName)
	{
		m_ruleName = ruleName;
	}

	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeInt(m_ruleID);
		dest.writeString(m_ruleName);
		dest.writeParcelable(m_item, flags);
		// The flag is written as one byte, 1 or 0, and read back as true for any non-zero byte.
		dest.writeByte((byte)(m_isPublic ? 1 : 0));
	}
	
	public SpeechGrammarRule(int ruleID, String ruleName)
	{
		this();
		this.m_ruleID = ruleID;
		this.m_ruleName = ruleName;
	}
	
    public SpeechGrammarRule (Parcel in)
    {
    	// Defaults are set first, then every field is overwritten in the order writeToParcel wrote
    	// them.
    	this();
    	m_ruleID = in.readInt();
    	m_ruleName = in.readString();
    	m_item = in.readParcelable(SpeechGrammarItem.class.getClassLoader());
    	m_isPublic = in.readByte() != 0;
    }
	
	public static final Parcelable.Creator<SpeechGrammarRule> CREATOR = new Parcelable.Creator<SpeechGrammarRule>() 
	{
		@Override
		public SpeechGrammarRule createFromParcel(Parcel source) 
		{
			return new SpeechGrammarRule(source);
		}

		@Override
		public SpeechGrammarRule[] newArray(int size) 
		{
			return new SpeechGrammarRule[size];
		}
	};
}
