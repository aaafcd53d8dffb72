package monitor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;

/** La voz sale por el dispositivo de sonido de stubs/sonido, que la escribe en salidaAudio.pcm */
class VozTest {
    static final AudioFormat FORMATO = new AudioFormat(8000, 16, 1, true, false);

    @Test
    void laLlamadaDePruebaDiceTicketYMesaDosVeces() throws Exception {
        // RutaRecursos + "\\voz", tal como la forma ReproductorVoz
        File voces = new File("Recursos\\voz");
        voces.mkdirs();
        ByteArrayOutputStream dicho = new ByteArrayOutputStream();
        for (String nombre : new String[] {"A2", "12", "MESA", "3"})
            dicho.write(clip(voces, nombre, dicho.size() / 160 + 1));
        dicho.write(new byte[250 * 8 * 2]);   // 250 ms de silencio a 8 cuadros por ms
        ByteArrayOutputStream esperado = new ByteArrayOutputStream();
        dicho.writeTo(esperado);
        dicho.writeTo(esperado);

        File salida = new File("salidaAudio.pcm");
        salida.delete();
        try (Entorno.Servidor servidor = new Entorno.Servidor()) {
            Entorno.preparar("IpPort=" + servidor.puerto(), "reproducirVoz=si");
            Entorno.arrancar();
            servidor.aceptar();
            servidor.enviar("220A-12|3");
            Entorno.esperar(() -> salida.length() >= esperado.size());
            Thread.sleep(200);
        }
        assertArrayEquals(esperado.toByteArray(), Files.readAllBytes(salida.toPath()));
    }

    /** Escribe un WAV de 80 muestras de valor fijo y devuelve sus muestras */
    static byte[] clip(File carpeta, String nombre, int valor) throws Exception {
        byte[] muestras = new byte[160];
        for (int i = 0; i < muestras.length; i += 2)
            muestras[i] = (byte) valor;
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(muestras), FORMATO, 80),
                AudioFileFormat.Type.WAVE, new File(carpeta, nombre + ".wav"));
        return Arrays.copyOf(muestras, muestras.length);
    }
}
