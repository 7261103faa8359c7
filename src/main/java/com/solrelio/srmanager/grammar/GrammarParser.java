/*
 * Turns an XML speech grammar of grammar, rule, item, one-of, ruleref and tag elements into a
 * SpeechGrammarLocal whose rules each hold an item tree. The string and URL overloads build an
 * InputStream for the stream overload. That overload reads the header, registers every rule ID,
 * then has parseRules build the rules through the mutually recursive item, one-of and ruleref
 * parsers. All of these share the static rule map, interpretation type and ID counter, which is
 * why the stream overload is synchronized on the class.
 */
package com.solrelio.srmanager.grammar;

import com.solrelio.mcs.logger.MCSLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public class GrammarParser 
{
	public enum ENodeType
	{
		GrammarItem,
		Tag,
		Unsupported
	}
	private static final String SemanticECMAScript = "semantics/1.0";
	private static final String SemanticLiterals = "semantics/1.0-literals";
	
	private static final String TAG = "GrammarParser";
	
	/**
	 * Maps each rule's XML id to its built rule. A key with a null value means the ID is declared
	 * but the rule isn't built yet, and parseRuleRef relies on this to defer references.
	 */
	private static HashMap<String, SpeechGrammarRule> m_rulesMap;  
	/**
	 * Numeric ID source for rules and items alike; nothing resets it, so IDs keep growing across
	 * parses in the same process.
	 */
	private static int m_ruleID = 1;
	private static ESemanticInterpretType m_interpretType;
	
	/**
	 * Returns the ID of the node and checks that it is not a duplicate
	 * @throws ParserException if the ID is missing or already in the map
	 */
	private static String getID(Node ruleNode, HashMap<String, SpeechGrammarRule> rulesMap)throws ParserException
	{
		String ruleID = getNodeAttribute(ruleNode, "id");
		
		if (ruleID == null)
			throw new ParserException("A rule misses ID attribute!"); 
		
		// parseRules passes null here because by then every ID is already in the map and only the
		// missing-ID check is wanted.
		if (rulesMap != null && rulesMap.containsKey(ruleID))
			throw new ParserException("Duplicated rule ID found: " + ruleID); 
		
		return ruleID;
	}

	/**
	 * Return the node attribute using the given attribute name, or null if it is missing
	 */
	private static String getNodeAttribute(Node node, String attrName)
	{
		NamedNodeMap namedNodeMap = node.getAttributes();
		if (namedNodeMap != null)
		{
			Node attrNode = namedNodeMap.getNamedItem(attrName);
			if (attrNode != null)
				return attrNode.getNodeValue();
		}
		
		return null;		
	}
	
	/**
	 * Whitespace-only text, such as indentation between elements, falls through to Unsupported, so
	 * only text with visible characters becomes a phrase; DOM CDATA sections are Text nodes too.
	 */
	private static ENodeType getNodeType(Node node)
	{
		String nodeName = node.getNodeName();
		String nodeValue = node.getNodeValue();

		if (nodeName.compareTo("item") == 0 ||
			nodeName.compareTo("one-of") == 0 ||
			nodeName.compareTo("ruleref") == 0)
		{
			return ENodeType.GrammarItem;
		}
		else if (node instanceof Text && nodeValue != null)
		{
			nodeValue = nodeValue.trim();
			
			if (nodeValue.length() > 0)
				return ENodeType.GrammarItem;
		}
		else if (nodeName.compareTo("tag") == 0)
			return ENodeType.Tag; 
		
		return ENodeType.Unsupported; 
	}
	
	/**
	 * Returns null only when the node has no text content; otherwise the trimmed text becomes the
	 * tag.
	 */
	private static GrammarItemTag getTag(Node node, String ruleName)
	{
		GrammarItemTag tag = null;
		String textContent = node.getTextContent();
		
		if (textContent != null)
		{
			textContent = textContent.trim();
			tag = new GrammarItemTag(textContent, ruleName);
		}
		
		return tag;
	}
	
	/**
	 * A parser that doesn't recognise the feature throws; the exception is swallowed so parsing
	 * goes on with that parser's default.
	 */
	private static void disableFeature(DocumentBuilderFactory dbf, String feature)
	{
		try
		{
			dbf.setFeature(feature, false);
		}
		catch (ParserConfigurationException e)
		{
			// the feature is not supported by this parser
		}
	}
	
    public synchronized static SpeechGrammarLocal parseGrammar(InputStream grammarInputStream, String forServiceID) throws ParserException 
    {
    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    	// do not resolve external entities
    	disableFeature(dbf, "http://xml.org/sax/features/external-general-entities");
    	disableFeature(dbf, "http://xml.org/sax/features/external-parameter-entities");
    	
    	try 
    	{
			DocumentBuilder db = dbf.newDocumentBuilder();
			
			Document doc = db.parse(new InputSource(grammarInputStream));
			doc.getDocumentElement().normalize();
			
			NodeList grammarNodes = doc.getElementsByTagName("grammar");
			Node grammarNode = grammarNodes.item(0);
			
			// The root is later compared with each rule's XML id; an absent attribute becomes an
			// empty string so that comparison needs no null check.
			String grammarRoot = getNodeAttribute(grammarNode, "root");
			if (grammarRoot != null)
				grammarRoot = grammarRoot.trim();
			else
				grammarRoot = "";
			
			String tagFormat = getNodeAttribute(grammarNode, "tag-format");
			if (tagFormat != null)
				tagFormat = tagFormat.trim().toLowerCase(Locale.US);

			// A missing or blank tag-format means literal semantics; any value other than the two
			// known strings ends the parse.
			if (tagFormat == null || tagFormat.length() == 0)
				tagFormat = SemanticLiterals;
			
			if (tagFormat.compareToIgnoreCase(SemanticLiterals) == 0)
				m_interpretType = ESemanticInterpretType.ESI_Literals;
			else if (tagFormat.compareToIgnoreCase(SemanticECMAScript) == 0)
				m_interpretType = ESemanticInterpretType.ESI_EcmaScript;
			else
				throw new ParserException("Unsupported semantic intrepretation type: " + tagFormat);
			
			m_rulesMap = new HashMap<String, SpeechGrammarRule>();
			NodeList ruleNodes = doc.getElementsByTagName("rule");
			int ruleCount = ruleNodes.getLength(); 

			// This pass only collects IDs, so a ruleref may name a rule declared later in the
			// document; it also rejects missing and repeated IDs before any rule is built.
			for (int iRule = 0; iRule < ruleCount; ++iRule)
			{
				Node ruleNode = ruleNodes.item(iRule);
				String ruleID = getID(ruleNode, m_rulesMap);
				m_rulesMap.put(ruleID, null);
			}

			parseRules(ruleNodes);
			
			SpeechGrammarLocal rule = new SpeechGrammarLocal(forServiceID);
			
			// Rules are keyed by numeric ID in the result, but the root is matched by XML id; with
			// no match getRootRule stays null.
			for (SpeechGrammarRule tempRule : m_rulesMap.values())
			{
				rule.addGrammarRule(tempRule);
				
				if (grammarRoot.compareTo(tempRule.getRuleName()) == 0)
					rule.setRootRule(tempRule.getRuleID());
			}

			rule.setInterpretType(m_interpretType);
			
			return rule;
		}
    	catch (ParserException e)
    	{
			MCSLogger.log(MCSLogger.eError, TAG, "ERROR while parsing input stream", e);
			
			throw e;
    	}
    	catch (Exception e) 
		{
			MCSLogger.log(MCSLogger.eError, TAG, "ERROR while parsing input stream", e);
			
			throw new ParserException(e);
		}
    }

    /**
     * Builds a GT_List group from the children in document order. It returns null as soon as a
     * child item does, which only happens when a ruleref names a rule not built yet, so the whole
     * rule is deferred.
     */
    private static SpeechGrammarItem parseGrammarItem(Node node, String ruleID) throws ParserException 
    {
    	NodeList nodes = node.getChildNodes();
    	int count = nodes.getLength();
    	SpeechGrammarItem groupItem = null;
    	List<SpeechGrammarItem> tempItemList = new ArrayList<SpeechGrammarItem>();
    	
    	for (int iNode = 0; iNode < count; ++iNode)
    	{
    		Node childNode = nodes.item(iNode);
    		
    		ENodeType nodeType = getNodeType(childNode);
    		
    		if (nodeType == ENodeType.GrammarItem)
    		{
    			SpeechGrammarItem grammarItem = parseNode(childNode, ruleID);
    			
    			// A referenced rule's shared item is wrapped, so a following tag does not alter
    			// that rule.
    			if (grammarItem != null && childNode.getNodeName().compareTo("ruleref") == 0)
    			{
    				SpeechGrammarGroupItem refItem = new SpeechGrammarGroupItem();
    				refItem.setGroupType(ESGGroupType.GT_List);
    				refItem.setSpeechGrammarItemID(m_ruleID++);
    				refItem.getChildItems().add(grammarItem);
    				grammarItem = refItem;
    			}
    			
    			if (grammarItem != null)
    				tempItemList.add(grammarItem);
    			else
    				return null; // invalid child detected!
    			
    			groupItem = grammarItem;
    		}
    		else if (nodeType == ENodeType.Tag)
    		{
    			GrammarItemTag tag = getTag(childNode, ruleID);
    			
    			// A tag attaches to the latest item; with no item yet or one already tagged, an
    			// empty-phrase item is added to carry it. Example: children 'hello', tag a, tag b
    			// give 'hello' tagged a and '' tagged b.
    			if (groupItem == null || groupItem.getTag() != null)
    			{
    				groupItem = new SpeechGrammarItem();
    				groupItem.setPhrase("");
    				groupItem.setSpeechGrammarItemID(m_ruleID++);
    				tempItemList.add(groupItem);
    			}
    			
    			groupItem.setTag(tag);
    		}
    	}

    	SpeechGrammarGroupItem listItem = new SpeechGrammarGroupItem();
    	listItem.setGroupType(ESGGroupType.GT_List);
    	// The group takes its ID after its children, so it is higher than those of the items
    	// created inside it.
    	listItem.setSpeechGrammarItemID(m_ruleID++);
    	listItem.getChildItems().addAll(tempItemList);
    	
    	return listItem;
    }
    
    /**
     * Dispatches on node name; non-blank text becomes a leaf with the trimmed phrase, anything
     * else yields null.
     */
    private static SpeechGrammarItem parseNode(Node node, String ruleID) throws ParserException
    {
    	String nodeName = node.getNodeName();
		String nodeValue = node.getNodeValue();
    	
    	if (nodeName.compareTo("item") == 0)
    		return parseGrammarItem(node, ruleID);
    	else if (nodeName.compareTo("one-of") == 0)
    		return parseOneOf(node, ruleID);
    	else if (nodeName.compareTo("ruleref") == 0)
    		return parseRuleRef(node);
		else if (node instanceof Text && nodeValue != null)
		{
			nodeValue = nodeValue.trim();
			
			if (nodeValue.length() > 0)
			{
				SpeechGrammarItem item = new SpeechGrammarItem();
				item.setPhrase(nodeValue);
				item.setSpeechGrammarItemID(m_ruleID++);
				
				return item;
			}
		}
    	
    	return null;
    }
    
	/**
	 * Parses children exactly as for item and only relabels the group as GT_OneOf; the cast holds
	 * because parseGrammarItem returns a group or null.
	 */
	private static SpeechGrammarItem parseOneOf(Node node, String ruleID) throws ParserException 
    {
		SpeechGrammarItem item = parseGrammarItem(node, ruleID);
		if (item != null)
		{
			((SpeechGrammarGroupItem)item).setGroupType(ESGGroupType.GT_OneOf);
		}
		
		return item;
	}

	/**
	 * The rule's numeric ID is drawn after its items' IDs; its name is the XML id that ruleref and
	 * the grammar root refer to.
	 */
	private static SpeechGrammarRule parseRule(Node node, String ruleID) throws ParserException
    {
		SpeechGrammarItem item = parseGrammarItem(node, ruleID);
		
		if (item == null)
			return null;
		
			
		SpeechGrammarRule rule = new SpeechGrammarRule(m_ruleID++, ruleID);
		rule.setItem(item);
		item.setParentRuleID(rule.getRuleID());
		return rule;
    }
    
	/**
	 * Accepts only '#id' references, so '#greeting' looks up 'greeting'. An undeclared ID is an
	 * error, while a declared but unbuilt rule yields null so the caller waits a pass. The
	 * returned item is the referenced rule's own object, shared rather than copied.
	 */
	private static SpeechGrammarItem parseRuleRef(Node node) throws ParserException
    {
		String uri = getNodeAttribute(node, "uri");
		
		if (uri == null)
			throw new ParserException("ref rule uri is not defined!"); 

		uri = uri.trim();
		
		if (uri.isEmpty())
			throw new ParserException("ref rule uri is not defined!"); 
		
		if (!uri.startsWith("#"))
			throw new ParserException("Only local '#' ref rule uri is supported! Unsupported uri: " + uri); 
		
		String refRuleID = uri.substring(1);
		
		if (!m_rulesMap.containsKey(refRuleID))
			throw new ParserException("Undefined rule ID used in ref rule uri: " + uri); 
		
		SpeechGrammarRule rule = m_rulesMap.get(refRuleID);
		
		if (rule == null)
			return null;
		
		return rule.getItem();
    }
    
    /**
     * Each pass builds every rule whose references are ready. Example: rule A refers to B and
     * precedes it; pass one skips A and builds B, pass two builds A, and totalParsed reaches 2.
     */
    private static void parseRules(NodeList ruleNodes) throws ParserException
    {
		int ruleCount = ruleNodes.getLength(); 
    	
    	int totalParsed = 0;
    	int parsedCount = 0;
    	// parse repeatedly until every rule is resolved; a pass without progress means a cycle
    	while (totalParsed < ruleCount)
    	{
    		parsedCount = 0;
    		for (int iRule = 0; iRule < ruleCount; ++iRule)
    		{
    			Node ruleNode = ruleNodes.item(iRule);
    			String ruleID = getID(ruleNode, null);

    			// check if the rule is already parsed
    			SpeechGrammarRule rule = m_rulesMap.get(ruleID);
    			if (rule == null)
    			{
    				rule = parseRule(ruleNode, ruleID);
    				
    				// A deferred rule has still consumed IDs for items created before its
    				// unresolved ruleref, so numeric IDs can have gaps.
    				if (rule == null)
    					continue; // invalid rule
    				
    				m_rulesMap.put(ruleID, rule);
    				
    				String isPublic = getNodeAttribute(ruleNode, "scope");  
    				
    				if (isPublic != null && isPublic.compareToIgnoreCase("public") == 0)
    					rule.setIsPublic(true);
    				
    				++parsedCount;
    			}
    		} // rules loop
    		
    		if (parsedCount == 0)
    			throw new ParserException("Circular reference between the rules found!");
    		
    		totalParsed += parsedCount;
    	}
    }
    
    /**
     * Returns null rather than throwing when the URL can't be opened; the stream is closed after
     * parsing whether it succeeds or throws.
     */
    public static SpeechGrammarLocal parseGrammar(String grammarURL, String forServiceID) throws ParserException
    {
    	InputStream iStream = null;
    	
    	try
    	{
    		iStream = (new URL(grammarURL)).openStream();
    	}
    	catch (IOException exception)
    	{
    		MCSLogger.log(MCSLogger.eError, TAG, "ERROR while opening url: " + grammarURL, exception);    		
    	}
    	
    	if (iStream != null)
    	{
    		try
    		{
    			return parseGrammar(iStream, forServiceID);
    		}
    		finally
    		{
    			try
    			{
    				iStream.close();
    			}
    			catch (IOException exception)
    			{
    				MCSLogger.log(MCSLogger.eError, TAG, "ERROR while closing url: " + grammarURL, exception);
    			}
    		}
    	}
    	
    	return null;
    }
    
    /**
     * Encodes the text with the given charset, UTF-8 when null, and parses the bytes; an
     * unsupported charset name is logged and null returned.
     */
    public static SpeechGrammarLocal parseGrammar(String grammarText, String textEncoding, String forServiceID) throws ParserException
    {
    	InputStream iStream = null;
    	
    	if (textEncoding == null)
    		textEncoding = "UTF-8";
    	
    	try 
    	{
			iStream = new ByteArrayInputStream(grammarText.getBytes(textEncoding));
		} 
    	catch (UnsupportedEncodingException exception) 
    	{
    		MCSLogger.log(MCSLogger.eError, TAG, "UnsupportedEncodingException: " + textEncoding, exception);
		}
    	
    	if (iStream != null)
    		return parseGrammar(iStream, forServiceID);
    	
    	return null;
    }

    public static class ParserException extends Exception
    {
    	private static final long serialVersionUID = 9064368610596809972L;

		public ParserException(String message)
    	{
    		super(message);
    	}

    	public ParserException(Exception exception)
    	{
    		super(exception);
    	}
    }
}
