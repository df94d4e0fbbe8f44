/*
 * Mutable pair of strings, both starting as empty strings rather than null. The setters store
 * whatever they are passed.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

public class StringPair {

        String first = "";
        String second = "";

        public String getFirst() {
            return first;
        }

        public void setFirst(String first) {
            this.first = first;
        }

        public String getSecond() {
            return second;
        }

        public void setSecond(String second) {
            this.second = second;
        }
}
