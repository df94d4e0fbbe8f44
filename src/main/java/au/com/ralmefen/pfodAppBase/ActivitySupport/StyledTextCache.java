/*
 * Renders markup strings into StyledText and caches the results. buildStyled first checks the
 * styled cache; on a miss it runs this thread's MarkupParser, built over a MarkupSpanBuilder, then
 * closes open tags and stores the result under the raw string. getPairedText renders two strings
 * to plain text, turns marker chars into spaces and caches the pair in RenderCache.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.text.SpannableStringBuilder;

import java.util.HashMap;

import org.antlr.v4.runtime.Token;

public class StyledTextCache {
    /**
     * Keyed by the raw markup string and read or written only while holding styledLock.
     */
    private static HashMap styledCache = new HashMap(300); // holds interpreted markup tags
    private static Object styledLock = new Object(); // the lock
    private static HashMap pairCache = new HashMap(300);
    private static Object pairLock = new Object();
    
    public static StyledText lookupStyled(String content) {
        synchronized (styledLock) {
            StyledText result = (StyledText) styledCache.get(content);
            return result;
        }
    }
    
    public static void putStyled(String content, StyledText aStyledText) {
        synchronized (styledLock) {
            styledCache.put(content, aStyledText);
        }
    }
    
    
    public static StringPair getPairedText(String menuItem, String subMenuItem) {
        if (menuItem == null)
            menuItem = "";
        if (subMenuItem == null)
            subMenuItem = "";
        // Null parts count as empty strings, so (null, "x") and ("", "x") share one key.
        String key = menuItem + subMenuItem;
        StringPair result = RenderCache.getCachedCommand(key);
        if (result == null) {
            // render it
            // cache it
            result = new StringPair();
            StyledText firstStyledText = buildStyled(menuItem);
            String firstText = firstStyledText.getText().toString();
            StyledText secondStyledText = buildStyled(subMenuItem);
            String secondText = secondStyledText.getText().toString();
            firstText = firstText.replace('\u0080',' ');  // replace markers
            secondText = secondText.replace('\u0080',' ');
            result.setFirst(firstText);
            result.setSecond(secondText);
            RenderCache.cacheCommand(key, result);
        }
        return result;
    }
    
    /**
     * Holds one MarkupParserContext per thread, created the first time that thread uses it.
     */
    static ThreadLocal parserLocal = new ParserThreadLocal2();
    
    public static StyledText buildStyled(String s) {
        if (s == null) {
            s = "";
        }
        // A cache hit returns the stored instance itself, not a copy.
        StyledText cachedSpannable = StyledTextCache.lookupStyled(s);
        if (cachedSpannable == null) {
            SpannableStringBuilder text = new SpannableStringBuilder();
            StringCharStream source = new StringCharStream(s);
            StyledText result = null;
            MarkupParserContext parserContext = (MarkupParserContext) parserLocal.get();
            // Must come before parsing: it binds the shared output and source to this string and
            // clears the tag stack.
            parserContext.getRenderer().start(text, source);
            try {
                parserContext.getParser().setInputStream(source);
                // Tokens are read only to drive the parse; their values are discarded.
                Token token = parserContext.getParser().nextToken();
                // -1 marks the end of input
                while (token.getType() != -1) {
                    token = parserContext.getParser().nextToken();
                }
                // Runs only when the whole parse finished without throwing.
                parserContext.getRenderer().closeOpenTags();
            } catch (Throwable th) {
                // parse errors are shown in the text
                text.append(th.getClass().getSimpleName() + " " + th.getMessage());
            }
            result = new StyledText();
            // Empty means whitespace only, e.g. just the trailing space that closeOpenTags may
            // add.
            String trimmedText = text.toString().trim();
            result.setEmpty(trimmedText.length() == 0);
            result.setText(text);
            // The value is -1 when the markup had no separator, which makes insertText append.
            result.setInsertPos(parserContext.getRenderer().getMarkPosition());
            // The result is cached even when parsing threw, so later lookups of that string return
            // the same error text.
            StyledTextCache.putStyled(s, result);
            return result;
        }
        return cachedSpannable;
    }
    
}
