package motive.instrumentation;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import motive.ecosystem.PropertyDatatype;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.SnapshotValue;
import motive.ecosystem.discovery.directives.DiscoveryDirective;
import motive.ecosystem.executionAuditing.IExecutionAuditor;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.IPropertyDatatypeService;
import motive.instrumentation.cache.PropertyCache;
import motive.instrumentation.datasource.DatasourceException;
import motive.instrumentation.datasourcemgr.DatasourceMgr;
import motive.instrumentation.exceptions.CancelException;
import motive.instrumentation.exceptions.PropertyDiscoveryException;
import motive.instrumentation.exceptions.SkipComponentException;
import motive.instrumentation.exceptions.SkipException;
import motive.instrumentation.exceptions.SnapshotException;
import motive.instrumentation.prompt.Prompt;
import motive.logging.Log;
import motive.utilities.Discoverable;
import motive.utilities.cache.ClusterCacheException;
import motive.utilities.cache.IClusterCacheElement;
import motive.utilities.javascript.JSContextTimeoutException;

import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.WrappedException;

/**
 * A PropertyDiscoverable is connected to DatasourceDiscoverables to get the value
 * of a Property by executing its script against them.
 */
public class PropertyDiscoverable extends ScriptDiscoverable implements IClusterCacheElement
{
    /**
     * Matched with matches() on the trimmed script, so the whole script must be a single prompt
     * call. Group 2 is the first argument, which must start and end with a double quote or percent
     * sign. Group 3 is the rest, up to the final closing character. For userPrompt("Name", "x"),
     * group 2 is "Name" and group 3 is "x", both with their quotes. The greedy group 2 backs off
     * to the last quote or percent sign that is followed by a comma.
     */
    static String fullPromptPatternRegEx = "user([YesNo|Masked]*)Prompt\\s*[(]\\s*([\"%].*[\"%])\\s*,\\s*(.*)\\s*[).*]";   
    static Pattern fullPromptPattern = Pattern.compile(fullPromptPatternRegEx);
    // A regular expression used to identify a property 
    // reference and its parameters.
    static final String propertyReferenceRegularExpression 
                         = "\"?[\\s]*\\+?[\\s]*"       // allow a double quote and plus sign around the property token
                         + "\\%([a-zA-Z]+\\:[a-zA-Z\\.]+/\\-?[0-9]+/\\-?[0-9]+)\\%" // the property token: Clustered:TestFolder/1/2, Clustered:TestFolder/-1/3
                  + "[\\s]*\\+?[\\s]*\"?";   // allow a double quote plus sign around the property token

    /**
     * Group 1 is the token between the percent signs. The quotes, plus signs and spaces around the
     * token belong to the match, so replacing the match also removes the concatenation around it.
     * Once convertToValue has stripped the outer quotes, Path: " + %Clustered:A/1/2% + "x becomes
     * Path: 5x when that property's value is 5.
     */
    static Pattern propertyReferencePattern = Pattern.compile(propertyReferenceRegularExpression);
    
    // A regular expression used to identify a complex property reference 
    // e.g. %Clustered:Test.Folder/-1/2%.getName().toUpperCase():
    // a %...% token followed by a method call.
    static final String complexPropertyReferenceRegularExpression 
                         = "%.*%\\.[a-zA-Z]+[\\s]*\\(.*\\).*";   
    
    static Pattern complexPropertyReferencePattern = Pattern.compile(complexPropertyReferenceRegularExpression);
    
    private static Log log = Log.getLog(PropertyDiscoverable.class);
    /**
     * Read once when the class loads, so a later change of the log level does not switch the debug
     * output below on or off.
     */
    private static boolean debugging = log.isDebugEnabled();
    
    /**
     * true if this PropertyDiscoverable stands for a "Super Property".
     */
    private boolean isSuperProperty = false;
        
    /**
     * Resolved once when the class loads and shared by every instance; every type lookup in
     * checkDataType goes through it.
     */
    private static IPropertyDatatypeService datatypeService = 
        EcoServicesManager.getInstance().getPropertyDatatypeService("domain.ecosystem.glossary");
    /**
     * superPropertyId - Used to save the property id of the super property.  This is used to retrieve the super 
     * property from the monitor which contains it. 
     */
    private String superPropertyId = null;
    /**
     * The super property associated with this property.
     */
    private PropertyDiscoverable superProperty = null;
    
    /**
     * The prompt object associated with this property (if this property is prompted for)
     */
    private Prompt prompt = null;
    
    
    /**
     * isClustered 
     */
    private boolean isClustered;
    
    /**
     * is this a prompted value?
     */
    private boolean isPrompted = false;

    /**
     * Constructor for single datasource connection to a property.
     * @param discoveryDirective - a DiscoveryDirective object defining
     *                             the property (destination)
     * @param datasource - the datsource from whence this property derives
     *                    its value.
     * @param isClustered - true if this property is defined at the cluster level
     * @param monitor - the parent monitor, the immediate container of this property          
     */
    public PropertyDiscoverable(DiscoveryDirective discoveryDirective, 
                                DatasourceDiscoverable datasource,
                                boolean isClustered,
                                Discoverable monitor)
    {
        super(discoveryDirective, monitor);
       
        // The name lookup at the end of the constructor uses getId(), so the id has to be set
        // first.
        setId( discoveryDirective.getPropertyId() );
        this.isClustered = isClustered;
        this.discoveryDirective = discoveryDirective;
        
        // The datasource is registered on this property and on the model.
        addDatasource(datasource);
        getModel().addDatasource(datasource);
                
        // getSrc() must not be null, since isSimplePrompt trims it.
        this.isPrompted = isSimplePrompt(discoveryDirective.getSrc());
        
        superPropertyId = discoveryDirective.getSuperPropertyId();
        
        this.setName(this.getModel().getElementName(this.getId()));
    }
    
    /**
     * Attaches every required datasource that the monitor resolves; keys the monitor does not know
     * are skipped without error. Unlike the other constructor, nothing is added to the model.
     */
    public PropertyDiscoverable(DiscoveryDirective discoveryDirective, 
                                boolean isClustered,
                                Discoverable monitor)
    {
        super(discoveryDirective, monitor);
       
        setId( discoveryDirective.getPropertyId() );
        this.isClustered = isClustered;
        this.discoveryDirective = discoveryDirective;
                
        // add all the datasources.
        List datasources = discoveryDirective.getRequiredDataSources();
        
        this.isPrompted = isSimplePrompt(discoveryDirective.getSrc());
        
        for (int index = 0; index < datasources.size(); index++)
        {
            String datasourceKey = (String) datasources.get(index);
            // The monitor has to be an EcosystemDiscoverable whenever the directive names any
            // required datasource.
            DatasourceDiscoverable datasource = 
                            ((EcosystemDiscoverable)monitor).getDatasource(datasourceKey);
            if(datasource != null)
                addDatasource(datasource);
        }
        
        superPropertyId = discoveryDirective.getSuperPropertyId();
        
        this.setName(this.getModel().getElementName(this.getId()));
    }
    
    /**
     * Returns a formatted String which indicates
     * the facets of this Property, in a format 
     * suitable for logging.
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        String result = null;
        try
        {
            // The value is shown as XXXX when canBeShownInLog() is false. Any exception while
            // building the text yields "failed" instead of propagating out of toString.
            result = "propertyID=" + discoveryDirective.getPropertyId() + 
                     " discoveryDirective=" + discoveryDirective + 
                     " types=" + (discoveryDirective.getDataTypes() != null ? discoveryDirective.getDataTypes().toString() : null) + 
                     " isTransient=" + isTransient() + 
                     " isEncrypted=" + discoveryDirective.isEncrypted() + 
                     " value=" + (value != null ? (canBeShownInLog() ? value.toString(): "XXXX") : null);
        }catch(Exception ex)
        {
            ex.printStackTrace();
            return "failed";
        }
        return result;
    }
    
    /**
     * isClustered
     * @return boolean - true if the property is at the cluster level in the model
     */
    public boolean isClustered()
    {
       return isClustered; 
    }
    
    /**
     * isSuperProperty
     * @return boolean - true if the property has been marked as a super property
     */
    public boolean isSuperProperty()
    {
       return isSuperProperty;
    }
    
    public boolean hasSuperProperty() {
        return (superPropertyId == null) ? false : true;
    }
    
    public String getInstanceScope() {
        return discoveryDirective.getInstanceScope();
    }
    
    /**
     * getTargetValue - get the value in the model
     */
    public Object getTargetValue()
    {
        return this.getModel().getTargetValue(this.getPropertyID(), this.getClusterId());
    }
    
    /**
     * getPrompt - get the Prompt object built from the property script; it is built
     * once and then reused
     * @param contexts - the context(s)
     * @return the parsed Prompt object
     */
    public Prompt getPrompt(List contexts) throws SnapshotException
    {
        // Built once and cached; later calls return the same Prompt even when given different
        // contexts.
        if(prompt != null)
        {
            return prompt;
        }
        prompt = buildPromptObject(this, getScript(), contexts);
        return prompt;
    }
    
    
    /**
     * isSimplePrompt - return true if the property expression is in a certain format.
     * The format is:
     *		user[YesNo|Masked]Prompt(%prompt%, %default value%)
     * It is safe to be used inside a constructor since it is static. 
     * 
     * @param script script to be analyzed.
     * @return true if this property is a simple prompt
     */
    public static boolean isSimplePrompt(String script)
    {
        // A null script throws NullPointerException here.
        Matcher matcher = fullPromptPattern.matcher(script.trim());
        boolean match = matcher.matches();
        return match;
    }
    
    
    /**
     * Discover the value of a Property.  This function will
     * execute the script associated with this Property (or
     * the script of its super property) against the usable
     * DataSources of this Property.
     * @throws PropertyDiscoveryException if an unrecoverable error occurs
     * @param contexts A List of all known DataSources.  When a
     * Property has its own DataSource to attach to, this DataSource
     * is also part of this list.  To get to a specific DataSource
     * from this list, past in the context id in the form of /n/m
     * where n is the first index into contexts and m is the 
     * second index into contexts
     */
    public void discover(List contexts) throws PropertyDiscoveryException
    {
        PropertyDiscoveryException pde = null;
        String handle = null;
        IExecutionAuditor auditor = null;  // obtain reference to execution auditor
        long startT = 0L;
        String type = null;
        String elementName = null;
        String modelName = null;
        PropertyCache pc = null;
            
        boolean completed = false;
        // The auditor is optional. Without it, startT, type and handle keep their defaults and the
        // finally block skips the end audit.
        pc =  getPropertyCache();
        if(pc != null)
        {
            auditor = (IExecutionAuditor)pc.getMiscItem("executionAuditor");
        }
        if(auditor != null)
        {
            startT = System.currentTimeMillis();
            type = "PROPERTY";
            elementName = getName();
            modelName = (getModel() == null) ? getName() : getModel().getName();
            handle = auditor.auditModelElementStart(startT, type, elementName, modelName);
        }
        // Binds this property to the current thread so script code can reach it through
        // ScriptContext.getFromThread(); any context already bound on the thread is replaced.
        ScriptContext sc = ScriptContext.create();
        sc.setEcosystemDiscoverable(this);
        
        if( debugging )
        {
            log.debug("Setting ScriptContext.property to " + this);
        }
            
        try
        {
            // A remembered model value is taken only if it passes the type check, and is then put
            // into the property cache at once.
            MemorizedValues.MemorizeValueObject memorized = this.getModel().getMemValue(this.getId(), this.getClusterId());
            Object memorizedValue = (memorized != null) ? memorized.value : null;
            if( ( memorizedValue != null ) && ( checkDataType( memorizedValue ) ) )
            {
                setValue((memorizedValue != null) ? memorizedValue.toString( ) : null);
                getPropertyCache().put( this );
            }
            // The return is inside the try, so the finally block still audits with completed true.
            // The timeout check, type check, cache update, super property publishing and rethrow
            // after the try block are all skipped.
            if( isDiscoveryComplete( ) || getMonitor( ).isDiscoveryComplete( ) )
            {
                completed = true;
                return;
            }
            String evaluateScript = getScript(); 
            List datasourceMaps = new ArrayList();
            if( debugging )
            {
                log.debug( "PropertyDiscoverable.discover(" + evaluateScript + ")" );
            }
            // Cleared so that a failure below does not leave a value from an earlier run to be
            // type-checked later.
            value = null;
            List datasources = getDatasources();
            // Only datasources that are present and neither skipped nor failed are offered to the
            // script, each as a map with "Name" and "Connection Parameters". This builds the same
            // list as getDatasourceMaps().
            if(datasources != null)
            {
                Iterator iterator = datasources.iterator();
                while(iterator.hasNext())
                {
                    DatasourceDiscoverable datasource = (DatasourceDiscoverable)iterator.next();
                    if( ( datasource == null ) || 
                        ( datasource.isSkipped( ) ) ||
                        ( datasource.isFailed( ) ) )
                    {
                        continue;
                    }
                    String datasourceKey = datasource.getKey( );
                    Map datasourceMap = new HashMap( );

                    datasourceMap.put( "Name", datasourceKey );
                    datasourceMap.put( "Connection Parameters", 
                                       datasource.getAllDatasourceParametersAsProperties( ) );
                    datasourceMaps.add( datasourceMap );
                }
            }
            
            // With no usable datasource the property is marked failed. The scripts below then run
            // only if isDiscoveryComplete() still returns false.
            if( datasourceMaps.size( ) <= 0)
            {
                setFailed( );
            }
            if( ! isDiscoveryComplete( ) )
            {
                // The super property is looked up among the properties of the
                // OptionSetDiscoverable monitor. If it is already discovered, its value is taken
                // over and no script runs.
                if( superPropertyId != null )
                {
                    superProperty = getSuperProperty();
                    if(superProperty != null)
                    {
                       if( superProperty.isDiscovered( ) )
                        {
                           setValue( superProperty.getValue( ) );
                        }
                        else
                        {
                          
                            if( debugging )
                            {
                                log.debug("property: " + getId( ) + 
                                          " using script from super property: " + 
                                          superProperty.getId( ) );
                            }
                        
                        // a reference script is tried first; if it cannot be
                        // resolved from the cache the super property's script is used
                        if(this.scriptIsReference())
                        {
                            // Any exception other than ClusterCacheException skips the fallback
                            // and goes to the handlers below.
                            try
                            {
                                value = DatasourceMgr.executeScript( getScript( ),
                                                                     datasourceMaps, 
                                                                     contexts, getModelCacheId() );
                            }
                            catch(ClusterCacheException cce)
                            {
                                value = DatasourceMgr.executeScript( superProperty.getScript( ),
                                                                     datasourceMaps,
                                                                     contexts, getModelCacheId( ) );
                            }
                        }
                        else
                        {
                            // A script that is not a single reference is ignored in favour of the
                            // super property's script.
                            value = 
                                DatasourceMgr.executeScript( superProperty.getScript( ),
                                                             datasourceMaps,
                                                             contexts, getModelCacheId( ) );
                        }
                        }
                    }
                }
                // Runs the property's own script when it has no super property id or the super
                // property was not found in the option set.
                if(superProperty == null )
                {
                    value = DatasourceMgr.executeScript( evaluateScript,
                                                         datasourceMaps, 
                                                         contexts, getModelCacheId() );
                }
            }
            // Set only when the try block ends normally. Every handler below leaves it false, so
            // the auditor records the run as incomplete.
            completed = true;
        }
        // catch errors  and log them in the model so that discovery view logging
        // can show us the property that failed		
        catch ( SkipException ex )
        {
            // Skip, cancel and timeout outcomes leave pde null, so discover returns normally after
            // them.
            setSkipped( );
        }
        catch ( SkipComponentException ex )
        {
            ( ( EcosystemDiscoverable ) getMonitor( ) ).setSkipped( true );
        }
        catch ( CancelException ex )
        {
            setCancelled( );
        }
        catch ( PropertyDiscoveryException ex ) 
        {
            pde = ex; 
            setFailed( );
        }
        catch ( ClusterCacheException cacheEx )
        {
            // The cache exception's own message and arguments replace those set by the generic
            // conversion.
            pde = generatePropertyDiscoveryException( this, cacheEx );
            pde.setErrorMessage( cacheEx.getMessage( ) );
            pde.setErrorMessageArguments( cacheEx.getErrorMessageArguments( ) );
            setFailed( );
        }
        catch ( EcmaError javascriptError )
        {
            pde = generatePropertyDiscoveryException( this, javascriptError );
            setFailed( );
        }
        catch ( DatasourceException dce )
        {
            pde = generatePropertyDiscoveryException( this, dce );
            setFailed( );
        }
        catch (JSContextTimeoutException ex)
        {
            setTimedOut();
        }
        catch ( Throwable e2 )
        {
            Throwable t = e2;
            if( debugging )
            {
                // The full throwable goes to the error cache only in debug mode.
                this.getModel().getErrorCache().logError(t);
            }
            // A Throwable whose message is exactly SERVER_PROMPT becomes a server discovery prompt
            // request rather than an ordinary failure.
            if( t.getMessage() != null && t.getMessage().equals("SERVER_PROMPT" ) )
            {
                pde = generateServerDiscoveryPromptException( this );
            }
            else
            {
                // Rhino wraps Java exceptions thrown from scripts in WrappedException. The wrapped
                // exception is taken, then one level of cause, so a WrappedException around X
                // caused by Y is reported as Y. Deeper causes are not followed.
                if( t instanceof WrappedException )
                {
                    t = ( ( WrappedException ) t ).getWrappedException( );
                }
                if( t.getCause( ) != null )
                {
                    t = t.getCause( );
                }
                pde = generatePropertyDiscoveryException( this, t );
            }
            setFailed( );
        }
        finally
        {
            if( sc != null )
            {
                // Clears the thread's binding entirely rather than restoring a context bound
                // before this call.
                sc.unset( );
            }
            
            if( auditor != null )
            {
                long endT = System.currentTimeMillis( );
                auditor.auditModelElementEnd( startT, endT, 
                                              type, elementName, modelName,
                                              handle, completed );
            }
            
        }
        // Checked after the finally block. When execution may not continue, the property is marked
        // timed out and returns at once. The type check, cache update, super property publishing
        // and any captured exception are then all dropped.
        if(!this.getExecutionSupervisor().canExecutionContinue() )
        {
            setTimedOut();
            return;
        }
        
        // For any state other than 4, 5 and 6 the value goes through the type check, and a value
        // that fails it marks the property failed.
        if( ( getState( ) != 4 ) && 
            ( getState( ) != 6 ) &&
            ( getState( ) != 5 ) )
        {
            if( checkDataType( value ) )
            {
                setValue( value );
            }
            else
            {
                setFailed( );
            }
        }      
        
        // Reached by every outcome that did not return early, failures included, so the cache
        // holds the final state.
        getPropertyCache().put(this);
        
        // Publishes the super property under its own id with this property's value, cluster id and
        // state, so references to the super property id resolve from the cache. Skipped when this
        // run produced an exception.
        if(getSuperPropertyId() != null && pde == null)
        {
           DiscoveryDirective dd = new DiscoveryDirective(getSuperPropertyId());
           PropertyDiscoverable superProperty = 
               new PropertyDiscoverable(dd, this.isClustered(), this.getMonitor());
           superProperty.setIsSuperProperty(true);
           superProperty.setValue(this.getValue());
           superProperty.setId(this.getSuperPropertyId());
           superProperty.setClusterId(this.getClusterId());
           superProperty.setState(this.getState());
           getPropertyCache().put(superProperty);
        }
        
        // Thrown only after state, value and cache have been updated.
        if( pde != null )
        {
            throw pde;
        }
        
    }
    
    public String getSuperPropertyId() {
        return superPropertyId;
    }
    
    /**
     * After skipping this property, each usable datasource that has this property object among its
     * parameter values is skipped as well.
     */
    public void setSkipped(){
        super.setSkipped();
        List datasources = getDatasources();
        if(datasources != null){
            Iterator iterator = datasources.iterator();
             while(iterator.hasNext())
             {
                
                 DatasourceDiscoverable datasource = (DatasourceDiscoverable)iterator.next();
                 if( ( datasource != null ) && 
                     ( ! datasource.isSkipped( ) ) &&
                     ( ! datasource.isFailed( ) ) )
                 {
                     HashMap map = datasource.getAllDatasourceParametersAsProperties();
                     Iterator it = map.entrySet().iterator();
                     while(it.hasNext())
                     {
                         Map.Entry parameter = (Map.Entry)it.next();
                         if(parameter.getValue().equals(this))
                             datasource.setSkipped(true);
                     }
                 }
             }
        }
        
    }
    
    
    /**
     * convertToValue - convert the dependent property value to the reference to the 
     * actual value of that property.
     * 
     * @param promptArgument - the argument expression, usually in quotes separated by 
     *                  comma or plus
     * @param contexts - the contexts
     * @return the reference to the actual value of the property, or the
     *                  perhaps the original expression if it doesn't have
     *                  any dependent property references
     */
    Object convertToValue(String promptArgument, List contexts)
    {
        // remove quotes
        promptArgument = promptArgument.trim();
        // Only one quote is removed at each end. Inner quotes stay and are consumed by the
        // reference pattern where they surround a token.
        if(promptArgument.startsWith("\""))
        {
            promptArgument = promptArgument.replaceFirst("\"", "");
        }
        if(promptArgument.endsWith("\""))
        {
            promptArgument = promptArgument.substring(0, promptArgument.length()-1);
        }
        
        Matcher refMatcher = propertyReferencePattern.matcher(promptArgument);
        StringBuffer sb = new StringBuffer();
        while(refMatcher.find())
        {
            String propertyId = refMatcher.group(1);
            Object propertyValue = null;
            try
            {
                // if the reference property is not in the cache
                // the dependent property is not calculated yet.
                propertyValue = this.getPropertyCache().getPropertyValue(propertyId, contexts);
                String propertyStr = propertyValue.toString();
                // escape backslashes and dollar signs in the replacement text
                // that Matcher.appendReplacement will later unescape - we want to
                // be calling appendReplacement with the literal string we want
                // to append.
                
                propertyStr = literalReplaceAll(propertyStr, "\\", "\\\\");
                // Backslashes must be doubled before dollar signs are escaped. In the other order,
                // the backslash added before each $ would itself be doubled, leaving the $
                // unescaped. A value C:\a$1 becomes C:\\a\$1 and is appended as C:\a$1.
                propertyStr = literalReplaceAll(propertyStr, "$", "\\$");
                refMatcher.appendReplacement(sb, propertyStr.toString());
            }
            
            // the dependent property could not be read from the cache: log the error
            catch(ClusterCacheException e)
            {
                // No replacement is appended for this match, so the original token text, with its
                // surrounding quotes and plus signs, stays in the result.
                log.error("Caught PropertyDiscoveryException: " + e.getMessage());
                this.getModel().getErrorCache().logError(generatePropertyDiscoveryException(this, e));
            }
        }
        // The result is always a String. Without references it is the argument with its outer
        // quotes removed.
        refMatcher.appendTail(sb);
        return sb.toString();
    }
    
    
    protected boolean isPrompted()
    {
        return isPrompted;
    }

    
    /**
     * buildPromptObject - build the API for the prompt 
     * 
     * The format can be one of the following:
     * (1) user<DataType>Prompt( <argument1> [, <argument 2>] )
     * (2) %property ID% - userServerDiscoveryPrompt(%clusterProppery\Version/1/1%, %model element%, %model element type%, %model element properties%)
     * 
     * @param property - the property being prompted for
     * @param script - the property's script
     * @param contexts - the contexts
     * @return The Prompt object.
     */ 
    protected Prompt buildPromptObject(PropertyDiscoverable property, String script, List contexts)
                                                    throws SnapshotException
    {
        Object objectPrompt = null;
        Object objectDefault = null;
        
        Matcher matcher = null;
        matcher = fullPromptPattern.matcher(script.trim());
        // A script that is not a full prompt call leaves the prompt and default null. A Prompt is
        // still created, with its type taken from the script.
        if(matcher.matches())
        {
            objectPrompt = evaluateArgument(matcher.group(2), property, contexts);
            objectDefault = evaluateArgument(matcher.group(3), property, contexts);
        }
       
        // The property's monitor must be an EcosystemDiscoverable; the prompt carries that
        // monitor's cluster id.
        Prompt prompt = new Prompt(property, 
                ((EcosystemDiscoverable)property.getMonitor()).getClusterId(),
                Prompt.getPromptType(script),
                objectPrompt, 
                objectDefault);

        return prompt;
    }
    
    
    /**
     * getDatasource - get the first datasource which is complete
     * @return the first datasource which is marked complete, otherwise the last one
     */
    protected DatasourceDiscoverable getDatasource()
    {
        List dataSources = getDatasources();
        DatasourceDiscoverable datasource = null;
        if(dataSources != null)
        {
            for(int index = 0;index < dataSources.size(); index++)
            {
                datasource = (DatasourceDiscoverable)dataSources.get(index);
                // Returns the first complete datasource. When none is complete it returns the last
                // one in the list, and null when the list is null or empty.
                if(datasource.isDiscoveryComplete())
                {
                    return datasource;
                }
            }
        }
        
        return datasource;
    }
    
    /**
     * getDatasourceMaps
     * @return List
     */
    protected List getDatasourceMaps()
    {
        List datasourceMaps = new ArrayList( );
        List datasources = getDatasources();
        
        if(datasources != null)
        {
            Iterator iterator = datasources.iterator();
            
            while(iterator.hasNext())
            {
                DatasourceDiscoverable datasource = (DatasourceDiscoverable)iterator.next();
                // Same filter as discover(): null, skipped and failed datasources are left out, so
                // the list can be empty.
                if( ( datasource != null ) && 
                    ( ! datasource.isSkipped( ) ) &&
                    ( ! datasource.isFailed( ) ) )
                {
                    String datasourceKey = datasource.getKey( );
                    Map datasourceMap = new HashMap( );

                    datasourceMap.put( "Name", datasourceKey );
                    datasourceMap.put( "Connection Parameters", 
                                       datasource.getAllDatasourceParametersAsProperties( ) );
                    datasourceMaps.add( datasourceMap );
                }
            }
        }
        return datasourceMaps;
    }
    
    
    
    /**
     * setIsSuperProperty
     * @param isSuperProperty boolean
     */
    void setIsSuperProperty(boolean isSuperProperty)
    {
        this.isSuperProperty = isSuperProperty;
    }
    
    
    
    /**
    *   Verify that the value has the correct data type.
    *   The datatypes and value are stored in <code>SnapshotValue</code>
    *   which validates the value against the <code>PropertyDatatype</code>s.
    *   <br><br>
    *   Note that if the datatype is not found, the default datatype is used.
    *   @param currentValue the current value of this property
    *   @return boolean - true if the value is made valid (coerced to a 
    *                     valid form) or is valid
    */
    boolean checkDataType(Object currentValue)
    {  
       boolean typeIsValid = false;
       
       // initialize the value with the default type so that a type is set
       // even when none of the types on the directive resolve
       SnapshotValue snapshotValue = new SnapshotValue( getId( ) );
       snapshotValue.setValueType( 0, ( PropertyDatatype ) datatypeService.getDefaultTerm( ) );
       // When the property has no types, the value is not examined and false is returned.
       // discover() then marks the property failed, and a remembered value is ignored.
       if( getTypes( ) != null )
       {
            for( int i = 0; i < getTypes( ).size( ); i++ )
            {
                PropertyDatatype datatype = null;
                try{
                    datatype = 
                        datatypeService.findPropertyDatatypeByKey((String)getTypes().get(i));
                } catch( ServiceInvocationException e ){
                    // A lookup failure is recorded in the model's error cache and ends the check
                    // with false, without trying the remaining types.
                    PropertyDiscoveryException pde = 
                        generatePropertyDiscoveryException( this, e );
                    this.getModel().getErrorCache().put(pde);
                    this.getModel().getErrorCache().logError(e);
                    return false;
                }
                
                
                // An unknown type key falls back to the default type and is only logged; the check
                // goes on.
                if( datatype == null )
	            {
	                datatype = ( PropertyDatatype ) datatypeService.getDefaultTerm( );
	                String error = 
	                    getResourceString( "DATATYPE_LOOKUP_FAILED",
	                                       "Datatype {0} for {1} was not found. Using default type of {2}" );
	                Object[] args = { getTypes().get(i), getId( ), datatype.getKey( ) };
                    log.error( MessageFormat.format( error, args ) );
	            }
               
               // The type at list index i fills slot i, so the first type replaces the default in
               // slot 0.
               snapshotValue.setValueType( i, datatype );
            }
            snapshotValue.setValue( currentValue );
            // A false result puts a PropertyDiscoveryException into the model's error cache but
            // does not throw it; the caller decides what false means.
            typeIsValid = snapshotValue.ensureValidType(  );
            if( ! typeIsValid )
            {
                String error = 
                        getResourceString( "UNEXPECTED_TYPE_CONVERSION",
                                           "Unexpected return value type for property {0}.  Expected: {1} Got: {2}" );
                Object[] args = { getId( ), getTypes( ), currentValue };
                String formattedMessage = MessageFormat.format( error, args );
                if( debugging )
                {
                    log.debug( formattedMessage );
                }
                PropertyDiscoveryException pde = 
                    EcosystemDiscoverable.generatePropertyDiscoveryException(this, new Exception(formattedMessage));
                getModel().getErrorCache().put(pde);
            }
       }
       
       return typeIsValid;
    }

   
   
    /**
     * Do a string replace operation but treat both sides
     * of the replace operation as literal strings.
     * 
     * @param src - the source string to process
     * @param toReplace - the literal string to replace
     * @param replacement - the literal replacement string
     * @return the source string with the literal strings replaced
     */
    static private String literalReplaceAll(String src, 
                                            String toReplace, 
                                            String replacement)
    {
        // For src a\b, toReplace \ and replacement \\, the result is a\\b.
        StringBuffer sb = new StringBuffer();
        int idx = src.indexOf(toReplace);
        int start = 0;
        for(; idx != -1 && idx < src.length(); idx = src.indexOf(toReplace, start))
        {
            
            sb.append(src.substring(start, idx));
            
            sb.append(replacement);
            
            // Both callers pass a one-character target, so moving start one past idx skips exactly
            // the matched text.
            start = idx + 1;  // starting from idx would result in an infinite
                              // loop since the match would be found again
        }
        sb.append(src.substring(start));
        return sb.toString();
    }
    
    /**
     * Evaluate a prompt argument as a script.
     * 
     * @param promptArgument - the argument expression to evaluate
     * @param property - the property being prompted for
     * @param contexts - the contexts
     * @return the evaluated argument
     * @throws SnapshotException - if the evaluation raises one
     */
    private Object evaluateArgument(String promptArgument, 
                                     PropertyDiscoverable property,
                                     List contexts) throws SnapshotException 
    {
        Object result = promptArgument;
        // Binds this property to the thread for the evaluation. The finally block clears the
        // binding completely, so the thread has no bound context afterwards.
        ScriptContext sc = ScriptContext.create();
        sc.setEcosystemDiscoverable(this);
        try
        {
            // Uses the overload without the model cache id that discover() passes.
            Object evaluatedArgument = 
                DatasourceMgr.executeScript(promptArgument.toString(), 
                                            property.getDatasourceMaps(),contexts);
            result = evaluatedArgument;
        } 
        catch ( SnapshotException se )
        {
            // SnapshotException and its subclasses reach the caller unchanged; every other
            // Throwable is wrapped below.
            throw se;
        }
        catch (Throwable thr) 
        {
            if (debugging) 
            {
                log.debug("Cannot evaluate " + promptArgument + " due to exception " + thr,thr);
            }
            // Message arguments are added in the order argument text, property name, monitor name.
            // The datasource key is set only when the property has a datasource.
            PropertyDiscoveryException pde =
                new PropertyDiscoveryException(property.getId(), 
                                               property.getContextString(), 
                                               property.getClusterId(),
                                               "PROPERTY_DISCOVERY_EVALUATE_PROMPT_ERROR", thr);
            pde.addRootCauseMessage(thr);
            pde.addThrowingMessage(thr);
            DatasourceDiscoverable datasource = property.getDatasource();
            if(datasource != null)
            {
                pde.setDatasource(datasource.getKey());
            }
            pde.addErrorMessageArguments(promptArgument);
            pde.addErrorMessageArguments(property.getName());
            pde.addErrorMessageArguments(getMonitor().getName());
            throw pde;
        } finally
        {
            if( sc != null )
            {
                sc.unset( );
            }
        }
        
        return result;
    }
    
    private PropertyDiscoverable getSuperProperty()
    {
        PropertyDiscoverable superProperty = null;
        // The monitor is found by class name. Without such a monitor, or without a property whose
        // id equals superPropertyId, null is returned; the first match wins.
        OptionSetDiscoverable optionSetMonitor = (OptionSetDiscoverable)this.getMonitorOfType(OptionSetDiscoverable.class.getName());
        if(optionSetMonitor != null)
        {
            List l = optionSetMonitor.getProperties();
            Iterator it = l.iterator();   
            while(it.hasNext()){
                PropertyDiscoverable p = (PropertyDiscoverable)it.next();
                if(p.getId().equals(this.superPropertyId))
                {
                    superProperty = p;
                    break;
                }
            }
        }
        return superProperty;
    }
    
    private boolean scriptIsReference()
    {
        String script = getScript();
        if(script != null)
        {
           // The whole script must be a single %...% token with no carriage return. For example,
           // %Clustered:A/1/2% counts, while %A% + "x" does not.
           return (script.startsWith("%") && script.endsWith("%") && script.indexOf("\r") < 0); 
        }
        return false;
    }
   
}
