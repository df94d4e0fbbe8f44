/*
 * Hands out one static PfodToken for every token request, overwriting its fields each time. A
 * caller must finish with a token before requesting the next, since any held reference changes
 * under it. Text and channel arguments are never stored.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.TokenSource;
import org.antlr.v4.runtime.misc.Pair;

// Factory that returns one shared token, with its fields set for each call

public class TokenFactory implements org.antlr.v4.runtime.TokenFactory<PfodToken> {
   public TokenFactory() {
   }

   /**
    * Static, so every factory instance and every thread writes to this same token.
    */
   public static PfodToken sharedToken = new PfodToken();

   // this shared token is overwritten on each use
   @Override
   public PfodToken create(Pair<TokenSource, CharStream> source, int type, String text, int channel, int start, int stop, int line, int charPositionInLine) {

       // The parameter order differs between the two methods: create takes start and stop before
       // line, createToken takes them last.
       return createToken(source, type, text, channel, line, charPositionInLine, start, stop);
   }

   public PfodToken createToken(Pair<TokenSource, CharStream> source, int type, String text, int channel, int line, int charPositionInLine, int start, int stop) {
      sharedToken.setType(type);

      sharedToken.setLine(line);
      sharedToken.setCharPositionInLine(charPositionInLine);
      sharedToken.setStartIndex(start);
      sharedToken.setStopIndex(stop);
      sharedToken.setInputStream(source);
      return sharedToken;
   }

   @Override
   public PfodToken create(int type, String text) {
      // Only the type changes; line, positions and source keep the values from the previous call.
      sharedToken.setType(type);
      return sharedToken;
   }
}
