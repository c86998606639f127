/*
 * Collects a driver's methods: each name's implementation, whether it is a library method, and an
 * ordered map of parameter name to datatype. addImplementation and addParameter may come in either
 * order, since both create the parameter map on demand. The name arrays are built lazily and
 * cached.
 */
package motive.instrumentation.datasource.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MethodConfigInfo {

    private HashMap implementationMap = new HashMap();
    private HashMap methodsMap = new HashMap();
    private List myLibraryMethods = new ArrayList();
    private String[] myLibraryMethodsAsArray = null;
    private List myMethods = new ArrayList();
    private String[] myMethodsAsArray = null;

    /**
     * Library methods go into both lists, so myMethods holds every method; adding a name again
     * replaces its implementation but appends it to the lists again.
     */
    public void addImplementation(String aMethodName, String aImplementation, boolean isLibraryMethod) {
        implementationMap.put(aMethodName, aImplementation);
        
        LinkedHashMap parametersMap = (LinkedHashMap)methodsMap.get(aMethodName);
        
        if(parametersMap == null) {
            parametersMap = new LinkedHashMap();
            methodsMap.put(aMethodName, parametersMap);
        }
        
        if (isLibraryMethod) {
            myLibraryMethods.add(aMethodName);
            myMethods.add(aMethodName);
        } else {
            myMethods.add(aMethodName);
        }
    }

    public String getImplementation(String aMethodName) {
        return (String)implementationMap.get(aMethodName);
    }

    /**
     * Built once on first call and returned thereafter, so it holds only the names added before
     * that call; for example, two adds, a call, then a third add still yields two names.
     */
    public String[] getMethodNames() {
        if (myMethodsAsArray == null) {
            String[] names = new String[myMethods.size()];
            myMethodsAsArray = (String[]) myMethods.toArray(names);
        }
        return myMethodsAsArray;
    }
    
    public List getMethodNamesAsList() {
        return myMethods;
    }
    
    public String[] getLibraryMethodNames() {
        if (myLibraryMethodsAsArray == null) {
            String[] names = new String[myLibraryMethods.size()];
            myLibraryMethodsAsArray = (String[])myLibraryMethods.toArray(names);
        }
        return myLibraryMethodsAsArray;
    }
    
    public void addParameter(String aMethodName, String aParameterName, String aParameterDatatype) {
        LinkedHashMap parametersMap = (LinkedHashMap)methodsMap.get(aMethodName);
        if(parametersMap == null) {
            parametersMap = new LinkedHashMap();
            methodsMap.put(aMethodName, parametersMap);
        }
        
        // A repeated parameter name replaces its datatype and keeps its first position.
        parametersMap.put(aParameterName, aParameterDatatype);
    }

    public Map getParametersMap(String aMethodName) {
        return (Map)methodsMap.get(aMethodName);
    }

    public String toString() {
        return "implementations=" + implementationMap + " parameters=" + methodsMap;
    }
}
