package au.com.ralmefen.pfodAppBase.ActivitySupport;

/**
* Connection states and the allowed moves between them.
**/
public enum ConnectionState {
   STATE_CONNECTION_NONE,
   STATE_CONNECTING,
   STATE_SMS_CONNECTING,
   STATE_CONNECTED,
   STATE_CONNECTION_FAILED,
   STATE_CONNECTION_LOST,
   STATE_CONNECTION_HASH_FAILED,
   STATE_CONNECTION_MSG_TIMEOUT,
   STATE_UNKNOWN;

   /**
    * Cached once because values() builds a new array on every call.
    */
   private static ConnectionState[] allStates = values();

   // out of range indexes give the last state
   public static ConnectionState fromIndex(int n) {
      // Negative or too-large n both give STATE_UNKNOWN while it stays the last constant; adding a
      // constant after it changes this.
      if (n < 0 || n >= allStates.length) {
         return allStates[allStates.length - 1];
      }
      return allStates[n];
   }

   // returns the state to move to
   // out of STATE_CONNECTION_NONE only connecting is allowed
   // out of an error state only STATE_CONNECTION_NONE is allowed
   // otherwise newState is returned
   public static ConnectionState nextState(ConnectionState oldState, ConnectionState newState){
      // A null oldState throws NullPointerException. STATE_UNKNOWN has no case, so any newState is
      // accepted from it.
      switch (oldState){
         case STATE_CONNECTION_NONE:
            // can only go to Connecting or SMS Connecting 
            if ((newState != ConnectionState.STATE_CONNECTING) && (newState != ConnectionState.STATE_SMS_CONNECTING)) {
               newState=oldState;
            }
            break;
         case STATE_CONNECTION_FAILED:      
         case STATE_CONNECTION_LOST:  
         case STATE_CONNECTION_HASH_FAILED:
         case STATE_CONNECTION_MSG_TIMEOUT:
            // can only go to STATE_CONNECTION_NONE
            if (newState != ConnectionState.STATE_CONNECTION_NONE) {
               newState=oldState;
            }
            break;
         // From the connecting and connected states every move is allowed, including straight to
         // STATE_CONNECTION_NONE.
         case STATE_SMS_CONNECTING:
            break;
         case STATE_CONNECTING:
            break;
         case STATE_CONNECTED:
            break;
      }
      return newState;
   }


}
