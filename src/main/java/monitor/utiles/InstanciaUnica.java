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
     * Estatico, para que el bloqueo siga alcanzable, y tomado, mientras vive el proceso.
     */
    private static FileLock bloqueo;
    private final File fichero;

    public InstanciaUnica(String nombre) {
        fichero = new File(System.getProperty("java.io.tmpdir"), nombre + ".lock");
    }

    /**
     * true si otra copia en marcha tiene el bloqueo. Si el fichero no se puede abrir, se deja
     * arrancar el programa.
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
