/*
 * Installs only the client module into a folder whose name holds a space, and checks the package
 * lands there byte for byte.
 */
package galdania;

import static galdania.Wizard.finish;
import static galdania.Wizard.next;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** On Linux, the client is installed with the media's arh and AirInstaller tools (the stand-ins). */
class ClientInstallTest {

    @Test
    void clientPackageLandsUnderAnInstallFolderWithASpace() throws Exception {
        byte[] air = Wizard.client();
        File folder = new File(Wizard.installFolder(false), "Экзамен Сервер");
        folder.mkdir();
        Wizard.noServer(folder);

        GaldaNia frame = Wizard.atInstallStep(folder, "client");
        // The package is laid under the nix folder, so this test expects a system that is neither
        // Windows nor Mac.
        assertEquals("nix", frame.getOsType());
        next(frame);
        finish(frame);
        assertArrayEquals(air, Files.readAllBytes(new File(folder, "ExamenClient/ExamenClient.air").toPath()));
    }
}
