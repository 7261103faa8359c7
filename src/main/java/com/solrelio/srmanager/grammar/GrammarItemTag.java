/*
 * Holds the text of a semantic tag, the name of the rule it belongs to and an optional
 * interpretation type, and carries them across an Android Parcel. The parser creates tags through
 * the two-argument constructor, which leaves the type null. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.solrelio.srmanager.grammar;

import android.os.Parcel;
import android.os.Parcelable;

public class GrammarItemTag implements Parcelable 
{
	private String m_text;
	private String m_ruleName;
	private ESemanticInterpretType m_interpretType; 

	public GrammarItemTag() 
	{
		m_text = "";
	} 
	
	public ESemanticInterpretType getInterpretType() 
	{
		return m_interpretType;
	}

	public String getRuleName() 
	{
		return m_ruleName;
	}

	public String getText() 
	{
		return m_text;
	}

	public void setInterpretType(ESemanticInterpretType interpretType) 
	{
		m_interpretType = interpretType;
	}

	public void setRuleName(String ruleName) 
	{
		m_ruleName = ruleName;
	}

	public void setText(String text) 
	{
		m_text = text;
	}

	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeString(m_text);
		dest.writeString(m_ruleName);
		// A null type is written as -1 so the reader can tell it apart from ordinal 0. Stored
		// values therefore depend on the declaration order of ESemanticInterpretType.
		dest.writeInt(m_interpretType == null ? -1 : m_interpretType.ordinal());
	}

	public static final Parcelable.Creator<GrammarItemTag> CREATOR = new Parcelable.Creator<GrammarItemTag>() 
	{
		@Override
		public GrammarItemTag createFromParcel(Parcel source) 
		{
			return new GrammarItemTag(source);
		}

		@Override
		public GrammarItemTag[] newArray(int size) 
		{
			return new GrammarItemTag[size];
		}
	};
	
	public GrammarItemTag(String text, String ruleName) 
	{
		this();
		
		m_text = text;
		m_ruleName = ruleName;
	}
	
    public GrammarItemTag(Parcel in)
    {
    	m_text = in.readString();
    	m_ruleName = in.readString();
    	int ordinal = in.readInt();
    	m_interpretType = ordinal == -1 ? null : ESemanticInterpretType.values()[ordinal];
    }
}
