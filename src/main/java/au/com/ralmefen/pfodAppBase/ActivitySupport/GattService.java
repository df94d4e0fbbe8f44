/*
 * Stack of ActivityRecord entries whose top is the most recently pushed activity or class. Each
 * push first removes every entry equal to the new record, so a re-pushed record moves to the top
 * instead of being duplicated. The finish methods mark the matching entry paused rather than
 * removing it. bottomClass reports the bottom class only when that entry is paused. peek and pop
 * are overridden to return null on an empty stack instead of throwing EmptyStackException.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.app.Activity;

import java.util.Stack;

public class GattService extends Stack {

    private final boolean ownsActivities;


    public Class popTopClass() {
        if (super.isEmpty()) {
            return null;
        } else {
            // Uses super.pop because the isEmpty check above already rules out an empty stack.
            ActivityRecord r = (ActivityRecord) super.pop();
            return r.getActivityClass();
        }
    }

    public Class bottomClass() {
        if (super.isEmpty()) {
            return null;
        }
        ActivityRecord b = (ActivityRecord) super.get(0);
        Class bClass = null;
        // A bottom entry that is not paused gives null, as does an empty stack.
        if (b.isPaused()) {
            // app in background return bottom class
            bClass = b.getActivityClass();
        }
        return bClass;
    }

    @Override
    public Object peek() {
        // Only allow look at top of the stack, not below
        return peekEntry();
    }

    @Override
    public Object pop() {
        // Only allow unconditionally popping the top of the stack
        return popEntry();
    }

    public ActivityRecord pushClass(Class clazz) {
        ActivityRecord entry = new ActivityRecord(clazz);
        // Removing before pushing means an earlier equal entry is dropped from wherever it sits
        // and the new record goes on top.
        removeEntry(entry); // only allow each Class once on the stack
        return (ActivityRecord) super.push(entry);
    }

    public ActivityRecord pushActivity(Activity activity) {
        ActivityRecord entry = new ActivityRecord(activity);
        removeEntry(entry); // only allow each Class once on the stack
        return (ActivityRecord) super.push(entry);
    }

    public void removeActivity(Activity activity) {
        removeEntry(new ActivityRecord(activity));
    }

    public void finishClass(Class clazz) {
        ActivityRecord r = new ActivityRecord(clazz);
        // The new record is only a search key. The matching stored entry is fetched so that pause
        // changes the object actually held on the stack.
        int index = indexOf(r);
        if (index >= 0) {
            r = (ActivityRecord) super.get(index);
            // no longer visible
            r.pause();
        }
    }

    public void finishActivity(Activity activity) {
        ActivityRecord r = new ActivityRecord(activity);
        int index = indexOf(r);
        if (index >= 0) {
            r = (ActivityRecord) super.get(index);
            // no longer visible
            r.pause();
        }
    }

    public ActivityRecord popEntry() {
        return (isEmpty()) ? null : (ActivityRecord) super.pop();
    }

    public void removeEntry(ActivityRecord entry) {
        boolean removed = super.remove(entry);
        // Stack.remove(Object) removes only the first equal element, so the loop repeats until
        // nothing more is removed.
        while (removed) {
            removed = super.remove(entry); // remove all copies
        }
        return;
    }

    public ActivityRecord peekEntry() {
        return (isEmpty()) ? null : (ActivityRecord) super.peek();
    }

    @Override
    public String toString() {
        String theStack = "== ActivityStack ==";
        int sz = size();
        if (sz == 0) {
            theStack += "\n    Empty";
        } else {
            // Lists entries from the top (highest index) down to the bottom.
            for (int i = sz - 1; i >= 0; i--) {
                theStack += "\n    " + get(i);
            }
        }
        return theStack;
    }

    public GattService() {
        ownsActivities = false;
    }


}
