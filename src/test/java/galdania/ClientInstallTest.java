package galdania;

import static galdania.Wizard.MEDIA;
import static galdania.Wizard.finish;
import static galdania.Wizard.next;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Job 5d on Linux: the client is installed with the media's arh and AirInstaller tools (the stand-ins). */
class ClientInstallTest {

    @Test
    void clientPackageLandsUnderTheInstallFolder() throws Exception {
        for (String tool : new String[]{"arh", "AirInstaller"}) {
            Path from = Path.of(System.getProperty("basedir"), "stubs", tool);
            try (Stream<Path> files = Files.walk(from)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Path to = MEDIA.toPath().resolve(tool).resolve(from.relativize(file));
                    if (Files.isDirectory(file)) {
                        Files.createDirectories(to);
                    } else {
                        Files.copy(file, to, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
        byte[] air = "PK air package".getBytes();
        File pack = new File(MEDIA, "ExamenClient/nix/ExamenClient.air");
        pack.getParentFile().mkdirs();
        Files.write(pack.toPath(), air);
        File folder = Wizard.installFolder(false);
        Wizard.noServer(folder);

        GaldaNia frame = Wizard.atInstallStep(folder, "client");
        assertEquals("nix", frame.getOsType());
        next(frame);
        finish(frame);
        assertArrayEquals(air, Files.readAllBytes(new File(folder, "ExamenClient/ExamenClient.air").toPath()));
    }
}
