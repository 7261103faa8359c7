/*
 * A process-wide singleton that manages speech recognition through a fixed lifecycle: configure,
 * then start, then activate, then deactivate, then stop, with each step checking the flags set by
 * the one before. Start asks RecognizerManager to prepare recognizers and can begin wake-up word
 * listening. Activate tries the primary recognizer, then the secondary one. Registered local
 * grammars are expanded into flat, numbered phrases, and the phrase recognizer gets them whenever
 * its change count differs from m_phraseChangeCount. Recognized phrase IDs come back through
 * m_listener, are looked up in m_phrasesMap, and are sent to the registered listeners as
 * SpeechIntent objects.
 */
package com.solrelio.srmanager;

import android.util.SparseArray;

import com.solrelio.mcs.logger.MCSLogger;
import com.solrelio.srmanager.grammar.EGrammarType;
import com.solrelio.srmanager.grammar.ESGGroupType;
import com.solrelio.srmanager.grammar.ESemanticInterpretType;
import com.solrelio.srmanager.grammar.GrammarItemTag;
import com.solrelio.srmanager.grammar.ISpeechGrammar;
import com.solrelio.srmanager.grammar.SpeechGrammarCloud;
import com.solrelio.srmanager.grammar.SpeechGrammarGroupItem;
import com.solrelio.srmanager.grammar.SpeechGrammarItem;
import com.solrelio.srmanager.grammar.SpeechGrammarLocal;
import com.solrelio.srmanager.grammar.SpeechGrammarRule;
import com.solrelio.srmanager.grammar.SpeechIntent;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SRManager {

	/**
	 * Created eagerly, and the constructor is private, so getInstance always returns this one
	 * object.
	 */
	private static SRManager m_instance = new SRManager();
	public static SRManager getInstance() {
		return m_instance;
	}
    
	private static final String TAG = "SRManager";

	/**
	 * Holds the wake-up recognizer after start, or the phrase recognizer chosen by tryActivate;
	 * m_listener is registered on whichever one it holds.
	 */
	private ISpeechRecognizer m_activeSpeechRecognizer;
	/**
	 * Set only by tryActivate and not cleared by deactivate; the grammar methods use it only while
	 * isActive() is true.
	 */
	private IPhraseRecognizer m_activePhraseRecognizer;
	
	private SRManager()
	{
	}
	
	public SRManagerConfig m_config = null;
	/**
	 * Bumped by every addGrammar, clearGrammars and removeGrammar call, even when removeGrammar
	 * finds nothing; tryActivate compares it with the recognizer's count to decide whether to
	 * rebuild phrases.
	 */
	public int m_phraseChangeCount = 0;
	public int m_cloudGrammarChangeCount = 0;
	
	public int m_listenTimeout = 15;
	
	public boolean m_isStarted = false;
	public boolean m_isActive = false;
	public ISpeechRecognizer m_currentRecognizer = null;
	public SpeechGrammarCloud m_currentCloudGrammar = null;
	public List<ISpeechStatusNotification> m_speechStatusNotifications = 
			new ArrayList<ISpeechStatusNotification>();
	public List<ISpeechRecognizedNotification> m_speechRecognizedNotifications = 
			new ArrayList<ISpeechRecognizedNotification>();

	public SparseArray<ISpeechGrammar> m_grammarsLocal = new SparseArray<ISpeechGrammar>();
	public SparseArray<ISpeechGrammar> m_grammarsCloud = new SparseArray<ISpeechGrammar>();
	/**
	 * Holds every grammar by the ID that addGrammar returned, while the two arrays above hold the
	 * local and cloud subsets; this object is also the lock for all grammar and phrase-map
	 * changes.
	 */
	public SparseArray<ISpeechGrammar> m_grammarsAll = new SparseArray<ISpeechGrammar>();
	/**
	 * Starts at -1 so the first ID is 0, and clearGrammars never resets it, so IDs are not reused.
	 */
	public int m_grammarIndex = -1;
	
	private SpeechRecognizerSpeaktoit m_srSpeakToIt; 	
	
	public boolean isStopped()
	{
		return !m_isStarted;
	}
	
	public boolean isActive()
	{
		return m_isActive;
	}
	
	private boolean m_isWakeupWordListening;
	private void activateWakupWord()
	{
		// Get wake up word recognizer
        m_activeSpeechRecognizer = RecognizerManager.getInstance().getWakeupWordRecognizer();
        
        // A null result from getWakeupWordRecognizer casts to null and raises
        // IllegalStateException; a recognizer of another type fails the cast with
        // ClassCastException.
        IWakeUpWordRecognizer wakupRecognizer = (IWakeUpWordRecognizer)m_activeSpeechRecognizer;
        if (wakupRecognizer == null)
        	throw new IllegalStateException("Wakeup word recognizing activated but no IWakeUpWordRecognizer is registered!");
        
        // The listener is registered before the word is set and listening starts, so the first
        // wake-up events reach m_listener.
        m_activeSpeechRecognizer.registerSpeechRecognizerNotification(m_listener);
        
        // Set wake up word
        wakupRecognizer.setWakeupWord(m_config.getWakeupWord());
        notifyRecognizerActivated(EnumSet.of(ERecognizerCapability.RC_WakeupWord));
        
        //Set wake up state active
        wakupRecognizer.startWakeupWordListening();
        
        // Set wake up variable
        m_isWakeupWordListening = true;
	}
	
	private void deactivateWakupWord()
	{
		// The recognizer is released only if it is a wake-up recognizer; the flag is cleared in
		// every case.
		if(m_activeSpeechRecognizer != null && m_activeSpeechRecognizer instanceof IWakeUpWordRecognizer)
		{
			m_activeSpeechRecognizer.unregisterSpeechRecognizerNotification(m_listener);
			m_activeSpeechRecognizer.stopListening(); //Set wake up state deactive
		}
		//Reset wake up variable
		m_isWakeupWordListening = false;
	}

	/**
	 * Keeps a reference to the config object, so later setter calls on it are seen on the next
	 * read; when already started, recognizers are prepared again at once, but wake-up listening is
	 * not restarted.
	 */
	public void configure(SRManagerConfig config)
	{
		if(config == null)
		{
			throw new IllegalArgumentException("Configuration cannot be null");
		}
		m_config = config;
		
		if(m_isStarted)
		{
			RecognizerManager.getInstance().prepareRecognizers(m_config);
		}
	}
	
	
	/**
	 * One counter gives IDs to every SpeechPhrase built during expansion, including intermediate
	 * ones that get combined; only a rebuild in tryActivate resets it.
	 */
	private int m_speechPhraseID = 0;
	/**
	 * Maps grammar ID to (phrase ID to phrase); onPhraseRecognized uses it to turn an ID into a
	 * phrase.
	 */
	private SparseArray<SparseArray<SpeechPhrase>> m_phrasesMap = new SparseArray<SparseArray<SpeechPhrase>>();
	
	/**
	 * The class and getGrammarType() must agree, or UnsupportedOperationException is thrown after
	 * the ID and change count were already bumped. While active, a local grammar is expanded and
	 * pushed at once; otherwise it is only stored and gets expanded on the next activation.
	 */
	public int addGrammar(ISpeechGrammar grammar)
	{
		if(grammar == null)
		{
			throw new IllegalArgumentException("grammar cannot be null!");
		}
		int id = 0;
		synchronized (m_grammarsAll)
		{
			m_phraseChangeCount++;
			
			id = ++m_grammarIndex;
			EGrammarType type = grammar.getGrammarType();
			
			if(grammar instanceof SpeechGrammarLocal && type == EGrammarType.GT_LocalGrammar)
			{
				m_grammarsLocal.put(id, grammar);
				 
				// Check this if we are active
				if(isActive())
				{
					// Stamping the recognizer with the new count before adding phrases stops the
					// next tryActivate from rebuilding everything again.
					m_activePhraseRecognizer.setPhraseChangeCount(m_phraseChangeCount);
					
					List<SpeechPhrase> list = extractPhrases((SpeechGrammarLocal)grammar);
					SparseArray<SpeechPhrase> map = new SparseArray<SpeechPhrase>();
					for(SpeechPhrase item :  list)
					{
						map.put(item.getID(), item);
					}
					m_activePhraseRecognizer.addPhrases(list);
					m_phrasesMap.put(id, map);
				}
			}
			else if(grammar instanceof SpeechGrammarCloud && type == EGrammarType.GT_CloudGrammar)
			{
				m_grammarsCloud.put(id, grammar);
			}
			else
			{
				throw new UnsupportedOperationException("Unsupported grammar type: " + type);
			}
			m_grammarsAll.put(id, grammar);
		}
		return id;
	}
	
	/**
	 * Returns true when no grammar was registered before the call.
	 */
	public boolean clearGrammars()
	{
		boolean empty = false;
		synchronized (m_grammarsAll)
		{
			m_phraseChangeCount++;
			empty = m_grammarsAll.size() == 0;
			
			m_grammarsAll.clear();
			m_grammarsCloud.clear();
			m_grammarsLocal.clear();
			m_phrasesMap.clear();
			
			if(isActive())
			{
				m_activePhraseRecognizer.setPhraseChangeCount(m_phraseChangeCount);
				m_activePhraseRecognizer.clearAllPhrases();
			}
		}
		return empty;
	}
	
	/**
	 * An unknown index does nothing except bump the change count. While active, every phrase ID of
	 * a removed local grammar is taken out of the recognizer.
	 */
	public void removeGrammar(int index)
	{
		synchronized (m_grammarsAll)
		{
			m_phraseChangeCount++;
			ISpeechGrammar grammar = m_grammarsAll.get(index);
			if(grammar != null)
			{
				m_grammarsAll.delete(index);
				EGrammarType type = grammar.getGrammarType();
				if(type == EGrammarType.GT_LocalGrammar)
				{
					SparseArray<SpeechPhrase> phrases = m_phrasesMap.get(index);
					m_grammarsLocal.delete(index);
					
					if(grammar instanceof SpeechGrammarLocal)
					{
						if(isActive())
						{
							m_activePhraseRecognizer.setPhraseChangeCount(m_phraseChangeCount);
							List<Integer> list = new ArrayList<Integer>();
							for(int i = 0; i < phrases.size(); i++)
							{
								list.add(phrases.keyAt(i));
							}
							m_activePhraseRecognizer.removePhrases(list);
						}
					}
					m_phrasesMap.remove(index);
				}
				else if(type == EGrammarType.GT_CloudGrammar)
				{
					m_grammarsCloud.delete(index);
				}
				else
				{
					throw new UnsupportedOperationException("Unsupported grammar type: " + type);
				}
			}
		}
	}
	
	/**
	 * Returns true on success; m_isStarted is set before wake-up activation is tried.
	 */
	public boolean start()
	{
		if(m_isStarted)
		{
			throw new IllegalStateException("SRManager is already started!");
		}
		if(m_config == null)
		{
			throw new IllegalStateException("SRManager must be configured before it is started!");
		}
		
		// Init wakeup status
		m_isWakeupWordListening = false;
		
		//Prepare Recognizers
    	RecognizerManager.getInstance().prepareRecognizers(m_config);
    	
    	// Update Started status
    	m_isStarted = true;
    	
    	// Enter to wakup if allowed
    	if(m_config.getAllowWakeupWordActivate())
    	{
    		activateWakupWord();
    	}
    	return m_isStarted;
	}
	
	/**
	 * Recognizers are released only when wake-up listening is on; after activate and deactivate
	 * that flag is already false.
	 */
	public boolean stop()
	{
		if(m_isActive)
		{
			throw new IllegalStateException("SRManager must be deactivated first before it is stoped!");
		}
		
		if(!m_isStarted)
		{
			throw new IllegalStateException("SRManager is not started!");
		}
		
		RecognizerManager.getInstance();
		
		if(m_isWakeupWordListening)
		{
			deactivateWakupWord();
			m_activeSpeechRecognizer = null;
		}
		
		// Re-init
		m_isWakeupWordListening = false;
		m_isStarted = false;
		return !m_isStarted;
	}
	
    /**
     * If neither recognizer can be activated, failure is logged, status listeners get
     * onRecognizerActivationFailed, and false is returned; the manager stays started but inactive.
     */
    public boolean activate()
    {
    	if(m_isActive)
		{
			throw new IllegalStateException("SRManager is already active!");
		}
		
		if(!m_isStarted)
		{
			throw new IllegalStateException("SRManager must be started first before it is actived!");
		}
		
		// If wake up word is active deactivate it and start searching for recognizer
		if(m_isWakeupWordListening)
		{
			deactivateWakupWord();
		}
		
		// Cleared so that m_isActive below reflects only a recognizer chosen by tryActivate, and
		// tryActivate has nothing old to unregister.
		m_activeSpeechRecognizer = null;
		RecognizerManager mng = RecognizerManager.getInstance();
		
		// Get Prmiary recongizer If success break if not Get secondary recognizer
		boolean tryActivatePrimary = tryActivate(mng.getPrimiaryRecognizer());
		if(!tryActivatePrimary)
		{
			if(!tryActivate(mng.getSecondaryRecognizer()))
			{
				MCSLogger.log(MCSLogger.eError, TAG, "Error activating recognizer!");
				notifyNoSpeechRecognizerActivated();
			}
		}
		
		// Update status
		m_isActive = m_activeSpeechRecognizer != null;
		
		if(m_isActive)
		{
			for (ISpeechStatusNotification notification : getSpeechStatusNotifications()) 
			{
				// Status listeners get the configured active timeout with the activation event.
				notification.onSRActivated(m_config.getActiveTimeout());
			}
		}
		return m_isActive;
    }
    
    public boolean deactivate()
    {
    	if(!isActive())
		{
			throw new IllegalStateException("SRManager is not activated!");
		}
    	
    	ISpeechRecognizer recognizer = m_activeSpeechRecognizer;
    	if(recognizer != null)
    	{
        	// The listener is unregistered before stopListening, so callbacks raised while
        	// stopping no longer reach m_listener; wake-up listening is not restored.
        	recognizer.unregisterSpeechRecognizerNotification(m_listener);
        }
    	m_activeSpeechRecognizer = null;
    	if(recognizer != null)
    	{
        	recognizer.stopListening();
        }
    	
    	for (ISpeechStatusNotification notification : getSpeechStatusNotifications()) 
		{
			notification.onSRDeactivated();
		}
    	// The assignment inside the expression clears m_isActive, so this always returns true.
    	return !(m_isActive = false);
    }
	
	/**
	 * Returns true only for a recognizer that has RC_Phrases, implements IPhraseRecognizer and
	 * reports itself available. The cloud check runs first, so a recognizer with both capabilities
	 * that implements ICloudGrammarRecognizer returns false.
	 */
	private boolean tryActivate(ISpeechRecognizer recognizer)
	{
        if (recognizer == null)
        	return false;
        
        if(recognizer.getCapability().contains(ERecognizerCapability.RC_CloudGrammar)
        		&& recognizer instanceof ICloudGrammarRecognizer)
		{
        	ICloudGrammarRecognizer cloudRecognizer = (ICloudGrammarRecognizer) recognizer;
        	// Cloud grammar recognizers are queried but never activated
        	cloudRecognizer.isCloudGrammarRecognizerAvailable();
			return false;
		} 
		else if(recognizer.getCapability().contains(ERecognizerCapability.RC_Phrases))
		{
			if(!(recognizer instanceof IPhraseRecognizer))
				return false;
			IPhraseRecognizer phraseRecognizer = (IPhraseRecognizer) recognizer;
			
			if(!phraseRecognizer.isPhraseRecongizerAvailable())
				return false;
			
			synchronized (m_grammarsAll)
			{
				// Phrase IDs restart at 1 whenever the recognizer's phrase set is rebuilt, which
				// happens only when its change count differs from m_phraseChangeCount.
				// Grammars changed while inactive are only bumped in the counter, so this mismatch
				// is what pushes them into the recognizer.
				if(phraseRecognizer.getPhraseChangeCount() != m_phraseChangeCount)
				{
					m_speechPhraseID = 0;
					++m_speechPhraseID;
					phraseRecognizer.clearAllPhrases();
					// Each local grammar is expanded again and its m_phrasesMap entry replaced, in
					// ascending grammar-ID order.
					for (int i = 0; i < m_grammarsLocal.size(); i++) 
					{
						int ruleId = m_grammarsLocal.keyAt(i);
						SpeechGrammarLocal gLocal = (SpeechGrammarLocal)m_grammarsLocal.valueAt(i);
						List<SpeechPhrase> list = extractPhrases(gLocal);
						SparseArray<SpeechPhrase> map = new SparseArray<SpeechPhrase>();
						for(SpeechPhrase item : list)
						{
			    			map.put(item.getID(), item);
			    		}
						
						m_phrasesMap.put(ruleId, map);
						phraseRecognizer.addPhrases(list);
					}
					// Recording the count here lets later activations skip the rebuild until a
					// grammar changes.
					phraseRecognizer.setPhraseChangeCount(m_phraseChangeCount);
				}
			}
			
			// The old recognizer's registration is dropped first, so m_listener is registered on
			// only one recognizer at a time.
			if(m_activeSpeechRecognizer != null)
			{
				m_activeSpeechRecognizer.unregisterSpeechRecognizerNotification(m_listener);
			}
			m_activeSpeechRecognizer = recognizer;
			m_activePhraseRecognizer = phraseRecognizer;
			m_activeSpeechRecognizer.registerSpeechRecognizerNotification(m_listener);
			m_activePhraseRecognizer.startPhraseListening();
			notifyRecognizerActivated(EnumSet.of(ERecognizerCapability.RC_Phrases));
			return true;
		}
		
		
		return false;
	}
	
	/**
	 * If a root rule is set, only that rule is expanded; otherwise every rule is. Each phrase is
	 * tagged with the grammar's name, which onPhraseRecognized copies into the intent.
	 */
	private List<SpeechPhrase> extractPhrases(SpeechGrammarLocal grammar)
	{
		SpeechGrammarRule rootRule = grammar.getRootRule();
		List<SpeechGrammarRule> rules = null;
		if(rootRule != null)
		{
			rules = new ArrayList<SpeechGrammarRule>(1);
			rules.add(rootRule);
		}
		else
		{
			rules = grammar.getRules();
		}
		
		List<SpeechPhrase> result = preparePhrases(rules, grammar.getInterpretType());
		for(SpeechPhrase item : result)
		{
			item.setGroupName(grammar.getSpeechGrammarName());
		}
		return result;
	}
	
	private List<SpeechPhrase> preparePhrases(List<SpeechGrammarRule> rules, ESemanticInterpretType interpretType)
	{
		List<SpeechPhrase> result = new ArrayList<SpeechPhrase>();
		for(SpeechGrammarRule rule : rules)
		{
			// Each rule gets a new visited set, so items may be shared between rules; every phrase
			// then records its rule and the grammar's interpret type.
			List<SpeechPhrase> list = preparePhrases(rule.getItem(), new HashSet<Integer>());
			result.addAll(list);
			for (SpeechPhrase phrase : list) 
			{
				phrase.setRule(rule);
				phrase.getParameters().setInterpretType(interpretType);
			}
		}
		return result;
	}
	
	/**
	 * Expands one item into all phrases it can match: a OneOf group gives the union of its
	 * children, a List group gives the product of its children in order, and a leaf gives one
	 * trimmed phrase (null becomes ""). The item's tag is turned into parameters.
	 */
	private List<SpeechPhrase> preparePhrases(SpeechGrammarItem item, HashSet<Integer> passedItems)
	{
		Integer key = item.getSpeechGrammarItemID();
		// passedItems holds only the IDs on the current recursion path, because each ID is removed
		// again on return; a repeated ID throws only when it shows up below itself, while sibling
		// items may share one.
		if(passedItems.contains(key))
		{
			throw new IllegalStateException("There is a circular reference in speech grammar rules or duplicated item IDs!");
		}
		passedItems.add(key);
		
		List<SpeechPhrase> result = new ArrayList<SpeechPhrase>();

		GrammarItemTag tag = item.getTag();
		if (item instanceof SpeechGrammarGroupItem)
		{
			SpeechGrammarGroupItem groupItem = (SpeechGrammarGroupItem)item;


			List<SpeechGrammarItem> items = groupItem.getChildItems();
			// For example, a OneOf with children "yes" and "no" yields two phrases, "yes" and
			// "no".
			if (groupItem.getGroupType() == ESGGroupType.GT_OneOf)
			{
				for(SpeechGrammarItem subItem : items)
				{
					List<SpeechPhrase> subPhrases = preparePhrases(subItem, passedItems);
					result.addAll(subPhrases);
				}
			}
			else if (groupItem.getGroupType() == ESGGroupType.GT_List)
			{
				if (items.size() > 0) {
					List<SpeechGrammarItem> items2 = new ArrayList<SpeechGrammarItem>(items);
					// The last child is split off and passed as firstItem, and the helper expands
					// the rest. An empty List yields one empty phrase, which adds nothing when
					// joined with its neighbours.
					SpeechGrammarItem firstItem = items2.remove(items2.size() - 1);
					result = preparePhrases(items2, firstItem, passedItems);
				}
				else
				{
					result.add(new SpeechPhrase(m_speechPhraseID++, ""));
				}
			}
			else
				throw new UnsupportedOperationException("Unsupported group type: " + groupItem.getGroupType());
			
			// A tag on the group is applied to every phrase the group produced.
			setParameters(result, tag);
		}
		else
		{
			String phrase = item.getPhrase();
			if (phrase == null)
				phrase = "";
			
			phrase = phrase.trim();
			SpeechPhrase spPhrase    = new SpeechPhrase(m_speechPhraseID++, phrase.trim());
			result.add(spPhrase);

			setPhraseParameter(spPhrase, tag, phrase);
		}
		
		passedItems.remove(key);
		
		return result;
	}
	
	/**
	 * Here firstItem is the last item and items holds those before it, so secondList covers the
	 * earlier words. For example, [A = "turn", B = OneOf("on", "off")] gives firstList [on, off],
	 * secondList [turn], and the result "turn on" and "turn off". Every combined phrase takes a
	 * new ID.
	 */
	private List<SpeechPhrase> preparePhrases(List<SpeechGrammarItem> items, SpeechGrammarItem firstItem,
											  HashSet<Integer> passedItems) {
		List<SpeechPhrase> firstList = preparePhrases(firstItem, passedItems);

		if (items.size() == 0)
			return firstList;
		
		List<SpeechGrammarItem> items2 = new ArrayList<SpeechGrammarItem>(items);
		SpeechGrammarItem firstItem2 = items2.remove(items2.size() - 1);

		List<SpeechPhrase> secondList = preparePhrases(items2, firstItem2, passedItems);
		// An empty side, such as a OneOf group with no children, is skipped rather than wiping out
		// the whole product.
		if (secondList.size() == 0)
			return firstList;
		
		if (firstList.size() == 0)
			return secondList;
		
		List<SpeechPhrase> result = new ArrayList<SpeechPhrase>();
		
		for (SpeechPhrase spSecondPhrase : secondList)
		{
			for (SpeechPhrase spFirstPhrase : firstList) 
			{
				String secondPhrase = spSecondPhrase.getPhraseText().trim();
				String firstPhrase = spFirstPhrase.getPhraseText().trim();
				
				String allPhrase   = "";
				// An empty side drops the separator, so "" and "on" give "on", not " on".
				if(secondPhrase.length() == 0)
				{
					allPhrase = firstPhrase;
				}
				else if (firstPhrase.length() == 0) 
				{
					allPhrase = secondPhrase;
				}
				else 
				{
					allPhrase = secondPhrase + " " + firstPhrase;
				}
				SpeechPhrase spPhrase = new SpeechPhrase(m_speechPhraseID++, allPhrase);
				
				SpeechParameter secondParam = spSecondPhrase.getParameters();
				SpeechParameter firstParam = spFirstPhrase.getParameters();
				
				// When both sides have parameters, they go into an unnamed temp List. If the
				// earlier side is already temp, its children are flattened in: tagged items a, b,
				// c give temp[a, b], then temp[a, b, c], not nested pairs.
				if (secondParam == null)
				{
					spPhrase.setParameters(firstParam);
				}
				else if (firstParam == null) 
				{
					spPhrase.setParameters(secondParam);
				}
				else
				{
					if(!secondParam.getIsTemp())
					{
						SpeechParameter param = new SpeechParameter();
						param.getSubParameters().add(secondParam);
						param.getSubParameters().add(firstParam);
						param.setIsTemp(true);
						spPhrase.setParameters(param);
					}
					else
					{
						SpeechParameter param = new SpeechParameter();
						param.getSubParameters().addAll(secondParam.getSubParameters());
						param.getSubParameters().add(firstParam);
						param.setIsTemp(true);
						spPhrase.setParameters(param);
					}
				}
				result.add(spPhrase);
			}
		}
		return result;
	}
	
	/**
	 * Used for group results: a phrase with no parameters gets a Value parameter holding its own
	 * text, and one that has parameters gets wrapped by the group tag.
	 */
	private void setParameters(List<SpeechPhrase> phrases, GrammarItemTag tag)
	{
		for(SpeechPhrase phrase : phrases)
		{
			SpeechParameter param = phrase.getParameters();
			if(param == null)
			{
				setPhraseParameter(phrase, tag, phrase.getPhraseText());
			}
			else
			{
				setPhraseParameter(phrase, tag, param);
			}
		}
	}
	
	/**
	 * With a non-blank tag, the phrase gets a Value parameter named by the tag with the text as
	 * its value; with no tag, its parameters are left as they are.
	 */
	private void setPhraseParameter(SpeechPhrase spPhrase, GrammarItemTag tag, String param)
	{
		SpeechParameter spParam = getSpeechParameter(tag, param);
		if(spParam != null)
		{
			spPhrase.setParameters(spParam);
		}
	}
	
	/**
	 * With a tag, a temp parameter's children become the named List's children directly, and a
	 * non-temp one becomes its only child. With no tag, the parameter is kept as it is, temp flag
	 * included, so an outer join can still flatten it.
	 */
	private void setPhraseParameter(SpeechPhrase spPhrase, GrammarItemTag tag, SpeechParameter param)
	{
		SpeechParameter spParam = getSpeechParameter(tag, "");
		if(spParam != null)
		{
			spParam.setType(SpeechParameter.SpeechParameterType.List);
			List<SpeechParameter> children = spParam.getSubParameters();
			if(param.getIsTemp())
			{
				spParam.setChildren(param.getSubParameters());
			}
			else
			{
				children.add(param);
			}
			spPhrase.setParameters(spParam);
		}
		else
		{
			spPhrase.setParameters(param);
		}
	}
	
	private SpeechParameter getSpeechParameter(GrammarItemTag tag, String value)
	{
		// Null, blank or whitespace-only tag text means the item has no parameter.
		if (tag == null || tag.getText() == null || tag.getText().trim().length() <= 0)
		{
			return null;
		}
		
		SpeechParameter param = new SpeechParameter();
		param.setType(SpeechParameter.SpeechParameterType.Value);
		param.setValue(value);
		param.setName(tag.getText().trim());
		return param;
	}
    
    /**
     * One listener instance is moved between recognizers; it forwards wake-up and phrase events to
     * the recognized-notification listeners and logs recognizer errors.
     */
    private ISpeechRecognizerNotification m_listener = new ISpeechRecognizerNotification() 
    {
		
		@Override
		public void onWakeupWordRecognized(double confidence) {
			
			for(ISpeechRecognizedNotification notification : getSpeechRecognizedNotifications())
			{
				notification.onWakeupWordRecognized(confidence);
			}
		}
		
		@Override
		public void onRuleRecognized(SpeechGrammarRule rule, double confidence) {
			
		}
		
		@Override
		public void onRecognizerError(ERecognizerErrorCode errorCode, String errorInfo) {
			MCSLogger.log(MCSLogger.eError, TAG, "SR Recognizer ERROR (" + errorCode + "): " + errorInfo);
		}
		
		@Override
		public void onPhraseRecognized(int phraseID, double confidence) {
			SpeechIntent intent = new SpeechIntent();
			boolean found = false;
			
			// Grammars are searched in ascending ID order and the first map holding the ID wins.
			// An ID that is not found is only logged, and no listener is told.
			for(int i = 0; i < m_phrasesMap.size(); i++)
			{
				SparseArray<SpeechPhrase> phrases = m_phrasesMap.valueAt(i);
				SpeechPhrase phrase = phrases.get(phraseID);
				if (phrase != null)
				{
					intent.setParameters(phrase.getParameters());
					intent.setRecognizedText(phrase.getPhraseText());
					
					// Every phrase reaching m_phrasesMap had its rule set by
					// preparePhrases(rules), so rule is set here.
					SpeechGrammarRule rule = phrase.getRule();
					intent.setRuleID(rule.getRuleID());
					intent.setRuleName(rule.getRuleName());
					intent.setGroupName(phrase.getGroupName());
					found = true;
					break;
				}
            }
			
			if (!found)
			{
				MCSLogger.log(MCSLogger.eWarning, TAG, "ERROR: phrase not found, ID=" + phraseID);
			}
			else
			{
				for(ISpeechRecognizedNotification notification : getSpeechRecognizedNotifications())
				{
					notification.onIntentRecognized(intent, confidence);
				}
			}
			
		}
		
		@Override
		public void onFreeSpeechRecognized(String text) {
			
		}
	};
	
	
	/**
	 * Listeners are copied under the lock and called on the copy, so a callback can register or
	 * unregister without changing the list being looped over.
	 */
	private List<ISpeechRecognizedNotification> getSpeechRecognizedNotifications()
	{
		List<ISpeechRecognizedNotification> list = null;
		synchronized (m_speechRecognizedNotifications)
		{
			list = new ArrayList<ISpeechRecognizedNotification>(m_speechRecognizedNotifications);
		}
		return list;
	}
	
	private List<ISpeechStatusNotification> getSpeechStatusNotifications()
	{
		List<ISpeechStatusNotification> list = null;
		synchronized (m_speechStatusNotifications)
		{
			list = new ArrayList<ISpeechStatusNotification>(m_speechStatusNotifications);
		}
		return list;
	}
	
	private void notifyRecognizerActivated(Set<ERecognizerCapability> capabilities) {
		for (ISpeechStatusNotification n : getSpeechStatusNotifications()) {
			n.onRecognizerActivated(capabilities);
		}
	}

	private void notifyNoSpeechRecognizerActivated() {
		for (ISpeechStatusNotification n : getSpeechStatusNotifications()) {
			n.onRecognizerActivationFailed();
		}
	}
	
	
	
	public void registerRecognizedNotifications(ISpeechRecognizedNotification notification)
	{
		synchronized (m_speechRecognizedNotifications)
		{
			// Duplicates are ignored through List.contains, which uses equals.
			if(!m_speechRecognizedNotifications.contains(notification))
			{
				m_speechRecognizedNotifications.add(notification);
			}
		}
	}
	
	public void unregisterRecognizedNotifications(ISpeechRecognizedNotification notification)
	{
		synchronized (m_speechRecognizedNotifications)
		{
			m_speechRecognizedNotifications.remove(notification);
		}
	}
	
	// Status Notification
	public void registerStatusNotifications(ISpeechStatusNotification notification)
	{
		synchronized (m_speechStatusNotifications)
		{
			if(!m_speechStatusNotifications.contains(notification))
			{
				m_speechStatusNotifications.add(notification);
			}
		}
	}
	
	public void unregisterStatusNotifications(ISpeechStatusNotification notification)
	{
		synchronized (m_speechStatusNotifications)
		{
			m_speechStatusNotifications.remove(notification);
		}
	}
}
