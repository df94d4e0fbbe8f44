package au.com.ralmefen.pfodAppBase.ActivitySupport;

// Factory that returns one shared token, with its fields set for each call

public class TokenFactory implements a.b.a.a.p {
   public TokenFactory() {
   }

   /**
    * One static token shared by every factory and thread; each call overwrites it, so a returned
    * token holds its values only until the next call.
    */
   public static PfodToken sharedToken = new PfodToken();

   // this shared token is overwritten on each use
   @Override
   public a.b.a.a.o b(a.b.a.a.c.l source, int type, String text, int channel, int line, int charPositionInLine, int start, int stop) {

       // Returns the same object on every call.
       return createToken(source, type, text, channel, line, charPositionInLine, start, stop);
   }

   /**
    * text and channel are not stored on the token.
    */
   public a.b.a.a.d createToken(a.b.a.a.c.l source, int type, String text, int channel, int line, int charPositionInLine, int start, int stop) {
      sharedToken.e(type);

      sharedToken.setLine(line);
      sharedToken.setCharPositionInLine(charPositionInLine);
      sharedToken.c(start);
      sharedToken.d(stop);
      sharedToken.setInputStream(source);
      return sharedToken;
   }
}
