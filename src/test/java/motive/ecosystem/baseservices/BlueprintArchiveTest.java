/*
 * Checks that a discovered blueprint of the example model survives being archived and read back.
 * The test edits example/host.xml in memory so that one Host property returns a temporary File and
 * the wired speed is flagged for encryption. It then reads the model, builds an envelope from
 * freshly generated discovery directives and writes the envelope to a zip through its protected
 * writer. The ecosystem blueprint service reads that zip back, and the test compares the snapshot
 * id, a plain value, the encrypted speed and the one attachment. The glossary is stored before the
 * model is read.
 */
package motive.ecosystem.baseservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

import motive.ecosystem.EcoModel;
import motive.ecosystem.Snapshot;
import motive.ecosystem.SnapshotAttachment;
import motive.ecosystem.UID;
import motive.ecosystem.discovery.DiscoveryDirectiveGenerator;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.IBlueprintService;
import motive.ecosystem.services.IEcoService;
import motive.example.DiscoverModel;
import motive.instrumentation.InstrumentationExecutive;
import motive.instrumentation.SnapshotEnvelope;
import motive.instrumentation.util.InstrumentationCryptoServices;

import org.junit.Test;

/**
 * A discovered blueprint of the example model, written as a zip archive by its envelope and read
 * back by the blueprint service, with the attachment of its File value.
 */
public class BlueprintArchiveTest {

    @Test
    public void aBlueprintArchiveIsWrittenAndReadBackWithItsAttachment() throws Exception {
        DiscoverModel.storeGlossary();
        // The temporary file holds a known text so that the last assertions can compare the
        // attachment's loaded bytes with it.
        File attached = File.createTempFile("attached", ".txt");
        attached.deleteOnExit();
        Files.write(attached.toPath(), "attached bytes".getBytes("UTF-8"));
        // Host.uptime becomes a File value, Wired.speed a value flagged for encryption
        String xml = new String(Files.readAllBytes(Paths.get("example/host.xml")), "UTF-8")
                .replace("id=\"example-host-1\"", "id=\"example-host-archive\"")
                .replace("String</key><depth>0</depth></datatype><layerKey/><description/>\n        <commandScript><key type=\"discovery\"/><text><![CDATA[return uptimeCounter.value;",
                        "File</key><depth>0</depth></datatype><layerKey/><description/>\n        <commandScript><key type=\"discovery\"/><text><![CDATA[return new java.io.File(\"" + attached.getPath() + "\");")
                .replace("<![CDATA[return \"1 Gbit/s\";]]></text></commandScript>", "<![CDATA[return \"1 Gbit/s\";]]></text></commandScript><isEncrypted>true</isEncrypted>");
        EcoModel model = new EcoModel();
        // The reader returns the model it filled, so the result is cast and kept in place of the
        // empty instance.
        model = (EcoModel) model.getReader().read(new StringReader(xml), model);
        SnapshotEnvelope envelope = new InstrumentationExecutive().generateSnapshotEnvelope(model,
                new DiscoveryDirectiveGenerator().generateDirectives(UID.newID(), model, null), Locale.ROOT, null, null);
        // The discovered speed is captured before archiving as the plain value that the archived
        // copy must decrypt to.
        Object speed = envelope.getSnapshot().getValue("example:wired/4/1");

        // createTempFile leaves an empty file, and the reflective write below overwrites it at the
        // same path.
        File zip = File.createTempFile("blueprint", ".zip");
        zip.deleteOnExit();
        // protected: the executive's side writes the archive
        Method write = SnapshotEnvelope.class.getDeclaredMethod("writeToZipFile", String.class);
        write.setAccessible(true);
        write.invoke(envelope, zip.getPath());

        IBlueprintService blueprints = EcoServicesManager.getInstance().getBlueprintService(IEcoService.DOMAIN_ECOSYSTEM);
        // The archive is handed to the service as a file-backed DataHandler, the same stream form
        // a client would upload.
        Snapshot back = blueprints.createBlueprintFromZipStream(new DataHandler(new FileDataSource(zip)));
        // An equal id shows that the archive carried the snapshot's identity, not only its values.
        assertEquals(envelope.getSnapshot().getID(), back.getID());
        assertEquals("example-42", back.getValue("example:host/1/1"));
        Object archivedSpeed = back.getValue("example:wired/4/1");
        // Because of the isEncrypted flag the archive holds a ciphertext String rather than the
        // discovered text, and decrypting it must give the original back.
        assertFalse(speed.equals(archivedSpeed));
        assertEquals(speed, InstrumentationCryptoServices.getInstance().Decrypt((String) archivedSpeed));

        // the attachment is named by the File value's identifier; its bytes are loaded on first read
        String name = ((motive.ecosystem.datatypes.File) back.getValue("example:host/1/4")).getIdentifier();
        SnapshotAttachment attachment = blueprints.findBlueprintAttachmentByName(back.getID(), name);
        assertEquals("attached bytes", new String(attachment.getByteContent(), "UTF-8"));
        // Only the File value produces an attachment, so exactly one is listed for this blueprint.
        assertEquals(1, blueprints.findAllBlueprintAttachments(back.getID()).size());
    }
}
