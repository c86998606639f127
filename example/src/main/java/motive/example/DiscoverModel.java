package motive.example;

import java.io.FileReader;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;

import motive.ecosystem.Capability;
import motive.ecosystem.DataSource;
import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelElement;
import motive.ecosystem.ModelProperty;
import motive.ecosystem.Snapshot;
import motive.ecosystem.SnapshotError;
import motive.ecosystem.SnapshotState;
import motive.ecosystem.SnapshotValue;
import motive.ecosystem.UID;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.ICapabilityService;
import motive.ecosystem.services.IDataSourceService;
import motive.ecosystem.xml.EcoGlossaryReader;
import motive.instrumentation.DiscoveryLaunchHelper;

/**
 * The host's part of a discovery, and no more: stores the example's data source and capability
 * when the repository lacks them, reads the model from the XML file named on the command line,
 * discovers it through DiscoveryLaunchHelper and prints the snapshot's values, errors and states.
 */
public class DiscoverModel {

	public static final String GLOSSARY = "/motive/example/ExampleGlossary.xml";

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: DiscoverModel <model.xml>");
			System.exit(2);
		}
		storeGlossary();
		EcoModel model = new EcoModel();
		model = (EcoModel) model.getReader().read(new FileReader(args[0]), model);

		Snapshot snapshot = DiscoveryLaunchHelper.discoverModel(model, UID.newID(), null, System.getProperties(), null, null);
		print(model, snapshot);
		Snapshot latest = DiscoveryLaunchHelper.getLastBlueprintForModel(model);
		System.out.println("latest blueprint of " + model.getID() + ": " + latest.getID());
		System.exit(0);
	}

	/** Saves the data sources and capabilities of the example glossary that are not stored yet. */
	public static void storeGlossary() throws Exception {
		IDataSourceService dataSources = EcoServicesManager.getInstance().getDataSourceService("domain.ecosystem.glossary");
		for (Iterator it = read(DataSource.class).iterator(); it.hasNext();) {
			DataSource ds = (DataSource) it.next();
			if (dataSources.findDataSourceByKey(ds.getKey()) == null)
				dataSources.saveDataSource(ds);
		}
		ICapabilityService capabilities = EcoServicesManager.getInstance().getCapabilityService("domain.ecosystem.glossary");
		for (Iterator it = read(Capability.class).iterator(); it.hasNext();) {
			Capability cap = (Capability) it.next();
			if (capabilities.findCapabilityByKey(cap.getKey()) == null)
				capabilities.saveCapability(cap);
		}
	}

	private static Collection read(Class termClass) throws Exception {
		InputStream in = DiscoverModel.class.getResourceAsStream(GLOSSARY);
		try {
			return (Collection) EcoGlossaryReader.newInstance(termClass).read(in);
		} finally {
			in.close();
		}
	}

	/** Names an element of the model by its component's and its own name, e.g. Host.label. */
	private static String name(EcoModel model, String id) {
		ModelElement element = (ModelElement) model.getElementWithID(id);
		if (element instanceof ModelProperty)
			return ((ModelProperty) element).getModelElement().getName() + "." + element.getName();
		return element == null ? id : element.getName();
	}

	public static void print(EcoModel model, Snapshot snapshot) {
		System.out.println("snapshot " + snapshot.getName() + " of model " + snapshot.getModelId());
		for (Iterator it = snapshot.getAllValues().iterator(); it.hasNext();) {
			SnapshotValue v = (SnapshotValue) it.next();
			System.out.println("value  " + name(model, v.getModelReferenceId()) + (v.hasClusterId() ? " [" + v.getClusterId() + "]" : "") + " = " + v.getValue());
		}
		for (Iterator it = snapshot.getAllErrors().iterator(); it.hasNext();) {
			SnapshotError e = (SnapshotError) it.next();
			System.out.println("error  " + name(model, e.getModelReferenceId()) + ": " + e.getErrorType() + " " + e.getErrorMessage() + " " + e.getAdditionalInfo());
		}
		for (Iterator it = snapshot.getAllStates().iterator(); it.hasNext();) {
			SnapshotState s = (SnapshotState) it.next();
			System.out.println("state  " + name(model, s.getModelReferenceId()) + (s.getClusterId() != null ? " [" + s.getClusterId() + "]" : "") + " = " + s.getDiscoveryState());
		}
	}
}
