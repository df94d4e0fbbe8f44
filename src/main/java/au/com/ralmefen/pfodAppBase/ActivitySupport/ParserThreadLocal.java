package au.com.ralmefen.pfodAppBase.ActivitySupport;

// An extension with get overridden to auto-initialise the MarkupParser
class ParserThreadLocal extends ThreadLocal {

   @Override
   public Object get() {
      // Goes through super.get, so the first call on a thread runs initialValue and builds the
      // parser.
      return getParser();
   }

   @Override
   protected Object initialValue() {
      return createParser();
   }

   /**
    * Override to supply a different MarkupParser for each thread.
    */
   protected MarkupParser createParser() {
      return new MarkupParser();
   }

   public MarkupParser getParser() {
      return (MarkupParser) super.get();
   }
}
