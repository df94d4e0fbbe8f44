package au.com.ralmefen.pfodAppBase.ActivitySupport;

// token whose fields can be set directly so one instance can be reused
public class PfodToken extends a.b.a.a.d  {

    public PfodToken() {
        super(-1);
    }

    @Override
    public String a() {
        return "MyCommonToken";
    }

    /**
     * These setters write inherited fields directly so TokenFactory can refill one shared instance
     * for every token.
     */
    public void setLine(int line){
        this.i = line;
    }

    public void setCharPositionInLine(int charPositionInLine){
        this.j = charPositionInLine;
    }

    public void setInputStream(a.b.a.a.c.l inputStream){
        // sets the source field directly
        this.f = inputStream;
    }
}
