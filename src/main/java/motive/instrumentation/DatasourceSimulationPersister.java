/*
 * Stores and looks up results as Java-serialized bytes in Hibernate-mapped EcoDatasourceSimulation
 * rows. Rows are keyed by datasource name, method name and sorted string forms of the connection
 * and method parameter maps. storeObject first runs the same lookup as getObject and copies any
 * matching row's id onto the new entity, so saveOrUpdate overwrites that row rather than adding a
 * second one. Each database step begins and commits its own transaction through the current
 * thread's persistence session.
 */
package motive.instrumentation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.TreeMap;

import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.persistence.hibernate.EcoPersistenceManager;
import motive.ecosystem.persistence.obj.EcoDatasourceSimulation;
import motive.logging.Log;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Example;

public class DatasourceSimulationPersister {
    private static final Log log_ = Log.getLog(DatasourceSimulationPersister.class);

    public static void storeObject(String datasourceName, String methodName, Map connParams, Map methodParams, Object objectToStore) 
        throws ServiceInvocationException, HibernateException, IOException {
        EcoDatasourceSimulation simulation = new EcoDatasourceSimulation();
        simulation.setDatasourceName(datasourceName);
        simulation.setMethodName(methodName);
        // A TreeMap sorts by key, so equal maps give the same text whatever their iteration order,
        // e.g. {b=2, a=1} becomes "{a=1, b=2}". The by-example lookup needs this to match stored
        // rows. Keys must be mutually comparable.
        simulation.setConnectionParameters(new TreeMap(connParams).toString());
        simulation.setMethodParameters(new TreeMap(methodParams).toString());
        EcoDatasourceSimulation simulationFromDB = getObjectFromDB(simulation);
        if(simulationFromDB != null) {
            // With the stored id set, saveOrUpdate updates that row; without it, a new row is
            // inserted.
            simulation.setDbId(simulationFromDB.getDbId());
        }
        
        //convert the object to a byte array
        byte[] objectAsBytes = null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(stream);
        oos.writeObject(objectToStore);
        oos.flush();
        oos.close();
        // The stream is flushed and closed first, so the array holds the whole serialized object.
        simulation.setResultData(stream.toByteArray());
        
        //db stuff
        EcoPersistenceManager.getInstance().beginTransaction();
        EcoPersistenceManager.EcoPersistenceSession session =
            EcoPersistenceManager.getInstance().getEcoPersistenceSessionForCurrentThread();
        Session hibernateSession = session.getHibernateSession();
        hibernateSession.saveOrUpdate(simulation);
        EcoPersistenceManager.getInstance().commitTransaction();
    }

    private static EcoDatasourceSimulation getObjectFromDB(EcoDatasourceSimulation simulation) throws ServiceInvocationException, HibernateException {
        EcoDatasourceSimulation result = null;
        EcoPersistenceManager.getInstance().beginTransaction();
        EcoPersistenceManager.EcoPersistenceSession session = EcoPersistenceManager.getInstance()
            .getEcoPersistenceSessionForCurrentThread();
        Session hibernateSession = session.getHibernateSession();
        // Hibernate's Example leaves out null-valued properties, so only the four key fields are
        // compared, not resultData or the id. uniqueResult fails if more than one row matches.
        result = (EcoDatasourceSimulation)hibernateSession.createCriteria(simulation.getClass())
        .add(Example.create(simulation)).uniqueResult();
        EcoPersistenceManager.getInstance().commitTransaction();
        return result;
    }

    public static Object getObject(String datasourceName, String methodName, Map connParams, Map methodParams)
        throws HibernateException, ServiceInvocationException, IOException, ClassNotFoundException {
        EcoDatasourceSimulation simulation = new EcoDatasourceSimulation();
        simulation.setDatasourceName(datasourceName);
        simulation.setMethodName(methodName);
        simulation.setConnectionParameters(new TreeMap(connParams).toString());
        simulation.setMethodParameters(new TreeMap(methodParams).toString());
        simulation = getObjectFromDB(simulation);
        // Returns null both when no row matches and when a row has no stored data.
        if(simulation != null && simulation.getResultData() != null) {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(simulation.getResultData()));
            return ois.readObject();
        }
        return null;
    }
}
