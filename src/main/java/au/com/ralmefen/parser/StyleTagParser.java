package au.com.ralmefen.parser;

import a.b.a.a.a.au_2;
import a.b.a.a.a.h;
import a.b.a.a.a.x;
import a.b.a.a.c_2;
import a.b.a.a.g;
import a.b.a.a.n;
import a.b.a.a.p;

import au.com.ralmefen.pfodAppBase.ActivitySupport.EventSink;

public class StyleTagParser
        extends g {
    protected static final au_2 tagRules;
    public static String[] modeNames;
    public static final String[] tokenNames;
    public static final String[] literalNames;
    public static final a.b.a.a.a.a_2 vocabulary;
    protected static final a.b.a.a.b.a_2[] tokenDefs;

    static {
        tagRules = new au_2();

        modeNames = new String[]{"DEFAULT_MODE"};

        tokenNames = new String[]{"<INVALID>", "EXTRAS_NAME", "FONT_COLOUR_NAME", "BG_COLOUR_NAME", "STYLE", "SIZE_PLUS",
                "SIZE_MINUS", "FONT_COLOUR", "BG_COLOUR", "CATCH_ALL"};

        literalNames = new String[]{"", "", "EXCLAIM", "EXTRAS_LETTER", "EXTRAS_NAME", "COLOURS_NAME", "FONT_COLOURS_NAME", "SIZE_NO",
                "BG_COLOURS_NAME", "FONT_COLOUR_NAME", "BG_COLOUR_NAME", "STYLE_LETTER", "STYLE", "SIZE_PLUS", "SIZE_MINUS", "HEX_NO",
                "COLOR_NO", "FONT_COLOUR", "BG_COLOUR", "CATCH_ALL"};

        vocabulary = new h().a(""
                .toCharArray());

        tokenDefs = new a.b.a.a.b.a_2[vocabulary.a()];
        for (int i = 0; i < vocabulary.a(); i++) {
            tokenDefs[i] = new a.b.a.a.b.a_2(vocabulary.a(i), i);
        }
    }

    private EventSink target;

    public void setTarget(EventSink pTarget) {
        target = pTarget;
    }

    public StyleTagParser(p errorListener, c_2 input) {
        this(input);
        a(errorListener);
    }

    public StyleTagParser(c_2 input) {
        super(input);
        t = new x(this, vocabulary, tokenDefs, tagRules);
    }

    // dispatches the lexer actions by rule index
    @Override
    public void a(n ctx, int ruleIndex, int actionIndex) {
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


    private void onStyleOff(n ctx, int actionIndex) {
        switch (actionIndex) {
            case 5:
                target.changeSize(false, k + 2, j() - 2);
                break;
            default:
                break;
        }
    }

    private void onFontColour(n ctx, int actionIndex) {
        switch (actionIndex) {
            case 2:
                target.setBgColour(k + 3, j() - 2);
                break;
            default:
                break;
        }
    }

    private void onBgColour(n ctx, int actionIndex) {
        switch (actionIndex) {
            case 8:
                target.appendText(k, j() - 1);
                break;
            default:
                break;
        }
    }


    private void onSizeReset(n ctx, int actionIndex) {
        switch (actionIndex) {
            case 3:
                target.setStyle(j() - 2);
                break;
            default:
                break;
        }
    }


    private void onColourName(n ctx, int actionIndex) {
        switch (actionIndex) {
            case 0:
                target.handleExtrasName(k, j() - 1);
                break;
            default:
                break;
        }
    }


    private void onSizeUp(n ctx, int actionIndex) {
        switch (actionIndex) {
            case 1:
                target.setFontColour(k + 1, j() - 2);
                break;
            default:
                break;
        }
    }


    private void onStyleOn(n ctx, int actionIndex) {
        switch (actionIndex) {
            case 4:
                target.changeSize(true, k + 2, j() - 2);
                break;
            default:
                break;
        }
    }


    private void onSizeDown(n ctx, int actionIndex) {
        switch (actionIndex) {
            case 6:
                target.setFontColour(k + 1, j() - 2);
                break;
            default:
                break;
        }
    }


    private void onFontColourEnd(n ctx, int actionIndex) {
        switch (actionIndex) {
            case 7:
                target.setBgColour(k + 3, j() - 2);
                break;
            default:
                break;
        }
    }


}
