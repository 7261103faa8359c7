/*
 * Connects an Android WebView to a native EditText so that text fields in a web page are edited
 * through the host's keyboard handling. injectWLInWebView registers a JSHelper under the script
 * name WebLinkHost, sets up WebSettings and installs a WLWebViewClient. When a page finishes
 * loading, the client runs a viewport meta tag and a large script that defines the page-side
 * WebLink object. That object calls WebLinkHost.showKeyboard or hideKeyboard when inputs are
 * tapped. JSHelper pushes the EditText's text back through WebLink.setKeyboardText and turns a
 * trailing newline into Enter key events. The client also shows a wait indicator while a page
 * loads and hides it one second after the load finishes or fails.
 */
package com.solrelio.weblink.sdk.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.solrelio.mcs.logger.MCSLogger;
import com.solrelio.weblink.core.WLVersionInfo;
import com.solrelio.weblink.core.commandhandling.HideKeyboardCommand;
import com.solrelio.weblink.core.commandhandling.ShowKeyboardCommand;
import com.solrelio.weblink.sdk.WEBLINK;
import com.solrelio.weblink.sdk.WLMirrorMode;

/**
 * Holds no state of its own: the two static nested classes do the work, and injectWLInWebView
 * attaches a new instance of each to the given WebView.
 */
public class WLWebViewHelper
{
    public static class JSHelper
    {
        /**
         * May be null; every use below checks it first, and with no editor the helper only
         * forwards show and hide commands to WEBLINK.
         */
        private EditText  mEditor;
        /**
         * Bound to the main looper so that runnables posted from the JavaScript bridge thread or
         * the watcher reach the EditText and the WebView on the UI thread.
         */
        private Handler   mHandler;
        /**
         * Only afterTextChanged does anything. A final newline is treated as an Enter press
         * instead of text, so the newline itself never reaches the page. For example, typing "abc"
         * sends 'abc' on each change, and then "abc\n" triggers sendEnterKey while the page keeps
         * "abc".
         */
        private TextWatcher mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // The Editable is read only when the runnable runs, so it reflects the editor's
                // text at that moment, which may include later edits.
                mHandler.post(new Runnable ()
                {
                    @Override
                    public void run() {
                        // The length test keeps charAt from being called with index -1. Empty text
                        // takes the else branch and sets the page field to the empty string.
                        if (editable.toString().length() != 0 && editable.toString().charAt(editable.toString().length() - 1) == '\n') {
                            sendEnterKey();
                        }
                        else {
                            String strText = editable.toString();
                            onEditTextChanged(strText);
                        }
                    }
                });
            }
        };
        /**
         * The WebView that receives the JavaScript calls; it is checked for null before each use.
         */
        private WebView mWebView;

        /**
         * The watcher is attached only when an editor is given, so one JSHelper per editor is
         * expected. A second helper on the same editor would add a second watcher and send every
         * change twice.
         */
        public JSHelper (WebView webView, EditText editor)
        {
            mEditor = editor;
            mHandler = new Handler(Looper.getMainLooper());
            mWebView = webView;

            if (mEditor != null) {
                mEditor.addTextChangedListener(mTextWatcher);
            }
        }

        /**
         * Prefixes a backslash to characters that would end or break a single-quoted JavaScript
         * string literal, and turns control characters into their escape letters. For example,
         * O'Neil becomes O\'Neil, and a real line break becomes the two characters \ and n. The
         * backslash itself must be doubled so that it is not read as the start of an escape. Null
         * input throws on toCharArray.
         */
        private String escapeJavaScriptFunctionParameter(String sParam)
        {
            char[] paramChars = sParam.toCharArray();
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < paramChars.length; i++)
            {
                switch (paramChars[i])
                {
                    case '\n':
                        sb.append("\\n");
                        break;
                    case '\f':
                        sb.append("\\f");
                        break;
                    case '\r':
                        sb.append("\\r");
                        break;
                    case '\t':
                        sb.append("\\t");
                        break;
                    case '\\':
                        sb.append("\\\\");
                        break;
                    case '\b':
                        sb.append("\\b");
                        break;
                    case '\'':
                        sb.append("\\'");
                        break;
                    case '\"':
                        sb.append("\\\"");
                        break;
                    default:
                        sb.append(paramChars[i]);
                        break;
                }
            }

            return sb.toString();
        }

        /**
         * Builds a call such as WebLink.setKeyboardText('O\'Neil') and runs it with
         * evaluateJavascript. The result is ignored because the callback is null. The page writes
         * the value into WebLink.keyboardInput only when that input has been set.
         */
        private void onEditTextChanged (String text)
        {
            if (mWebView != null)
            {
                text = escapeJavaScriptFunctionParameter(text);

                String strJavaFunc = "WebLink.setKeyboardText('"+text+"')";

                mWebView.evaluateJavascript(strJavaFunc, null);
            }
        }

        /**
         * Sends three javascript: URLs in the order keydown, keyup, keypress, each with key code
         * 13. In the injected keyboardEvent, every code-13 call calls WebLinkHost.hideKeyboard and
         * blurs the input before dispatching. Each of the three therefore also runs hideKeyboard
         * on this helper.
         */
        private void sendEnterKey()
        {
            if (mWebView != null)
            {
                // send enter
                mWebView.loadUrl("javascript:" + "" +
                        "WebLink.keyboardEvent('keydown',13)" + ";");

                mWebView.loadUrl("javascript:" + "" +
                        "WebLink.keyboardEvent('keyup',13)" + ";");

                mWebView.loadUrl("javascript:" + "" +
                        "WebLink.keyboardEvent('keypress',13)" + ";");
            }
        }

        // this function handles javascript custom events
        @JavascriptInterface
        public void hideKeyboard()
        {
            // The mirror-mode edit field is cleared before either branch, so it is reset even when
            // only a command is sent.
            WLMirrorMode.getInstance().setEditTextField(null);
            // A visible editor means the local keyboard path is active. The final editor text is
            // pushed to the page before the editor is hidden, so the last edit is not lost.
            // Otherwise the hide request goes out as a HideKeyboardCommand.
            if (mEditor != null && mEditor.getVisibility() == View.VISIBLE) {
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run() {
                        String sText = mEditor.getText().toString();
                        onEditTextChanged(sText);

                        mEditor.setVisibility(View.INVISIBLE);
                        WEBLINK.getInstance().hideKeyboard();
                    }
                });
            }
            else {
                WEBLINK.getInstance().sendCommand(new HideKeyboardCommand());
            }
        }

        // this function handles javascript custom events
        @JavascriptInterface
        public void showKeyboard(String type, float rect_bottom, final String value)
        {
            // With an editor and a server-side keyboard, the editor is shown locally and filled
            // with the field's current value, with the caret at the end. setText fires the text
            // watcher, which echoes the same value back to the page through onEditTextChanged. A
            // null value would throw in the runnable on value.length().
            if (mEditor != null && WEBLINK.getInstance().isServerSideKeyboard())
            {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WEBLINK.getInstance().showKeyboard(mEditor, false);
                        mEditor.setVisibility(View.VISIBLE);
                        mEditor.setText(value);
                        mEditor.setSelection(value.length());
                    }
                });
            }
            else
            {
                // request keyboard
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The editor is checked again because this branch also runs when mEditor
                        // is null. Registering it with WLMirrorMode follows the fill, so the
                        // mirror sees the field's current value.
                        if (mEditor != null) {
                            mEditor.setText(value);
                            mEditor.setSelection(value.length());
                            WLMirrorMode.getInstance().setEditTextField(mEditor);
                        }
                    }
                });
                // Sent at once from the calling thread, not from the posted runnable, so it is not
                // ordered after the editor update above.
                WEBLINK.getInstance().sendCommand(new ShowKeyboardCommand((short)0));
            }
        }

        // answers WebLink.info.getVersion() of the injected page script
        @JavascriptInterface
        public String getWebLinkVersion()
        {
            // A constant is returned synchronously; the page side wraps it in Promise.resolve.
            return WLVersionInfo.VERSION;
        }
    }
    
	/**
	 * Injects the WebLink script after each page load, keeps navigation inside this WebView, and
	 * drives the WEBLINK wait indicator across page start, finish and error.
	 */
	public static class WLWebViewClient extends WebViewClient {

        private static final String TAG = "WLWebViewClient";

		/**
		 * Handler for delayed execution
		 */
		private final Handler mHandler;

        /**
         * Hides the wait indicator. It is posted with a delay by resumeTheVideo and cancelled by
         * onPageStarted.
         */
        private final Runnable m_resumeVideo = new Runnable()
        {
            @Override
            public void run() {
                WEBLINK.getInstance().hideWaitIndicator();
            }
        };

        public WLWebViewClient()
        {
            mHandler = new Handler(Looper.getMainLooper());
        }

		@Override
		public void onPageFinished(WebView view, String url)
		{
            // Runs two injections and then schedules the indicator hide. The viewport meta goes
            // first, so the script's final step can find a viewport meta tag to rewrite.
            MCSLogger.log(MCSLogger.ELogType.eDebug, TAG, "onPageFinished");

            StringBuilder sb = new StringBuilder();

            sb.append("javascript:");
            // Adds a fixed 800 by 480 viewport at device dpi with zooming disabled. The script's
            // last function then replaces the width in the first meta named viewport with
            // window.innerWidth. For example, 'width=800' splits on '=' into width and 800, and is
            // rejoined as width=1024 when innerWidth is 1024.
            String metaTags = "var meta = document.createElement('meta');" +
                    "meta.id = 'viewport';" +
                    "meta.name='viewport';" +
                    "meta.content = 'width=800, height=480, target-densitydpi=device-dpi, user-scalable=no';" +
                    "document.getElementsByTagName('head')[0].appendChild(meta);";

            sb.append(metaTags);

            // A javascript: URL runs the code in the current document instead of navigating away
            // from it.
            view.loadUrl(sb.toString());

			// Keyboard part: the click listener is added only while WebLink.checkForKeyboardInput
			// is undefined, so a repeat injection adds no second listener. A click walks up from
			// the target to the nearest show-keyboard-for attribute. A MutationObserver then waits
			// for that id to be added, and checks it after the show-keyboard-delay, or removed,
			// which calls hideKeyboard. A missing or non-numeric delay becomes 0. Text inputs and
			// textareas are made read-only and reported with type, zoomed bottom and value; any
			// other element calls hideKeyboard.
			String jsFunctionality =
					"javascript:if (typeof (WebLink) === 'undefined') { WebLink = {}; } " +
							"if(!WebLink.checkForKeyboardInput) { document.addEventListener('click', function(ev) { WebLink.checkForKeyboardInput(ev.target); }); } " +
							"WebLink.inputTypes = ['email', 'number', 'password', 'search', 'tel', 'text', 'url']; " +
							"WebLink.keyboardInput = WebLink.keyboardInput || null; " +
							"WebLink.lastTouchDiv = WebLink.lastTouchDiv || null; " +
							"if (typeof (WebLink.appManager) === 'undefined') { WebLink.appManager = {}; } " +
							"" +
							"(function (WebLink) { " +
							"/*------------ Keyboard support*/ " +
							"if (typeof (WebLink.checkForKeyboardInput) === 'undefined') { " +
							"var SHOW_KEYBOARD_ATTRIBUTE = 'show-keyboard-for'; " +
							"var DELAY_KEYBOARD_ATTRIBUTE = 'show-keyboard-delay'; " +
							"var observer = null; " +
							"var lastKeyboardTimeout; " +
							"function getParentWithAttributeShowKeyboardFor(element) { " +
							"var attributeValue = element.getAttribute(SHOW_KEYBOARD_ATTRIBUTE); " +
							"if (attributeValue) { " +
							"return element; " +
							"} " +
							"var parent = element.parentElement; " +
							"if (parent == null) { " +
							"return null; " +
							"} " +
							"return getParentWithAttributeShowKeyboardFor(parent); " +
							"} " +
							"" +
							"function startObserver(elementId, callback) { " +
							"if (observer) { " +
							"observer.disconnect(); " +
							"} " +
							"observer = new MutationObserver(function (mutations, observer) { " +
							"var element; " +
							"for (var mutation of mutations) { " +
							"var i  = 0; " +
							"for (i = 0; i < mutation.addedNodes.length; i++) { " +
							"if (mutation.addedNodes[i].querySelector) { " +
							"element = mutation.addedNodes[i].querySelector('*[id='+ elementId +']'); " +
							"if (element) { " +
							"callback(element); " +
							"observer.disconnect(); " +
							"return; " +
							"} " +
							"} " +
							"} " +
							"for (i = 0; i < mutation.removedNodes.length; i++) { " +
							"if (mutation.removedNodes[i].querySelector) { " +
							"element = mutation.removedNodes[i].querySelector('*[id='+ elementId +']'); " +
							"if (element) { " +
							"callback(null); " +
							"observer.disconnect(); " +
							"return; " +
							"} " +
							"} " +
							"} " +
							"} " +
							"}); " +
							"observer.observe(document.body, {childList: true, subtree: true}); " +
							"} " +
							"" +
							"WebLink.checkForKeyboardInput = function (element) { " +
							"clearTimeout(lastKeyboardTimeout); " +
							"var elementWithAttributeShowKeyboardFor = getParentWithAttributeShowKeyboardFor(element); " +
							"if (elementWithAttributeShowKeyboardFor) { " +
							"var inputId = elementWithAttributeShowKeyboardFor.getAttribute(SHOW_KEYBOARD_ATTRIBUTE); " +
							"var delay = Number(elementWithAttributeShowKeyboardFor.getAttribute(DELAY_KEYBOARD_ATTRIBUTE)); " +
							"delay = isNaN(delay) ? 0 : delay; " +
							"if (inputId) { " +
							"element = document.getElementById(inputId); " +
							"} " +
							"startObserver(inputId, function (element) { " +
							"if(element != null) { " +
							"lastKeyboardTimeout = setTimeout(function() { " +
							"WebLink.checkElementForKeyboardInput(element); " +
							"}, delay) " +
							"} else { " +
							"WebLinkHost.hideKeyboard(); " +
							"} " +
							"}); " +
							"} " +
							"WebLink.checkElementForKeyboardInput(element); " +
							"}; " +
							"} " +
							"/*------------ Keyboard support*/ " +
							"})(WebLink); " +
							"" +
							"WebLink.checkElementForKeyboardInput = function (element) { " +
							"if(typeof (WebLink) === 'undefined') { " +
							"return; " +
							"} " +
							"if (element != null) { " +
							"console.log(element.nodeName.toLowerCase()); " +
							"} " +
							"" +
							"if (element != null && ((element.nodeName.toLowerCase() === 'input' && this.inputTypes.indexOf(element.type) != -1) || element.nodeName.toLowerCase() === 'textarea')) { " +
							"WebLink.keyboardInput = element; " +
							"element.readOnly = true; " +
							"WebLinkHost.showKeyboard(element.type, WebLink.GetBoundingClientRectZoomed(element).bottom, WebLink.keyboardInput.value); " +
							"" +
							"WebLink.keyboardInput.focus(); " +
							"} " +
							"else { " +
							"WebLinkHost.hideKeyboard(); " +
							"/*WebLink.keyboardInput = null;*/ " +
							"} " +
							"}; " +
							"" +
							"WebLink.setKeyboardText = function (text) { " +
							"if (WebLink.keyboardInput) { " +
							"WebLink.keyboardInput.value = text; " +
							"" +
							"WebLink.keyboardInput.blur(); " +
							"WebLink.keyboardInput.focus(); " +
							"" +
							"/* " +
							"*  A fix for Angular; " +
							"*  also other code may depend on notifications for changed value of an input " +
							"*/ " +
							"var evt = document.createEvent(\"HTMLEvents\"); " +
							"evt.initEvent(\"input\", false, true); " +
							"WebLink.keyboardInput.dispatchEvent(evt); " +
							"} " +
							"}; " +
							"WebLink.jsTouchAndKeyboard = true; " +
							"WebLink.eventTypes = WebLink.eventTypes || { " +
							"'touch': ['touchstart', 'touchmove', 'touchend'], " +
							"'mouse': ['mousedown', 'mousemove', 'mouseup', 'mouseover', 'mouseout', 'click'] " +
							"}; " +
							"WebLink.showKeyboard = false; " +
							"WebLink.hideKeyboard = false; " +
							"WebLink.RecursiveFindPosition = WebLink.RecursiveFindPosition || function (element) { " +
							"if (element) { " +
							"var total = WebLink.RecursiveFindPosition(element.offsetParent); " +
							"var zoom = window.getComputedStyle(element)[\"zoom\"]; " +
							"if (!zoom) zoom = 1.0; " +
							"total.zoom *= zoom; " +
							"total.left += total.zoom * (element.offsetLeft - element.scrollLeft + element.clientLeft); " +
							"total.top += total.zoom * (element.offsetTop - element.scrollTop + element.clientTop); " +
							"return total; " +
							"} " +
							"return {left: 0, top: 0, zoom: 1.0}; " +
							"}; " +
							"WebLink.GetBoundingClientRectZoomed = WebLink.GetBoundingClientRectZoomed || function (element) { " +
							"var baseRect = element.getBoundingClientRect(); " +
							"var result = WebLink.RecursiveFindPosition(element); " +
							"result.width = baseRect.width * result.zoom; " +
							"result.height = baseRect.height * result.zoom; " +
							"result.right = result.left + result.width; " +
							"result.bottom = result.top + result.height; " +
							"return result; " +
							"}; " +
							"WebLink.ToPointForElement = WebLink.ToPointForElement || function (direction, element) { " +
							"if (element) { " +
							"var rect = WebLink.GetBoundingClientRectZoomed(element); " +
							"if (direction === 'right') { " +
							"return { " +
							"x: rect.left, " +
							"y: rect.top + (rect.bottom - rect.top) / 2 " +
							"}; " +
							"} " +
							"else if (direction === 'left') { " +
							"return { " +
							"x: rect.right, " +
							"y: rect.top + (rect.bottom - rect.top) / 2 " +
							"}; " +
							"} " +
							"else if (direction === 'up') { " +
							"return { " +
							"x: rect.left + (rect.right - rect.left) / 2, " +
							"y: rect.bottom " +
							"}; " +
							"} " +
							"else if (direction === 'down') { " +
							"return { " +
							"x: rect.left + (rect.right - rect.left) / 2, " +
							"y: rect.top " +
							"}; " +
							"} " +
							"return { " +
							"x: rect.left + (rect.right - rect.left) / 2, " +
							"y: rect.top + (rect.bottom - rect.top) / 2 " +
							"}; " +
							"} " +
							"return {x: 0, y: 0}; " +
							"}; " +
							"WebLink.GetXBias = WebLink.GetXBias || function (direction) { " +
							"if (direction === 'down' || direction === 'up') return 5.0; " +
							"return 1.0; " +
							"}; " +
							"WebLink.GetYBias = WebLink.GetYBias || function (direction) { " +
							"if (direction === 'right' || direction === 'left') return 5.0; " +
							"return 1.0; " +
							"}; " +
							"WebLink.DistanceBiased = WebLink.DistanceBiased || function (direction, point1, point2) { " +
							"var xs = 0; " +
							"var ys = 0; " +
							"xs = point2.x - point1.x; " +
							"xs = xs * xs; " +
							"ys = point2.y - point1.y; " +
							"ys = ys * ys; " +
							"return Math.sqrt(xs * WebLink.GetXBias(direction) + ys * WebLink.GetYBias(direction)); " +
							"}; " +
							"WebLink.IsPointCloser = WebLink.IsPointCloser || function (direction, original, best, next) { " +
							"var dist_best = WebLink.DistanceBiased(direction, original, best); " +
							"var dist_next = WebLink.DistanceBiased(direction, original, next); " +
							"return dist_best >= dist_next; " +
							"}; " +
							"WebLink.RectContainsPoint = WebLink.RectContainsPoint || function (rect, point) { " +
							"return rect.left < point.x && rect.right > point.x " +
							"&& rect.top < point.y && rect.bottom > point.y; " +
							"}; " +
							"WebLink.activeTouch = WebLink.activeTouch || null; " +
							"WebLink.activeElement = WebLink.activeElement || null; " +
							"WebLink.activeElementPoint = WebLink.activeElementPoint || null; " +
							"WebLink.keyboardEvent = WebLink.keyboardEvent || function (type, keyCode) { " +
							"var event = null; " +
							"switch (keyCode) { " +
							"case 13: /* return */ " +
							"var keyboardEventInit = {code: \"Enter\", key: \"Enter\", keyCode: keyCode, bubbles: true, cancelable: true}; " +
							"event = new KeyboardEvent(type, keyboardEventInit); " +
							"delete event.keyCode; " +
							"Object.defineProperty(event, \"keyCode\", {\"value\": keyCode}); " +
							"" +
							"WebLinkHost.hideKeyboard(); " +
							"WebLink.keyboardInput.blur(); " +
							"break; " +
							"} " +
							"" +
							"if (event) { " +
							"WebLink.keyboardInput.dispatchEvent(event); " +
							"} " +
							"}; " +
							"WebLink.getEventTypeByName = WebLink.getEventTypeByName || function (name) { " +
							"var type = null; " +
							"for (var key in WebLink.eventTypes) { " +
							"if (WebLink.eventTypes[key].indexOf(name) != -1) { " +
							"type = key; " +
							"break; " +
							"} " +
							"} " +
							"return type; " +
							"}; " +
							"WebLink.createTouch = WebLink.createTouch || function (identifier, target, pageX, pageY, screenX, screenY) { " +
							"var touch = {}; " +
							"touch.identifier = identifier; " +
							"touch.screenX = screenX; " +
							"touch.screenY = screenY; " +
							"touch.clientX = screenX; " +
							"touch.clientY = screenY; " +
							"touch.pageX = pageX; " +
							"touch.pageY = pageY; " +
							"touch.target = target; " +
							"touch.radiusX = 0; " +
							"touch.radiusY = 0; " +
							"touch.force = 1; touch.rotationAngle = 0; " +
							"return touch; " +
							"}; " +
							"WebLink.createTouchList = WebLink.createTouchList || function (touches) { " +
							"var touchList = []; " +
							"if (touches !== undefined && Object.prototype.toString.call(touches) === '[object Array]') { " +
							"for (var i = 0; i < touches.length; i++) { " +
							"touchList.push(touches[i]); " +
							"} " +
							"} " +
							"touchList.item = function (index) { " +
							"return this[index]; " +
							"}; " +
							"touchList.identifiedTouch = function (id) { " +
							"for (var i = 0; i < this.length; i++) { " +
							"if (this[i].identifier == id) { " +
							"return this[i]; " +
							"} " +
							"} " +
							"}; " +
							"return touchList; " +
							"}; " +
							"WebLink.createTouchEvent = WebLink.createTouchEvent || function (name, pageX, pageY, clientX, clientY, screenX, screenY) { " +
							"var event = document.createEvent('Event'); " +
							"event.initEvent(name, true, true); " +
							"event.altKey = false; " +
							"event.ctrlKey = false; " +
							"event.shiftKey = false; " +
							"event.metaKey = false; " +
							"event.charCode = 0; " +
							"event.keyCode = 0; " +
							"event.layerX = clientX; " +
							"event.layerY = clientY; " +
							"event.pageX = pageX; " +
							"event.pageY = pageY; " +
							"event.screenX = screenX; " +
							"event.screenY = screenY; " +
							"event.which = 0; " +
							"event.rotation = 0; " +
							"event.scale = 1.0; " +
							"event.view = window; " +
							"" +
							"var touch = WebLink.createTouch(0, event.target, pageX, pageY, screenX, screenY); " +
							"var touchList = WebLink.createTouchList([touch]); " +
							"" +
							"if (name == 'touchend') { " +
							"event.touches = WebLink.createTouchList(); " +
							"event.changedTouches = touchList; " +
							"event.targetTouches = WebLink.createTouchList(); " +
							"} " +
							"else { " +
							"event.touches = touchList; " +
							"event.changedTouches = touchList; " +
							"event.targetTouches = touchList; " +
							"} " +
							"" +
							"return event; " +
							"}; " +
							"" +
							"/* used only for Android 4.4 */ " +
							"WebLink.activateScroll = WebLink.activateScroll || function activateScroll() { " +
							"var lastLeft = 0, lastTop = 0; " +
							"" +
							"function getScrollableYParent(element) { " +
							"var parent = element.parentElement; " +
							"if (!parent || isScrollable('y', element)) { " +
							"return element; " +
							"} " +
							"" +
							"if (isScrollable('y', parent) " +
							"&& (parent.scrollHeight - parent.scrollTop >= parent.clientHeight)) { " +
							"return parent; " +
							"} " +
							"" +
							"return getScrollableYParent(parent); " +
							"} " +
							"" +
							"function getScrollableXParent(element) { " +
							"var parent = element.parentElement; " +
							"if (!parent || isScrollable('x', element)) { " +
							"return element; " +
							"} " +
							"" +
							"if (isScrollable('x', parent) && " +
							"(parent.scrollWidth - parent.scrollLeft >= parent.clientWidth)) { " +
							"return parent; " +
							"} " +
							"" +
							"return getScrollableXParent(parent); " +
							"} " +
							"" +
							"function isScrollable(direction, element) { " +
							"var overflow = window " +
							".getComputedStyle(element) " +
							".getPropertyValue('overflow-' + direction); " +
							"" +
							"return overflow === 'scroll' || overflow === 'auto'; " +
							"} " +
							"" +
							"function scrollElement(e) { " +
							"var top = e.pageY; " +
							"var left = e.pageX; " +
							"if (!lastTop) { lastTop = top; } " +
							"if (!lastLeft) { lastLeft = left; } " +
							"" +
							"var scrollableXElement = getScrollableXParent(e.target); " +
							"var scrollableYElement = getScrollableYParent(e.target); " +
							"" +
							"if (scrollableYElement) { " +
							"var deltaTop = (lastTop - top); " +
							"" +
							"lastTop = top; " +
							"scrollableYElement.scrollTop += deltaTop; " +
							"} " +
							"if (scrollableXElement) { " +
							"var deltaLeft = (lastLeft - left); " +
							"lastLeft = left; " +
							"scrollableXElement.scrollLeft += deltaLeft; " +
							"} " +
							"} " +
							"" +
							"document.addEventListener('touchstart', function (e) { " +
							"lastLeft = 0; " +
							"lastTop = 0; " +
							"" +
							"document.addEventListener('touchmove', scrollElement); " +
							"}); " +
							"" +
							"document.addEventListener('touchend', function (e) { " +
							"document.removeEventListener('touchmove', scrollElement); " +
							"}) " +
							"}; " +
							"" +
							"WebLink.createMouseEvent = WebLink.createMouseEvent || function (name, pageX, pageY, clientX, clientY, screenX, screenY) { " +
							"var event = document.createEvent('MouseEvents'); " +
							"" +
							"event.initMouseEvent(name, true, name != 'mousemove', window, 0, screenX, screenY, clientX, clientY, false, false, false, false, 0, null); " +
							"" +
							"return event; " +
							"}; " +
							"WebLink.onEvent = WebLink.onEvent || function (name, pageX, pageY, clientX, clientY, screenX, screenY) { " +
							"var type = WebLink.getEventTypeByName(name); " +
							"var event = null; " +
							"if (type == 'touch') { " +
							"if (!WebLink.scrollActivated) { " +
							"WebLink.activateScroll(); " +
							"WebLink.scrollActivated = true; " +
							"} " +
							"event = WebLink.createTouchEvent(name, pageX, pageY, clientX, clientY, screenX, screenY); " +
							"} " +
							"else if (type == 'mouse') { " +
							"event = WebLink.createMouseEvent(name, pageX, pageY, clientX, clientY, screenX, screenY); " +
							"} " +
							"var element = document.elementFromPoint(clientX, clientY); " +
							"if (element instanceof HTMLIFrameElement) { " +
							"var rect = WebLink.GetBoundingClientRectZoomed(element); " +
							"element = element.contentWindow.document.elementFromPoint(clientX - rect.left, clientY - rect.top); " +
							"} " +
							"if (element != null) { " +
							"if (name == 'touchstart') { " +
							"WebLink.lastTouchDiv = element; " +
							"} " +
							"if (name == 'touchmove') { " +
							"if (WebLink.lastTouchDiv) { " +
							"WebLink.lastTouchDiv.dispatchEvent(event); " +
							"} " +
							"else { " +
							"WebLink.lastTouchDiv = element; " +
							"WebLink.lastTouchDiv.dispatchEvent(event); " +
							"element.addEventListener('touchend', function (e) { " +
							"WebLink.lastTouchDiv = null; " +
							"e.target.removeEventListener(e.type, arguments.callee); " +
							"}) " +
							"} " +
							"} " +
							"else { " +
							"element.dispatchEvent(event); " +
							"} " +
							"if (name == 'touchstart') { " +
							"WebLink.activateElement(element); " +
							"WebLink.lastTouchStartEvent = event; " +
							"} " +
							"if (name == 'click') { " +
							"WebLink.checkElementForKeyboardInput(element); " +
							"} " +
							"} " +
							"if (name == 'touchend') { " +
							"WebLink.deactivateElement(); " +
							"var interval = event.timeStamp - WebLink.lastTouchStartEvent.timeStamp; " +
							"if (interval < 400) { " +
							"var clickEvent = document.createEvent('Event'); " +
							"clickEvent.initEvent('click', true, true); " +
							"WebLink.lastTouchDiv.dispatchEvent(clickEvent); " +
							"" +
							"var mousedownEvent = document.createEvent('MouseEvents'); " +
							"mousedownEvent.initMouseEvent(\"mousedown\", true, true, window, 0, pageX, pageY, clientX, clientY, false, false, false, false, 0, null); " +
							"WebLink.lastTouchDiv.dispatchEvent(mousedownEvent); " +
							"" +
							"var mouseupEvent = document.createEvent('MouseEvents'); " +
							"mouseupEvent.initMouseEvent(\"mouseup\", true, true, window, 0, pageX, pageY, clientX, clientY, false, false, false, false, 0, null); " +
							"WebLink.lastTouchDiv.dispatchEvent(mouseupEvent); " +
							"} " +
							"} " +
							"if (WebLink.showKeyboard == true) { " +
							"WebLink.showKeyboard = false; " +
							"return 'showKeyboard'; " +
							"} " +
							"}; " +
							"WebLink.activateElement = WebLink.activateElement || function (element) { " +
							"element.focus(); " +
							"var maxBubble = 3; " +
							"var bubble = 0; " +
							"while (bubble < maxBubble && element.parentElement != null) { " +
							"element.className += ' WebLinkActive'; " +
							"element = element.parentElement; " +
							"bubble += 1; " +
							"} " +
							"}; " +
							"WebLink.deactivateElement = WebLink.deactivateElement || function () { " +
							"var elements = document.getElementsByClassName('WebLinkActive'); " +
							"for (var i = elements.length - 1; i >= 0; --i) { " +
							"var element = elements[i]; " +
							"element.className = element.className.replace(/ WebLinkActive/g, ''); " +
							"} " +
							"}; " +
							"/*------------ Select elements support*/ " +
							"WebLink.dateInputTypes = ['date', 'time', 'week', 'datetime', 'datetime-local']; " +
							"WebLink.onSelectTouchStartFunc = function (e) { " +
							"console.log(\"onSelectTouchStartFunc\"); " +
							"e.preventDefault(); " +
							"}; " +
							"WebLink.onSelectTouchEndFunc = function (e) { " +
							"console.log(\"onSelectTouchEndFunc\"); " +
							"e.preventDefault(); " +
							"}; " +
							"WebLink.onSelectClickFunc = function (e) { " +
							"console.log(\"onSelectClickFunc\"); " +
							"e.preventDefault(); " +
							"}; " +
							"WebLink.checkSelectElement = function (element) { " +
							"if (element != null && element.nodeName.toLowerCase() === 'select') { " +
							"element.addEventListener('touchstart', WebLink.onSelectTouchStartFunc, false); " +
							"element.addEventListener('touchend', WebLink.onSelectTouchEndFunc, false); " +
							"element.addEventListener('click', WebLink.onSelectClickFunc, false); " +
							"console.log(\".............. SELECT element processed!\"); " +
							"} " +
							"if (element != null && element.nodeName.toLowerCase() === 'input' && this.dateInputTypes.indexOf(element.type) != -1) { " +
							"console.log('Making read-only: ' + element.nodeName.toLowerCase()); " +
							"element.readOnly = true; " +
							"} " +
							"}; " +
							"WebLink.focusHappened = function () { " +
							"/*WebLink.checkElementForKeyboardInput(document.activeElement);*/ " +
							"}; " +
							"if (window.onFocusListenerAdded === undefined) { " +
							"window.onFocusListenerAdded = true; " +
							"if (typeof(window.addEventListener) === 'function') { " +
							"window.addEventListener('focus', WebLink.focusHappened, true); " +
							"} " +
							"else { " +
							"window.attachEvent('onfocusin', WebLink.focusHappened); " +
							"} " +
							"} " +
							"var all = document.getElementsByTagName(\"*\"); " +
							"for (var i = 0, max = all.length; i < max; i++) { " +
							"var element = all[i]; " +
							"WebLink.checkSelectElement(element); " +
							"} " +
							"WebLink.checkChildrenElement = function (elem) { " +
							"var childNodes = elem.childNodes; " +
							"for (var index = 0; index < childNodes.length; index++) { " +
							"WebLink.checkSelectElement(childNodes[index]); " +
							"WebLink.checkChildrenElement(childNodes[index]); " +
							"} " +
							"}; " +
							"document.addEventListener('DOMNodeInserted', function (event) { " +
							"var element = event.target; " +
							"WebLink.checkSelectElement(element); " +
							"WebLink.checkChildrenElement(element); " +
							"}); " +
							"WebLink.getLocalApplications = function (callback) { " +
							"return WebLinkHost.getLocalApplications(callback); " +
							"}; " +
							"window.close = function () { " +
							"window.document.location.href = \"wlclose://\"; " +
							"}; " +
							"WebLink.registerForVoiceCommands = WebLink.registerForVoiceCommands || function (grammarUri, callback) { " +
							"WebLinkHost.registerForVoiceCommands(grammarUri, callback); " +
							"}; " +
							"window.focus = function () { " +
							"WebLinkHost.bringWindowToFocus(); " +
							"}; " +
							"WebLink.getApplications = function (callback) { " +
							"return WebLinkHost.getWLApplications(callback); " +
							"}; " +
							"setTimeout(function () { " +
							"if (window.jQuery) { " +
							"$('input').attr('readonly', 'readonly'); " +
							"$('textarea').attr('readonly', 'readonly'); " +
							"} " +
							"}, 1500); " +
							"" +
							"WebLink.callbackManager = WebLink.callbackManager || (function (undefined) { " +
							"var instance = {}; " +
							"" +
							"instance.save = function (scope, obj, shouldEraseAfterFirstCall) { " +
							"var identifier = 'callback'; " +
							"while (instance[identifier]) { " +
							"identifier += Math.floor(Math.random() * 10); " +
							"} " +
							"var shouldErase = true; " +
							"if (typeof(shouldEraseAfterFirstCall) !== 'undefined') { " +
							"shouldErase = shouldEraseAfterFirstCall; " +
							"} " +
							"instance[identifier] = {fn: obj, scope: scope, shouldErase: shouldErase}; " +
							"console.error(\"Save id \" + identifier + \" from storage.\"); " +
							"return identifier; " +
							"}; " +
							"" +
							"instance.callFunction = function (identifier, optFn, args) { " +
							"var entry = instance[identifier]; " +
							"args = args || []; " +
							"if (entry) { " +
							"if (typeof (entry.fn) === \"function\") { " +
							"entry.fn.apply(entry.scope || window, args); " +
							"if (entry.shouldErase) { " +
							"instance.remove(identifier); " +
							"} " +
							"} " +
							"else if (typeof (entry.fn) === \"object\" && " +
							"typeof(entry.fn.nodeName) !== \"undefined\" && " +
							"entry.fn.nodeName.toLowerCase() === \"audio\" && " +
							"optFn === \"play\") { " +
							"entry.fn.play(); " +
							"} " +
							"else if (entry.fn && typeof (entry.fn[optFn]) === \"function\") { " +
							"entry.fn[optFn].apply(entry.scope || window, args); " +
							"} " +
							"else { " +
							"console.error(\"No valid function associated with \" + identifier + \" or \" + identifier + \".\" + optFn); " +
							"} " +
							"} " +
							"else { " +
							"console.error(\"Nothing with id \" + identifier + \" found in storage.\"); " +
							"} " +
							"}; " +
							"" +
							"instance.remove = function (identifier) { " +
							"console.error(\"Remove id \" + identifier + \" from storage.\"); " +
							"instance[identifier] = undefined; " +
							"}; " +
							"" +
							"return instance; " +
							"})(); " +
							"" +
							"WebLink.info = WebLink.info || {}; " +
							"WebLink.info.getVersion = WebLink.info.getVersion || function () { " +
							"return Promise.resolve(WebLinkHost.getWebLinkVersion()); " +
							"}; " +
							"" +
							"WebLink.info.getSettings = WebLink.info.getSettings || function () { " +
							"return Promise.resolve(JSON.parse(WebLinkHost.getWLHostAppSettings())); " +
							"}; " +
							"" +
							"WebLink.info.setOnChangeSettingEventName = WebLink.info.setOnChangeSettingEventName || function (name) { " +
							"WebLinkHost.setJavaScriptOnChangeSettingEventName(name); " +
							"}; " +
							"" +
							"WebLink.appManager.reloadApps = function () { " +
							"WebLinkHost.reloadApps(); " +
							"}; " +
							"/*prevents horizontal scroll in Android 7+*/ " +
							"(function () { " +
							"var metaTagViewport = document.querySelector('meta[name=viewport]'); " +
							"if (metaTagViewport) { " +
							"var content = metaTagViewport.getAttribute('content'); " +
							"var arr = content.split(','); " +
							"arr.forEach(function (property, index) { " +
							"if (property.indexOf('width') >= 0) { " +
							"var width = arr[index].split('='); " +
							"width[1] = window.innerWidth; " +
							"arr[index] = width.join('='); " +
							"content = arr.join(','); " +
							"metaTagViewport.setAttribute('content', content); " +
							"} " +
							"}); " +
							"} " +
							"})();";

			// The script also handles input fed from outside. onEvent maps a name to touch or
			// mouse, turns on touch scrolling once, finds the element at the client point and
			// descends into an iframe offset by its zoomed rect. Touchmove goes to the element hit
			// by touchstart. A touchend within 400 ms of touchstart, for example at 1250 after
			// 1000, dispatches click, mousedown and mouseup there. DistanceBiased weights the
			// cross axis by 5: for 'down' with dx 3 and dy 4, sqrt(9*5+16) is about 7.81.
			sb = new StringBuilder();
			// Zoom handling: RecursiveFindPosition adds offsets up the offsetParent chain, each
			// scaled by the running product of computed zoom values. GetBoundingClientRectZoomed
			// scales width and height by that product. For top 70, height 30 and zoom 1, bottom is
			// 100. activateElement tags the element and up to two ancestors with WebLinkActive.
			// deactivateElement walks the live class list backwards because removing the class
			// shrinks it.
			sb.append(jsFunctionality);
			view.loadUrl(sb.toString());

			// Starts the one-second delay before the wait indicator is hidden.
			resumeTheVideo();
		}

        /**
         * Pending hides are removed first so a delay left from the previous page cannot hide the
         * indicator while this page loads.
         */
        @Override
        public void onPageStarted(WebView aView, String aUrl, Bitmap aFavicon) {
            MCSLogger.log(MCSLogger.ELogType.eDebug, TAG, "onPageStarted");

            mHandler.removeCallbacks(m_resumeVideo);
            WEBLINK.getInstance().showWaitIndicator();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // window.close of the injected script navigates to wlclose://, which closes the page's activity
            if (url.startsWith("wlclose://")) {
                // Only an Activity context is finished. With any other context the wlclose URL is
                // still consumed and nothing closes.
                if (view.getContext() instanceof Activity) {
                    ((Activity) view.getContext()).finish();
                }
                return true;
            }
            // Every other URL is loaded in this same WebView, and true is returned so the system
            // does not also handle it.
            view.loadUrl(url);
            return true;
        }

        /**
         * A failed load uses the same delayed hide as a finished one, so the indicator does not
         * stay up after an error.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            resumeTheVideo();
        }

		/**
		 * Each call posts another delayed hide, so a finish and an error for one page can both run
		 * it. onPageStarted cancels all pending ones.
		 */
		public void resumeTheVideo()
		{
			mHandler.postDelayed(m_resumeVideo, 1000);
		}
	}

	/**
	 * Call this before loading the first page: the WebLinkHost object is only visible to pages
	 * loaded after it is added, and the client's injection needs it.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static void injectWLInWebView(WebView aWebView, EditText aEditor)
	{
		
        // The name must stay WebLinkHost because the injected script calls every host method
        // through that global.
        aWebView.addJavascriptInterface(new JSHelper(aWebView, aEditor), "WebLinkHost");
        
        WebSettings settings = aWebView.getSettings();
        // Needed both for the javascript: URLs the client loads and for the page calling into
        // WebLinkHost.
        settings.setJavaScriptEnabled(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setLoadWithOverviewMode(true);
        // Together with overview mode, this makes the WebView honor the viewport meta tag that the
        // client injects on each page.
        settings.setUseWideViewPort(true);
        settings.setDatabaseEnabled(true);
        // Both paths come from WEBLINK's context, so that context must be set before this method
        // is called or getFilesDir cannot be reached.
        settings.setGeolocationDatabasePath(WEBLINK.getInstance().getContext().getFilesDir().getPath());
        settings.setDatabasePath(WEBLINK.getInstance().getContext().getFilesDir().getPath());
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheEnabled(true);
        // Every request and navigator.userAgent report this fixed string instead of the device's
        // default.
        settings.setUserAgentString("Mozilla/5.0 (Linux; Android 4.4.2; Nexus 7 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Safari/537.36");

		// Replaces any client set earlier on this WebView, so the wlclose handling and script
		// injection apply to it from now on.
		aWebView.setWebViewClient(new WLWebViewClient());

        // The setter is static, so it affects every WebView in the process, not just this one.
        WebView.setWebContentsDebuggingEnabled(true);
	}
}
