package au.com.ralmefen.pfodAppBase.menu;

public class ParsedNumber {
   /**
    * Clears every field so a reused instance keeps nothing from the previous parse.
    */
   private void reset() {
      value = 0;
      empty = false;
      plusPrefix = false;
      text = "";
   }

   public boolean hasText() {
      return (text.trim().length() != 0);
   }

   public boolean isPlusPrefix() {
      return plusPrefix;
   }

   public double getValue() {
      return value;
   }

   public String getText() {
      return text;
   }

   private boolean empty = false;
   private boolean plusPrefix = false;
   private double value = 0;
   private String text = "";

   /**
    * 
    * @param parseText
    * @return true if the text is empty or was parsed as a number, false otherwise
    */
   public boolean parse(String parseText) {
      // Null or blank input returns true with value 0. Examples: "+12" gives 12 with plusPrefix
      // set; "+-3" gives -3; "12f" parses. Rejected text leaves value infinite and keeps the
      // untrimmed input, so the call returns false.
      boolean parsed = true;
      reset();
      String t = (parseText == null) ? "" : parseText;
      t = t.trim();// remove leading and trailing white space
      if (t.length() == 0) {
         empty = true;
      } else {
         if (t.startsWith("+")) {
            t = t.substring(1); // remove leading '+'
            plusPrefix = true;
         }
         try {
            value = Double.parseDouble(t);
         } catch (Throwable e) {
            value = Double.POSITIVE_INFINITY;  // will cause hasText to be true
            text = parseText;
         }
         parsed = !hasText();
      }
      return parsed;
   }

}
