package ObviZa;

import java.util.HashMap;
import java.util.Vector;


/**
 * This class gives some functions to manage properly command line
 * parameters, in the formalism: "--option value". Subclasses need to specify
 * how many parameters are needed (no control is done on optional ones)
 */ 

public abstract class CLBaseClass {
    /**
     * Keyed by the text typed after "--". A later put with an existing key replaces that option.
     * The constructor adds "help" before addOptions runs.
     */
    protected HashMap options = new HashMap();
    protected String[] params;
    /**
     * These run as field initializers, before the subclass constructor body and before subclass
     * fields are set, so setNParams and setParamsDescription must not read subclass instance
     * state.
     */
    protected int nParams = setNParams();
    protected String paramsDescription = setParamsDescription();
    /**
     * Used as nParams or as an option's numParams to mean "one or more values".
     */
    protected final static int ATLEASTONE = -1;

    public CLBaseClass() {
        params = null;
        options.put("help", new CLOptionDescr("help", 0, "help"));

    }

    protected abstract int setNParams();
    protected abstract String setParamsDescription();
    protected abstract void addOptions();

    /**
     * Returns false after printing help on --help, an unknown option, a wrong value count,
     * misplaced positional arguments, or an empty command line when no positional arguments are
     * required. When an option is repeated, the last occurrence wins.
     */
    protected boolean parseArgs(String args[]) {
        int i = 0;
        boolean err = false;
        int errIndex = -1;
        while ((i < args.length) && (err == false)) {
            if (args[i].startsWith("--")) {
                String key = args[i].substring(2);
                if (options.containsKey(key)) {
                    // --help stops parsing with errIndex still -1, so help is printed without an
                    // error line.
                    if (key.equals("help")) {
                        err = true;
                    } else {
                        CLOptionDescr o = (CLOptionDescr)options.get(key);
                        if (o.numParams == 0) {
                            // flag is set to true
                            o.value = new Boolean(true);
                            options.put(key, o);
                            i++;
                        } else if (o.numParams == ATLEASTONE) {

                            // This code checks that there is at least one parameter
                            // and takes all parameters up until next option or
                            // end of list of arguments:
                            
                            Vector values = new Vector();
                            boolean isOpt = false;
                            i++;
                            // Collects every token up to the next "--" token or the end. i is left
                            // on that token so the outer loop parses it next.
                            while ((i < args.length) && !isOpt) {
                                if (args[i].startsWith("--")) {
                                    isOpt =  true;
                                } else {
                                    values.add(args[i]);
                                    i++;
                                }
                            }
                            if (values.size() == 0) {
                                // at least one value is missing
                                err = true;
                                // i now points just past the option, so i-1 is the option itself.
                                errIndex = i-1;
                            } else {
                                o.value = values;
                                options.put(key, o);
                            }

                        } else if (o.numParams == 1) {
                            boolean err2 = false;

                            // this code checks that an enumerate list of values
                            // is respected
                            if (o.possibleValues != null) {
                                for (int ii = 0; ii < o.possibleValues.length; ii++) {
                                    // Despite its name, err2 ends true when the value is
                                    // acceptable. The next token must equal one of the listed
                                    // values exactly, case included.
                                    if (i + 1 < args.length && o.possibleValues[ii].equals(args[i + 1])) {
                                        err2 = true;
                                    }
                                }
                            } else {
                                // With no list of possible values, the next token is accepted
                                // whatever it is, including one that begins with "--".
                                err2 = true;
                            }
                            if ((err2 == false) || (i + 1 >= args.length)) {
                                err = true;
                                errIndex = i;
                            } else {
                                // this code takes one value
                                o.value = args[i + 1];
                                options.put(key, o);
                                i += 2;
                            }
                        } else {


                            // This code checks that there are exactly n parameters
                            // and takes all parameters up until next option or
                            // end of list of arguments:
                            
                            Vector values = new Vector();
                            int maxParams = o.numParams;
                            int numParams = 0;
                            boolean isOpt = false;
                            i++;
                            // Stops after maxParams values, so surplus tokens are parsed
                            // afterwards as positional arguments or options.
                            while ((i < args.length) && !isOpt && (numParams<maxParams)) {
                                if (args[i].startsWith("--")) {
                                    isOpt = true;
                                } else {
                                    values.add(args[i]);
                                    i++;
                                    numParams++;
                                }
                            }
                            if (values.size() != maxParams) {
                                // wrong number of values
                                err = true;
                                // i-1 is the last token consumed, or the option itself when none
                                // was.
                                errIndex = i - 1;
                            } else {
                                o.value = values;
                                options.put(key, o);
                            }
                        }
                    }
                } else {
                    // found an option that has not been defined
                    err = true;
                    errIndex = i;
                }
            } else {
                // this code takes params, not considering positions:
                boolean isParam = true;
                boolean err2 = false;
                // The first token without "--" starts the positional arguments. Every token from
                // here on must be positional, and their count must equal nParams, so positional
                // arguments come last. With nParams 1, "--WAD a.wsami Echo" is accepted and "Echo
                // --WAD a.wsami" is not.
                int start = i;

                for (int j = start; j < args.length; j++) {
                    if (args[j].startsWith("--")) {
                        isParam = false;
                    }
                }
                if (( nParams==args.length-start ) || nParams==ATLEASTONE ) {
                    err2 = false;
                } else {
                    err2 = true;
                }

                if ((isParam == false) || (err2 == true)) {
                    // All or part of params are not valid
                    // or too many options are specified
                    errIndex = i;
                    err = true;
                } else {
                    params = new String[args.length - start];
                    for (int j = start; j < args.length; j++) {
                        params[j - start] = args[j];
                    }
                    // Ends the outer loop, since all remaining tokens were consumed.
                    i = args.length;
                }
            }
        }
        // err is set to true either when there is a wrong argument in the
        // cmd line switch, or when --help is specified.
        if (err) {
            if (errIndex != -1) {
                Syslog.writelog("Error in argument: " + args[errIndex]);
            }
            help();
            return false;
        }
        // params is still null only when no positional token appeared.
        if (params == null) {
            if (nParams != 0) {
                Syslog.writelog("No parameters specified ");
                help();
                return false;
            } else {
                // A subclass that needs no positional arguments still treats an empty command line
                // as a request for help.
                if ((nParams == 0) && (args.length == 0)) {
                    // no arguments has been specificied. We show the help
                    help();
                    return false;
                }
            }
        }
        return true;
    }

                                                               
    /**
     * For multi-value options. Returns null when the option was not given. The cast fails if the
     * option's value is not a Vector.
     */
    protected String[] getArrayStringOption(String optionName) {
        Vector result = (Vector)(((CLOptionDescr)options.get(optionName)).value);
        if (result != null && result.size() > 0) {
            String[] x = new String[result.size()];
            result.copyInto(x);
            return x;
        } else {
            return null;
        }
    }

    /**
     * For single-value options. Returns null when the option was neither given nor defaulted. An
     * unknown name makes options.get return null and this call throw.
     */
    protected String getStringOption(String optionName) {
        return (String)(((CLOptionDescr)options.get(optionName)).value);
    }

    /**
     * For flags only, whose value starts as false in CLOptionDescr.
     */
    protected boolean getBooleanOption(String optionName) {
        return ((Boolean)(((CLOptionDescr)options.get(optionName)).value)).booleanValue();
    }

    protected abstract void setValues();

    protected void help() {
        System.out.println("\nusage: "+getClass().getName()+" [options] "+
                           (paramsDescription != null ? paramsDescription : ""));


        System.out.println("Options:");
        // HashMap key order is unspecified, so options print in no fixed order.
        Object[] allOptionsNames =  options.keySet().toArray();
        for (int i = 0; i < allOptionsNames.length; i++) {
            System.out.print("\t--" + allOptionsNames[i]);
            // Flags (0) and ATLEASTONE (-1) options print no value placeholders.
            if (((CLOptionDescr) options.get(allOptionsNames[i])).numParams >= 1) {
                String[] possVal = ((CLOptionDescr)options.get(allOptionsNames[i])).possibleValues;
                if (possVal == null) {
                    for (int j = 0; j < ((CLOptionDescr) options.get(allOptionsNames[i])).numParams; j++) {
                        System.out.print(" <optionvalue>");
                    }
                } else {
                    System.out.print("\t[ ");
                    for (int j=0; j<possVal.length-1; j++) {
                        System.out.print(possVal[j]+" | ");
                    }
                    System.out.print(possVal[possVal.length-1]);
                    System.out.print(" ]");
                }
                if (((CLOptionDescr)options.get(allOptionsNames[i])).defaultValue != null) {
                    System.out.println("  ( default = " + "\"" + ((CLOptionDescr)options.get(allOptionsNames[i])).defaultValue + "\" )");
                } else {
                    System.out.println();
                }
            } else {
                System.out.println();
                }
            String descr = ((CLOptionDescr)options.get(allOptionsNames[i])).descr;
            // the description is wrapped at the last space within each 80-char chunk
            int dimLine = 80;
            int stringLength = descr.length();
            int end = 1;
            int start = 0;
            int j = 0;
            // Take a 100-char description whose last space in the first 80 chars is at index 70.
            // It prints chars 0-69, skips the space, then prints chars 71-99 whole because that
            // chunk reaches the end. A chunk with no space prints the rest of the string on one
            // line.
            while (start < stringLength) {
                end = start + dimLine;
                if (end > stringLength) {
                    end = stringLength;
                }
                j = descr.substring(start, end).lastIndexOf(' ');
                if ((j == -1) || (end == stringLength)) {
                    j = stringLength - start;
                }
                System.out.println("\t\t" + descr.substring(start, start + j));
                start = start + j + 1;
            }

        }
        System.out.println("\n");
    }

    /** Parses the command line and, if it is valid, sets the values.
     * @param args the array of strings representing the command line
     */     

    public boolean run(String[] args) {
        // addOptions runs first so the option table is complete before parsing. setValues runs
        // only after a successful parse, so it can rely on the required positional arguments being
        // present.
        addOptions();
        if (parseArgs(args)) {
            setValues();
            return true;
        } else {
            return false;
        }
    }

}
