package motive.ecosystem;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import motive.logging.Log;

/**
 * Holds the script text and the methods and arguments that parse() extracts from it. Changes to
 * the text and to the extensible flag are announced through changeSupport.
 */
public class CommandScript
    implements java.io.Serializable, Cloneable {
    private static final Log log = Log.getLog(CommandScript.class);

    /**
     * Any word directly followed by "(" starts a method wherever it appears, so "a(b(" yields
     * methods a and b.
     */
    private static final Pattern SCRIPT_PATTERN = Pattern.compile("(\\w+)\\s*?\\(");
    private static final Pattern ARG_PATTERN = Pattern.compile("\\\"(.*?)\\\"");
    /**
     * Matches only when the whole text is one call. Group 2 runs to the last ")", so get("x", %P%)
     * gives the argument list "x", %P%. Since "." does not cross line breaks, multi-line text
     * never matches.
     */
    private static final Pattern BASIC_SCRIPT_PATTERN =
        Pattern.compile("^\\s*?(\\w+)\\s*?\\((.*?)\\)\\s*$");

    /**
     * One parameter is either a %-delimited reference or a double-quoted string, with optional
     * whitespace around it.
     */
    private static final String PARM_PAT = "\\s*((%[^%]+%)|(\"(?:[^\"\\\\]|\\\\.)*\"))\\s*";
    private static final String PARM_LIST_PAT =
        "(" + PARM_PAT + ",)*" + PARM_PAT;
    private static final String PARM_LIST2_PAT =
        "(" + PARM_LIST_PAT + ")?";
    /**
     * A basic script is a single call whose arguments are all quoted strings or %references%, or
     * none at all. f() and f("a", %P%) qualify, but f(a) does not.
     */
    private static final String BASIC_SCRIPT_RECOGNITION_PAT =
        "^\\s*?(\\w+)\\s*?\\(" + PARM_LIST2_PAT + "\\)\\s*$";
    private static final Pattern PARM = Pattern.compile(PARM_PAT);
    private static final Pattern PARM_LIST = Pattern.compile(PARM_LIST_PAT);
    private static final Pattern PARM_LIST2 = Pattern.compile(PARM_LIST2_PAT);
    private static final Pattern BASIC_SCRIPT_RECOGNITION =
        Pattern.compile(BASIC_SCRIPT_RECOGNITION_PAT);

    protected Key key;
    protected String text;
    protected Vector methods;
    protected boolean isExtensible;

    protected ModelElement modelElement;

    protected PropertyChangeSupport changeSupport =
        new PropertyChangeSupport(this);

    /**
     * Each script holds its own resolver, so a bad-id setting made on it persists between calls on
     * this script.
     */
    private ScriptResolver resolver = DiscoveryScriptResolver.newInstance();

    public CommandScript() {
        this(Key.DISCOVERY, null);
    }

    public CommandScript(String text) {
        this(Key.DISCOVERY, text);
    }

    /**
     * setKey must come before setText, because setText puts the key into the announced map.
     */
    public CommandScript(Key key, String text) {
        setKey(key);
        setText(text);
        methods = new Vector();
        isExtensible = false;
    }

    /**
     * The script may contain %-delimited property references like:
     * %MyProperty%
     *
     * @return text
     */

    public String getText() {
        return text;
    }

    /**
     * Sets the script text. A non-null text is announced to listeners
     * as a "text" change carrying a map from the key to the text.
     *
     * @param text
     */
    public void setText(String text) {
        this.text = text;
        // payload is a Hashtable, so a null key throws NullPointerException here. A Key without a
        // type throws IllegalStateException from its hashCode.
        if (text != null) {
            Map payload = new Hashtable();
            payload.put(getKey(), text);
            // The old value is passed as null, so listeners are notified on every non-null set,
            // even when the text is unchanged.
            this.changeSupport.firePropertyChange("text", null, payload);
        }
    }

    public ModelElement getModelElement() {
        return modelElement;
    }

    public void setModelElement(ModelElement modelElement) {
        this.modelElement = modelElement;
    }

    public boolean isExtensible() {
        return isExtensible;
    }

    public void setExtensible(boolean isExtensible) {
        this.isExtensible = isExtensible;
        // Fires on every call, whether or not the flag changed.
        this.changeSupport.firePropertyChange("extensible",
                                              null, new Boolean(isExtensible));
    }

    /**
     * An extensible script is neither basic nor advanced.
     */
    public boolean isBasicScript() {
        // An empty or missing text counts as a basic script
        return !isExtensible() && (getText() == null || getText().length() == 0 ||
                                   BASIC_SCRIPT_RECOGNITION.matcher(getText()).matches());
    }

    public boolean isAdvancedScript() {
        return !isExtensible() && !isBasicScript();
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // PropertyChangeSupport accepts the same listener twice and would then notify it twice.
        // This check keeps registration idempotent.
        PropertyChangeListener[] listeners = this.changeSupport.getPropertyChangeListeners();
        Set set = new HashSet(Arrays.asList(listeners));
        if (!set.contains(listener)) {
            this.changeSupport.addPropertyChangeListener(listener);
        }
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Rebuilds methods from scratch on each call, and a null text leaves it empty. Methods come
     * from SCRIPT_PATTERN in text order. Arguments are attached only when the whole text is one
     * basic call.
     */
    public void parse() throws InvalidCommandScriptException {
        methods = new Vector();
        if (getText() == null) {
            return;
        }

        Matcher matcher = SCRIPT_PATTERN.matcher(getText());
        int index = 0;
        while (matcher.find(index)) {
            String methodName = matcher.group(1);
            Method method = new Method();
            method.setName(methodName);
            addMethod(method);

            // Resuming after the "(" lets names inside the argument list be found as methods too.
            index = matcher.end();
        }

        index = 0;
        Matcher basicMatcher = BASIC_SCRIPT_PATTERN.matcher(getText());
        // The pattern is anchored to the start and end of the whole input, so this loop runs at
        // most once.
        while (basicMatcher.find(index)) {
            // arguments of a basic script belong to its first method
            Method method = getBasicMethod();

            String argList = basicMatcher.group(2);
            if (argList != null) {
                String[] args = parseArgumentList(argList);
                if (args != null && args.length > 0) {
                    for (int i = 0; i < args.length; i++) {
                        String theArg = args[i];
                        method.addArgument(theArg);
                    }
                }
            }

            index = basicMatcher.end();
        }
    }

    /**
     * Utility to find all references to ModelProperty ids.
     * The result is a set containing ModelProperty objects.
     *
     * @return Set
     */
    public Set findPropertyReferences() {
        // Requires a model element that is a ModelProperty or a Component with a model; otherwise
        // it throws.
        ModelElement me = getModelElement();
        if (me == null) {
            throw new RuntimeException("Parent Model Element is not set");
        }

        // If the parent is a property, then use its owning component
        Component comp = null;
        ModelProperty prop = null;
        EcoModel model = null;
        if (me instanceof ModelProperty) {
            prop = (ModelProperty) me;
            model = prop.getModel();
            comp = (Component) prop.getModelElement();
        } else if (me instanceof Component) {
            comp = (Component) me;
            model = comp.getModel();
        } else {
            throw new IllegalStateException("getDiscoveryPropertyReferences() - " +
                                            "Unsupported ModelElement");
        }

        if (model == null) {
            throw new RuntimeException("Could no find model on model element");
        }

        Set refs = new HashSet();
        // The resolver is shared with validatePropertyRefInConnectionParms, which calls
        // allowBadIds(). The flag is cleared before every lookup so that call does not carry over.
        this.resolver.setAllowBadIds(false);
        this.resolver.findReferences(model, getText(), comp, refs);
        return refs;
    }

    /**
     * Validates that all property references of this script refer to connection parameters exclusively.
     * @param em The ecomodel
     * @param currentComp This is an OptionSet that the type is the Discovery script for a property
     * @param option The service bid option of the option set
     * @throws InvalidPropertyReferenceException Thrown when the property reference is invalid
     */
    public void validatePropertyReferences(EcoModel em, Component currentComp,
                                           OptionSet.Option option) throws
        InvalidPropertyReferenceException {
        // Scans each %...% pair from left to right. For f(%Db.User%, %Pwd%) it checks "Db.User"
        // and then "Pwd". A lone trailing % ends the scan without error.
        String selectScript = getText();
        if (selectScript != null) {
            int indexOfLeftPercent = selectScript.indexOf("%");
            while (indexOfLeftPercent != -1) {
                selectScript = selectScript.substring(indexOfLeftPercent + 1);
                int indexOfRightPercent = selectScript.indexOf("%");
                if (indexOfRightPercent == -1) {
                    return;
                }
                String referencedProp = selectScript.substring(0, indexOfRightPercent);
                // check that the property is a connection parameter
                if (isPropReferringToAConnectionParm(referencedProp, em, currentComp,
                                                     option)) {
                    selectScript = selectScript.substring(indexOfRightPercent + 1);
                } else {
                    throw new InvalidPropertyReferenceException(
                        "Invalid referenced property: " + referencedProp);
                }
                indexOfLeftPercent = selectScript.indexOf("%");
            }
        }
    }

    /**
     * If we need to validate property references in connection parameters we have to do it differently because
     * a Discovery script of a connection parameter cannot contain references to properties that are not connection
     * parameters.
     *
     * @param propertyReference The represents a reference to a Property
     * @param em The ecomodel
     * @param currentComp This is an OptionSet that the type is the Discovery script for a property
     * @param option The service bid option of the option set
     * @return boolean
     * @throws InvalidPropertyReferenceException Thrown when the property reference is invalid
     */
    private boolean isPropReferringToAConnectionParm(String propertyReference,
                                                     EcoModel em, Component currentComp,
                                                     OptionSet.Option option) throws
        InvalidPropertyReferenceException {
        String componentName = null;
        String propertyName = null;
        // "Db.UserID" splits into component "Db" and property "UserID". Without a dot, indexOfDot
        // is -1, so the property substring starts at 0 and the whole reference is a property name
        // of the option's component.
        int indexOfDot = propertyReference.indexOf(".");
        if (indexOfDot != -1) {
            componentName = propertyReference.substring(0, indexOfDot);
        } else {
            // then it must be the name of a parameter of the service configured in the option
            componentName = option.getComponent().getName();
        }
        propertyName = propertyReference.substring(indexOfDot + 1);

        Vector comps = em.getComponentsByName(componentName);
        // A missing or ambiguous component name is still accepted when it equals the option
        // component's name and that component has exactly one property of that name.
        if (comps == null || comps.size() == 0 || comps.size() > 1) {
            // Is this a reference of another property of the same option related service?
            Component optionComponent = option.getComponent();
            Vector v = optionComponent.getPropertiesByName(propertyName);
            if (optionComponent.getName().equals(componentName) && v.size() == 1) {
                // ok so this is a service configuration property of the same service
                comps = new Vector();
                comps.add(option.getComponent());
            } else {
                throw new InvalidPropertyReferenceException(
                    "Not existing component or ambiguous name referenced in: %" +
                    propertyReference + "%");
            }
        }

        Component comp = (Component) comps.elementAt(0);
        boolean currentOpt = false;
        // currentComp must be an OptionSet; otherwise this cast throws ClassCastException.
        OptionSet optSet = (OptionSet) currentComp;
        // check that we are trying to reference the option that is under configuration
        if (optSet.containsOptionWith(comp)) {
            if (!comp.equals(option.getComponent())) {
                throw new InvalidPropertyReferenceException(
                    "Invalid option referenced in: %" + propertyReference + "%");
            }
            currentOpt = true;
        }

        if (currentOpt) // ok the currently configured service is referenced
        {
            // check that we are referencing a connection parameter
            Vector props = comp.getPropertiesByName(propertyName);
            if (props == null || props.size() == 0 || props.size() > 1) {
                throw new InvalidPropertyReferenceException(
                    "Not existing property or ambiguous name referenced in: %" +
                    propertyReference + "%");
            }

            ModelProperty mp = (ModelProperty) props.elementAt(0);
            // A connection parameter is a property whose "DataSource" additional info is
            // non-empty. The same test is used throughout this class.
            Collection adds = mp.getAdditionalInfo("DataSource");
            if (adds == null || adds.size() == 0) {
                // then this is not a connection parameter
                throw new InvalidPropertyReferenceException(
                    "Property: %" + propertyReference +
                    "% is not a connection parameter");
            } else {
                return true;
            }

        } else {
            // check that the property exists
            Vector props = comp.getPropertiesByName(propertyName);
            if (props == null || props.size() == 0 || props.size() > 1) {
                throw new InvalidPropertyReferenceException(
                    "Not existing property or ambiguous name referenced in: %" +
                    propertyReference + "%");
            }

            // Is this an attempt to reference the property being defined?
            if (currentComp.getName().equals(componentName)) // We bypass validations
            {
                ModelProperty mp = (ModelProperty) props.elementAt(0);
                // then it must be an abstraction property defined at Model level. If this is the case then
                // the property must be previoulsy defined because it must be implemented somewhere.
                if (mp.hasAbstractCommandScript(ModelProperty.
                                                getDefaultCommandScriptKey())) {
                    throw new InvalidPropertyReferenceException(
                        "Property: %" + propertyReference +
                        "% is abstract and cannot be referenced");
                }
            }

            // A property of any other component is accepted once it exists there under a unique
            // name.
            return true;
        }
    }

    /**
     * Ensures that a given command script which is the discovery script of a connection parameter
     * does not reference the same parameter or property or service configuration parameter
     * @param comp The component wherer the property is defined
     * @param currentPropName The name of the property this script belongs to
     * @param em The ecomodel
     * @throws InvalidPropertyReferenceException Thrown if the property reference is invalid
     */
    public void validatePropertyRefInConnectionParms(Component comp,
                                                     String currentPropName,
                                                     EcoModel em) throws
        InvalidPropertyReferenceException {
        // The text passes through resolver.fromId before scanning, so references are checked in
        // the form fromId returns. The allowBadIds() setting stays on this resolver until
        // findPropertyReferences clears it.
        String cmdScript = getText();
        this.resolver.allowBadIds();

        cmdScript = this.resolver.fromId(em, cmdScript, comp);

        if (cmdScript != null) {
            int indexOfLeftPercent = cmdScript.indexOf("%");
            while (indexOfLeftPercent != -1) {
                cmdScript = cmdScript.substring(indexOfLeftPercent + 1);
                int indexOfRightPercent = cmdScript.indexOf("%");
                if (indexOfRightPercent == -1) {
                    return;
                }

                String referencedProp = cmdScript.substring(0, indexOfRightPercent);

                // check if this script is trying to reference its own parent property
                if (isPropReferringToSameComponentProp(referencedProp, comp,
                    currentPropName, em)) {
                    InvalidPropertyReferenceException ipre = new
                        InvalidPropertyReferenceException(
                            "Invalid Property Reference %" + referencedProp + "%");
                    // Recording the bare reference lets callers locate the offending %...% without
                    // parsing the message.
                    ipre.setReference(referencedProp);
                    throw ipre;
                }
                cmdScript = cmdScript.substring(indexOfRightPercent + 1);

                indexOfLeftPercent = cmdScript.indexOf("%");
            }
        }
    }

    /**
     * Returns false for an acceptable reference. Every disallowed reference is reported by
     * throwing instead. Only scripts of connection-parameter properties are checked.
     */
    private boolean isPropReferringToSameComponentProp(String propertyReference,
        Component currentComp, String currentPropName, EcoModel em) throws
        InvalidPropertyReferenceException {
        boolean connectionParm = false;
        // first, verify whether the property being checked is a reference parameter or not
        Vector props = currentComp.getPropertiesByName(currentPropName);
        // The owning property is looked up for every reference, so a missing or ambiguous
        // currentPropName fails on the first reference found.
        if (props == null || props.size() == 0 || props.size() > 1) {

            // then we should have a problem already
            InvalidPropertyReferenceException ipre = new
                InvalidPropertyReferenceException(
                    "The referenced property does not exist or its name is ambiguous: " +
                    propertyReference);
            ipre.setReference(propertyReference);
            throw ipre;
        }

        ModelProperty mp = (ModelProperty) props.elementAt(0);
        Collection adds = mp.getAdditionalInfo("DataSource");
        if (adds != null && adds.size() != 0) {
            // then the property is a connection parameter
            connectionParm = true;
        }

        if (connectionParm == false) {
            return false;
        }

        // then let's check the reference
        String componentName = null;
        String propertyName = null;

        int indexOfDot = propertyReference.indexOf(".");
        // Without a dot, the reference must name exactly one property of the same component, and
        // that property must itself be a connection parameter.
        if (indexOfDot == -1) {
            // then it could be just a reference to the same component
            Vector referencedProps = currentComp.getPropertiesByName(
                propertyReference);
            if (referencedProps == null || referencedProps.size() == 0 ||
                referencedProps.size() > 1) {
                throw new InvalidPropertyReferenceException("Property %" +
                    propertyReference + "% cannot be referenced: component name missing");
            }

            ModelProperty referencedProp = (ModelProperty) referencedProps.elementAt(0);
            adds = referencedProp.getAdditionalInfo("DataSource");
            if (adds != null && adds.size() != 0) // the referenced property is a connection parameter. OK
            {
                return false;
            } else {
                throw new InvalidPropertyReferenceException(
                    "A connection parameter can only reference a property that is also a connection parameter");
            }
        }

        componentName = propertyReference.substring(0, indexOfDot);
        propertyName = propertyReference.substring(indexOfDot + 1);

        // A dotted reference that names its own component is rejected, even though the undotted
        // form above may refer to the same component.
        if (componentName.equals(currentComp.getName())) { // then its trying to reference itself
            throw new InvalidPropertyReferenceException("Invalid reference: %" +
                propertyReference + "%. Same component properties cannot be referenced");
        }

        // NOTE: here if currentComp is being referenced is not a problem. UNLIKE the non-connection parameter properties.
        Vector comps = em.getComponentsByName(componentName);
        // Other components must exist under a unique name and hold exactly one property with the
        // given name.
        if (comps == null || comps.size() == 0 || comps.size() > 1) {
            throw new InvalidPropertyReferenceException(
                "Not existing component or ambiguous name referenced in: %" +
                propertyReference + "%");
        }

        Component comp = (Component) comps.elementAt(0);
        // check that the referenced property exists
        Vector propt = comp.getPropertiesByName(propertyName); // p. e. UserID
        if (propt == null || propt.size() == 0 || propt.size() > 1) {
            throw new InvalidPropertyReferenceException(
                "Not existing property or ambiguous name referenced in: %" +
                propertyReference + "%");
        }

        return false; // this reference is valid
    }

    /**
     * Splits the list on commas outside quotes and %references%, adding each trimmed piece to
     * args. The return value is always null. Quotes and % signs are kept, so "x", %P% gives "x"
     * and %P%. Blank input adds nothing. A trailing comma adds an empty last argument, and a
     * leading comma adds an empty first one.
     */
    protected String parseArg(String argList, Vector args) {
        final int START_STATE = 100;
        final int LOOK_FOR_COMMA_STATE = 105;
        final int IN_QUOTE_STATE = 120;
        final int IN_QUOTE_ESCAPE_STATE = 121;
        final int IN_PROPERTY_REF_STATE = 130;
        final int IN_ESCAPE_STATE = 140;
        final int IN_EMPTY_END_STATE = 150;
        final int IN_END_STATE = 155;

        int state = START_STATE;

        StringBuffer arg = new StringBuffer();
        int len = argList.length();

        char c;
        // One extra pass past the end, with '\0', flushes the last argument. IN_EMPTY_END_STATE is
        // reached only when nothing but blanks was seen, so nothing is added.
        for (int i = 0; i < len + 1; i++) {

            if (i != len) {
                c = argList.charAt(i);
            } else {
                // else we are at the end of the string
                // set char to null so that loop terminates
                c = '\0';
                if (state == START_STATE) {
                    state = IN_EMPTY_END_STATE;
                } else {
                    state = IN_END_STATE;
                }
            }

            switch (state) {

            case START_STATE:

                switch (c) {
                case '%':
                    arg.append(c);
                    state = IN_PROPERTY_REF_STATE;
                    break;
                case '\\':
                    state = IN_ESCAPE_STATE;
                    break;
                case '"':
                    arg.append(c);
                    state = IN_QUOTE_STATE;
                    break;
                case ',':
                    args.add(arg.toString().trim());
                    arg.setLength(0);
                    state = LOOK_FOR_COMMA_STATE;
                    break;
                // Leading blanks are dropped here. Blanks after the first character are appended
                // and then removed by the final trim.
                case ' ':
                case '\t':
                    // ignore these
                    break;
                default:
                    arg.append(c);
                    state = LOOK_FOR_COMMA_STATE;
                    break;
                }
                break;

            case LOOK_FOR_COMMA_STATE:
                switch (c) {
                case '%':
                    arg.append(c);
                    state = IN_PROPERTY_REF_STATE;
                    break;
                case '\\':
                    state = IN_ESCAPE_STATE;
                    break;
                case '"':
                    arg.append(c);
                    state = IN_QUOTE_STATE;
                    break;
                case ',':
                    args.add(arg.toString().trim());
                    arg.setLength(0);
                    break;
                default:
                    arg.append(c);
                    break;
                } // switch
                break;

            // Commas inside a quoted string do not split. An unterminated quote runs to the end
            // and becomes the last argument.
            case IN_QUOTE_STATE:
                switch (c) {
                case '\\':
                    state = IN_QUOTE_ESCAPE_STATE;
                    break;
                case '"':
                    arg.append(c);
                    state = LOOK_FOR_COMMA_STATE;
                    break;
                default:
                    arg.append(c);
                    break;
                } // switch
                break;

            // Inside quotes the backslash is kept with the next character, so \" stays in the
            // argument and does not close the string.
            case IN_QUOTE_ESCAPE_STATE:
                switch (c) {
                default:
                    arg.append("\\").append(c);
                    state = IN_QUOTE_STATE;
                    break;
                    // no escape characters at this level
                }
                break;

            // Commas between % signs do not split either.
            case IN_PROPERTY_REF_STATE:
                switch (c) {
                case '%':
                    arg.append(c);
                    state = LOOK_FOR_COMMA_STATE;
                    break;
                default:
                    arg.append(c);
                    break;
                } // switch
                break;

            // Outside quotes, \% and \" become a literal % and ". Any other escaped character
            // keeps its backslash.
            case IN_ESCAPE_STATE:
                switch (c) {
                case '%':
                    arg.append("%");
                    state = LOOK_FOR_COMMA_STATE;
                    break;
                case '"':
                    arg.append("\"");
                    state = LOOK_FOR_COMMA_STATE;
                    break;
                default:
                    arg.append("\\").append(c);
                    state = LOOK_FOR_COMMA_STATE;
                    break;
                } // switch
                break;

            case IN_END_STATE:
                String argString = arg.toString().trim();
                args.add(argString);
                break;

            default:
                break;
            }
        }

        return null;
    }

    protected String[] parseArgumentList(String argList) {
        Vector ret = new Vector();
        parseArg(argList, ret);
        return (String[])ret.toArray(new String[ret.size()]);
    }

    /**
     * Returns null when parse found no method. parse calls this only after the basic pattern
     * matched, when at least the call's own name has been added.
     */
    public Method getBasicMethod() {
        if (methods.size() > 0) {
            return (Method) methods.get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns the live vector, not a copy.
     */
    public Vector getMethods() {
        return methods;
    }

    public void setMethods(Vector methods) {
        this.methods = methods;
    }

    public void addMethod(Method method) {
        methods.add(method);
    }

    /**
     * Keys compare by getKey(), which is "type:label" with a null label read as empty. So new
     * Key("discovery") equals DISCOVERY, and a null label equals "".
     */
    public static class Key
        implements Serializable {
        private static final String TYPE_DISCOVERY = "discovery";
        private static final String TYPE_CHANGE_DISCOVERY = "changeDiscovery";

        public static final Key DISCOVERY = new Key(TYPE_DISCOVERY);

        public static final Key CHANGE_DISCOVERY = new Key(TYPE_CHANGE_DISCOVERY);

        private String type;
        private String label;

        public Key() {
            this(null);
        }

        public Key(String type) {
            this(type, null);
        }

        public Key(String type, String label) {
            this.type = type;
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getType() {
            return this.type;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * A type is required. hashCode, equals and toString throw IllegalStateException on a key
         * without one, including one made with Key().
         */
        public String getKey() {
            String t = getType();
            if (t == null) {
                throw new IllegalStateException("CommandScript does not have a type");
            }

            String l = getLabel();
            if (l == null) {
                l = "";
            }
            return t + ":" + l;
        }

        public int hashCode() {
            int hc = getKey().hashCode();
            return hc;
        }

        /**
         * The argument must be a Key. Anything else throws ClassCastException, and null throws
         * NullPointerException.
         */
        public boolean equals(Object another) {
            Key anotherKey = (Key) another;
            return getKey().equals(anotherKey.getKey());
        }

        public String toString() {
            return getKey();
        }
    }

    /**
     * This is a non-static inner class. Each Method refers to its CommandScript, and serializing a
     * Method writes that script too.
     */
    public class Method
        implements Serializable {
        protected String name;
        protected Vector arguments = new Vector();

        public int getArgumentCount() {
            return this.arguments.size();
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void addArgument(String arg) {
            arguments.add(arg);
        }

        /**
         * NOTE: that this does not return a clone.
         *
         * @return Vector
         */
        public Vector getArguments() {
            return arguments;
        }

        public void setArguments(Vector arguments) {
            this.arguments = arguments;
        }
    }

    /**
     * super.clone() copies fields shallowly. A fresh PropertyChangeSupport keeps the original's
     * listeners from hearing the copy. parse() gives the copy its own methods vector. key,
     * resolver and modelElement stay shared.
     */
    public Object clone() throws CloneNotSupportedException {
        CommandScript cs = (CommandScript) super.clone();
        cs.changeSupport = new PropertyChangeSupport(cs);
        try {
            cs.parse();
        } catch (InvalidCommandScriptException e) {
            // clone may only throw CloneNotSupportedException, so a parse failure is wrapped
            // unchecked.
            throw new RuntimeException(e);
        }
        return cs;
    }

    /**
     * Returns null when no text is set.
     */
    public String toString() {
        return getText();
    }

    public Key getKey() {
        return this.key;
    }

    public void setKey(Key key) {
        this.key = key;
    }
}
