package monitor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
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
            dicho.write(clip(voces, nombre, dicho.size() / 160 + 1, 80));
        // 25 se dice con 20Y y 5 fundidos: 10 ms del final de 20Y (160 bytes) se mezclan con el
        // principio de 5
        clip(voces, "20Y", 100, 400);
        clip(voces, "5", 100, 400);
        dicho.write(new byte[250 * 8 * 2]);   // 250 ms de silencio a 8 cuadros por ms
        ByteArrayOutputStream esperado = new ByteArrayOutputStream();
        dicho.writeTo(esperado);
        dicho.writeTo(esperado);

        File salida = new File("salidaAudio.pcm");
        salida.delete();
        try (Entorno.Servidor servidor = new Entorno.Servidor()) {
            Entorno.preparar("IpPort=" + servidor.puerto(), "reproducirVoz=si");
            Ventana ventana = Entorno.arrancar();
            servidor.aceptar();
            // Un ticket sin guion no se puede decir: la reproduccion termina igual y no deja
            // esperando a la pantalla
            servidor.enviar("220A|3");
            Entorno.esperar(salida::exists);
            Thread.sleep(500);
            assertFalse(ventana.voz.reproduccionEnCurso);

            servidor.enviar("220A-12|3");
            Entorno.esperar(() -> salida.length() >= esperado.size());
            Thread.sleep(200);
            assertArrayEquals(esperado.toByteArray(), Files.readAllBytes(salida.toPath()));

            salida.delete();
            servidor.enviar("220A-25|3");
            // Por vez: A2, 20Y y 5 fundidos (800 + 800 - 2 * 160), MESA, 3 y el silencio
            Entorno.esperar(() -> salida.length() >= 2 * (160 + 1280 + 160 + 160 + 4000));
            Thread.sleep(200);
        }
        // Al fundir, ninguna muestra supera a las de los dos clips
        ShortBuffer muestras = ByteBuffer.wrap(Files.readAllBytes(salida.toPath()))
                .order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        while (muestras.hasRemaining())
            assertTrue(Math.abs(muestras.get()) <= 100);
    }

    /** Escribe un WAV de tantas muestras de valor fijo como diga cuantas y devuelve sus muestras */
    static byte[] clip(File carpeta, String nombre, int valor, int cuantas) throws Exception {
        byte[] muestras = new byte[cuantas * 2];
        for (int i = 0; i < muestras.length; i += 2)
            muestras[i] = (byte) valor;
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(muestras), FORMATO, cuantas),
                AudioFileFormat.Type.WAVE, new File(carpeta, nombre + ".wav"));
        return Arrays.copyOf(muestras, muestras.length);
    }
}
