package motive.ecosystem.instrumentation;

import java.util.HashMap;
import java.util.Map;

import motive.ecosystem.instrumentation.exception.DatasourceConnectorException;
import motive.instrumentation.datasource.config.MethodConfigInfo;

/**
 *  Execute DatasourceMethods. Input parameters include a list of connections (required
 * to communicate to a BEA Server) and a list of parameters required by this method.
 */
public class MethodInvoker {
    private HashMap methodsMap = new HashMap();
    private HashMap instanceMap = new HashMap();


    /**
     * Constructor. Instantiate datasource method implementation classes for each
     * datasource method name associated with instrumentation method from MethodConfigInfo.
     * @param aMethodConfigInfo - method name to implementation mapping
     * @throws DatasourceConnectorException
     */
    public MethodInvoker(MethodConfigInfo aMethodConfigInfo) throws DatasourceConnectorException {

        // The first implementation that fails to load aborts the whole constructor.
        String[] methodNames =  aMethodConfigInfo.getMethodNames();
        for (int i=0; i < methodNames.length; i++) {
            String methodName = null;
            String implementation = null;
            try {
                methodName = methodNames[i];
                implementation = aMethodConfigInfo.getImplementation(methodNames[i]);
                // Implementations that are null, empty, have no dot after the first character, or
                // contain ".js" are skipped, not loaded; execute then reports their method names
                // as not found.
                if (implementation == null || implementation.length() == 0 ||
                    implementation.indexOf(".") <= 0 || implementation.indexOf(".js") >= 0){
                    continue;
                }
                // One instance per implementation class, shared by every method name mapped to it.
                Object methodInstance = instanceMap.get(implementation);
                if (methodInstance == null) {
                    methodInstance = Class.forName(implementation, true, Thread.currentThread().getContextClassLoader()).newInstance();
                    instanceMap.put(implementation, methodInstance);
               }
               methodsMap.put(methodName, methodInstance);
            } catch (Exception e) {
                // Any load or instantiation exception is reported with the class name and method
                // name.
                throw new DatasourceConnectorException("Cannot instantiante an implementation class: " + implementation
                    + " for instrumentation method: " + methodName);
            }
        }
    }

    /**
     * Map a method instance to an instrument method name and execute this method.
     * @param aMethodName - instrumentation method name
     * @param aServicesMap - services required by implementation
     * @param aParametersMap - properties required by implementation
     * @return outcome from execution of the method
     * @throws DatasourceConnectorException
     */
    public Object execute(String aMethodName, Map aServicesMap,
                          Map aParametersMap) throws DatasourceConnectorException {

        DatasourceMethod methodInstance = null;
        Object retValue = null;
        // The cast throws ClassCastException if a configured class does not implement
        // DatasourceMethod; this shows up here on first use, not in the constructor.
        methodInstance = (DatasourceMethod) methodsMap.get(aMethodName);
        if (methodInstance == null)
            throw new DatasourceConnectorException("Cannot find an instance of an implementation class for method: " +
                    aMethodName);

        retValue = methodInstance.execute(aServicesMap, aParametersMap);
        return retValue;

    }

}
