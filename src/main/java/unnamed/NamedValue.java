/*
 * Holds a mutable name and value pair that sorts by name ignoring case; comparing with any other
 * type throws ClassCastException.
 */
package unnamed;

public final class NamedValue implements Comparable {
    public String name;
    public String value;


    public NamedValue(String name,String value){
        this.name=name;
        this.value=value;
    }
    @Override public final int compareTo(Object other) {
        NamedValue newNameValue=(NamedValue) other;
        return this.name.compareToIgnoreCase(newNameValue.name);
    }


}
