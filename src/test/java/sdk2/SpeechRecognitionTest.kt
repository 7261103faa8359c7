/*
 * Drives the speech recognition manager through the recognizer simulator and checks the intents
 * that come out of a parsed grammar. Every recognition test follows the same order: activate the
 * simulation, register a listener, configure, add grammars, start and activate. The test then
 * picks one of the phrases the simulator derived from the grammar and fires it. The simulator and
 * the manager are singletons, so each test undoes its setup in reverse order in a finally block,
 * and no grammar or active state carries into the next test. Two further tests cover the parcel
 * round trip of an intent and the parser's rejection of broken rule references.
 */
package sdk2

import android.app.Application
import android.os.Parcel
import com.solrelio.srmanager.ISpeechRecognizedNotification
import com.solrelio.srmanager.SRManager
import com.solrelio.srmanager.SRManagerConfig
import com.solrelio.srmanager.grammar.GrammarParser
import com.solrelio.srmanager.grammar.SpeechContext
import com.solrelio.srmanager.grammar.SpeechIntent
import com.solrelio.srmanager.simulation.RecognizerManager_Simulator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SpeechRecognitionTest {
    /**
     * The public root rule "order" is "please call" followed by a reference to "target", which
     * offers dealer or service, each with a tag. The grammar therefore expands to exactly two
     * phrases, and the tag of the chosen item becomes the intent's parameter name.
     */
    private val grammar = """
        <grammar root="order" tag-format="semantics/1.0-literals">
          <rule id="order" scope="public"><item>please call</item><ruleref uri="#target"/></rule>
          <rule id="target"><one-of><item>dealer<tag>dealer</tag></item><item>service<tag>service</tag></item></one-of></rule>
        </grammar>"""

    @Test
    fun phraseFromParsedGrammarIsRecognisedAsIntent() {
        // Both objects are process-wide singletons. Whatever is turned on here must be turned off
        // in the finally block below.
        val simulator = RecognizerManager_Simulator.getInstance()
        simulator.activateSimulation()
        val sr = SRManager.getInstance()
        val intents = mutableListOf<SpeechIntent>()
        // Only intents are collected. Wake-up words are ignored because the simulator is only ever
        // asked to fire phrases.
        sr.registerRecognizedNotifications(object : ISpeechRecognizedNotification {
            override fun onWakeupWordRecognized(confidence: Double) {}
            override fun onIntentRecognized(intent: SpeechIntent, confidence: Double) {
                intents += intent
            }
        })
        sr.configure(SRManagerConfig(RuntimeEnvironment.getApplication()))
        // The third argument is the group name that the intent reports back, here "booking".
        sr.addGrammar(GrammarParser.parseGrammar(grammar, null, "booking"))
        try {
            sr.start()
            sr.activate()
            val phrases = simulator.phraseRecognizer.phrases
            // The simulator lists one phrase for each path through the grammar: the fixed words,
            // then each alternative of the one-of.
            assertEquals(setOf("please call dealer", "please call service"), phrases.map { it.phraseText }.toSet())

            // The intent is read immediately afterwards without idling a looper, so the
            // notification arrives within this call.
            simulator.phraseRecognizer.activatePhrase(phrases.first { it.phraseText == "please call service" })

            val intent = intents.single()
            assertEquals("please call service", intent.recognizedText)
            // The rule name is the root rule that matched, not the referenced rule "target" that
            // supplied the last word.
            assertEquals("order", intent.ruleName)
            assertEquals("booking", intent.groupName)
            assertEquals("service", intent.parameters.name)
        } finally {
            // Teardown runs in the reverse order of setup, which leaves the singletons with no
            // grammars and the simulation switched off.
            sr.deactivate()
            sr.stop()
            sr.clearGrammars()
            simulator.deactivateSimulation()
        }
    }

    @Test
    fun grammarAddedAfterReactivationIsRecognisedAsItself() {
        val simulator = RecognizerManager_Simulator.getInstance()
        simulator.activateSimulation()
        val sr = SRManager.getInstance()
        val intents = mutableListOf<SpeechIntent>()
        sr.registerRecognizedNotifications(object : ISpeechRecognizedNotification {
            override fun onWakeupWordRecognized(confidence: Double) {}
            override fun onIntentRecognized(intent: SpeechIntent, confidence: Double) {
                intents += intent
            }
        })
        sr.configure(SRManagerConfig(RuntimeEnvironment.getApplication()))
        // The first grammar, group "map", is added before the first start.
        sr.addGrammar(GrammarParser.parseGrammar("""<grammar root="m"><rule id="m"><item>open map<tag>map</tag></item></rule></grammar>""", null, "map"))
        try {
            sr.start()
            sr.activate()
            // A deactivate and activate cycle happens before the second grammar is added. That
            // grammar must then be recognized under its own group "call" and not be confused with
            // "map".
            sr.deactivate()
            sr.activate()
            sr.addGrammar(GrammarParser.parseGrammar("""<grammar root="c"><rule id="c"><item>call dealer<tag>dealer</tag></item></rule></grammar>""", null, "call"))

            simulator.phraseRecognizer.activatePhrase(simulator.phraseRecognizer.phrases.first { it.phraseText == "call dealer" })

            assertEquals("call", intents.single().groupName)
        } finally {
            sr.deactivate()
            sr.stop()
            sr.clearGrammars()
            simulator.deactivateSimulation()
        }
    }

    @Test
    fun tagAfterEachRuleReferenceNamesThatReference() {
        // The route rule references "city" twice, and each reference is followed by a tag. This
        // expands to four phrases, two cities for each slot. The grammar is parsed before any
        // singleton is touched.
        val grammar = GrammarParser.parseGrammar(
            """<grammar root="route"><rule id="route">from<ruleref uri="#city"/><tag>from</tag>to<ruleref uri="#city"/><tag>to</tag></rule>
               <rule id="city"><one-of><item>jakarta</item><item>bandung</item></one-of></rule></grammar>""", null, "route")
        val simulator = RecognizerManager_Simulator.getInstance()
        simulator.activateSimulation()
        val sr = SRManager.getInstance()
        val intents = mutableListOf<SpeechIntent>()
        sr.registerRecognizedNotifications(object : ISpeechRecognizedNotification {
            override fun onWakeupWordRecognized(confidence: Double) {}
            override fun onIntentRecognized(intent: SpeechIntent, confidence: Double) {
                intents += intent
            }
        })
        sr.configure(SRManagerConfig(RuntimeEnvironment.getApplication()))
        sr.addGrammar(grammar)
        try {
            sr.start()
            sr.activate()
            simulator.phraseRecognizer.activatePhrase(simulator.phraseRecognizer.phrases.first { it.phraseText == "from jakarta to bandung" })

            // The parameters list one entry per reference, in spoken order. Each entry is named by
            // the tag that follows its reference and holds the city that matched there.
            val params = intents.single().parameters.subParameters
            assertEquals(listOf("from" to "jakarta", "to" to "bandung"), params.map { it.name to it.value })
        } finally {
            sr.deactivate()
            sr.stop()
            sr.clearGrammars()
            simulator.deactivateSimulation()
        }
    }

    @Test
    fun intentWithContextsPassesThroughParcel() {
        val intent = SpeechIntent()
        intent.recognizedText = "open map"
        intent.contextIn = listOf(SpeechContext("navigation"))
        intent.contextOut = listOf(SpeechContext("map"))
        val parcel = Parcel.obtain()
        try {
            intent.writeToParcel(parcel, 0)
            // Reading has to restart at position 0, because writing leaves the position at the end
            // of the data.
            parcel.setDataPosition(0)
            val copy = SpeechIntent.CREATOR.createFromParcel(parcel)
            assertEquals("open map", copy.recognizedText)
            assertEquals(listOf("navigation"), copy.contextIn.map { it.contextName })
            assertEquals(listOf("map"), copy.contextOut.map { it.contextName })
        } finally {
            // The parcel goes back to the pool even when an assertion fails.
            parcel.recycle()
        }
    }

    @Test
    fun grammarWithUndefinedOrCircularRulesIsRejected() {
        // A reference to a rule that is never defined fails at parse time, with no root attribute
        // needed.
        assertThrows(GrammarParser.ParserException::class.java) {
            GrammarParser.parseGrammar("""<grammar><rule id="a"><ruleref uri="#missing"/></rule></grammar>""", null, "g")
        }
        // Two rules that reference each other form a cycle, and the parser rejects this case as
        // well.
        assertThrows(GrammarParser.ParserException::class.java) {
            GrammarParser.parseGrammar(
                """<grammar><rule id="a"><ruleref uri="#b"/></rule><rule id="b"><ruleref uri="#a"/></rule></grammar>""",
                null, "g"
            )
        }
    }
}
