package au.com.ralmefen.pfodAppBase.ActivitySupport;

import java.util.Stack;

/**
 * push, pop and peek go through the command methods, so plain Stack calls also unwind and fall
 * back to the root. push throws ClassCastException for a non-String.
 */
public class CommandStack extends Stack {

   final private boolean enabled = false;
   private final String rootCommand;

    @Override
    public Object peek() {
        return peekCommand();
    }

    @Override
    public Object pop() {
        return popCommand();
    }

    @Override
    public Object push(Object object) {
        return pushCommand((String) object);
    }

   public CommandStack(final String root) {
      this.rootCommand = root;
   }

   /**
    * Pushes cmd after unwinding the stack to any matching command already on it.
    * Blank commands are not pushed.
    */
   // will clear the stack first if cmd is the root
   public String pushCommand(String cmd) {
      // A command already on the stack ends up there only once: pushing B onto [A, B, C] pops C
      // and B, giving [A, B].
      String retVal = "";
      // A null cmd throws NullPointerException; a blank or whitespace-only cmd returns "" and
      // leaves the stack unchanged.
      if (cmd.trim().length() == 0) {
         return ""; // cmd is empty
      }
      // always unwind first
      unwindTo(cmd);
      // add to top of stack
      retVal = (String) super.push(cmd);
      return retVal;
   }

   /**
    * Returns the root command when the stack is empty.
    */
   public String popCommand() {
      // Popping an empty stack returns rootCommand and never throws EmptyStackException.
      String retVal = rootCommand;
      if (!isEmpty()) {
         retVal = (String) super.pop();//remove it from the command stack
      }
      return retVal;
   }

   /**
    * Help function to remove from stack until reach cmd.
    */
   // will clear the stack if cmd is the root
   private void unwindTo(String cmd) {
      // The root is never kept below other commands: pushing it leaves only [root].
      if (rootCommand.equals(cmd)) {// unwind all the way
         clear();
         return;
      }
      int index = indexOf(cmd);
      if (index >= 0) {
         String nc = popCommand();
         // Ends because indexOf found cmd, so the pops reach it before the stack empties.
         while (!nc.equals(cmd)) {
            nc = popCommand();
         }
      }
   }

   public String peekCommand() {
      // An empty stack peeks as rootCommand, matching popCommand.
      String retVal = rootCommand;
      if (!isEmpty()) {
         retVal = (String) super.peek();
      }
      return retVal;
   }

   @Override
   public String toString() {
      String retVal = "== CmdStack ==";
      int size = size();
      if (size == 0) {
         retVal += "\n    Empty";
         return retVal;
      }
      // The element at size-1 is the top of a Stack.
      for (int i = size - 1; i >= 0; i--) { // print top first
         retVal += "\n    " + (String) get(i);
      }
      return retVal;
   }
}
