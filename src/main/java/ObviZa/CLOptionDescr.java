/*
 * Holds one command-line option's definition and its parsed value; CLBaseClass keeps these in its
 * options map by name, reads numParams and possibleValues while parsing, and replaces value with a
 * Boolean, String or Vector.
 */
package ObviZa;

/** 
 * Context class to store and retrieve information to or from
 * command line options such as value and number of arguments.
 */
public class CLOptionDescr {
    public String name;
    /**
     * 0 marks a flag, 1 a single value, -1 one or more values, and any larger n exactly n values.
     */
    public int numParams;
    public String descr;
    public Object defaultValue;
    public String[] possibleValues;
    public Object value;

    public CLOptionDescr(String name, int numParams, String descr) {
        this.name = name;
        this.numParams = numParams;
        this.descr = descr;
        this.defaultValue = null;
        this.possibleValues = null;
        if (numParams==0) {
            this.value = new Boolean(false);
        } else {
            this.value = null;
        }
    }

    /**
     * Always takes one value; a non-null possVal limits parseArgs to values equal to one of its
     * entries.
     */
    public CLOptionDescr(String name, String descr, Object defaultValue, String[] possVal) {
        this.name = name;
        this.numParams = 1;
        this.descr = descr;
        this.defaultValue = defaultValue;
        this.possibleValues = possVal;
        if (defaultValue != null) {
            this.value = defaultValue;
        } else {
            this.value = null;
        }
    }
}
