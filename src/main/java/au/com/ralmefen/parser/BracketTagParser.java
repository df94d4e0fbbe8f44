/*
 * Tokenizes a character stream with an ANTLR lexer and reports what it matches to a TagHandler
 * instead of relying only on the emitted tokens. The static block builds the grammar's ATN from
 * BracketTagRules._serializedATN, along with one DFA per decision and a prediction cache. Every
 * instance shares these. While lexing, the runtime calls action, which dispatches on rule index
 * and then action index. The handlers append a literal angle bracket, pass an extras-name span or
 * pass a raw text span to the target, so setTarget must run before input that triggers an action
 * is lexed.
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

import au.com.ralmefen.pfodAppBase.ActivitySupport.TagHandler;

public class BracketTagParser
        extends Lexer
{
    /**
     * Shared by every instance through the simulator built in the constructor.
     */
    protected static final PredictionContextCache tagRules;
    public static String[] modeNames;
    public static final String[] tokenNames;
    public static final String[] literalNames;
    public static final ATN vocabulary;
    protected static final DFA[] tokenDefs;

    static {
        tagRules = new PredictionContextCache();

        modeNames = new String[]{"DEFAULT_MODE"};

        // Indexed by token type and returned by getTokenNames, so slot 0 is the invalid type.
        tokenNames = new String[]{"<INVALID>", "'<'", "'>'", "EXTRAS_NAME", "CATCH_ALL"};

        // Returned by getRuleNames, so position i names lexer rule i; the rule indexes in action
        // match these slots.
        literalNames = new String[]{"", "", "EXTRAS_LETTER",
                "EXTRAS_NAME", "CATCH_ALL"};

        vocabulary = new ATNDeserializer().deserialize(BracketTagRules._serializedATN.toCharArray());

        // Static, so the DFA states each instance builds up are reused by all later instances.
        tokenDefs = new DFA[vocabulary.getNumberOfDecisions()];
        for (int i = 0; i < vocabulary.getNumberOfDecisions(); i++) {
            tokenDefs[i] = new DFA(vocabulary.getDecisionState(i), i);
        }
    }

    /**
     * Null after the single-argument constructor; every action handler dereferences it.
     */
    private TagHandler target;

    public void setTarget(TagHandler pTarget) {
        target = pTarget;
    }

    /**
     * The argument named errorListener is used only as the token factory.
     */
    public BracketTagParser(TagHandler tagHandler, TokenFactory<?> errorListener, CharStream input) {
        this(input);
        setTarget(tagHandler);
        setTokenFactory(errorListener);
    }

    public BracketTagParser(CharStream input) {
        super(input);
        _interp = new LexerATNSimulator(this, vocabulary, tokenDefs, tagRules);
    }

    // dispatches the lexer actions by rule index
    @Override
    public void action(RuleContext ctx, int ruleIndex, int actionIndex) {
        // By getRuleNames, rule 3 is EXTRAS_NAME and rule 4 is CATCH_ALL; rule 2 and any other
        // index fall to default and produce no callback.
        switch (ruleIndex) {
            case 0:
                onOpenAngle(ctx, actionIndex);
                break;
            case 1:
                onCloseAngle(ctx, actionIndex);
                break;
            case 3:
                onTagText(ctx, actionIndex);
                break;
            case 4:
                onExtrasEnd(ctx, actionIndex);
                break;
            default:
                break;
        }
    }


    private void onExtrasEnd(RuleContext ctx, int actionIndex) {
        switch (actionIndex) {
            case 3:
                // getCharIndex() is the input position after the matched text, so minus one gives
                // the last consumed index; for a token at 10 with position 15 this sends (10, 14).
                target.appendText(_tokenStartCharIndex, getCharIndex() - 1);
                break;
            default:
                break;
        }
    }

    private void onOpenAngle(RuleContext ctx, int actionIndex) {
        switch (actionIndex) {
            case 0:
                target.appendChar('<');
                break;
            default:
                break;
        }
    }


    private void onTagText(RuleContext ctx, int actionIndex) {
        switch (actionIndex) {
            case 2:
                // Trims three characters from the front and two from the end; for a token at 10
                // with position 20 the handler receives (13, 18).
                target.handleExtrasName(_tokenStartCharIndex + 3, getCharIndex() - 2);
                break;
            default:
                break;
        }
    }


    private void onCloseAngle(RuleContext ctx, int actionIndex) {
        switch (actionIndex) {
            case 1:
                target.appendChar('>');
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
        // Rule names come from literalNames, so they must stay in rule-index order.
        return literalNames;
    }

    @Override
    public String[] getModeNames() {
        return modeNames;
    }

    @Override
    public String getGrammarFileName() {
        return "BracketTagRules.g4";
    }

    @Override
    public ATN getATN() {
        return vocabulary;
    }
}
