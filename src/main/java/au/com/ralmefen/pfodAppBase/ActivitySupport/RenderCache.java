/*
 * Renders markup lines and backslash-separated commands and memoises both results. renderLine runs
 * the per-thread ConnectionHolder's token stream over a line, collecting output in a
 * SpannableStringBuilder and state into a RowState; parseCommand splits a command and renders each
 * part through renderLine, so parts land in both caches. Each map has its own lock, and nothing
 * here removes entries, so each distinct string stays cached.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.text.SpannableStringBuilder;

import java.util.HashMap;
import java.util.StringTokenizer;

// Caches rendered lines and parsed commands
public class RenderCache {

   private static HashMap lineCache = new HashMap(300);
   private static Object lineLock = new Object();

   private static HashMap commandCache = new HashMap(300);
   private static Object commandLock = new Object();

   /**
    * Each thread gets its own ConnectionHolder, so parsing state is never shared between threads
    * that render at the same time.
    */
   static ThreadLocal parserHolder = new ParserThreadLocal();

   public static RowState getCachedLine(String s) {
      synchronized (lineLock) {
         return (RowState) lineCache.get(s);
      }
   }

   public static void cacheLine(String s, RowState ds) {
      synchronized (lineLock) {
         lineCache.put(s, ds);
      }
   }

   public static StringPair getCachedCommand(String s) {
      synchronized (commandLock) {
         return (StringPair) commandCache.get(s);
      }
   }

   public static void cacheCommand(String s, StringPair ds) {
      synchronized (commandLock) {
         commandCache.put(s, ds);
      }
   }

   /**
    * Returns a StringPair of the rendered first part and the rendered last part of a command
    *
    * @param s - raw command string, parts separated by \
    */
   public static StringPair parseCommand(String s) {
      // Null is mapped to the empty string so it can be looked up and cached like any other key.
      if (s == null) {
         s = "";
      }
      StringPair retVal = getCachedCommand(s);
      if (retVal == null) {
         retVal = new StringPair();
         if (s.length() != 0) {
            // \ in original string
            StringTokenizer st = new StringTokenizer(s, "\\");
            int i = 0;
            while (st.hasMoreTokens()) {
               String part = st.nextToken();
               RowState ds = renderLine(part); // will cache this as well
               // countTokens gives the tokens still left, so every part after the first overwrites
               // the second value and the last one wins. Example: a\b\c sets first to a, then
               // second to b, then to c. A single part leaves second unset, and empty parts
               // between adjacent backslashes are skipped by StringTokenizer.
               if (i == 0) {
                  retVal.setFirst(ds.toString().replace('\u0080', ' '));
               } else if (i >= (st.countTokens() - 1)) {
                  // last
                  retVal.setSecond(ds.toString().replace('\u0080', ' '));
               }
               i++;
            }
         }
         cacheCommand(s, retVal);
      }
      return retVal;
   }


   // Render Line
   public static RowState renderLine(String line) {
      if (line == null) {
         line = "";
      }
      RowState ret = getCachedLine(line);
      if (ret == null) {
         final SpannableStringBuilder buf = new SpannableStringBuilder();
         StringCharStream w = new StringCharStream(line);
         ConnectionHolder parser = (ConnectionHolder) parserHolder.get();
         // The output buffer and stream are attached to the connections before the stream is fed
         // to the token source below.
         parser.getConnections().setSource(buf, w);
         try {
            // Tokens are pulled until type -1; the loop body is empty because output reaches buf
            // as a side effect of tokenizing.
            parser.getConnectionManager().setInputStream(w);
            // read tokens until the end of input (type -1)
            for (org.antlr.v4.runtime.Token token = parser.getConnectionManager().nextToken(); token.getType() != -1; token = parser.getConnectionManager().nextToken()) {
            }
            parser.getConnections();
            // clean up
            MarkupSpanner.closeOpenSpans();
         } catch (Throwable e) {
            // Any Throwable, including Errors, is turned into visible text so the line still
            // yields a RowState.
            buf.append(e.getClass().getSimpleName() + " " + e.getMessage());
         }

         ret = new RowState();
         ret.setEmpty(buf.toString().trim().length() == 0);
         ret.setText(buf);
         ret.setColor(parser.getConnections().getColor());
         ret.setCursorIndex(parser.getConnections().getPipePosition());
         ret.setFlashing(parser.getConnections().getFontFlag());
         ret.setIgnored(parser.getConnections().getInlineFlag());
         ret.setLocked(parser.getConnections().getSpacedFlag());
         // The result is cached even when rendering failed, so the same failing line is not parsed
         // again.
         cacheLine(line, ret);
      }
      return ret;
   }
}
