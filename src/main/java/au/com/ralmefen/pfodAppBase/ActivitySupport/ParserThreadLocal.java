package au.com.ralmefen.pfodAppBase.ActivitySupport;

// An extension with get overridden to auto-initialise the ConnectionHolder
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
    * Override to supply a different ConnectionHolder for each thread.
    */
   protected ConnectionHolder createParser() {
      return new ConnectionHolder();
   }

   public ConnectionHolder getParser() {
      return (ConnectionHolder) super.get();
   }
}
