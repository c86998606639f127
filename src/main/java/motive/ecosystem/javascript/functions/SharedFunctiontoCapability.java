/*
 * Converts between shared functions and a single Capability so that they can be handled like data
 * source methods, and back again. getFunctionsAsCapability puts a Method for each SharedFunction
 * under one implementation bound to a fixed data source. The no-argument overload first fetches
 * all functions from the shared function service. getCapabilityAsFunctions walks every
 * implementation of a capability, skips library methods, resolves descriptions through resource
 * bundles and generates a script body that forwards the call to the data source manager.
 * formatCapAsNamespace supplies the namespace used in that reverse direction.
 */
package motive.ecosystem.javascript.functions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import motive.ecosystem.Capability;
import motive.ecosystem.DataSource;
import motive.ecosystem.Method;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.ISharedFunctionService;
import motive.logging.Log;
import motive.utilities.ResourceBundleUtilities;

/**
 * 	Converter class to convert Sharedfunctions to Capability and vice versa.
 */
public class SharedFunctiontoCapability {
	private static final Log log = Log.getLog(SharedFunctiontoCapability.class);
	
	/**
	 * @param sharedFunctions
	 * @return
	 */
	public static Capability getFunctionsAsCapability(Collection sharedFunctions )
	{
		Capability cap = new Capability();
		cap.setName("SharedFunctions");
		cap.setNamespace("http://motive");
		cap.setDescriptionKey("Capability.description");
		cap.setDescription("SharedFunctions capability");
		// The capability is not discoverable, and its name and namespace are the same for every
		// call.
		cap.setDiscoverable(false);
		
		// One implementation and one data source are shared by all generated methods, and that
		// data source is also passed into each Method constructor.
		Capability.Implementation implementation = new Capability.Implementation();
		DataSource ds = new DataSource();
		ds.setName("GlobalFunctions");
		ds.setNamespace("http://motive.com");
		ds.setPropertiesLocation("motive.ecosystem.sharedfunctions");
		implementation.setDataSource(ds);
		cap.addImplementation(implementation);
		
		Iterator iter = sharedFunctions.iterator();
		
		while (iter.hasNext())
		{
			// Every element must be a SharedFunction or the cast throws ClassCastException.
			SharedFunction sharedFunction = (SharedFunction)iter.next();
			Method m = new Method(ds);
			// The method name joins the namespace and the name with a dot, so namespace "Util" and
			// name "trim" give "Util.trim".
			m.setName(sharedFunction.getNamespace() + "." + sharedFunction.getName());
			m.setDescription(sharedFunction.getDescription());
			m.setDescriptionKey(sharedFunction.getDescriptionKey());
			
			// Functions hidden from the user interface become library methods, and
			// getCapabilityAsFunctions skips library methods, so these functions are not converted
			// back.
			m.setLibraryMethod(!sharedFunction.isShownInUserInterface());
			
			List<FunctionParameter> parameters = sharedFunction.getParameters();
			Vector methodParameters = new Vector();
			
			Iterator iterator = parameters.iterator();
			while (iterator.hasNext())
			{
				 FunctionParameter functionParameter = (FunctionParameter) iterator.next();
				 Method.Parameter p = m.new Parameter();
				 p.setName(functionParameter.getName());
				 
				 //Set descriptionKey on the converted Method Parameter first if available, otherwise 
				 // fallback to description
				 if (functionParameter.getDescriptionKey() != null)
					 p.setDescriptionKey(functionParameter.getDescriptionKey());
				 else
					 p.setDescription(functionParameter.getDescription());
				 
				 	// Types are copied by position, so types ["string","number"] are set at
				 	// indexes 0 and 1.
				 	List<String> dataTypes = functionParameter.getTypes();
				 	int i =0;
				 	Iterator dTiterator = dataTypes.iterator();
				 	while (dTiterator.hasNext()) {
						String dataType = (String) dTiterator.next();
						p.setType(i++, dataType);
					}
				 	// Every converted parameter gets an empty default value.
				 	p.setDefaultValue("");
				 	methodParameters.add(p);
			}
			
			m.setParameters(methodParameters);

			// Return types use the same positional copy as the parameter types.
			List<String> dataTypes = sharedFunction.getReturnTypes();
		 	int i =0;
		 	Iterator dTiterator = dataTypes.iterator();
		 	while (dTiterator.hasNext()) {
				String dataType = (String) dTiterator.next();
				m.setReturnType(i++,dataType);
			}
			implementation.addMethod(m);  //add the method as part of the implementation.
			
		}
		return cap;
	}
	
	/**
	 * @return
	 */
	public static Capability getFunctionsAsCapability() {
		// The service is looked up under the "domain.ecosystem.glossary" key.
		ISharedFunctionService service = EcoServicesManager.getInstance().
			getSharedFunctionService("domain.ecosystem.glossary");
		Collection sharedFunctions = null;
		try {
			sharedFunctions = service.findAllSharedFunctions();
		} catch (ServiceInvocationException e) {
			// The service failure is logged and not rethrown, so the caller gets the same null as
			// for an empty result.
			log.error(e);
			return null;
		}
		// With no functions the method returns null instead of an empty capability.
		if (sharedFunctions==null||sharedFunctions.isEmpty()) {
			return null;
		} else {
			return getFunctionsAsCapability(sharedFunctions);
		}
	}

	/**
	 * @param cap
	 * @return
	 */
	public static Collection<SharedFunction> getCapabilityAsFunctions(Capability cap) {
		Collection<SharedFunction> result = new ArrayList<SharedFunction>();
		// Methods from all implementations end up in one flat result list.
		Vector implementations = cap.getImplementations();
		Iterator iter = implementations.iterator();
		
		while (iter.hasNext()) {
			Capability.Implementation implementation = (Capability.Implementation) iter.next();
		
			Vector methods = implementation.getAllMethods();
			Iterator iterator = methods.iterator();
			
			while (iterator.hasNext())
			{
				Method method = (Method) iterator.next();
				//Now construct Shared Function from method.
//				skip library methods as shared functions are treated differently in the ui and persistently 
//				store isShownInUserInterface
				if (method.isLibraryMethod())
					continue;
				
				SharedFunction sharedFunction = new SharedFunction();
				sharedFunction.setName(method.getName());
				// The properties location of the method's data source names the resource bundle,
				// and it is loaded before any description key is looked up.
				String propLocation = method.getDataSource().getPropertiesLocation();
				ResourceBundleUtilities.loadResourceBundle(SharedFunctiontoCapability.class , propLocation, 
						propLocation, false);
				String methodDesc = method.getDescriptionKey() == null? method.getDescription()
						: ResourceBundleUtilities.getString(method.getDescriptionKey(), propLocation, null);
				sharedFunction.setDescription(methodDesc);
				
				String dsName = implementation.getDataSourceKey().substring(implementation.getDataSourceKey().lastIndexOf("/")+ 1, implementation.getDataSourceKey().length());
				
				// The namespace comes from the capability name, not from the method name, so the
				// capability "shared functions" gives "Shared_functions".
				sharedFunction.setNamespace(formatCapAsNamespace(cap.getName()));
				
				// This is always true here, because library methods were skipped above.
				sharedFunction.setShownInUserInterface(!method.isLibraryMethod());
				 Vector methodParameters = method.getParameters();
				 List<FunctionParameter> functionParameters = new ArrayList<FunctionParameter>();
				 Iterator methodParamIter = methodParameters.iterator();
				 while (methodParamIter.hasNext())
				 {
					 Method.Parameter methodParameter = (Method.Parameter) methodParamIter.next();
					 FunctionParameter parameter = new FunctionParameter();
					 parameter.setName(methodParameter.getName());
					 parameter.setTypes(methodParameter.getTypes());
					 String paramDesc = methodParameter.getDescriptionKey() == null ? methodParameter.getDescription()
							 : ResourceBundleUtilities.getString(methodParameter.getDescriptionKey(), propLocation, null);
					 parameter.setDescription(paramDesc);
					 functionParameters.add(parameter);
				 }
				 sharedFunction.setParameters(functionParameters);
				 // The body calls the data source identified by the implementation's data source
				 // key, passing the converted parameters by name.
				 sharedFunction.setFunctionBody(generateDSMethodBody(implementation.getDataSourceKey(), method.getName(), functionParameters));
				 sharedFunction.setReturnTypes(method.getReturnTypes());
				 // The system flag is copied from the method unchanged.
				 sharedFunction.setSystemSharedFunction(method.isSystemSharedFunction());
				 result.add(sharedFunction);
				 
			}
		}
		return result;
	}

	/**
	 * rule used to translate from the name of a capability back into a namespace:
	 * first letter upper case, spaces replaced by underscores
	 * @param capabilityName
	 * @return
	 */
	public static String formatCapAsNamespace(String capabilityName) {
		// Only the first character is upper-cased. An empty name throws
		// StringIndexOutOfBoundsException from charAt(0).
		if (Character.isLowerCase( capabilityName.charAt(0))) {
			capabilityName=
				capabilityName.substring(0,1).toUpperCase()+
				capabilityName.substring(1);
		}
		// Only spaces are replaced, so "my caps" becomes "My_caps".
		return capabilityName.replace(' ','_');
	} 
	
	/**
	 * @param dsKey
	 * @param methodName
	 * @param parameters
	 * @return
	 */
	private static String generateDSMethodBody(String dsKey,String methodName, List<FunctionParameter> parameters) {
		// Builds JavaScript source that fills a java.util.HashMap with each parameter's value
		// under its own name and returns the result of DatasourceMgr.execute. For a parameter
		// "host" the line paramMap.put("host",host); is emitted, so the script variable must share
		// the parameter's name.
		StringBuffer generatedMethod = new StringBuffer();
		
		generatedMethod.append("var paramMap = new java.util.HashMap();\n");
		Iterator iter = parameters.iterator();
		while (iter.hasNext())
		{
			FunctionParameter functionParameter = (FunctionParameter) iter.next();
			generatedMethod.append("paramMap.put(\"" + functionParameter.getName() + "\"," + functionParameter.getName() + ");\n");
		}
		
		// Packages is how the script engine reaches Java classes. The data source key appears
		// twice: once as the target and once to look up its connection parameters.
		generatedMethod.append("\nreturn Packages.motive.instrumentation.datasourcemgr.\n" +
				"\tDatasourceMgr.execute(\"");
		generatedMethod.append(dsKey);
		generatedMethod.append("\",\n\tMotiveInternal.getConnectionParamsForDatasource(\"");
		generatedMethod.append(dsKey);
		generatedMethod.append("\")\n\t," + "\"");
		generatedMethod.append(methodName);
		generatedMethod.append("\",paramMap);\n");
		return generatedMethod.toString();
	}
}
