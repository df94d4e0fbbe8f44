package au.com.ralmefen.parser;

import a.b.a.a.a.au_2;
import a.b.a.a.a.h;
import a.b.a.a.a.x;
import a.b.a.a.c_2;
import a.b.a.a.g;
import a.b.a.a.n;
import a.b.a.a.p;

import au.com.ralmefen.pfodAppBase.ActivitySupport.TagHandler;

public class BracketTagParser
        extends g
{
    protected static final au_2 tagRules;
    public static String[] modeNames;
    public static final String[] tokenNames;
    public static final String[] literalNames;
    public static final a.b.a.a.a.a_2 vocabulary;
    protected static final a.b.a.a.b.a_2[] tokenDefs;

    static {
        tagRules = new au_2();

        modeNames = new String[]{"DEFAULT_MODE"};

        tokenNames = new String[]{"<INVALID>", "'<'", "'>'", "EXTRAS_NAME", "CATCH_ALL"};

        literalNames = new String[]{"", "", "EXTRAS_LETTER",
                "EXTRAS_NAME", "CATCH_ALL"};

        vocabulary = new h().a(""
                .toCharArray());

        tokenDefs = new a.b.a.a.b.a_2[vocabulary.a()];
        for (int i = 0; i < vocabulary.a(); i++) {
            tokenDefs[i] = new a.b.a.a.b.a_2(vocabulary.a(i), i);
        }
    }

    private TagHandler target;

    public void setTarget(TagHandler pTarget) {
        target = pTarget;
    }

    public BracketTagParser(TagHandler tagHandler, p errorListener, c_2 input) {
        this(input);
        setTarget(tagHandler);
        a(errorListener);
    }

    public BracketTagParser(c_2 input) {
        super(input);
        t = new x(this, vocabulary, tokenDefs, tagRules);
    }

    // dispatches the lexer actions by rule index
    @Override
    public void a(n ctx, int ruleIndex, int actionIndex) {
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


    private void onExtrasEnd(n ctx, int actionIndex) {
        switch (actionIndex) {
            case 3:
                target.appendText(k, j() - 1);
                break;
            default:
                break;
        }
    }

    private void onOpenAngle(n ctx, int actionIndex) {
        switch (actionIndex) {
            case 0:
                target.appendChar('<');
                break;
            default:
                break;
        }
    }


    private void onTagText(n ctx, int actionIndex) {
        switch (actionIndex) {
            case 2:
                target.handleExtrasName(k + 3, j() - 2);
                break;
            default:
                break;
        }
    }


    private void onCloseAngle(n ctx, int actionIndex) {
        switch (actionIndex) {
            case 1:
                target.appendChar('>');
                break;
            default:
                break;
        }
    }


}
