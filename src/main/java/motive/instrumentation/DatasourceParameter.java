/*
 * Holds one datasource parameter: its name, the PropertyDiscoverable that supplies its value, and
 * flags for whether the detection script, the connection script or both use it. All fields are set
 * in the constructor and only read afterwards.
 */
package motive.instrumentation;

public class DatasourceParameter {
    private String name;
    private PropertyDiscoverable property;

    private boolean isDetectionParameter;
    private boolean isConnectionParameter;

    DatasourceParameter(String newName, PropertyDiscoverable newProperty, boolean detectionParameter, boolean connectionParameter){
        this.name = newName;
        this.property = newProperty;

        this.isDetectionParameter = detectionParameter;
        this.isConnectionParameter = connectionParameter;
    }

    public boolean isDetectionParameter(){
        return this.isDetectionParameter;
    }

    public boolean isConnectionParameter(){
        return this.isConnectionParameter;
    }

    public String getName(){
        return this.name;
    }

    public PropertyDiscoverable getProperty(){
        return property;
    }
}
