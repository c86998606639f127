package motive.ecosystem.executionAuditing;

import java.util.Map;

/**
 * @description: Interface to mark and expose the auditing functions
 * of all the components like : DB connector, API connector etc etc.
 *
 */
public interface IExecutionAuditor {

    /**
     * Marks the start of the DSA call.
     *
     * @param executionId       reference of the script execution
     * @param dsaName           name of the Datasource adapter
     * @param callableMethodName name of the method to call on the connector
     * @param connectionMap     connection parameters -- to avoid logging these
     * @param paramsMap         parameters passed to the component
     * @return id representing this message -- to be passed with the close call
     *         this can be null if there is an error while creating the trace message
     */
    public String auditDatasourceCallStart(long executionId,
                                        String dsaName,
                                        String callableMethodName,
                                        Map connectionMap,
                                        Map paramsMap,
                                        String threadName);

    /**
     * Marks the end of the DSA call.
     *
     * @param executionId        reference of the script execution
     * @param executionTime      time that it took to execute the DSA call
     * @param dsaName            name of the Datasource adapter
     * @param callableMethodName name of the method to call on the connector
     * @param connectionMap      connection parameters -- to avoid logging these
     * @param paramsMap          parameters that were passed to the component
     * @param returnValue        a representation of what was returned from the data source adapter
     * @param exceptionText      particular error that occurred
     */
    public void auditDatasourceCallEnd(long executionId,
                                        long executionTime,
                                        String dsaName,
                                        String callableMethodName,
                                        Map connectionMap,
                                        Map paramsMap,
                                        String returnValue,
                                        String exceptionText,
                                        boolean executionFailedUnexpectedly);

    /**
     * Marks the start of a partcular script element.
     *
     * @param executionId      reference of the script execution
     * @param stepName name of the script element about to be executed
     * @param stepId   id of the script step
     * @param stepType type of the step (i.e. "method", "statement", etc)
     * @return id representing this message -- to be passed with the close call
     *         this can be null if there is an error while creating the trace message
     */
    public String auditModelElementStart(long executionId,
                                          String stepName,
                                          String stepId,
                                          String stepType);

    /**
     * Marks the end of a particular script element.
     *
     * @param executionId           reference of the script execution
     * @param executionTime time taken to execute the model element
     * @param stepName      name of the script element about to be executed
     * @param stepId        id of the script step
     * @param stepType      type of the step (i.e. "method", "statement", etc)
     * @param returnValue   any returned value (null or "" should be represented by their actual values)
     */
    public void auditModelElementEnd(long executionId,
                                      long executionTime,
                                      String stepName,
                                      String stepId,
                                      String stepType,
                                      String returnValue,
                                      boolean executionFailedUnexpectedly);
}
