/*
 * Tokenizes a character stream with an ANTLR lexer built from StyleTagRules._serializedATN and
 * turns matched rules into calls on an EventSink. The static block deserializes the ATN once and
 * creates one DFA per decision plus a prediction cache, and the constructor hands all of them to a
 * shared LexerATNSimulator. During lexing the runtime calls action, which selects a handler by
 * rule index. Each handler reacts to exactly one action index and computes a character span from
 * the token start and the current input position. Neither constructor sets the sink, so setTarget
 * has to be called before lexing.
 */
package au.com.ralmefen.parser;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.RuleContext;
import org.antlr.v4.runtime.TokenFactory;
import org.antlr.v4.runtime.atn.ATN;
import org.antlr.v4.runtime.atn.ATNDeserializer;
import org.antlr.v4.runtime.atn.LexerATNSimulator;
import org.antlr.v4.runtime.atn.PredictionContextCache;
import org.antlr.v4.runtime.dfa.DFA;

import au.com.ralmefen.pfodAppBase.ActivitySupport.EventSink;

public class StyleTagParser
        extends Lexer {
    protected static final PredictionContextCache tagRules;
    public static String[] modeNames;
    public static final String[] tokenNames;
    public static final String[] literalNames;
    public static final ATN vocabulary;
    protected static final DFA[] tokenDefs;

    static {
        tagRules = new PredictionContextCache();

        modeNames = new String[]{"DEFAULT_MODE"};

        tokenNames = new String[]{"<INVALID>", "EXTRAS_NAME", "FONT_COLOUR_NAME", "BG_COLOUR_NAME", "STYLE", "SIZE_PLUS",
                "SIZE_MINUS", "FONT_COLOUR", "BG_COLOUR", "CATCH_ALL"};

        // Returned by getRuleNames; slot i must name lexer rule i because action switches on those
        // indexes.
        literalNames = new String[]{"", "", "EXCLAIM", "EXTRAS_LETTER", "EXTRAS_NAME", "COLOURS_NAME", "FONT_COLOURS_NAME", "SIZE_NO",
                "BG_COLOURS_NAME", "FONT_COLOUR_NAME", "BG_COLOUR_NAME", "STYLE_LETTER", "STYLE", "SIZE_PLUS", "SIZE_MINUS", "HEX_NO",
                "COLOR_NO", "FONT_COLOUR", "BG_COLOUR", "CATCH_ALL"};

        vocabulary = new ATNDeserializer().deserialize(StyleTagRules._serializedATN.toCharArray());

        // One DFA per ATN decision, held statically so all instances share learned states.
        tokenDefs = new DFA[vocabulary.getNumberOfDecisions()];
        for (int i = 0; i < vocabulary.getNumberOfDecisions(); i++) {
            tokenDefs[i] = new DFA(vocabulary.getDecisionState(i), i);
        }
    }

    /**
     * Receives every callback; null until setTarget is called.
     */
    private EventSink target;

    public void setTarget(EventSink pTarget) {
        target = pTarget;
    }

    /**
     * Uses the argument only as the token factory; no sink is attached here.
     */
    public StyleTagParser(TokenFactory<?> errorListener, CharStream input) {
        this(input);
        setTokenFactory(errorListener);
    }

    public StyleTagParser(CharStream input) {
        super(input);
        _interp = new LexerATNSimulator(this, vocabulary, tokenDefs, tagRules);
    }

    // dispatches the lexer actions by rule index
    @Override
    public void action(RuleContext ctx, int ruleIndex, int actionIndex) {
        // By getRuleNames the handled indexes are 4 EXTRAS_NAME, 9 FONT_COLOUR_NAME, 10
        // BG_COLOUR_NAME, 12 STYLE, 13 SIZE_PLUS, 14 SIZE_MINUS, 17 FONT_COLOUR, 18 BG_COLOUR and
        // 19 CATCH_ALL; the other rules have no actions.
        switch (ruleIndex) {
            case 4:
                onColourName(ctx, actionIndex);
                break;
            case 9:
                onSizeUp(ctx, actionIndex);
                break;
            case 10:
                onFontColour(ctx, actionIndex);
                break;
            case 12:
                onSizeReset(ctx, actionIndex);
                break;
            case 13:
                onStyleOn(ctx, actionIndex);
                break;
            case 14:
                onStyleOff(ctx, actionIndex);
                break;
            case 17:
                onSizeDown(ctx, actionIndex);
                break;
            case 18:
                onFontColourEnd(ctx, actionIndex);
                break;
            case 19:
                onBgColour(ctx, actionIndex);
                break;
            default:
                break;
        }
    }


    private void onStyleOff(RuleContext ctx, int actionIndex) {
        switch (actionIndex) {
            case 5:
                // Drops two characters from each end of the token; a token at 10 with position 16
                // gives (12, 14), and false is the only difference from onStyleOn's call.
                target.changeSize(false, _tokenStartCharIndex + 2, getCharIndex() - 2);
                break;
            default:
                break;
        }
    }

    private void onFontColour(RuleContext ctx, int actionIndex) {
        switch (actionIndex) {
            case 2:
                // Skips three leading characters and two trailing ones; a token at 20 with
                // position 30 gives (23, 28). onFontColourEnd makes the same call.
                target.setBgColour(_tokenStartCharIndex + 3, getCharIndex() - 2);
                break;
            default:
                break;
        }
    }

    private void onBgColour(RuleContext ctx, int actionIndex) {
        switch (actionIndex) {
            case 8:
                // Passes the whole token span, ending at the last consumed index; start 5 with
                // position 9 gives (5, 8).
                target.appendText(_tokenStartCharIndex, getCharIndex() - 1);
                break;
            default:
                break;
        }
    }


    private void onSizeReset(RuleContext ctx, int actionIndex) {
        switch (actionIndex) {
            case 3:
                // Only an end-relative index is sent, with no start; position 16 gives 14.
                target.setStyle(getCharIndex() - 2);
                break;
            default:
                break;
        }
    }


    private void onColourName(RuleContext ctx, int actionIndex) {
        switch (actionIndex) {
            case 0:
                // The full token from its first to its last character is sent, with no trimming.
                target.handleExtrasName(_tokenStartCharIndex, getCharIndex() - 1);
                break;
            default:
                break;
        }
    }


    private void onSizeUp(RuleContext ctx, int actionIndex) {
        switch (actionIndex) {
            case 1:
                // One character is trimmed from the front and two from the end; start 4 with
                // position 12 gives (5, 10). onSizeDown sends the same span.
                target.setFontColour(_tokenStartCharIndex + 1, getCharIndex() - 2);
                break;
            default:
                break;
        }
    }


    private void onStyleOn(RuleContext ctx, int actionIndex) {
        switch (actionIndex) {
            case 4:
                // Same offsets as onStyleOff, but with true as the first argument.
                target.changeSize(true, _tokenStartCharIndex + 2, getCharIndex() - 2);
                break;
            default:
                break;
        }
    }


    private void onSizeDown(RuleContext ctx, int actionIndex) {
        switch (actionIndex) {
            case 6:
                target.setFontColour(_tokenStartCharIndex + 1, getCharIndex() - 2);
                break;
            default:
                break;
        }
    }


    private void onFontColourEnd(RuleContext ctx, int actionIndex) {
        switch (actionIndex) {
            case 7:
                target.setBgColour(_tokenStartCharIndex + 3, getCharIndex() - 2);
                break;
            default:
                break;
        }
    }

    @Override
    public String[] getTokenNames() {
        return tokenNames;
    }

    @Override
    public String[] getRuleNames() {
        // Rule names come from literalNames, so their order must follow the rule indexes.
        return literalNames;
    }

    @Override
    public String[] getModeNames() {
        return modeNames;
    }

    @Override
    public String getGrammarFileName() {
        return "StyleTagRules.g4";
    }

    @Override
    public ATN getATN() {
        return vocabulary;
    }
}
