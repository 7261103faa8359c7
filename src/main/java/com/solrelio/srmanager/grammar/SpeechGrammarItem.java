/*
 * One node of a rule's item tree: a phrase with repeat settings, an optional output parameter and
 * an optional semantic tag. It is identified by its own numeric ID and that of its owning rule. It
 * crosses an Android Parcel, with writeToParcel and the Parcel constructor handling the same
 * fields in the same order.
 */
package com.solrelio.srmanager.grammar;

import android.os.Parcel;
import android.os.Parcelable;

public class SpeechGrammarItem implements Parcelable
{
	private int  m_speechGrammarItemID;
	private int  m_parentRuleID;
	
	private String  m_phrase;
	private ESGRepeatType m_repeatType;
	private int  m_repeatCount;
	private String  m_outParam;
	private GrammarItemTag m_tag;
	
	public SpeechGrammarItem()
	{
		// -1 marks an ID or owning rule not assigned yet. The parser assigns every item an ID but
		// sets the owner only on a rule's top item.
		m_speechGrammarItemID = -1;
		m_parentRuleID = -1;
		m_phrase = null;
		m_repeatType = ESGRepeatType.RT_One;
		m_repeatCount = 1;
		m_outParam = null;
		m_tag = null;
	}

	public String getOutParam() 
	{
		return m_outParam;
	}

	public int getParentRuleID() 
	{
		return m_parentRuleID;
	}

	public String getPhrase() 
	{
		return m_phrase;
	}

	public int getRepeatCount() 
	{
		return m_repeatCount;
	}

	public ESGRepeatType getRepeatType() 
	{
		return m_repeatType;
	}

	public int getSpeechGrammarItemID() 
	{
		return m_speechGrammarItemID;
	}

	public GrammarItemTag getTag() {
		return m_tag;
	}

	public void setOutParam(String outParam) 
	{
		m_outParam = outParam;
	}

	public void setParentRuleID(int parentRuleID) 
	{
		m_parentRuleID = parentRuleID;
	}

	public void setPhrase(String phrase) 
	{
		m_phrase = phrase;
	}

	public void setRepeatCount(int repeatCount) 
	{
		m_repeatCount = repeatCount;
	}

	public void setRepeatType(ESGRepeatType repeatType) 
	{
		m_repeatType = repeatType;
	}

	public void setSpeechGrammarItemID(int speechGrammarItemID) 
	{
		m_speechGrammarItemID = speechGrammarItemID;
	}

	public void setTag(GrammarItemTag tag) 
	{
		m_tag = tag;
	}


	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeInt(m_speechGrammarItemID);
		dest.writeInt(m_parentRuleID);
		dest.writeString(m_phrase);
		// A null repeat type is written as -1; stored values depend on the declaration order of
		// ESGRepeatType.
		dest.writeInt(m_repeatType == null ? -1 : m_repeatType.ordinal());
		dest.writeInt(m_repeatCount);
		dest.writeString(m_outParam);
		// The tag is nested through its own writeToParcel and read back with GrammarItemTag's
		// class loader; a null tag comes back as null.
		dest.writeParcelable(m_tag, flags);
	}

	public static final Parcelable.Creator<SpeechGrammarItem> CREATOR = new Parcelable.Creator<SpeechGrammarItem>() 
	{
		@Override
		public SpeechGrammarItem createFromParcel(Parcel source) 
		{
			return new SpeechGrammarItem(source);
		}

		@Override
		public SpeechGrammarItem[] newArray(int size) 
		{
			return new SpeechGrammarItem[size];
		}
	};
	
    public SpeechGrammarItem(Parcel in)
    {
    	m_speechGrammarItemID = in.readInt();
    	m_parentRuleID = in.readInt();
    	m_phrase = in.readString();
    	int ordinal = in.readInt();
    	m_repeatType = ordinal == -1 ? null : ESGRepeatType.values() [ordinal];
    	m_repeatCount = in.readInt(); 
    	m_outParam = in.readString();
    	m_tag = in.readParcelable(GrammarItemTag.class.getClassLoader());
    }
}
