package monitor.utiles;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * Impide que corran dos copias del programa en la misma maquina. La primera toma un bloqueo
 * exclusivo sobre un fichero con el nombre dado en la carpeta temporal del sistema y lo conserva
 * hasta que termina.
 */
public class InstanciaUnica {
    /**
     * Static so the lock stays reachable, and held, for the life of the process.
     */
    private static FileLock bloqueo;
    private final File fichero;

    public InstanciaUnica(String nombre) {
        fichero = new File(System.getProperty("java.io.tmpdir"), nombre + ".lock");
    }

    /**
     * True when another running copy holds the lock. If the file cannot be opened at all the
     * program is allowed to start.
     */
    public boolean isAppActive() {
        try {
            bloqueo = new RandomAccessFile(fichero, "rw").getChannel().tryLock();
            return bloqueo == null;
        } catch (OverlappingFileLockException exc) {
            return true;
        } catch (Exception exc) {
            return false;
        }
    }
}
