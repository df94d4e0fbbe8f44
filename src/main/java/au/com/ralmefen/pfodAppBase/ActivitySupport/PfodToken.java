package au.com.ralmefen.pfodAppBase.ActivitySupport;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CommonToken;
import org.antlr.v4.runtime.TokenSource;
import org.antlr.v4.runtime.misc.Pair;

// token whose fields can be set directly so one instance can be reused
public class PfodToken extends CommonToken {

    public PfodToken() {
        super(-1);
    }

    @Override
    public String getText() {
        return "MyCommonToken";
    }

    /**
     * These setters write inherited fields directly so TokenFactory can refill one shared instance
     * for every token.
     */
    public void setLine(int line){
        this.line = line;
    }

    public void setCharPositionInLine(int charPositionInLine){
        this.charPositionInLine = charPositionInLine;
    }

    public void setInputStream(Pair<TokenSource, CharStream> inputStream){
        // sets the source field directly
        this.source = inputStream;
    }
}
